/*
 * Shows one article in a scrolling text panel, fetching its text from a cache, the network or a
 * bundled resource, then fetching the images it references one at a time. Text requested in
 * loadCurrent reaches showText directly or through onResult. showText splits it into text and
 * image parts held in the parallel lines, lineTypes and lineImages arrays. update then walks
 * currentLine through those parts after a 300 ms delay, loading each image and redrawing through
 * showPictures. Up and down keys step through sibling pages listed on the PageScreen beneath this
 * one, and network failures rotate through the configured base URLs before a retry dialog is
 * offered.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ArticleScreen extends BaseScreen implements Listener {
   private TextPanel textArea;
   private String url = "";
   private boolean autoRefresh = false;
   /**
    * Position of this article in the PageScreen list; a negative value turns off page navigation
    * and the page label in paint.
    */
   private int pageIndex;
   /**
    * Parallel arrays with room for 50 parts: lines[i] is text when lineTypes[i] is 0 or an image
    * path when it is 1, and lineImages[i] holds that image once loaded. Only the first lineCount
    * entries are valid.
    */
   private String[] lines = new String[50];
   private int[] lineTypes = new int[50];
   private Image[] lineImages = new Image[50];
   private int lineCount;
   private int pageCount;
   private int textAlign;
   private String pageTitle;
   private ImageLoader loader;
   /**
    * Next part that update examines for an image; every part below it has already been handled.
    */
   private int currentLine = 0;
   /**
    * Milliseconds since the last image step; -1 means no image step is pending, and only then can
    * the auto-refresh branch of update run.
    */
   private int scrollTimer = -1;
   /**
    * Accumulates elapsed time toward the 90 second auto-refresh.
    */
   private int refreshTimer = 0;
   /**
    * Two fifths of the screen width, used as the x position of the footer centre column; the page
    * label sits at 1.5 times it, so a 240-pixel screen gives 96 and 144.
    */
   private int halfWidth = 2 * GameSettings.screenWidth / 5;

   /**
    * Builds the panel and starts loading. With a non-empty url and index >= 0, the manager's
    * current screen must be the PageScreen whose list size becomes pageCount, otherwise the cast
    * throws.
    */
   public ArticleScreen(ScreenManager manager, String url, int index, String title, String heading, int textAlign, boolean autoRefresh) {
      super(manager, title);
      this.rightKey.addItem(0, "Trở lại");
      this.leftKey.addItem(1, "Full");
      this.autoRefresh = autoRefresh;
      this.textAlign = textAlign;
      this.textArea = new TextPanel(0);
      this.textArea.setAlign(this.textAlign);
      this.addWidget(this.textArea);
      this.focusKind(0);
      this.layout();
      if (!url.equals("") && index >= 0) {
         this.pageCount = ((PageScreen)super.owner.current).pageContent.getSize();
      }

      this.setContent(url, index, title, heading);
   }

   /**
    * Resets the panel to show only the heading, then, for a non-empty url, loads with dialog
    * buttons and request id 0. An empty url leaves just the heading on screen.
    */
   private void setContent(String url, int index, String title, String heading) {
      super.title = title;
      this.url = url;
      this.pageTitle = heading;
      this.pageIndex = index;
      this.textArea.setText(this.pageTitle, true);
      if (!this.url.equals("")) {
         this.loadCurrent(true, 0);
      }

   }

   /**
    * Places the panel below the softkey bar and sizes it to the height left by the title and
    * softkey bars; each scroll moves by the shared rowHeight.
    */
   public final void layout() {
      this.textArea.setPosition(2, GameSettings.softkeyHeight);
      this.textArea.setViewport(GameSettings.screenWidth - 6, GameSettings.screenHeight - GameSettings.titleHeight - GameSettings.softkeyHeight);
      this.textArea.scrollStep = GameSettings.rowHeight;
   }

   private void loadCurrent(boolean showButtons, int requestId) {
      // A non-empty cached value skips the fetch entirely and is shown at once.
      String cached = Gfx.findValue(this.url);
      if (!cached.equals("")) {
         this.showText(cached);
      } else {
         // The url is recorded at historyIndex now; onResult for request 0 stores the fetched text
         // at the same index before advancing it.
         GameSettings.urlHistory[GameSettings.historyIndex] = this.url;
         if (this.url.startsWith("http://")) {
            this.loader = new ImageLoader();
            this.loader.load(this, this.url, requestId, "Đang kết nối...", showButtons ? "Đóng" : "", showButtons ? "Hủy" : "");
         } else if (this.url.startsWith("/")) {
            this.loader = new ImageLoader();
            this.loader.load(this, GameSettings.baseUrls[GameSettings.baseUrlIndex] + this.url, requestId, "Đang kết nối...", showButtons ? "Đóng" : "", showButtons ? "Hủy" : "");
         } else {
            // Anything else is read synchronously from the bundled resources, so no onResult
            // follows.
            ResourceReader reader = new ResourceReader();
            String content = reader.read("/" + this.url);
            this.showText(content);
         }
      }

   }

   /**
    * Rebuilds the panel from raw text: each <img>...</img> span becomes an image part, the text
    * around the spans becomes trimmed text parts, and images show as a placeholder until update
    * loads them. For example "Hi <img>a.png</img> there" yields the parts "Hi", "a.png" and
    * "there" with types 0, 1 and 0.
    */
   private void showText(String text) {
      this.textArea.setText(this.pageTitle, true);
      // Image loading restarts from the first part.
      this.currentLine = 0;
      this.lineCount = 0;
      // Fresh image slots, so images from the previous article are not redrawn.
      this.lineImages = new Image[50];
      // The untouched text is kept for the fallback in the catch block.
      String source = text;

      try {
         // split the text into plain parts and <img> references, trimming each plain part
         while(text.indexOf("<img>") >= 0) {
            int start = text.indexOf("<img>");
            // Empty text before a tag, as when a tag starts the text or two tags are adjacent,
            // adds no part.
            if (!text.substring(0, start).equals("")) {
               this.lines[this.lineCount] = text.substring(0, start);

               // Strips trailing spaces, then one trailing carriage return, then one trailing line
               // feed, and the leading side the same way below, so at most one line break is
               // removed from each end.
               while(this.lines[this.lineCount].endsWith(" ") && this.lines[this.lineCount].length() > 0) {
                  this.lines[this.lineCount] = this.lines[this.lineCount].substring(0, this.lines[this.lineCount].length() - 1);
               }

               if (this.lines[this.lineCount].endsWith("\r")) {
                  this.lines[this.lineCount] = this.lines[this.lineCount].substring(0, this.lines[this.lineCount].length() - 1);
               }

               if (this.lines[this.lineCount].endsWith("\n")) {
                  this.lines[this.lineCount] = this.lines[this.lineCount].substring(0, this.lines[this.lineCount].length() - 1);
               }

               while(this.lines[this.lineCount].startsWith(" ") && this.lines[this.lineCount].length() > 0) {
                  this.lines[this.lineCount] = this.lines[this.lineCount].substring(1);
               }

               if (this.lines[this.lineCount].startsWith("\r")) {
                  this.lines[this.lineCount] = this.lines[this.lineCount].substring(1);
               }

               if (this.lines[this.lineCount].startsWith("\n")) {
                  this.lines[this.lineCount] = this.lines[this.lineCount].substring(1);
               }

               this.lineTypes[this.lineCount] = 0;
               ++this.lineCount;
            }

            // A missing closing tag makes indexOf return -1, so substring throws and control
            // reaches the catch block.
            int end = text.indexOf("</img>");
            this.lines[this.lineCount] = text.substring(start + "<img>".length(), end);
            this.lineTypes[this.lineCount] = 1;
            ++this.lineCount;
            text = text.substring(end + "</img>".length());
         }

         // Text after the last tag, or the whole text when there is no tag, becomes the final
         // part.
         if (text.length() > 0) {
            this.lines[this.lineCount] = text;

            while(this.lines[this.lineCount].endsWith(" ") && this.lines[this.lineCount].length() > 0) {
               this.lines[this.lineCount] = this.lines[this.lineCount].substring(0, this.lines[this.lineCount].length() - 1);
            }

            if (this.lines[this.lineCount].endsWith("\r")) {
               this.lines[this.lineCount] = this.lines[this.lineCount].substring(0, this.lines[this.lineCount].length() - 1);
            }

            if (this.lines[this.lineCount].endsWith("\n")) {
               this.lines[this.lineCount] = this.lines[this.lineCount].substring(0, this.lines[this.lineCount].length() - 1);
            }

            while(this.lines[this.lineCount].startsWith(" ") && this.lines[this.lineCount].length() > 0) {
               this.lines[this.lineCount] = this.lines[this.lineCount].substring(1);
            }

            if (this.lines[this.lineCount].startsWith("\r")) {
               this.lines[this.lineCount] = this.lines[this.lineCount].substring(1);
            }

            if (this.lines[this.lineCount].startsWith("\n")) {
               this.lines[this.lineCount] = this.lines[this.lineCount].substring(1);
            }

            this.lineTypes[this.lineCount] = 0;
            ++this.lineCount;
         }

         // Parts are appended only after parsing has finished, so a parsing failure leaves just
         // the heading before the fallback adds the raw text.
         for(int i = 0; i < this.lineCount; ++i) {
            if (this.lineTypes[i] == 0) {
               this.textArea.appendText(this.lines[i], false, this.textAlign);
            } else {
               this.textArea.appendText("[ảnh]", false, 1);
            }
         }

         // Starts the 300 ms countdown in update that begins image loading.
         this.scrollTimer = 0;
      } catch (Exception e) {
         this.textArea.appendText(source, false, this.textAlign);
         this.lineCount = 0;
      }

      if ((this.textArea.totalHeight - this.textArea.height - 1) / this.textArea.scrollStep + 2 > 0) {
         String pageLabel = (this.textArea.totalHeight - this.textArea.height - 1) / this.textArea.scrollStep + 2 + "";
      }
   }

   /**
    * Redraws the whole panel after an image arrives, inserting every image loaded so far and
    * placeholders for the rest. Text parts use align 2 here rather than textAlign. The saved
    * scroll offset is put back so the reader stays in place.
    */
   private void showPictures() {
      // Runs only while parts remain; once currentLine reaches lineCount the panel is left as it
      // is.
      if (this.currentLine < this.lineCount) {
         int savedOffset = this.textArea.scrollOffset;
         this.textArea.setText(this.pageTitle, true);

         for(int i = 0; i < this.lineCount; ++i) {
            if (this.lineTypes[i] == 0) {
               this.textArea.appendText(this.lines[i], false, 2);
            } else if (this.lineImages[i] != null) {
               this.textArea.addImage(this.lineImages[i]);
            } else {
               this.textArea.appendText("[ảnh]", false, 1);
            }
         }

         this.textArea.scrollOffset = savedOffset;
      }

      if ((this.textArea.totalHeight - this.textArea.height - 1) / this.textArea.scrollStep + 2 > 0) {
         String pageLabel = (this.textArea.totalHeight - this.textArea.height - 1) / this.textArea.scrollStep + 2 + "";
      }
   }

   /**
    * Drives two timers. While an image step is pending, it waits 300 ms and then loads the next
    * image part; otherwise, when autoRefresh is set, it reloads the article every 90 seconds.
    */
   public final void update(long elapsed) {
      if (this.scrollTimer >= 0) {
         this.scrollTimer = (int)((long)this.scrollTimer + elapsed);
         if (this.scrollTimer >= 300) {
            // Set to -1 before the loop, so nothing further happens until an image is finished;
            // onResult or the bundled-image branch below sets it back to 0.
            this.scrollTimer = -1;

            // load the next image reference, one at a time
            while(this.currentLine < this.lineCount) {
               if (this.lineTypes[this.currentLine] == 1) {
                  // Network images load asynchronously with request id 1; currentLine stays on
                  // this part so onResult stores the image at the right index.
                  if (this.lines[this.currentLine].startsWith("http://")) {
                     this.loader = new ImageLoader();
                     this.loader.loadImage(this, this.lines[this.currentLine], 1, "", "", "");
                     break;
                  } else if (this.lines[this.currentLine].startsWith("/")) {
                     this.loader = new ImageLoader();
                     this.loader.loadImage(this, GameSettings.baseUrls[GameSettings.baseUrlIndex] + this.lines[this.currentLine], 1, "", "", "");
                     break;
                  } else {
                     // Bundled images load at once, rotated by 90 degrees unless imageMode is 0.
                     this.lineImages[this.currentLine] = Gfx.rotateImage(Gfx.loadImage("/" + this.lines[this.currentLine]), GameSettings.imageMode == 0 ? 0 : 90);
                     this.showPictures();
                     ++this.currentLine;
                     this.scrollTimer = 0;
                     break;
                  }
               }

               // Text parts are passed over without waiting. If the loop runs out of parts,
               // scrollTimer stays -1, which enables the refresh branch.
               ++this.currentLine;
            }
         }
      } else if (this.autoRefresh) {
         this.refreshTimer = (int)((long)this.refreshTimer + elapsed);
         // A reload with showButtons false passes empty button labels, and request id 2 makes
         // onResult redraw without touching history.
         if (this.refreshTimer >= 90000) {
            this.refreshTimer = 0;
            this.loadCurrent(false, 2);
         }
      }

      super.update(elapsed);
   }

   /**
    * Command 0 restores both bar heights before popping the screen, so full-screen mode does not
    * carry over. Command 1 toggles full screen by zeroing or restoring both heights and resizing
    * the panel. Command -1 shows an info dialog with the id from Gfx.loadId. Commands 2 and 3 set
    * the scroll step to one line or one screen.
    */
   public final void handleCommand(int command) {
      if (command == 0) {
         GameSettings.titleHeight = GameSettings.font.getLineHeight();
         GameSettings.softkeyHeight = GameSettings.font.getLineHeight();
         super.owner.popScreen();
      } else {
         if (command == 1) {
            if (GameSettings.titleHeight == 0) {
               GameSettings.titleHeight = GameSettings.font.getLineHeight();
               GameSettings.softkeyHeight = GameSettings.font.getLineHeight();
            } else {
               GameSettings.titleHeight = 0;
               GameSettings.softkeyHeight = 0;
            }

            this.textArea.y = GameSettings.softkeyHeight;
            this.textArea.height = GameSettings.screenHeight - GameSettings.titleHeight - GameSettings.softkeyHeight;
            this.textArea.scrollStep = GameSettings.rowHeight;
            this.textArea.y = GameSettings.softkeyHeight;
            this.textArea.height = GameSettings.screenHeight - GameSettings.titleHeight - GameSettings.softkeyHeight;
            // maxScroll becomes the smaller of the panel height and the content height.
            this.textArea.maxScroll = this.textArea.height > this.textArea.totalHeight ? this.textArea.totalHeight : this.textArea.height;
         } else if (command == -1) {
            super.dialog = new OkAction(this, "Mã PM trên đ.thoại của bạn là: " + Gfx.loadId() + "\nNếu có ý kiến đóng góp, bạn hãy gửi kèm theo mã này về mail: feedback@support.example", "OK");
         } else if (command == 2) {
            // rowHeight is shared, so later layout calls also use the new step.
            GameSettings.rowHeight = GameSettings.font.getLineHeight();
            this.textArea.scrollStep = GameSettings.rowHeight;
            if ((this.textArea.totalHeight - this.textArea.height - 1) / this.textArea.scrollStep + 2 > 0) {
               String pageLabel = (this.textArea.totalHeight - this.textArea.height - 1) / this.textArea.scrollStep + 2 + "";
            }
         } else if (command == 3) {
            // One screen rounded down to whole lines: a height of 205 with 16-pixel lines gives 12
            // * 16 = 192.
            GameSettings.rowHeight = this.textArea.height / GameSettings.font.getLineHeight() * GameSettings.font.getLineHeight();
            this.textArea.scrollStep = GameSettings.rowHeight;
            if ((this.textArea.totalHeight - this.textArea.height - 1) / this.textArea.scrollStep + 2 > 0) {
               String pageLabel = (this.textArea.totalHeight - this.textArea.height - 1) / this.textArea.scrollStep + 2 + "";
            }
         }
      }

   }

   /**
    * After the base class declines a key, up and down move to the previous or next page of the
    * list on the screen beneath and reload the content in place. An empty url, an open dialog,
    * another key or a list boundary returns false.
    */
   public final boolean handleKey(int key) {
      try {
         if (super.handleKey(key)) {
            return true;
         } else if (this.url.equals("")) {
            return false;
         } else if (super.dialog != null) {
            return false;
         } else if (key != KeyCodes.down && key != KeyCodes.up) {
            return false;
         } else if (key == KeyCodes.down && this.pageIndex >= this.pageCount - 1) {
            return false;
         } else if (key == KeyCodes.up && this.pageIndex <= 0) {
            return false;
         } else {
            if (key == KeyCodes.down) {
               ++this.pageIndex;
            } else {
               --this.pageIndex;
            }

            // The screen under this one must be the PageScreen; a failing cast or lookup is caught
            // and returns false. Fields 0, 1 and 2 of a row give the page key, the title and the
            // heading.
            ListScreen pages = ((PageScreen)super.owner.previousScreen()).pageContent;
            String pageKey = pages.getField(this.pageIndex, 0);
            String pageUrl = ((PageScreen)super.owner.previousScreen()).baseUrl + pageKey;
            // Auto refresh applies when refreshedKeys contains the page key wrapped in vertical
            // bars.
            this.autoRefresh = ((PageScreen)super.owner.previousScreen()).refreshedKeys.indexOf("|" + pageKey + "|") >= 0;
            this.setContent(pageUrl, this.pageIndex, pages.getField(this.pageIndex, 1), pages.getField(this.pageIndex, 2));
            return true;
         }
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Draws the footer only when a url is loaded, no dialog is open and the bars are visible. Page
    * arrows and the n/count label are drawn only when pageIndex >= 0; the back and menu icons and
    * the scroll position are drawn in every case.
    */
   public final void paint(Graphics g) {
      super.paint(g);
      if (!this.url.equals("")) {
         if (super.dialog == null && GameSettings.titleHeight > 0) {
            String label;
            if (this.pageIndex >= 0) {
               if (this.pageIndex > 0) {
                  // The arrows sit just outside the page label: half its width is subtracted for
                  // the previous arrow and added for the next.
                  Gfx.drawImageAligned(g, GameSettings.iconPrev, 3 * this.halfWidth / 2 - 2 - GameSettings.smallFont.stringWidth((this.pageIndex + 1) + "/" + this.pageCount) / 2, GameSettings.screenHeight - GameSettings.titleHeight / 2, 10);
               }

               if (this.pageIndex < this.pageCount - 1) {
                  Gfx.drawImageAligned(g, GameSettings.iconNext, 3 * this.halfWidth / 2 + 2 + GameSettings.smallFont.stringWidth((this.pageIndex + 1) + "/" + this.pageCount) / 2, GameSettings.screenHeight - GameSettings.titleHeight / 2, 6);
               }

               label = this.pageIndex + 1 + "/" + this.pageCount;
               GameSettings.smallFont.drawString(g, label, 3 * this.halfWidth / 2, GameSettings.screenHeight - GameSettings.titleHeight, 17);
            }

            Gfx.drawImageAligned(g, GameSettings.iconBack, this.halfWidth, GameSettings.screenHeight - GameSettings.titleHeight, 17);
            Gfx.drawImageAligned(g, GameSettings.iconMenu, this.halfWidth, GameSettings.screenHeight + GameSettings.font.getLineHeight() - GameSettings.titleHeight, 33);
            // Scroll position label. With totalHeight 500, height 200 and step 20, the count is
            // 299 / 20 + 2 = 16, and an offset of 40 shows 3/16.
            label = this.textArea.scrollOffset / this.textArea.scrollStep + 1 + "/" + ((this.textArea.totalHeight - this.textArea.height - 1) / this.textArea.scrollStep + 2);
            GameSettings.smallFont.drawString(g, label, this.halfWidth, GameSettings.screenHeight - GameSettings.titleHeight / 2 - 2, 3);
         }

      }
   }

   /**
    * Status -4 carries a result, handled by request id: 0 is a freshly loaded article, 1 an image
    * for currentLine and 2 an auto-refresh. Any other status acts only for request 0: it tries the
    * next base URL until each one has been tried, then resets and offers a retry.
    */
   public final void onResult(int status, int requestId, Object result) {
      GameSettings.isBusy = false;
      this.clearDialog();
      if (status != -4) {
         if (requestId == 0) {
            // With three base URLs, the first two failures move retryAttempt to 1 and then 2 and
            // rotate the index; the third failure resets both and shows the dialog.
            if (GameSettings.retryAttempt < GameSettings.baseUrls.length - 1) {
               ++GameSettings.retryAttempt;
               GameSettings.baseUrlIndex = (GameSettings.baseUrlIndex + 1) % GameSettings.baseUrls.length;
               this.loadCurrent(true, 0);
            } else {
               GameSettings.retryAttempt = 0;
               GameSettings.baseUrlIndex = 0;
               super.dialog = new RetryAction(this, "Lỗi kết nối mạng, bạn có muốn thử lại không?", "Có", "Không");
            }
         }
      } else {
         switch(requestId) {
         case 0:
            // Stores the text beside the url recorded in loadCurrent; the index wraps to 0 after
            // slot 99.
            GameSettings.historyList[GameSettings.historyIndex] = (String)result;
            ++GameSettings.historyIndex;
            if (GameSettings.historyIndex >= 100) {
               GameSettings.historyIndex = 0;
            }

            this.showText((String)result);
            break;
         case 1:
            // Uses the same rotation rule as bundled images in update; advancing currentLine and
            // restarting the timer schedules the next image.
            this.lineImages[this.currentLine] = Gfx.rotateImage((Image)result, GameSettings.imageMode == 0 ? 0 : 90);
            this.showPictures();
            ++this.currentLine;
            this.scrollTimer = 0;
            break;
         case 2:
            // Refreshed text is redrawn without touching history.
            this.showText((String)result);
         }
      }

      GameSettings.isBusy = false;
   }

   public final void onPrompt(String first, String second) {
   }

   /**
    * Entry point for the retry dialog; it always reloads with buttons and request id 0, whatever
    * arguments it is given.
    */
   static void reloadCurrent(ArticleScreen screen, boolean showButtons, int requestId) {
      screen.loadCurrent(true, 0);
   }
}
