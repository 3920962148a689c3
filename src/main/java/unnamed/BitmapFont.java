/*
 * Draws text from a bitmap font: one image strip holds the glyphs and a table lists each character
 * with its width. Each glyph's x position in the strip is the running sum of the widths before it.
 * Lookups use a binary search, so the table must list characters in ascending order. A character
 * that is not found has width 0 and is skipped when drawing. drawString moves x and y by the
 * anchor, then copies each glyph's region and advances x by its width. After applyTint with a
 * non-zero angle, glyphs are read from and placed in rotated coordinates.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A font drawn from a strip of glyphs (PNG) and the list of its characters with their widths (.dat:
// a short count, then each character and its width in pixels, in the order of the strip).
public final class BitmapFont {
   private Image strip;
   private char[] chars;
   private int[] widths;
   /**
    * offsets[i] is where glyph i starts in the strip. For example, widths 5, 3 and 6 give offsets
    * 0, 5 and 8.
    */
   private int[] offsets;
   private int height;
   private boolean turned = false;

   public BitmapFont(String png, String dat) throws IOException {
      this.strip = Image.createImage(png);
      // Every glyph is as tall as the whole strip, so the strip height is the line height.
      this.height = this.strip.getHeight();
      DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(dat));
      // The count is a signed short. A count above 32767 reads as negative, and the array
      // allocation then throws.
      int count = in.readShort();
      this.chars = new char[count];
      this.widths = new int[count];
      this.offsets = new int[count];
      int offset = 0;
      for (int i = 0; i < count; i++) {
         this.chars[i] = in.readChar();
         this.widths[i] = in.readUnsignedByte();
         this.offsets[i] = offset;
         offset += this.widths[i];
      }
      in.close();
   }

   // the same glyphs in another colour
   public BitmapFont(String png, String dat, int color) throws IOException {
      this(png, dat);
      int width = this.strip.getWidth();
      int[] pixels = new int[width * this.height];
      this.strip.getRGB(pixels, 0, width, 0, 0, width, this.height);
      for (int i = 0; i < pixels.length; i++) {
         // Keeps each pixel's alpha and replaces its RGB with the new colour. For example, pixel
         // 0x80123456 with colour 0xFF0000 becomes 0x80FF0000.
         pixels[i] = (pixels[i] & 0xff000000) | (color & 0xffffff);
      }
      // The true argument keeps the alpha channel, so the transparent background between glyphs
      // stays transparent.
      this.strip = Image.createRGBImage(pixels, width, this.height, true);
   }

   // turns the glyphs for the landscape screen
   public final void applyTint(int angle) {
      if (angle != 0) {
         this.strip = Gfx.rotateImage(this.strip, angle);
         this.turned = true;
      }
   }

   public final int getLineHeight() {
      return this.height;
   }

   private int indexOf(char c) {
      int low = 0;
      int high = this.chars.length - 1;
      while (low <= high) {
         // Standard binary search over the sorted characters. It returns -1 when the character is
         // absent.
         int middle = (low + high) >> 1;
         if (this.chars[middle] < c) {
            low = middle + 1;
         } else if (this.chars[middle] > c) {
            high = middle - 1;
         } else {
            return middle;
         }
      }
      return -1;
   }

   public final int charWidth(char c) {
      int index = this.indexOf(c);
      return index < 0 ? 0 : this.widths[index];
   }

   public final int stringWidth(String s) {
      int width = 0;
      for (int i = 0; i < s.length(); i++) {
         width += this.charWidth(s.charAt(i));
      }
      return width;
   }

   public final void drawString(Graphics g, String s, int x, int y, int anchor) {
      if ((anchor & Graphics.HCENTER) != 0) {
         // Centring moves x left by half the width, using integer division. For example, a width
         // of 41 moves x left by 20.
         x -= this.stringWidth(s) / 2;
      } else if ((anchor & Graphics.RIGHT) != 0) {
         x -= this.stringWidth(s);
      }
      if ((anchor & Graphics.VCENTER) != 0) {
         // BASELINE is handled like BOTTOM because the strip has no separate baseline.
         y -= this.height / 2;
      } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
         y -= this.height;
      }
      for (int i = 0; i < s.length(); i++) {
         int index = this.indexOf(s.charAt(i));
         // Missing and zero-width glyphs draw nothing and leave x where it is.
         if (index < 0 || this.widths[index] == 0) {
            continue;
         }
         // In the rotated strip the glyphs lie one below another. The source rectangle therefore
         // swaps axes: column 0, row offsets[index], height wide and widths[index] tall.
         if (this.turned) {
            // drawn where Gfx's rotated helpers put the rectangle (x, y, width, height)
            g.drawRegion(this.strip, 0, this.offsets[index], this.height, this.widths[index], 0, GameSettings.screenHeight - y - this.height, x, Graphics.TOP | Graphics.LEFT);
         } else {
            g.drawRegion(this.strip, this.offsets[index], 0, this.widths[index], this.height, 0, x, y, Graphics.TOP | Graphics.LEFT);
         }
         x += this.widths[index];
      }
   }
}
