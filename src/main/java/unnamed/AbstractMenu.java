/*
 * Implements a widget with two behaviours chosen by mode. In mode 1 it browses a tree of entries.
 * parseItems fills parallel arrays with each entry's path, parent, title, labels and thumbnail.
 * recalcLayout gathers the children of currentPath into visibleIndexes and picks a grid or a list.
 * handleKey moves cursor and scrollOffset, descends into folders and reports through onSelect,
 * while goBack climbs one level, and paint draws the view with a highlight timed by update. In the
 * other modes it is a softkey popup of Option items that handleKey opens, cycles and fires through
 * onAction.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AbstractMenu extends Widget
{
   /**
    * Horizontal margin: setTitle adds it on both sides of the widest title, and the popup insets
    * its text by half of it.
    */
   private static int padding = 4;
   public boolean focused = false;
   private int selectedIndex;
   public boolean expanded;
   /**
    * Softkey captions used when there are several options: index 0 while the popup is closed,
    * index 1 while it is open.
    */
   public String[] toggleLabels = {"T.ch\u1ecdn", "\u1ea8n"};
   /**
    * Read both as bit flags and as exact values: 1 selects the tree browser, bit 4 puts the
    * softkey on the left and bit 8 on the right, and the exact values 20, 24, 36 and 40 choose
    * where paint opens the popup.
    */
   private int mode = 4;
   public Vector items;
   private int menuId;
   private String title = "";
   /**
    * 1 lays the shown entries out as a thumbnail grid and 0 as a one-column list; only
    * recalcLayout sets it.
    */
   private int gridMode = 0;
   private int columns;
   private int cellSize = 52;
   /**
    * Milliseconds since the last cursor move; update parks it at -1 once it reaches animDuration,
    * and paint grows the list highlight while it is positive.
    */
   private int animTime = 0;
   private int animDuration = 270;
   /**
    * Parallel arrays indexed by entry number in load order, filled by parseItems up to count;
    * their 201 slots cap the entries across all calls.
    */
   private String[] paths = new String[201];
   private String[] parentPaths = new String[201];
   private String[] titles = new String[201];
   /**
    * Nesting level per entry; depth 0 marks a top-level entry, which recalcLayout shows as a grid.
    */
   public int[] depths = new int[201];
   private String[] leftLabels = new String[201];
   private String[] rightLabels = new String[201];
   private Image[] thumbs = new Image[201];
   /**
    * Entries loaded so far; parseItems appends after it, so a later call adds to the tree instead
    * of replacing it.
    */
   private int count = 0;
   /**
    * Cursor positions that fit on screen: rows in list mode, rows times columns in grid mode.
    */
   private int visibleCount = 0;
   /**
    * A position in visibleIndexes, not an entry number.
    */
   public int cursor;
   /**
    * First drawn position; in grid mode it is kept on a multiple of columns.
    */
   private int scrollOffset = 0;
   private int itemHeight;
   private int lineHeight = GameSettings.largeFont.getLineHeight();
   private int gridItemHeight = this.cellSize + GameSettings.smallFont.getLineHeight() + 2;
   /**
    * Maps each on-screen position to the entry number of a child of currentPath; only the first
    * matchCount slots are current.
    */
   public int[] visibleIndexes = new int[201];
   private int matchCount = 0;
   private int areaHeight = 0;
   private int areaWidth = 0;
   /**
    * Path of the folder being shown; the starting value also serves as the root, which
    * getCurrentTitle returns as its own title.
    */
   private String currentPath = "S\u1ed5 Tay n\u1ea5u \u0103n";
   /**
    * Horizontal centre of the first grid column; recalcLayout recomputes it.
    */
   private int gridFirstX = this.x + 2;

   public AbstractMenu(int menuId)
   {
      super(0);
      this.menuId = menuId;
      this.focusable = true;
      this.items = new Vector();
      this.expanded = false;
      this.selectedIndex = 0;
      this.width = 30;
   }
   /**
    * Rotates each loaded thumbnail by angle, in browser mode only; null slots stay null, so paint
    * falls back to iconOk for them.
    */
   public final void rotateThumbs(int angle)
   {
      if(this.mode == 1)
         for(int index = 0; index < this.count; index++)
         if(this.thumbs[index] != null)
         this.thumbs[index] = Gfx.rotateImage(this.thumbs[index], angle);
   }
   /**
    * Every added option may widen the widget, because setTitle keeps the widest text seen.
    */
   public final void addItem(int id, String text)
   {
      this.items.addElement(new Option(id, text));
      this.setTitle(text);
   }
   public final void clearItems()
   {
      this.items.removeAllElements();
      this.selectedIndex = 0;
   }
   public final String getFirstTitle(int index)
   {
      return ((Option)this.items.elementAt(0)).text;
   }
   private Option getItem(int index)
   {
      if(index < this.items.size())
         return (Option)this.items.elementAt(index);
      else
         return null;
   }
   /**
    * Any mode with bit 1 set opens expanded and, if GameSettings.iconClose is still null, loads
    * the shared background image into it, rotated 90 degrees unless imageMode is 0.
    */
   public final void setMode(int mode)
   {
      this.mode = mode;
      if((this.mode & 1) == 1)
      {
         AbstractMenu menu = this;
         menu.expanded = true;
         if(GameSettings.iconClose == null)
            GameSettings.iconClose = Gfx.rotateImage(Gfx.loadImage("/coreImg/bgMenu.png"), GameSettings.imageMode == 0 ? 0 : 90);
      }
   }
   /**
    * The stored title only grows, so the width follows the widest text ever passed: with padding
    * 4, passing a 30-pixel text and then a 20-pixel one gives width 38 both times. Height is one
    * font line per option.
    */
   public final void setTitle(String newTitle)
   {
      int oldWidth = GameSettings.font.stringWidth(this.title);
      int newWidth = GameSettings.font.stringWidth(newTitle);
      if(oldWidth < newWidth)
      {
         this.title = newTitle;
         this.width = newWidth + 2 * padding;
      }
      else
         this.width = oldWidth + 2 * padding;
      this.height = this.items.size() * GameSettings.font.getLineHeight();
      // In browser mode the row sizes are reset, list lines becoming two large-font lines when
      // lineHeight already exceeds 19, and the layout is rebuilt.
      if(this.mode == 1)
      {
         AbstractMenu menu = this;
         menu.gridItemHeight = menu.cellSize + GameSettings.smallFont.getLineHeight() + 2;
         if(menu.lineHeight > 19)
            menu.lineHeight = 2 * GameSettings.largeFont.getLineHeight() - 2;
         else
            menu.lineHeight = GameSettings.largeFont.getLineHeight();
         menu.recalcLayout();
      }
   }
   private void selectItem()
   {
      if(this.selectedIndex >= 0)
         this.items.elementAt(this.selectedIndex);
   }
   /**
    * Clears the selection to -1 only while not focused and then marks focused, so a second call
    * keeps whatever is selected; fire ignores -1.
    */
   private void deselect()
   {
      if(!this.focused)
      {
         this.selectedIndex = -1;
         this.focused = true;
      }
   }
   /**
    * Returns true when the key was used. Browser mode and popup mode take separate paths; the
    * popup reacts to its own menuId key and, once open, to the navigation keys.
    */
   public final boolean handleKey(int key)
   {
      if(this.mode == 1)
      {
         int k = key;
         AbstractMenu menu = this;
         // With no children under currentPath there is no cursor to move, so the key is passed on.
         if(menu.matchCount == 0)
            return false;
         if(menu.gridMode == 1)
         {
            if(k == KeyCodes.up)
            {
               // On the top row the cursor jumps to position 0; otherwise it moves one row up,
               // e.g. with 3 columns from 4 to 1.
               if(menu.cursor < menu.columns)
                  menu.cursor = 0;
               else
                  menu.cursor -= menu.columns;
               // Scrolling up snaps the window to the start of the cursor's row so rows stay
               // aligned to columns.
               if(menu.cursor < menu.scrollOffset)
                  menu.scrollOffset = menu.cursor / menu.columns * menu.columns;
               // Resetting animTime replays the highlight animation after each move.
               menu.animTime = 0;
               return true;
            }
            if(k == KeyCodes.down)
            {
               // If no entry lies a full row below, the cursor lands on the last entry: with 3
               // columns and 8 entries, cursor 6 goes to 7.
               if(menu.cursor + menu.columns >= menu.matchCount)
                  menu.cursor = menu.matchCount - 1;
               else
                  menu.cursor += menu.columns;
               // Scrolls by one whole row once the cursor passes the bottom of the window.
               if(menu.cursor >= menu.scrollOffset + menu.visibleCount)
                  menu.scrollOffset += menu.columns;
               menu.animTime = 0;
               return true;
            }
            if(k == KeyCodes.left && menu.cursor > 0)
            {
               menu.cursor--;
               if(menu.cursor < menu.scrollOffset)
                  menu.scrollOffset = menu.cursor / menu.columns * menu.columns;
               menu.animTime = 0;
               return true;
            }
            if(k == KeyCodes.right && menu.cursor + 1 < menu.matchCount)
            {
               menu.cursor++;
               if(menu.cursor >= menu.scrollOffset + menu.visibleCount)
                  menu.scrollOffset += menu.columns;
               menu.animTime = 0;
               return true;
            }
            if(k == KeyCodes.fire)
            {
               // A path without a dot is a folder: entering it rebuilds the layout around its
               // children and reports an empty path and title. A path with a dot is passed to
               // onSelect with its title.
               if(menu.paths[menu.visibleIndexes[menu.cursor]].indexOf(".") < 0)
               {
                  menu.currentPath = menu.paths[menu.visibleIndexes[menu.cursor]];
                  menu.recalcLayout();
                  menu.onSelect("", "");
               }
               else
                  menu.onSelect(menu.paths[menu.visibleIndexes[menu.cursor]], menu.titles[menu.visibleIndexes[menu.cursor]]);
               return true;
            }
         }
         else
         {
            if(k == KeyCodes.down && menu.cursor + 1 < menu.matchCount)
            {
               menu.cursor++;
               if(menu.cursor >= menu.scrollOffset + menu.visibleCount)
                  menu.scrollOffset = menu.cursor - menu.visibleCount + 1;
               menu.animTime = 0;
               return true;
            }
            if(k == KeyCodes.up && menu.cursor - 1 >= 0)
            {
               menu.cursor--;
               if(menu.cursor < menu.scrollOffset)
                  menu.scrollOffset = menu.cursor;
               menu.animTime = 0;
               return true;
            }
            if(k == KeyCodes.fire)
            {
               if(menu.paths[menu.visibleIndexes[menu.cursor]].indexOf(".") < 0)
               {
                  menu.currentPath = menu.paths[menu.visibleIndexes[menu.cursor]];
                  menu.recalcLayout();
                  menu.onSelect("", "");
               }
               else
                  menu.onSelect(menu.paths[menu.visibleIndexes[menu.cursor]], menu.titles[menu.visibleIndexes[menu.cursor]]);
               return true;
            }
         }
      }
      else
      {
         if(this.items.size() == 0)
            return false;
         // With a single option the menuId key fires it at once instead of opening a popup.
         if(this.items.size() == 1)
            if(key == this.menuId)
            {
               this.onAction(this.getItem(0).id);
               return true;
            }
            else
               return false;
         // With several options the menuId key toggles the popup; while it is closed, every other
         // key is left unused.
         if(key == this.menuId)
         {
            this.expanded = !this.expanded;
            return true;
         }
         else
            if(!this.expanded)
               return false;
         else
         {
            if(!this.focusable)
            {
               this.items.elementAt(this.selectedIndex);
            }
            // Up and down wrap around the option list, e.g. up from 0 with 3 options goes to 2.
            if(key == KeyCodes.up)
            {
               this.selectedIndex--;
               if(this.selectedIndex < 0)
                  this.selectedIndex = this.items.size() - 1;
               return true;
            }
            if(key == KeyCodes.down)
            {
               this.selectedIndex++;
               if(this.selectedIndex >= this.items.size())
                  this.selectedIndex = 0;
               return true;
            }
            // Left and right depend on the softkey side given by bit 4 or bit 8 of mode; with
            // neither bit the key is not used.
            if(key == KeyCodes.right)
            {
               if((this.mode & 4) > 0)
                  this.selectItem();
               else
                  if((this.mode & 8) > 0)
                  this.deselect();
               else
                  return false;
               return true;
            }
            if(key == KeyCodes.left)
            {
               if((this.mode & 4) > 0)
                  this.deselect();
               else
                  if((this.mode & 8) > 0)
                  this.selectItem();
               else
                  return false;
               return true;
            }
            if(key == KeyCodes.fire)
            {
               // After deselect the index is -1, so fire does nothing but still reports the key as
               // used.
               if(this.selectedIndex >= 0)
                  this.onAction(this.getItem(this.selectedIndex).id);
               return true;
            }
            else
               return false;
         }
      }
      return false;
   }
   public abstract void onAction(int action);

   public abstract void onSelect(String path, String title);

   public final boolean keyReleased()
   {
      return false;
   }
   /**
    * Adds elapsed milliseconds to animTime; at 270 or more it is parked at -1 and stays there
    * until a key move resets it to 0.
    */
   public final void update(long elapsed)
   {
      if(this.animTime < 0)
         return;
      this.animTime = (int)((long)this.animTime + elapsed);
      if(this.animTime >= this.animDuration)
         this.animTime = -1;
   }
   /**
    * Gives the root constant at the root, otherwise the title of the entry whose path equals
    * currentPath, or the root constant if no entry matches.
    */
   public final String getCurrentTitle()
   {
      if(this.currentPath.equals("S\u1ed5 Tay n\u1ea5u \u0103n"))
         return this.currentPath;
      for(int index = 0; index < this.count; index++)
         if(this.paths[index].equals(this.currentPath))
            return this.titles[index];
      return "S\u1ed5 Tay n\u1ea5u \u0103n";
   }
   /**
    * Appends entries to the tree under currentPath. Text before the first '#' is dropped, and each
    * '#'-separated token reads path|title|left label|right label. A leading '(' nests a token
    * under the previous entry, and each trailing ')' on the right label closes one level:
    * #A|a||#(B|b||#C|c||)#D|d|| puts A and D at depth 0 and B and C at depth 1 under A.
    */
   public final void parseItems(String text)
   {
      for(; text.charAt(0) != '#'; text = text.substring(1))
         ;
      // previous starts as currentPath, so level 0 of pathStack is the folder being shown.
      String previous = this.currentPath;
      String[] pathStack = new String[30];
      int depth = 0;
      pathStack[0] = previous;
      String[] tokens = Gfx.split(text, "#", 101);
      String[] fields;
      for(int index = 0; index < tokens.length; index++)
         if(tokens[index] != null && !tokens[index].equals(""))
      {
         // "(" opens a nested level under the previous item, each trailing ")" closes one
         if(tokens[index].startsWith("("))
         {
            depth++;
            pathStack[depth] = previous;
            tokens[index] = tokens[index].substring(1);
         }
         String itemPath = (fields = Gfx.split(tokens[index], "|", 5))[0];
         String itemParent = pathStack[depth];
         int itemDepth = depth;
         String itemTitle = fields[1];
         // The closing parentheses affect only later tokens; this entry keeps the parent and depth
         // read above.
         while(fields[3].endsWith(")"))
         {
            fields[3] = fields[3].substring(0, fields[3].length() - 1);
            depth--;
         }
         // Any entry with a left label switches list rows to two large-font lines so the labels
         // fit under the title.
         if(fields[2].length() > 0)
            this.lineHeight = 2 * GameSettings.largeFont.getLineHeight() - 2;
         this.paths[this.count] = itemPath;
         this.parentPaths[this.count] = itemParent;
         this.titles[this.count] = itemTitle;
         this.depths[this.count] = itemDepth;
         this.leftLabels[this.count] = fields[2];
         this.rightLabels[this.count] = fields[3];
         // The thumbnail name is the file part of the path without its first two characters and
         // its extension: a/x1cake.txt loads /data/cake.png. When that part has two characters or
         // fewer, the whole path is used.
         int dirStart = itemPath.lastIndexOf('/') >= 0 ? itemPath.lastIndexOf('/') + 1 : 0;
         int dotIndex = itemPath.lastIndexOf('.') >= 0 ? itemPath.lastIndexOf('.') : itemPath.length();
         String thumbName;
         if(dirStart >= dotIndex - 2)
            thumbName = itemPath;
         else
            thumbName = itemPath.substring(dirStart + 2, dotIndex);
         this.thumbs[this.count] = Gfx.rotateImage(Gfx.loadImage(new StringBuffer().append("/data/").append(thumbName).append(".png").toString()),
                                                   GameSettings.imageMode == 0 ? 0 : 90);
         this.count++;
         previous = itemPath;
      }
      // Rebuilt once every entry is in, so the cursor starts on the first child of currentPath.
      this.recalcLayout();
   }
   private void recalcLayout()
   {
      int found = 0;
      // The content area is the screen minus the softkey and title bars.
      this.areaHeight = GameSettings.screenHeight - GameSettings.softkeyHeight - GameSettings.titleHeight;
      this.areaWidth = GameSettings.screenWidth;
      this.cursor = 0;
      for(int idx = 0; idx < this.count; idx++)
         if(this.parentPaths[idx].equals(this.currentPath))
      {
         this.visibleIndexes[found] = idx;
         found++;
      }
      this.matchCount = found;
      // Any rebuild puts the cursor and the scroll back at position 0; goBack moves them
      // afterwards.
      this.cursor = 0;
      this.scrollOffset = 0;
      // Top-level children get the thumbnail grid and deeper ones the list; the first child
      // decides.
      if(this.depths[this.visibleIndexes[this.cursor]] < 1)
         this.gridMode = 1;
      else
         this.gridMode = 0;
      if(this.gridMode == 0)
      {
         this.itemHeight = this.lineHeight;
         // Each list row takes itemHeight plus 2 pixels, matching how paint advances rowY.
         this.visibleCount = this.areaHeight / (this.itemHeight + 2);
         return;
      }
      if(this.gridMode == 1)
      {
         this.itemHeight = this.gridItemHeight;
         // Cells are 1.5 cellSize apart, so the usable width is divided by 78 pixels. Because <<
         // binds looser than -, an area 240 wide with lineSpacing 6 gives 468 / 156 = 3 columns.
         this.columns = (this.areaWidth - GameSettings.lineSpacing << 1) / (this.cellSize * 3);
         this.visibleCount = (this.areaHeight + 2) / this.itemHeight * this.columns;
         // Centres the block of columns: with 3 columns the block is 234 wide, so gridFirstX is x
         // + 3 + 39, the centre of the first cell.
         this.gridFirstX = (this.areaWidth - (this.columns * 3 * this.cellSize / 2)) / 2 + this.x + (this.cellSize * 3 / 4);
      }
   }
   /**
    * Sets currentPath to the parent of the entry whose path matches it; if no entry matches, the
    * view is left as it is.
    */
   public final void goBack()
   {
      String leftPath = this.currentPath;
      for(int idx = 0; idx < this.count; idx++)
         if(this.paths[idx].equals(this.currentPath))
      {
         this.currentPath = this.parentPaths[idx];
         break;
      }
      else
         if(idx == this.count - 1)
         return;
      this.recalcLayout();
      // stand on the folder just left
      for(int index = 0; index < this.matchCount; index++)
         if(this.paths[this.visibleIndexes[index]].equals(leftPath))
            this.cursor = index;
      this.scrollOffset = 0;
      // Scrolls until the cursor is in the window, by whole rows in the grid and by single lines
      // in the list.
      if(this.gridMode == 1)
      {
         while(this.scrollOffset + this.visibleCount <= this.cursor)
            this.scrollOffset += this.columns;
      }
      else
         while(this.scrollOffset + this.visibleCount <= this.cursor)
         this.scrollOffset++;
   }
   /**
    * Draws nothing while hidden. Browser mode draws the grid or list over the iconClose background
    * inside the content area; the other modes draw the softkey caption and, when open, the popup.
    */
   public final void paint(Graphics graphics)
   {
      if(!this.visible)
         return;
      if(this.mode == 1)
      {
         if(this.gridMode == 1)
         {
            Graphics canvas = graphics;
            AbstractMenu menu = this;
            if(menu.count <= 0)
               return;
            Gfx.setClipRotated(canvas, menu.x, menu.y, menu.areaWidth + 1, menu.areaHeight);
            Gfx.drawImageAligned(canvas, GameSettings.iconClose, menu.x + menu.areaWidth / 2, menu.y + menu.areaHeight / 2, 3);
            int limit = menu.scrollOffset + menu.visibleCount;
            // If leftover height exceeds the whole rows, one more partial row is drawn below them.
            if(menu.areaHeight > menu.itemHeight * (menu.visibleCount / menu.columns))
               limit += menu.columns;
            int cellX = menu.gridFirstX;
            int cellY = menu.y + menu.itemHeight;
            // When all rows fit, the grid is centred vertically; cellY is the bottom of each
            // cell's label.
            if(((menu.matchCount - 1) / menu.columns + 1) * menu.itemHeight < menu.areaHeight)
               cellY += (menu.areaHeight - ((menu.matchCount - 1) / menu.columns + 1) * menu.itemHeight) / 2;
            for(int index = menu.scrollOffset; index < limit && index < menu.matchCount; index++)
            {
               if(index == menu.cursor)
               {
                  canvas.setColor(GameSettings.themeHighlights[GameSettings.themeIndex]);
                  int labelWidth = GameSettings.smallFont.stringWidth(menu.titles[menu.visibleIndexes[index]]);
                  Gfx.fillRectRotated(canvas, cellX - labelWidth / 2, cellY - GameSettings.smallFont.getLineHeight() + 1, labelWidth, GameSettings.smallFont.getLineHeight());
               }
               // Cells in the extra partial row intersect their clip with the area clip, so they
               // are cut at its bottom edge; others clip to their own cell.
               if(index >= menu.scrollOffset + menu.visibleCount)
                  Gfx.intersectClipRotated(canvas, cellX - menu.cellSize / 2, cellY - GameSettings.smallFont.getLineHeight() - menu.cellSize, menu.cellSize, menu.cellSize);
               else
                  Gfx.setClipRotated(canvas, cellX - menu.cellSize / 2, cellY - GameSettings.smallFont.getLineHeight() - menu.cellSize, menu.cellSize, menu.cellSize);
               Gfx.drawImageAligned(canvas, menu.thumbs[menu.visibleIndexes[index]] != null ? menu.thumbs[menu.visibleIndexes[index]] : GameSettings.iconOk, cellX, cellY - GameSettings.smallFont.getLineHeight(), 33);
               // iconSelect is laid over every thumbnail except the cursor's.
               if(index != menu.cursor)
                  Gfx.drawImageAligned(canvas, GameSettings.iconSelect, cellX, cellY - GameSettings.smallFont.getLineHeight(), 33);
               // The area clip is restored so a label may run wider than its cell.
               Gfx.setClipRotated(canvas, menu.x, menu.y, menu.areaWidth + 1, menu.areaHeight);
               GameSettings.smallFont.drawString(canvas, menu.titles[menu.visibleIndexes[index]], cellX, cellY, 33);
               if(index == menu.cursor)
               {
                  canvas.setColor(GameSettings.themeSelections[GameSettings.themeIndex]);
                  Gfx.drawRectRotated(canvas, cellX - menu.cellSize / 2, cellY - GameSettings.smallFont.getLineHeight() - menu.cellSize, menu.cellSize, menu.cellSize);
               }
               cellX += menu.cellSize * 3 / 2;
               // After every columns-th position the next cell starts a new row.
               if((index + 1) % menu.columns == 0)
               {
                  cellY += menu.itemHeight;
                  cellX = menu.gridFirstX;
               }
            }
            // The scrollbar counts rows: 8 entries in 3 columns make 3 rows.
            if(menu.visibleCount < menu.matchCount)
               Gfx.drawBarPart(canvas, menu.x + menu.areaWidth - GameSettings.lineSpacing, menu.y, menu.areaHeight, (menu.matchCount - 1) / menu.columns + 1, menu.cursor / menu.columns);
            Gfx.resetClip(canvas);
            return;
         }
         else
         {
            Graphics canvas = graphics;
            AbstractMenu menu = this;
            if(menu.count <= 0)
               return;
            Gfx.setClipRotated(canvas, menu.x, menu.y, menu.areaWidth + 1, menu.areaHeight);
            Gfx.drawImageAligned(canvas, GameSettings.iconClose, menu.x + menu.areaWidth / 2, menu.y + menu.areaHeight / 2, 3);
            int rowY = menu.y;
            // When all rows fit, the list is centred vertically.
            if(menu.matchCount * (menu.itemHeight + 2) < menu.areaHeight)
               rowY += (menu.areaHeight - menu.matchCount * (menu.itemHeight + 2)) / 2;
            // One row beyond visibleCount is drawn so a partly visible line still shows.
            for(int index = menu.scrollOffset; index < menu.scrollOffset + menu.visibleCount + 1 && index < menu.matchCount; index++)
            {
               if(index == menu.cursor)
               {
                  if(menu.animTime > 0)
                  {
                     // While animating, the highlight clip grows from the row centre to 80 percent
                     // of the width: with areaWidth 240 and animTime 135 it is 96 pixels wide and
                     // half the row high.
                     int barWidth = 8 * menu.areaWidth / 10 * menu.animTime / menu.animDuration;
                     int barHeight = menu.itemHeight * menu.animTime / menu.animDuration;
                     Gfx.setClipRotated(canvas, menu.x + (menu.areaWidth - barWidth) / 2, rowY + (menu.itemHeight - barHeight) / 2, barWidth, barHeight);
                  }
                  else
                     Gfx.setClipRotated(canvas, menu.x + menu.areaWidth / 10, rowY, 8 * menu.areaWidth / 10, menu.itemHeight);
                  // iconCancel is drawn twice from the horizontal centre, once anchored at its
                  // left edge and once at its right, so it spreads both ways.
                  Gfx.drawImageAligned(canvas, GameSettings.iconCancel, menu.x + menu.areaWidth / 2, rowY, 20);
                  Gfx.drawImageAligned(canvas, GameSettings.iconCancel, menu.x + menu.areaWidth / 2, rowY, 24);
                  Gfx.setClipRotated(canvas, menu.x, menu.y, menu.areaWidth + 1, menu.areaHeight);
                  canvas.setColor(GameSettings.themeSelections[GameSettings.themeIndex]);
                  Gfx.drawRectRotated(canvas, menu.x + menu.areaWidth / 10, rowY, 8 * menu.areaWidth / 10, menu.itemHeight);
               }
               // The 2-pixel gap plus itemHeight per row matches visibleCount from recalcLayout.
               rowY += 2;
               GameSettings.font.drawString(canvas, menu.titles[menu.visibleIndexes[index]], menu.x + menu.areaWidth / 2, rowY, 17);
               // Labels go on a second line, the left one ending 5 pixels before the centre and
               // the right one starting 5 pixels after it.
               if(!menu.leftLabels[menu.visibleIndexes[index]].equals("") || !menu.rightLabels[menu.visibleIndexes[index]].equals(""))
               {
                  GameSettings.smallFont.drawString(canvas, menu.leftLabels[menu.visibleIndexes[index]], menu.x + menu.areaWidth / 2 - 5, rowY + GameSettings.largeFont.getLineHeight(), 24);
                  GameSettings.smallFont.drawString(canvas, menu.rightLabels[menu.visibleIndexes[index]], menu.x + menu.areaWidth / 2 + 5, rowY + GameSettings.largeFont.getLineHeight(), 20);
               }
               rowY += menu.itemHeight;
            }
            if(menu.visibleCount < menu.matchCount)
               Gfx.drawBarPart(canvas, menu.x + menu.areaWidth - GameSettings.lineSpacing, menu.y, menu.areaHeight, menu.matchCount, menu.cursor);
            Gfx.resetClip(canvas);
            return;
         }
      }
      else
         if(this.items.size() == 0)
         return;
      else
      {
         // A single option shows its own text; otherwise the open or closed toggle caption is
         // shown.
         String label = this.items.size() == 1 ? ((Option)this.items.elementAt(0)).text : this.toggleLabels[this.expanded ? 1 : 0];
         if(this.mode == 24)
            GameSettings.font.drawString(graphics, label, GameSettings.screenWidth - padding, GameSettings.softkeyHeight, 40);
         else
            if((this.mode & 4) == 4)
            GameSettings.font.drawString(graphics, label, padding, GameSettings.screenHeight - GameSettings.titleHeight, 20);
         else
            if((this.mode & 8) == 8)
            GameSettings.font.drawString(graphics, label, GameSettings.screenWidth - padding, GameSettings.screenHeight - GameSettings.titleHeight, 24);
         if(this.expanded)
         {
            // Passing an empty title keeps the widest title but recomputes height from the current
            // option count.
            this.setTitle("");
            int drawX = 0;
            int drawY = 0;
            // The popup's corner depends on the exact mode: 36 opens up and right from x, 40 up
            // and left, 24 down and left, 20 down and right.
            if(this.mode == 36)
            {
               drawX = this.x;
               drawY = this.y - this.height;
            }
            else
               if(this.mode == 40)
            {
               drawX = this.x - this.width;
               drawY = this.y - this.height;
            }
            else
               if(this.mode == 24)
            {
               drawX = this.x - this.width;
               drawY = this.y;
            }
            else
               if(this.mode == 20)
            {
               drawX = this.x;
               drawY = this.y;
            }
            Gfx.setClipRotated(graphics, drawX, drawY, this.width + 1, this.height + 1);
            int rowStart = 0;
            int row;
            int rowHeight = GameSettings.font.getLineHeight();
            graphics.setColor(GameSettings.themeTexts[GameSettings.themeIndex]);
            Gfx.fillRectRotated(graphics, drawX, drawY, this.width, this.height);
            for(row = 0; row < this.items.size(); row++)
            {
               Option option = (Option)this.items.elementAt(row);
               GameSettings.font.drawString(graphics, option.text, (this.mode & 4) > 0 ? drawX + padding / 2 + 1 : drawX + this.width - padding / 2 + 1, drawY + row * rowHeight, 16 | ((this.mode & 4) > 0 ? 4 : 8));
            }
            // iconHome marks the selected row at the left screen edge.
            Gfx.drawImageAligned(graphics, GameSettings.iconHome, 0, drawY + this.selectedIndex * rowHeight, 20);
            // The selected option's text is drawn again so it sits above the marker.
            if(this.selectedIndex >= 0)
               GameSettings.font.drawString(graphics, ((Option)this.items.elementAt(this.selectedIndex)).text, (this.mode & 4) > 0 ? drawX + padding / 2 + 1 : drawX + this.width - padding / 2 + 1, drawY + this.selectedIndex * rowHeight, 16 | ((this.mode & 4) > 0 ? 4 : 8));
            graphics.setColor(GameSettings.themeBorders[GameSettings.themeIndex]);
            Gfx.drawRectRotated(graphics, drawX, drawY, this.width, this.height);
         }
         Gfx.resetClip(graphics);
      }
   }
}
