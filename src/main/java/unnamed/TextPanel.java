/*
 * Scrollable panel that word-wraps text into a Vector of MenuEntry lines, mixed with ImageHolder
 * images, and paints the part visible at scrollOffset. setText rebuilds the list, while appendText
 * and addImage extend it. Each of them updates totalHeight and maxScroll and resets scrollOffset
 * to 0. handleKey scrolls one step per press, update repeats that step while the key is held, and
 * keyReleased stops it. paint skips the items above the offset, aligns or justifies each line,
 * centres images and draws a scroll bar when the content overflows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextPanel extends Widget {
   private int accentColor = 8363449;
   private int secondaryColor = 16761103;
   /**
    * Painted behind the content only when bordered is true.
    */
   public int backgroundColor = 16777215;
   private boolean highlighted = false;
   public boolean bordered = false;
   /**
    * Layout in display order: one MenuEntry per wrapped line and one ImageHolder per image.
    */
   private Vector items;
   /**
    * Accumulates all text; appendText adds each line after a newline, and setViewport lays all of
    * it out again.
    */
   private String text = "";
   /**
    * Drawing font, switched per line in paint unless fixedFont is set, while this.font does the
    * measuring.
    */
   private BitmapFont font2;
   private boolean bold;
   /**
    * totalHeight sums all item heights, maxScroll is the visible span min(height, totalHeight),
    * and scrollOffset counts the pixels scrolled off the top.
    */
   public int totalHeight = 0;
   public int maxScroll = 0;
   public int scrollOffset = 0;
   /**
    * Read at construction, so GameSettings.font must already be loaded.
    */
   public int scrollStep = 1 * GameSettings.font.getLineHeight();
   /**
    * Alignment codes as paint handles them: 4 left, 8 right, 1 centred, 2 justified.
    */
   private int align = 4;
   private boolean fixedFont = false;
   private int scrollDelta = 0;
   /**
    * update applies the first repeat on its third call after a press, then drops frameLimit to 1
    * so every later call repeats; keyReleased restores 3.
    */
   private int frameCounter = 0;
   private int frameLimit = 3;

   public TextPanel(int kind) {
      super(0);
      this.items = new Vector();
      this.resetState();
      this.font2 = GameSettings.largeFont;
   }

   /**
    * Locks the panel to the small font for measuring and drawing, so setText and appendText never
    * swap it.
    */
   public TextPanel(int kind, boolean small) {
      super(0);
      this.items = new Vector();
      this.resetState();
      this.fixedFont = true;
      if(this.fixedFont) {
         this.font2 = GameSettings.smallFont;
         this.font = GameSettings.smallFont;
      } else {
         this.font2 = GameSettings.largeFont;
      }

   }

   /**
    * Image items are replaced by turned copies, which are null for an unsupported angle. Text
    * lines and totalHeight are left unchanged.
    */
   public final void rotateImages(int angle) {
      for(int index = 0; index < this.items.size(); ++index) {
         if(this.items.elementAt(index) instanceof ImageHolder) {
            ((ImageHolder)this.items.elementAt(index)).image = Gfx.rotateImage(((ImageHolder)this.items.elementAt(index)).image, angle);
         }
      }

   }

   /**
    * scale -1 marks the height as automatic, so layout sets it to totalHeight.
    */
   private void resetState() {
      this.x = 0;
      this.y = 0;
      this.width = GameSettings.screenWidth;
      this.scale = -1;
   }

   public final void setAlign(int align) {
      this.align = align;
   }

   /**
    * Picks the bold or regular font for measuring unless fixedFont is set, then lays out the whole
    * text from scratch.
    */
   public final void setText(String text, boolean bold) {
      this.text = text;
      this.bold = bold;
      if(!this.fixedFont) {
         if(this.bold) {
            this.font = GameSettings.font;
         } else {
            this.font = GameSettings.largeFont;
         }
      }

      this.layoutText(true, this.text);
   }

   /**
    * scale 0 stops layout from resizing height to the content; the text is rewrapped for the new
    * width.
    */
   public final void setViewport(int width, int height) {
      this.width = width;
      this.height = height;
      this.scale = 0;
      this.layoutText(true, this.text);
   }

   /**
    * Lays out only the new line below the existing items, always in the regular font and with
    * lineAlign. It then restores the panel's bold flag, font and alignment.
    */
   public final void appendText(String line, boolean flag, int lineAlign) {
      this.text = new StringBuffer().append(this.text).append("\n").append(line).toString();
      boolean savedBold = this.bold;
      int savedAlign = this.align;
      this.bold = false;
      if(!this.fixedFont) {
         if(this.bold) {
            this.font = GameSettings.font;
         } else {
            this.font = GameSettings.largeFont;
         }
      }

      this.align = lineAlign;
      this.layoutText(false, line);
      this.bold = savedBold;
      if(!this.fixedFont) {
         if(this.bold) {
            this.font = GameSettings.font;
         } else {
            this.font = GameSettings.largeFont;
         }
      }

      this.align = savedAlign;
   }

   /**
    * A rotated image's width is its on-screen height. A panel with automatic height grows with the
    * image, and scrolling restarts at the top.
    */
   public final void addImage(Image image) {
      this.items.addElement(new ImageHolder(image));
      this.totalHeight += GameSettings.imageMode == 0?image.getHeight():image.getWidth();
      if(this.scale == -1) {
         this.height = this.totalHeight;
      }

      this.maxScroll = this.height > this.totalHeight?this.totalHeight:this.height;
      this.scrollOffset = 0;
   }

   /**
    * Greedy word wrap into lines at most width pixels wide, measured with this.font. clear decides
    * whether old items and totalHeight are dropped first. A whitespace-only source adds nothing
    * and leaves height, maxScroll and scrollOffset as they were.
    */
   private void layoutText(boolean clear, String source) {
      if(clear) {
         this.items.removeAllElements();
         this.totalHeight = 0;
      }

      if(source.trim().equals("")) {
         ;
      } else {
         String indent = "";
         StringBuffer line = new StringBuffer();
         int lineWidth = 0;
         // The added space guarantees the last word is followed by a break, so the loop also
         // consumes it.
         String rest = new StringBuffer().append(source).append(" ").toString();

         // Leading spaces become an indent at the start of the first line.
         while(rest.charAt(0) == ' ') {
            rest = rest.substring(1);
            indent = new StringBuffer().append(indent).append(" ").toString();
         }

         if(indent.length() > 0) {
            line.append(indent);
         }

         int breakIndex = -1;
         if(rest.indexOf('\n') >= 0) {
            breakIndex = rest.indexOf('\n');
         }

         // The next break is whichever of newline or space comes first, and each word taken keeps
         // one trailing space in its measured width.
         if(breakIndex == -1 || rest.indexOf(' ') >= 0 && rest.indexOf(' ') < breakIndex) {
            breakIndex = rest.indexOf(' ');
         }

         while(breakIndex != -1) {
            String word = new StringBuffer().append(rest.substring(0, breakIndex)).append(" ").toString();
            int wordWidth = this.font.stringWidth(word);
            // A newline ends a paragraph, and that line gets lastLine true so paint never
            // justifies it.
            if(rest.charAt(breakIndex) == '\n') {
               if(lineWidth + wordWidth <= this.width) {
                  line.append(word);
                  this.items.addElement(new MenuEntry(line.toString(), true, this.bold, this.align));
                  this.totalHeight += this.font.getLineHeight();
               } else {
                  if(line.toString().length() > 0) {
                     this.items.addElement(new MenuEntry(line.toString(), false, this.bold, this.align));
                     this.totalHeight += this.font.getLineHeight();
                  }

                  if(wordWidth <= this.width) {
                     this.items.addElement(new MenuEntry(word, true, this.bold, this.align));
                     this.totalHeight += this.font.getLineHeight();
                  } else {
                     this.wrapLongWord(word, this.width);
                  }
               }

               line.setLength(0);
               lineWidth = 0;
            } else if(lineWidth + wordWidth <= this.width) {
               line.append(word);
               lineWidth += wordWidth;
            } else {
               if(line.toString().length() > 0) {
                  this.items.addElement(new MenuEntry(line.toString(), false, this.bold, this.align));
                  this.totalHeight += this.font.getLineHeight();
                  line.setLength(0);
               }

               if(wordWidth <= this.width) {
                  line.append(word);
                  lineWidth = wordWidth;
               } else {
                  this.wrapLongWord(word, this.width);
                  lineWidth = 0;
               }
            }

            rest = rest.substring(breakIndex + 1);
            breakIndex = -1;
            if(rest.indexOf('\n') >= 0) {
               breakIndex = rest.indexOf('\n');
            }

            if(breakIndex == -1 || rest.indexOf(' ') >= 0 && rest.indexOf(' ') < breakIndex) {
               breakIndex = rest.indexOf(' ');
            }
         }

         if(line.toString().length() > 0) {
            this.items.addElement(new MenuEntry(line.toString(), true, this.bold, this.align));
            this.totalHeight += this.font.getLineHeight();
         }

         line.setLength(0);
         // Marking the final item keeps the text's last line from being justified.
         if(this.items.size() > 0) {
            ((MenuEntry)this.items.elementAt(this.items.size() - 1)).lastLine = true;
         }

         // A fixed-height panel keeps its height and scrolls instead.
         if(this.scale == -1) {
            this.height = this.totalHeight;
         }

         this.maxScroll = this.height > this.totalHeight?this.totalHeight:this.height;
         this.scrollOffset = 0;
      }
   }

   // Splits a word wider than the panel into character chunks that fit.
   private void wrapLongWord(String word, int maxWidth) {
      // Chunks grow one character at a time and are emitted when the next character would pass
      // maxWidth. With characters 8 wide and maxWidth 30, "abcdefg " yields "abc", "def" and "g ".
      // A single character wider than maxWidth still gets its own line.
      String source = word;
      String chunk = new StringBuffer().append(word.charAt(0)).append("").toString();
      int index = 0;

      while(index < source.length() - 1) {
         ++index;
         if(this.font.stringWidth(chunk) + this.font.charWidth(source.charAt(index)) > maxWidth) {
            this.items.addElement(new MenuEntry(chunk, false, this.bold, this.align));
            this.totalHeight += this.font.getLineHeight();
            chunk = new StringBuffer().append(source.charAt(index)).append("").toString();
         } else {
            chunk = new StringBuffer().append(chunk).append(source.charAt(index)).toString();
         }
      }

      if(chunk.length() > 0) {
         this.items.addElement(new MenuEntry(chunk, false, this.bold, this.align));
         this.totalHeight += this.font.getLineHeight();
      }

   }

   /**
    * Returns true only when a full step was taken, and sets scrollDelta for update to repeat. Up
    * snaps to 0 when a step would go negative. Down continues while scrollOffset + maxScroll is
    * below totalHeight, so the last step may overshoot the end.
    */
   public final boolean handleKey(int key) {
      if(key == KeyCodes.up) {
         if(this.scrollOffset - this.scrollStep >= 0) {
            this.scrollOffset -= this.scrollStep;
            this.scrollDelta = -this.scrollStep;
            return true;
         }

         this.scrollOffset = 0;
      } else if(key == KeyCodes.down && this.scrollOffset + this.maxScroll < this.totalHeight) {
         this.scrollOffset += this.scrollStep;
         this.scrollDelta = this.scrollStep;
         return true;
      }

      return false;
   }

   public final boolean keyReleased() {
      this.scrollDelta = 0;
      this.frameCounter = 0;
      this.frameLimit = 3;
      return false;
   }

   /**
    * While a key is held, steps by scrollDelta once the frame delay expires.
    */
   public final void update(long time) {
      if(this.scrollDelta != 0) {
         this.frameCounter = (this.frameCounter + 1) % this.frameLimit;
         if(this.frameCounter % this.frameLimit == 0) {
            this.frameLimit = 1;
            if(this.scrollOffset + this.scrollDelta >= 0 && this.scrollOffset + this.maxScroll < this.totalHeight) {
               this.scrollOffset += this.scrollDelta;
            }
         }
      }

   }

   public final void paint(Graphics graphics) {
      // Widened 4 pixels because the scroll bar is drawn from x + width - lineSpacing + 4.
      Gfx.intersectClipRotated(graphics, this.x, this.y, this.width + 4, this.height);
      if(this.bordered) {
         graphics.setColor(this.backgroundColor);
         Gfx.fillRectRotated(graphics, this.x, this.y, this.width, this.height);
      }

      int offsetSum = 0;
      int firstIndex = 0;
      int itemHeight = 0;

      // find the first item visible at the current scroll offset
      for(int index = 0; index < this.items.size(); ++index) {
         if(this.items.elementAt(index) instanceof MenuEntry) {
            itemHeight = this.font.getLineHeight();
         } else if(this.items.elementAt(index) instanceof ImageHolder) {
            itemHeight = GameSettings.imageMode == 0?((ImageHolder)this.items.elementAt(index)).image.getHeight():((ImageHolder)this.items.elementAt(index)).image.getWidth();
         }

         offsetSum += itemHeight;
         if(offsetSum >= this.scrollOffset) {
            break;
         }

         ++firstIndex;
      }

      // Starts above y by the part of the first item already scrolled off. With 10-pixel lines and
      // scrollOffset 25, the sums reach 30 at item 2, so drawing starts at y - 5; at offset 0 it
      // starts at y.
      int drawY = this.y - (itemHeight - (offsetSum - this.scrollOffset));

      for(int index = firstIndex; index < this.items.size(); ++index) {
         if(this.items.elementAt(index) instanceof MenuEntry) {
            String lineText = ((MenuEntry)this.items.elementAt(index)).text;
            boolean lastLine = ((MenuEntry)this.items.elementAt(index)).lastLine;
            int lineAlign = ((MenuEntry)this.items.elementAt(index)).align;
            if(!this.fixedFont) {
               if(((MenuEntry)this.items.elementAt(index)).bold) {
                  this.font2 = GameSettings.font;
               } else {
                  this.font2 = GameSettings.largeFont;
               }
            }

            // TOP (16) is combined with the line's horizontal flag, anchored at the left edge,
            // right edge or centre.
            if(lineAlign == 4) {
               this.font2.drawString(graphics, lineText, this.x, drawY, 16 | lineAlign);
            } else if(lineAlign == 8) {
               this.font2.drawString(graphics, lineText, this.x + this.width, drawY, 16 | lineAlign);
            } else if(lineAlign == 1) {
               this.font2.drawString(graphics, lineText, this.x + (this.width >> 1), drawY, 16 | lineAlign);
            } else if(lineAlign == 2) {
               // A paragraph's last line, or a line with a single word, is left-aligned instead.
               if(lastLine || lineText.trim().indexOf(" ") < 0) {
                  this.font2.drawString(graphics, lineText, this.x, drawY, 4);
               } else {
                  // justified line: spread the spare width over the gaps between words
                  int left = this.x;
                  int areaWidth = this.width;
                  String remaining = lineText.trim();
                  int gaps = 0;

                  for(int k = 0; k < remaining.length(); ++k) {
                     if(remaining.charAt(k) == ' ') {
                        ++gaps;
                     }
                  }

                  int extra = areaWidth - this.font2.stringWidth(remaining);
                  // gapWidth is the spare width per gap rounded up. The last wideGaps gaps get
                  // that width, the earlier ones one pixel less, added after each word's own
                  // space. With extra 10 and 3 gaps the gaps get 3, 3 and 4 pixels.
                  int gapWidth = ((extra + gaps - 1) / gaps);
                  int wideGaps = extra - gaps * (gapWidth - 1);
                  int cursorX = left;

                  while(remaining.length() > 0) {
                     int spaceIndex;
                     String word;
                     if((spaceIndex = remaining.indexOf(' ')) < 0) {
                        word = remaining;
                        remaining = "";
                     } else {
                        word = remaining.substring(0, spaceIndex + 1);
                        remaining = remaining.substring(spaceIndex + 1);
                     }

                     // The last word is right-aligned to the edge, so the line always ends flush
                     // at the margin.
                     if(remaining.equals("")) {
                        this.font2.drawString(graphics, word, left + areaWidth, drawY, 8);
                     } else {
                        this.font2.drawString(graphics, word, cursorX, drawY, 4);
                        cursorX += this.font2.stringWidth(word);
                        if(gaps == wideGaps) {
                           ++gapWidth;
                        }

                        cursorX += gapWidth - 1;
                        --gaps;
                     }
                  }
               }
            }

            drawY += this.font2.getLineHeight();
         } else if(this.items.elementAt(index) instanceof ImageHolder) {
            Image image = ((ImageHolder)this.items.elementAt(index)).image;
            // Anchor 17 (TOP|HCENTER) is turned by drawImageAligned in rotated mode.
            Gfx.drawImageAligned(graphics, image, this.x + (this.width >> 1), drawY, 17);
            drawY += GameSettings.imageMode == 0?image.getHeight():image.getWidth();
         }

         // Stops once the next item would start below y + height - 3.
         if(drawY > this.y + this.height - 3) {
            break;
         }
      }

      if(this.maxScroll < this.totalHeight) {
         Gfx.drawBar(graphics, this.x + this.width - GameSettings.lineSpacing + 4, this.y, this.height, this.totalHeight, this.maxScroll, this.scrollOffset, 1);
      }

      // Leaves the full-screen clip, not the clip in force before paint.
      Gfx.resetClip(graphics);
   }
}
