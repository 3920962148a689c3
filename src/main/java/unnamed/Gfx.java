/*
 * Static helpers that load and save packed settings and keys through RmsStore, split strings, look
 * up history entries, and draw bars, rectangles, clips and images from logical coordinates. When
 * GameSettings.imageMode is 0, drawing goes straight to Graphics. Otherwise a logical point (x, y)
 * becomes device point (screenHeight - y, x) with width and height swapped, turning the picture a
 * quarter turn. applyTheme rebuilds the fonts, bar images and icons in GameSettings and reads
 * imageMode, so a mode restored by loadSettings only shows once applyTheme runs after it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Gfx {
   /**
    * Reads the last record of store "s" and unpacks four settings from its decimal digits:
    * thousands, hundreds, tens and units. For example "2314" gives baseUrlIndex 2, imageMode 3,
    * fontSize 11 and themeIndex 4. A null or empty value only resets baseUrlIndex to 0, and any
    * exception, such as a non-numeric record, only resets themeIndex to 0; the other settings keep
    * their current values.
    */
   public static final void loadSettings() {
      try {
         RmsStore store = new RmsStore("s", 0);
         String value = store.readLast();
         store.close();
         if(value != null && !value.equals("")) {
            // settings are packed as decimal digits of one number
            int packed = Integer.parseInt(value);
            GameSettings.baseUrlIndex = packed / 1000 % 10;
            GameSettings.imageMode = packed / 100 % 10;
            GameSettings.fontSize = 10 + packed / 10 % 10;
            GameSettings.themeIndex = packed % 10;
         } else {
            GameSettings.baseUrlIndex = 0;
         }
      } catch (Exception e) {
         GameSettings.themeIndex = 0;
      }

   }

   /**
    * Inverse of loadSettings: RmsStore.deleteStore("s") runs first with any failure ignored, then
    * the packed number is written as text. Each term must stay one digit, so fontSize must be 10
    * to 19 and the indices 0 to 9. For example 1, 0, 12 and 3 are saved as "1023" and read back
    * unchanged. A baseUrlIndex of 0 gives shorter text, which still parses because the missing
    * digits count as zero.
    */
   public static final void saveSettings() {
      try {
         new RmsStore();
         RmsStore.deleteStore("s");
      } catch (Exception e) {
         ;
      }

      new RmsStore("s", 1, new StringBuffer().append(GameSettings.baseUrlIndex * 1000 + GameSettings.imageMode * 100 + (GameSettings.fontSize - 10) * 10 + GameSettings.themeIndex).append("").toString());
   }

   /**
    * Same delete-then-write pattern for store "ki". The two numbers are joined with no separator,
    * so 12 and 3 are stored as "123".
    */
   public static final void saveKeys(int first, int second) {
      try {
         new RmsStore();
         RmsStore.deleteStore("ki");
      } catch (Exception e) {
         ;
      }

      new RmsStore("ki", 1, new StringBuffer().append(first).append("").append(second).toString());
   }

   /**
    * Falls back to appVersion followed by "xxx" when the record is null or empty, or when reading
    * throws.
    */
   public static final String loadId() {
      try {
         RmsStore store = new RmsStore("id", 0);
         String value = store.readLast();
         store.close();
         return value != null && !value.equals("")?value:new StringBuffer().append(GameSettings.appVersion).append("xxx").toString();
      } catch (Exception e) {
         return new StringBuffer().append(GameSettings.appVersion).append("xxx").toString();
      }
   }

   /**
    * Cuts source at each separator into an array of exactly count slots. For example "a,b,c" with
    * "," and count 3 gives {"a","b","c"}. The text after the last separator fills the next slot
    * only if one is free, and unused slots stay null. More pieces than slots makes the array write
    * throw, and the catch turns that, like a null source, into a null result.
    */
   public static final String[] split(String source, String separator, int count) {
      try {
         String[] parts = new String[count];
         int partIndex = 0;

         for(int found = source.indexOf(separator); found >= 0; found = source.indexOf(separator)) {
            parts[partIndex] = source.substring(0, found);
            ++partIndex;
            source = source.substring(found + separator.length());
         }

         if(partIndex < count) {
            parts[partIndex] = source;
         }

         return parts;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Draws the whole track in the theme text colour, then a thumb in the highlight colour scaled
    * by visible/total. With height 100, total 400, visible 100, offset 200 and factor 1, the thumb
    * starts at y+50 and is 25 long. Multiplying before dividing keeps integer precision, and total
    * must not be zero.
    */
   public static final void drawBar(Graphics graphics, int x, int y, int height, int total, int visible, int offset, int factor) {
      graphics.setColor(GameSettings.themeTexts[GameSettings.themeIndex]);
      fillRectRotated(graphics, x, y, GameSettings.lineSpacing, height);
      graphics.setColor(GameSettings.themeHighlights[GameSettings.themeIndex]);
      fillRectRotated(graphics, x, y + visible * offset * factor / total, GameSettings.lineSpacing, visible * height / total);
   }

   /**
    * Highlights segment index of count equal parts, with the segment length rounded up. Height 100
    * and count 3 give 99/3 + 1 = 34, so index 2 spans y+68 to y+102. count must be positive.
    */
   public static final void drawBarPart(Graphics graphics, int x, int y, int height, int count, int index) {
      graphics.setColor(GameSettings.themeTexts[GameSettings.themeIndex]);
      fillRectRotated(graphics, x, y, GameSettings.lineSpacing, height);
      graphics.setColor(GameSettings.themeHighlights[GameSettings.themeIndex]);
      int segment = (height - 1) / count + 1;
      fillRectRotated(graphics, x, y + index * segment, GameSettings.lineSpacing, segment);
   }

   /**
    * In rotated mode each anchor bit moves to the edge it lands on after the turn. TOP becomes
    * RIGHT, BOTTOM becomes LEFT, LEFT becomes TOP and RIGHT becomes BOTTOM, and the two centre
    * flags swap. For example TextPanel's 17 (TOP|HCENTER) becomes RIGHT|VCENTER. Other bits, such
    * as BASELINE, are not carried over.
    */
   public static final void drawImageAligned(Graphics graphics, Image image, int x, int y, int anchor) {
      if(GameSettings.imageMode == 0) {
         graphics.drawImage(image, x, y, anchor);
      } else {
         // An anchor of 0 is treated as TOP|LEFT (20), so the mapping below has bits to translate.
         if(anchor == 0) {
            anchor = 20;
         }

         // rotated screen: swap coordinates and map the anchor onto the turned axes
         int rotatedX = GameSettings.screenHeight - y;
         int rotatedY = x;
         int rotatedAnchor = 0;
         if((anchor & 16) == 16) {
            rotatedAnchor |= Graphics.RIGHT;
         }

         if((anchor & 32) == 32) {
            rotatedAnchor |= Graphics.LEFT;
         }

         if((anchor & 4) == 4) {
            rotatedAnchor |= Graphics.TOP;
         }

         if((anchor & 8) == 8) {
            rotatedAnchor |= Graphics.BOTTOM;
         }

         if((anchor & 1) == 1) {
            rotatedAnchor |= Graphics.VCENTER;
         }

         if((anchor & 2) == 2) {
            rotatedAnchor |= Graphics.HCENTER;
         }

         graphics.drawImage(image, rotatedX, rotatedY, rotatedAnchor);
      }

   }

   /**
    * In rotated mode (x, y, width, height) maps to (screenHeight - y - height, x, height, width).
    * With screenHeight 320, the rectangle (10, 20, 30, 5) fills device (295, 10, 5, 30). The
    * rectangle and clip helpers below follow this mapping.
    */
   public static final void fillRectRotated(Graphics graphics, int x, int y, int width, int height) {
      if(GameSettings.imageMode == 0) {
         graphics.fillRect(x, y, width, height);
      } else {
         graphics.fillRect(GameSettings.screenHeight - y - height, x, height, width);
      }

   }

   public static final void fillRoundRectRotated(Graphics graphics, int x, int y, int width, int height, int arcWidth, int arcHeight) {
      if(GameSettings.imageMode == 0) {
         graphics.fillRoundRect(x, y, width, height, 4, 4);
      } else {
         graphics.fillRoundRect(GameSettings.screenHeight - y - height, x, height, width, 4, 4);
      }

   }

   /**
    * A MIDP outline spans width+1 by height+1 pixels, so the rotated x is shifted one further. The
    * outline then ends at device column screenHeight - y - 1, the same last column a fill of the
    * rectangle covers.
    */
   public static final void drawRectRotated(Graphics graphics, int x, int y, int width, int height) {
      if(GameSettings.imageMode == 0) {
         graphics.drawRect(x, y, width, height);
      } else {
         graphics.drawRect(GameSettings.screenHeight - y - height - 1, x, height, width);
      }

   }

   public static final void drawRoundRectRotated(Graphics graphics, int x, int y, int width, int height, int arcWidth, int arcHeight) {
      if(GameSettings.imageMode == 0) {
         graphics.drawRoundRect(x, y, width, height, 10, 10);
      } else {
         graphics.drawRoundRect(GameSettings.screenHeight - y - height, x, height, width, 10, 10);
      }

   }

   public static final void drawLineRotated(Graphics graphics, int x1, int y1, int x2, int y2) {
      if(GameSettings.imageMode == 0) {
         graphics.drawLine(0, y1, x2, y2);
      } else {
         graphics.drawLine(GameSettings.screenHeight - 1 - y1, 0, GameSettings.screenHeight - 1 - y2, x2);
      }

   }

   // Narrows the current clip to its intersection with the given rectangle.
   private static final void intersectClip(Graphics graphics, int x, int y, int width, int height) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      int clipRight = clipX + clipWidth;
      int clipBottom = clipY + clipHeight;
      // Example: clip (0, 0, 240, 320) and rectangle (10, 300, 100, 50) give left 10, top 300,
      // width min(110, 240) - 10 = 100 and height min(350, 320) - 300 = 20.
      int left = Math.max(clipX, x);
      int top = Math.max(clipY, y);
      graphics.setClip(left, top, Math.min(x + width, clipRight) - left, Math.min(y + height, clipBottom) - top);
   }

   /**
    * The rectangle is mapped first because the getters in intersectClip report the clip in the
    * Graphics coordinate space, not the logical one.
    */
   public static final void intersectClipRotated(Graphics graphics, int x, int y, int width, int height) {
      if(GameSettings.imageMode == 0) {
         intersectClip(graphics, x, y, width, height);
      } else {
         intersectClip(graphics, GameSettings.screenHeight - y - height, x, height, width);
      }

   }

   public static final void setClipRotated(Graphics graphics, int x, int y, int width, int height) {
      if(GameSettings.imageMode == 0) {
         graphics.setClip(x, y, width, height);
      } else {
         graphics.setClip(GameSettings.screenHeight - y - height, x, height, width);
      }

   }

   /**
    * A square as large as the longer screen side covers the whole screen in either orientation.
    */
   public static final void resetClip(Graphics graphics) {
      graphics.setClip(0, 0, Math.max(GameSettings.screenWidth, GameSettings.screenHeight), Math.max(GameSettings.screenWidth, GameSettings.screenHeight));
   }

   /**
    * Returns the historyList entry at the index where urlHistory equals key, scanning at most 100
    * slots. The scan ends with "" at the first null or empty historyList slot. Any exception, for
    * example from a null urlHistory slot, also yields "".
    */
   public static final String findValue(String key) {
      try {
         for(int index = 0; index < 100; ++index) {
            if(GameSettings.historyList[index] == null || GameSettings.historyList[index].equals("")) {
               return "";
            }

            if(GameSettings.urlHistory[index].equals(key)) {
               return GameSettings.historyList[index];
            }
         }

         return "";
      } catch (Exception e) {
         return "";
      }
   }

   /**
    * Returns null when Image.createImage throws.
    */
   public static final Image loadImage(String path) {
      try {
         return Image.createImage(path);
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Builds a turned copy through an ARGB buffer. An angle of 0 returns the same object, and any
    * angle other than 90, 180 or 270 returns null. Failures print a message and return null. For
    * 90 and 270 the copy's width and height are swapped.
    */
   public static final Image rotateImage(Image image, int angle) {
      if(angle == 0) {
         return image;
      } else if(angle != 180 && angle != 90 && angle != 270) {
         return null;
      } else {
         try {
            int width = image.getWidth();
            int height = image.getHeight();
            int[] row = new int[width];
            int[] pixels = new int[width * height];
            int written = 0;

            for(int rowIndex = 0; rowIndex < height; ++rowIndex) {
               image.getRGB(row, 0, width, 0, rowIndex, width, 1);

               for(int column = 0; column < width; ++column) {
                  // Each pixel goes straight to its target index. 90 turns clockwise: with width 3
                  // and height 2, pixel (2, 0) lands at 1 + 2*2 = 5, which is column 1, row 2 of
                  // the 2-wide result. 270 sends that pixel to index 0, and 180 reverses the whole
                  // buffer.
                  pixels[angle == 90?height - rowIndex - 1 + column * height:(angle == 270?rowIndex + height * (width - column - 1):width * height - (rowIndex * width + column) - 1)] = row[column];
               }
            }

            // The final true keeps each pixel's alpha.
            if(angle == 90 || angle == 270) {
               return Image.createRGBImage(pixels, height, width, true);
            } else {
               return Image.createRGBImage(pixels, width, height, true);
            }
         } catch (Exception e) {
            System.out.println(new StringBuffer().append("loi roi ").append(image == null).toString());
            return null;
         }
      }
   }

   /**
    * Rebuilds the three fonts when the size or theme changes or GameSettings.font is null. After
    * that it always rebuilds the bar, the overlays and the arrow icons. For example size 12 loads
    * /font/12Roman for largeFont, /font/12RomanB for font and /font/10Roman for smallFont, each as
    * a .png and .dat pair.
    */
   public static final void applyTheme(int newFontSize, int newThemeIndex) {
      if(newFontSize != GameSettings.fontSize || newThemeIndex != GameSettings.themeIndex || GameSettings.font == null || GameSettings.font == null) {
         GameSettings.fontSize = newFontSize;
         // A themeBackgrounds entry of 0 selects the two-argument BitmapFont constructor, and any
         // other value is passed to the three-argument one. A load failure is swallowed, and fonts
         // not yet reassigned keep their old objects.
         if(GameSettings.themeBackgrounds[newThemeIndex] == 0) {
            try {
               GameSettings.largeFont = new BitmapFont(new StringBuffer().append("/font/").append(newFontSize).append("Roman.png").toString(), new StringBuffer().append("/font/").append(newFontSize).append("Roman.dat").toString());
               GameSettings.font = new BitmapFont(new StringBuffer().append("/font/").append(newFontSize).append("RomanB.png").toString(), new StringBuffer().append("/font/").append(newFontSize).append("RomanB.dat").toString());
               GameSettings.smallFont = new BitmapFont(new StringBuffer().append("/font/").append(newFontSize - 2).append("Roman.png").toString(), new StringBuffer().append("/font/").append(newFontSize - 2).append("Roman.dat").toString());
            } catch (Exception e) {
               ;
            }
         } else {
            try {
               GameSettings.largeFont = new BitmapFont(new StringBuffer().append("/font/").append(newFontSize).append("Roman.png").toString(), new StringBuffer().append("/font/").append(newFontSize).append("Roman.dat").toString(), GameSettings.themeBackgrounds[newThemeIndex]);
               GameSettings.font = new BitmapFont(new StringBuffer().append("/font/").append(newFontSize).append("RomanB.png").toString(), new StringBuffer().append("/font/").append(newFontSize).append("RomanB.dat").toString(), GameSettings.themeBackgrounds[newThemeIndex]);
               GameSettings.smallFont = new BitmapFont(new StringBuffer().append("/font/").append(newFontSize - 2).append("Roman.png").toString(), new StringBuffer().append("/font/").append(newFontSize - 2).append("Roman.dat").toString(), GameSettings.themeBackgrounds[newThemeIndex]);
            } catch (Exception e) {
               ;
            }
         }

         GameSettings.font.applyTint(GameSettings.imageMode == 0?0:90);
         GameSettings.largeFont.applyTint(GameSettings.imageMode == 0?0:90);
         GameSettings.smallFont.applyTint(GameSettings.imageMode == 0?0:90);

         try {
            // These heights follow the new font's line height, and softkeyHeight sets the bar
            // height below.
            GameSettings.softkeyHeight = GameSettings.font.getLineHeight();
            GameSettings.titleHeight = GameSettings.font.getLineHeight();
         } catch (Exception e) {
            ;
         }
      }

      // The gradient and overlays below read GameSettings.themeIndex, so it must hold the new
      // theme first.
      if(newThemeIndex != GameSettings.themeIndex) {
         GameSettings.themeIndex = newThemeIndex;
      }

      // The bar is as wide as the longer screen side so it still spans the screen after
      // rotateImage turns it.
      int barWidth = Math.max(GameSettings.screenWidth, GameSettings.screenHeight);
      int barHeight = GameSettings.softkeyHeight;
      int[] barPixels = new int[barWidth * barHeight];

      // vertical gradient for the bar background, one colour scheme per theme
      for(int rowIndex = 0; rowIndex < barHeight; ++rowIndex) {
         // Brightness peaks on the middle row and falls with d = |barHeight/2 - rowIndex|. For
         // themes 0 and 4 each channel is 160 - 15d, so with barHeight 20, row 10 gets 160 and row
         // 0 gets 10. Other indices fade the alpha of the theme text colour by 20 per row instead.
         int color;
         switch(GameSettings.themeIndex) {
         case 0:
            color = -16777216 + (160 - 15 * Math.abs(barHeight / 2 - rowIndex) << 16) + (160 - 15 * Math.abs(barHeight / 2 - rowIndex) << 8) + (160 - 15 * Math.abs(barHeight / 2 - rowIndex));
            break;
         case 1:
            color = -65536 + (255 - 20 * Math.abs(rowIndex - barHeight / 2) << 8) + 140;
            break;
         case 2:
            color = -16777216 + (255 - 20 * Math.abs(rowIndex - barHeight / 2) << 16) + '\uff00';
            break;
         case 3:
            color = -14548992 + (250 - 20 * Math.abs(rowIndex - barHeight / 2) << 8) + 76;
            break;
         case 4:
            color = -16777216 + (160 - 15 * Math.abs(barHeight / 2 - rowIndex) << 16) + (160 - 15 * Math.abs(barHeight / 2 - rowIndex) << 8) + (160 - 15 * Math.abs(barHeight / 2 - rowIndex));
            break;
         case 5:
            color = -393216 + (250 - 20 * Math.abs(rowIndex - barHeight / 2) << 8) + 250;
            break;
         case 6:
            color = -16777216 + (255 - 5 * Math.abs(barHeight / 2 - rowIndex) << 16) + (225 - 5 * Math.abs(barHeight / 2 - rowIndex) << 8) + (190 - 5 * Math.abs(barHeight / 2 - rowIndex));
            break;
         default:
            color = (255 - 20 * Math.abs(barHeight / 2 - rowIndex) << 24) + GameSettings.themeTexts[GameSettings.themeIndex];
         }

         for(int column = 0; column < barWidth; ++column) {
            barPixels[rowIndex * barWidth + column] = color;
         }
      }

      GameSettings.iconHome = Image.createRGBImage(barPixels, barWidth, barHeight, true);
      // 4608 = 128 * 36 pixels, each holding the RGB bits of the highlight colour (mask 16777215)
      // under a fixed alpha.
      int[] overlay = new int[4608];

      for(int index = 0; index < 4608; ++index) {
         overlay[index] = -939524096 + (GameSettings.themeHighlights[GameSettings.themeIndex] & 16777215);
      }

      GameSettings.iconCancel = Image.createRGBImage(overlay, 128, 36, true);
      // This 52x52 overlay (2704 pixels) does not depend on the theme, so it is built once and
      // kept.
      if(GameSettings.iconSelect == null) {
         overlay = new int[2704];

         for(int index = 0; index < 2704; ++index) {
            overlay[index] = 1023410175;
         }

         GameSettings.iconSelect = Image.createRGBImage(overlay, 52, 52, true);
      }

      // In rotated mode these images are turned 90 degrees. iconPrev, iconBack and iconNext are
      // further 90, 180 and 270 degree turns of the loaded down.png. iconOk is used unturned.
      GameSettings.iconCancel = rotateImage(GameSettings.iconCancel, GameSettings.imageMode == 0?0:90);
      GameSettings.iconHome = rotateImage(GameSettings.iconHome, GameSettings.imageMode == 0?0:90);
      GameSettings.iconMenu = rotateImage(loadImage("/coreImg/down.png"), GameSettings.imageMode == 0?0:90);
      GameSettings.iconPrev = rotateImage(GameSettings.iconMenu, 90);
      GameSettings.iconBack = rotateImage(GameSettings.iconMenu, 180);
      GameSettings.iconNext = rotateImage(GameSettings.iconMenu, 270);
      GameSettings.iconOk = loadImage("/icon.png");
   }
}
