/*
 * A scrolling list widget. Rows are six-string arrays in one Vector, with a parallel Vector of
 * icons. selectedIndex is the highlighted row and topIndex the first row drawn. Up and down keep
 * the selection in view, and fire hands the selected row to the subclass's onSelect. paint draws
 * rows from topIndex until the height is filled, each with a title line, a heading line and an
 * optional icon. It adds a scroll bar when not all rows fit.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The rows of a list page: six fields a row (key, title, heading, two more, picture) and the row's icon.
public abstract class ListScreen extends Widget {
   /**
    * rows and icons always have the same length, because addItem grows both and clearItems empties
    * both.
    */
   private Vector rows = new Vector();
   private Vector icons = new Vector();
   public int selectedIndex = 0;
   public int topIndex = 0;

   public ListScreen(int id) {
      super(id);
   }

   public final void clearItems() {
      this.rows.removeAllElements();
      this.icons.removeAllElements();
      this.selectedIndex = 0;
      this.topIndex = 0;
   }

   public final void addItem(String key, String title, String heading, String first, String second, String picture) {
      this.rows.addElement(new String[]{key, title, heading, first, second, picture});
      // The icon stays null until setItemIcon fills it, and a null icon leaves the text at the
      // left edge.
      this.icons.addElement(null);
   }

   public final String getField(int row, int field) {
      // Field numbers 0 to 5 follow the order of addItem's arguments. A row outside the list makes
      // Vector.elementAt throw.
      return ((String[])this.rows.elementAt(row))[field];
   }

   public final String getSelectedField(int field) {
      return this.getField(this.selectedIndex, field);
   }

   public final int getSize() {
      return this.rows.size();
   }

   public final void setItemIcon(int row, Image icon) {
      // An icon for a row that no longer exists, for example after clearItems, is dropped.
      if (row < this.icons.size()) {
         this.icons.setElementAt(icon, row);
      }
   }

   private int rowHeight() {
      // For example, line heights of 14 and 11 give rows 29 px tall.
      return GameSettings.font.getLineHeight() + GameSettings.smallFont.getLineHeight() + 4;
   }

   public abstract void onSelect(int row);

   public final boolean handleKey(int key) {
      if (key == KeyCodes.up && this.selectedIndex > 0) {
         --this.selectedIndex;
         if (this.selectedIndex < this.topIndex) {
            this.topIndex = this.selectedIndex;
         }
         return true;
      }
      if (key == KeyCodes.down && this.selectedIndex < this.getSize() - 1) {
         ++this.selectedIndex;
         // Visible rows are the height divided by the row height, at least 1. For example, with
         // height 120 and rows 29 px tall, 4 rows fit. Moving down to row 4 with topIndex 0 then
         // sets topIndex to 1.
         int visible = Math.max(1, this.height / this.rowHeight());
         if (this.selectedIndex >= this.topIndex + visible) {
            this.topIndex = this.selectedIndex - visible + 1;
         }
         return true;
      }
      // On an empty list, fire returns false, so the key is not handled here.
      if (key == KeyCodes.fire && this.getSize() > 0) {
         this.onSelect(this.selectedIndex);
         return true;
      }
      return false;
   }

   public final boolean keyReleased() {
      return false;
   }

   public final void update(long elapsed) {
   }

   public final void paint(Graphics g) {
      int rowHeight = this.rowHeight();
      Gfx.setClipRotated(g, this.x, this.y, this.width, this.height);
      int rowY = this.y;
      // The loop stops after the last row or once a row would start below the widget. The last row
      // drawn may be cut by the clip.
      for (int row = this.topIndex; row < this.getSize() && rowY < this.y + this.height; row++) {
         if (row == this.selectedIndex) {
            g.setColor(GameSettings.themeHighlights[GameSettings.themeIndex]);
            Gfx.fillRectRotated(g, this.x, rowY, this.width, rowHeight);
         }
         int textX = this.x + 2;
         Image icon = (Image)this.icons.elementAt(row);
         if (icon != null) {
            Gfx.drawImageAligned(g, icon, textX, rowY + rowHeight / 2, Graphics.LEFT | Graphics.VCENTER);
            // When imageMode is not 0, the icon's height is taken as its on-screen width, matching
            // the axes that toggleOrientation swaps.
            textX += (GameSettings.imageMode == 0 ? icon.getWidth() : icon.getHeight()) + 3;
         }
         GameSettings.font.drawString(g, this.getField(row, 1), textX, rowY + 2, Graphics.TOP | Graphics.LEFT);
         GameSettings.smallFont.drawString(g, this.getField(row, 2), textX, rowY + 2 + GameSettings.font.getLineHeight(), Graphics.TOP | Graphics.LEFT);
         g.setColor(GameSettings.themeBorders[GameSettings.themeIndex]);
         Gfx.drawLineRotated(g, this.x, rowY + rowHeight - 1, this.x + this.width, rowY + rowHeight - 1);
         rowY += rowHeight;
      }
      // The bar appears only when fewer rows fit than exist. For example, 4 fitting rows out of 10
      // shows the bar.
      if (this.height / rowHeight < this.getSize()) {
         Gfx.drawBarPart(g, this.x + this.width - GameSettings.lineSpacing, this.y, this.height, this.getSize(), this.selectedIndex);
      }
      Gfx.resetClip(g);
   }
}
