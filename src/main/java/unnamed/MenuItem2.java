/*
 * Draws a framed entry row with an optional caption above it and a large-font line below it, and
 * opens a FieldEditor on the midlet's display when a non-navigation key is pressed. Text too wide
 * for its box scrolls as a marquee that advances on each paint, so painting also changes scroll
 * state, while update does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class MenuItem2 extends Widget {
   private ScreenManager owner;
   private int padding;
   private int highlightColor;
   private boolean showBorder;
   private boolean showFrame;
   /**
    * Marquee offset of the label in pixels; it advances by 1 per paint and wraps after labelWidth
    * + 10.
    */
   private int scrollOffset;
   /**
    * Marquee offset of rightText; it advances by 2 per paint and wraps after its width + 10.
    */
   private int textScroll;
   public String label;
   private String leftText;
   private String rightText;

   public MenuItem2(int style, ScreenManager owner, String label, String leftText, String rightText) {
      super(2);
      this.padding = 2;
      this.highlightColor = 16761103;
      this.showBorder = true;
      this.showFrame = true;
      this.scrollOffset = 0;
      this.textScroll = 0;
      this.label = "";
      this.leftText = "";
      this.rightText = "";
      this.owner = owner;
      // Default width 120 at the origin; callers reposition it with setBounds.
      this.setBounds(0, 0, 120);
      this.label = label;
      this.leftText = leftText;
      this.rightText = rightText;
      // One line for the label, plus one for each non-empty caption, so both captions give three
      // lines.
      this.height = GameSettings.font.getLineHeight();
      if (!this.leftText.equals("")) {
         this.height += GameSettings.font.getLineHeight();
      }

      if (!this.rightText.equals("")) {
         this.height += GameSettings.font.getLineHeight();
      }

   }

   public final void setBounds(int x, int y, int width) {
      this.x = x;
      this.y = y;
      this.width = width;
   }

   public final boolean handleKey(int key) {
      // any non-navigation key opens the text editor
      if (key != KeyCodes.fire && key != KeyCodes.softLeft && key != KeyCodes.softRight && key != KeyCodes.left && key != KeyCodes.right && key != KeyCodes.up && key != KeyCodes.down) {
         FieldEditor editor = new FieldEditor(this, this.owner, "Gui ban be.", this.label, 0);
         Display.getDisplay(editor.manager.midlet).setCurrent(editor);
      }

      // Returns false even after opening the editor, so the key stays available to other handlers.
      return false;
   }

   public final boolean keyReleased() {
      return false;
   }

   public final void update(long elapsed) {
   }

   public final void paint(Graphics g) {
      // Clips to the box, its padding and the one-pixel outer frame.
      Gfx.intersectClipRotated(g, this.x - this.padding, this.y - this.padding, this.width + 2 * this.padding + 1, this.height + 2 * this.padding + 1);
      if (this.showBorder) {
         g.setColor(GameSettings.themeHighlights[GameSettings.themeIndex]);
         Gfx.fillRectRotated(g, this.x - this.padding, this.y - this.padding, this.width + 2 * this.padding, this.height + 2 * this.padding);
      }

      if (!this.leftText.equals("")) {
         GameSettings.font.drawString(g, this.leftText, this.x + this.width / 2, this.y, 1);
      }

      if (!this.rightText.equals("")) {
         int rightWidth = GameSettings.largeFont.stringWidth(this.rightText);
         if (this.width - rightWidth < 0) {
            // The text is drawn twice with a gap, so the second copy scrolls into view as the
            // first leaves; wrapping after rightWidth + 10 restarts the cycle.
            GameSettings.largeFont.drawString(g, this.rightText + "    " + this.rightText, this.x + 10 - this.textScroll, this.y + 2 * GameSettings.font.getLineHeight(), 4);
            this.textScroll += 2;
            if (this.textScroll > rightWidth + 10) {
               this.textScroll = 0;
            }
         } else {
            GameSettings.largeFont.drawString(g, this.rightText, this.x + this.width / 2, this.y + 2 * GameSettings.font.getLineHeight(), 1);
         }
      }

      g.setColor(GameSettings.themeBorders[GameSettings.themeIndex]);
      if (this.showFrame) {
         // Two nested rectangles form a two-pixel frame.
         Gfx.drawRectRotated(g, this.x - this.padding, this.y - this.padding, this.width + 2 * this.padding, this.height + 2 * this.padding);
         Gfx.drawRectRotated(g, this.x - this.padding - 1, this.y - this.padding - 1, this.width + 2 * this.padding + 2, this.height + 2 * this.padding + 2);
      }

      // Outlines the input box on the second row, where the label is drawn.
      Gfx.drawRectRotated(g, this.x, this.y + GameSettings.font.getLineHeight(), this.width, GameSettings.font.getLineHeight());
      if (this.focusable) {
         g.setColor(this.highlightColor);
         Gfx.drawRectRotated(g, this.x + 1, this.y + GameSettings.font.getLineHeight() + 1, this.width - 2, GameSettings.font.getLineHeight() - 2);
      }

      // Narrows the clip to the input box so the marquee does not draw over the frame.
      Gfx.intersectClipRotated(g, this.x + this.padding, this.y + GameSettings.font.getLineHeight() + 1, this.width - 2 * this.padding, this.height - 2);
      int labelWidth = GameSettings.font.stringWidth(this.label);
      // With width 120 and padding 2, any label wider than 116 pixels scrolls.
      if (this.width - 2 * this.padding - labelWidth < 0) {
         GameSettings.font.drawString(g, this.label + "      " + this.label, this.x + this.padding + 10 - this.scrollOffset, this.y + GameSettings.font.getLineHeight(), 4);
         ++this.scrollOffset;
         if (this.scrollOffset > labelWidth + 10) {
            this.scrollOffset = 0;
         }
      } else {
         GameSettings.font.drawString(g, this.label, this.x + this.padding, this.y + GameSettings.font.getLineHeight(), 4);
      }

      // The clip is reset so later drawing is not limited to this box.
      Gfx.resetClip(g);
   }
}
