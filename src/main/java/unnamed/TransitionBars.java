package unnamed;

import javax.microedition.lcdui.Graphics;

// The bars that cover a screen as it opens and then slide away, one after another.
public final class TransitionBars {
   private static final int BARS = 8;
   /**
    * The screen is fully covered for 60 ms and then slides open for 240 ms; it is inactive from
    * 300 ms on.
    */
   private static final int COVER_TIME = 60;
   private static final int SLIDE_TIME = 240;
   public boolean active = false;
   public boolean paused = false;
   private int elapsed;

   public final void start() {
      this.elapsed = 0;
      this.active = true;
      this.paused = true;
   }

   public final void update(long time) {
      this.elapsed = (int)((long)this.elapsed + time);
      this.paused = this.elapsed < COVER_TIME;
      if (this.elapsed >= COVER_TIME + SLIDE_TIME) {
         this.active = false;
      }
   }

   public final void draw(Graphics g) {
      // The +1 makes up for integer division: a height of 230 gives bars of 29, and 8 of them
      // reach 232.
      int barHeight = GameSettings.screenHeight / BARS + 1;
      int shown = this.elapsed - COVER_TIME;
      g.setColor(GameSettings.themeBorders[GameSettings.themeIndex]);
      for (int i = 0; i < BARS; i++) {
         // each bar starts to slide a little after the one above it
         int progress = shown - i * SLIDE_TIME / (2 * BARS);
         // A bar empties in half the slide time, 120 ms: on a width of 240, a progress of 60
         // leaves 120. Bar 7 is gone by 225 ms, before the 240 ms end.
         int width = progress <= 0 ? GameSettings.screenWidth : GameSettings.screenWidth - GameSettings.screenWidth * 2 * progress / SLIDE_TIME;
         if (width > 0) {
            // Even bars shrink toward the left edge, odd bars toward the right.
            Gfx.fillRectRotated(g, i % 2 == 0 ? 0 : GameSettings.screenWidth - width, i * barHeight, width, barHeight);
         }
      }
   }
}
