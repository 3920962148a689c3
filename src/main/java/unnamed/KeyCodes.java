package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyCodes {
   // arrows and fire come from the canvas as game actions, the soft keys as raw key codes
   public static int up = Canvas.UP;
   public static int down = Canvas.DOWN;
   public static int left = Canvas.LEFT;
   public static int right = Canvas.RIGHT;
   public static int fire = Canvas.FIRE;
   public static int softLeft = -6;
   public static int softRight = -7;
   public static int keyNext = right;
   public static int keyPrev = left;
   public static int keyLayout = 0;

   // soft keys of Motorola phones
   public static final void applyLayoutPrimary() {
      softLeft = -21;
      softRight = -22;
   }

   // soft keys of Siemens phones
   public static final void applyLayoutSecondary() {
      softLeft = -1;
      softRight = -4;
   }
}
