/*
 * A drop-down selection field drawn on a canvas: it holds value/label pairs, shows the chosen
 * label in a one-line box and, when expanded, lists a scrolling window of rows below or above that
 * box. setBounds picks the opening direction and how many rows fit from the field's vertical
 * position, while addItem and selectByValue keep the window (topIndex, visibleCount) consistent
 * with the entry count. handleKey moves the selection or toggles expansion, and paint only reads
 * this shared state. setBounds resets the selection to the first entry, so selectByValue has to be
 * called after it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FilterList extends Widget {
    /**
     * Horizontal inset in pixels of the label text from the field's left edge; it is also added on
     * both sides of the selected label's width to size the highlight block.
     */
    private static int padding = 4;
    /**
     * Vector of Pair; first is the value returned by getSelectedValue and matched by
     * selectByValue, second is the label that paint draws.
     */
    private Vector entries;
    /**
     * Rows shown when expanded, always min(rowCount, entries.size()), recomputed by setBounds and
     * addItem.
     */
    private int visibleCount = 0;
    /**
     * Number of rows that fit between the field and the screen edge it opens toward, set only by
     * setBounds.
     */
    private int rowCount;
    /**
     * Stays -1 until setBounds sets it to 0.
     */
    private int selectedIndex = -1;
    /**
     * Index of the first entry in the visible window; handleKey keeps selectedIndex within
     * topIndex .. topIndex + visibleCount - 1.
     */
    private int topIndex = 0;
    public boolean expanded = false;
    private boolean opensUpward = false;
    /**
     * Fill colour, as a packed int for setColor, of the small square behind the menu icon at the
     * field's right end.
     */
    private int highlightColor = 12636923;
    /**
     * Drawn centred above the field; an empty title means no title line, which moves the box up
     * one line and gives setBounds room for one more row.
     */
    private String title;

    /**
     * Entries start empty, and the list is not usable until setBounds has set selectedIndex to 0.
     */
    public FilterList(int id, String title, String s) {
        super(id);
        this.entries = new Vector();
        this.title = title;
    }

    /**
     * Returns the value half of the selected pair, or an empty string when the list has no
     * entries.
     */
    public final String getSelectedValue() {
        if (this.entries.size() > 0) {
            return ((Pair) this.entries.elementAt(this.selectedIndex)).first;
        }
        return "";
    }

    public final void setBounds(int x, int y, int width) {
        this.x = x;
        this.y = y;
        this.width = width;
        // A field whose top lies in the upper half opens downward: with screenHeight 320, y 160
        // gives 50 (downward) while y 170 gives 53 (upward).
        if (100 * this.y / GameSettings.screenHeight <= 50) {
            // Rows below are the remaining height in lines minus 2, or minus 3 with a title line;
            // with height 320, y 40 and lineHeight 20 that is 280 / 20 - 2 = 12 rows.
            this.rowCount = (GameSettings.screenHeight - this.y) / GameSettings.largeFont.getLineHeight() - (this.title
                    .equals("") ? 2 : 3);
            this.opensUpward = false;
        } else {
            // When opening upward, the rows must fit in the space above y, less one line.
            this.rowCount = this.y / GameSettings.largeFont.getLineHeight() - 1;
            this.opensUpward = true;
        }
        // A field placed too near the edge would otherwise get a negative row count.
        if (this.rowCount < 0) {
            this.rowCount = 0;
        }
        int size;
        if (this.rowCount > this.entries.size()) {
            size = this.entries.size();
        } else {
            size = this.rowCount;
        }
        this.visibleCount = size;
        // The selection always restarts at the first entry, and entries added later do not move
        // it.
        this.selectedIndex = 0;
        this.topIndex = 0;
    }

    /**
     * Linear search for the first entry whose value matches; when nothing matches, the selection
     * and window are left unchanged.
     */
    public final void selectByValue(String value) {
        for (int i = 0; i < this.entries.size(); i++) {
            if (((Pair) this.entries.elementAt(i)).first.equals(value)) {
                this.selectedIndex = i;
                // topIndex becomes min(selectedIndex, size - visibleCount), so the selected row is
                // shown and the window stays full; with 10 entries and 4 visible, selecting 8
                // gives top 6 (rows 6–9), and selecting 2 gives top 2.
                this.topIndex = this.entries.size() - this.visibleCount > this.selectedIndex ? this.selectedIndex
                        : this.entries.size() - this.visibleCount;
                return;
            }
        }
    }

    /**
     * Arguments are label first and value second, but the pair is stored as (value, label).
     */
    public final void addItem(String s, String key) {
        this.entries.addElement(new Pair(key, s));
        int size;
        // rowCount is fixed by setBounds, so before setBounds it is 0 and visibleCount stays 0 no
        // matter how many items are added.
        if (this.rowCount > this.entries.size()) {
            size = this.entries.size();
        } else {
            size = this.rowCount;
        }
        this.visibleCount = size;
    }

    /**
     * Returns true when the key was consumed; while collapsed, only fire is consumed and up/down
     * are left for the caller.
     */
    public final boolean handleKey(int keyCode) {
        // when the list opens upward, up and down are swapped
        if (this.expanded && this.opensUpward) {
            // In the upward list a higher index is drawn higher, so the swap makes the up key move
            // the highlight visually upward.
            if (keyCode == KeyCodes.up) {
                keyCode = KeyCodes.down;
            } else if (keyCode == KeyCodes.down) {
                keyCode = KeyCodes.up;
            }
        }
        // Fire opens or closes the drop-down without changing the selection.
        if (keyCode == KeyCodes.fire) {
            this.expanded = !this.expanded;
            return true;
        }
        if (keyCode == KeyCodes.up) {
            if (this.expanded) {
                // Stops at the first entry, and scrolls the window up when the selection moves
                // above its top row.
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }
                if (this.selectedIndex < this.topIndex) {
                    this.topIndex = this.selectedIndex;
                }
                return true;
            }
        } else if (keyCode == KeyCodes.down && this.expanded) {
            // Stops at the last entry, then scrolls so the selection is the bottom row; with top 0
            // and 4 visible, moving to 4 sets top to 4 - 4 + 1 = 1.
            ++this.selectedIndex;
            if (this.selectedIndex >= this.entries.size()) {
                this.selectedIndex = this.entries.size() - 1;
            }
            if (this.selectedIndex >= this.topIndex + this.visibleCount) {
                this.topIndex = this.selectedIndex - this.visibleCount + 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Key releases are never consumed.
     */
    public final boolean keyReleased() {
        return false;
    }

    /**
     * Nothing in this widget changes over time.
     */
    public final void update(long time) {
    }

    public final void paint(Graphics g) {
        Gfx.setClipRotated(g, 0, this.y, GameSettings.screenWidth, GameSettings.largeFont.getLineHeight());
        int left = this.x;
        int top = this.y;
        // fieldY is the top of the field box, one line lower when there is a title; the drop-down
        // border and scroll bar are placed from it, while top is advanced the same way below.
        int fieldY = this.y + (this.title.equals("") ? 0 : GameSettings.largeFont.getLineHeight());
        int width = this.width;
        int lineHeight = GameSettings.largeFont.getLineHeight();
        if (!this.title.equals("")) {
            GameSettings.font.drawString(g, this.title, this.x + this.width / 2, this.y, 1);
            top += lineHeight;
        }
        // Clip to the field plus visibleCount rows beneath it, which is room for the downward
        // list.
        Gfx.setClipRotated(g, this.x, top, this.width, (this.visibleCount + 1) * GameSettings.largeFont.getLineHeight());
        g.setColor(GameSettings.themeTexts[GameSettings.themeIndex]);
        Gfx.fillRectRotated(g, left, top, width, lineHeight);
        // When focusable, a highlight block is filled as wide as the selected label plus padding
        // on each side.
        if (this.focusable && this.selectedIndex >= 0 && this.selectedIndex < this.entries.size()) {
            g.setColor(GameSettings.themeHighlights[GameSettings.themeIndex]);
            Gfx.fillRectRotated(g, left, top, (GameSettings.font.stringWidth(((Pair) this.entries.elementAt(this.selectedIndex))
                    .second) + 2 * FilterList.padding), lineHeight);
        }
        g.setColor(GameSettings.themeBorders[GameSettings.themeIndex]);
        Gfx.drawRectRotated(g, left, top, width, lineHeight);
        // Label, icon and list are drawn only when there are entries; otherwise just the empty box
        // remains.
        if (this.entries != null && this.entries.size() > 0) {
            if (this.selectedIndex >= 0) {
                GameSettings.font.drawString(g, ((Pair) this.entries.elementAt(this.selectedIndex)).second, left + FilterList.padding, top,
                        20);
            }
            if (this.focusable) {
                g.setColor(GameSettings.themeSelections[GameSettings.themeIndex]);
                Gfx.drawRectRotated(g, left + 1, top + 1, width - 2, lineHeight - 2);
            }
            // A square inset 2 px at the right end, with the menu icon centred in it (anchor 3 is
            // HCENTER|VCENTER; 20 is TOP|LEFT).
            g.setColor(this.highlightColor);
            Gfx.fillRectRotated(g, left + width - lineHeight + 2, top + 2, lineHeight - 3, lineHeight - 3);
            Gfx.drawImageAligned(g, GameSettings.iconMenu, left + width - lineHeight + 3 + (lineHeight - 3 >> 1), top + 2 + (lineHeight -
                    3 >> 1), 3);
            if (this.expanded) {
                int rowY;
                if (!this.opensUpward) {
                    rowY = top + lineHeight;
                    g.setColor(GameSettings.themeTexts[GameSettings.themeIndex]);
                    Gfx.fillRectRotated(g, left, rowY, width, lineHeight * this.visibleCount);
                    // Walks the visible window and stops early if the entries run out.
                    for (int row = this.topIndex; row < this.topIndex + this.visibleCount && row < this.entries.size(); ++row) {
                        // The selected row is drawn with GameSettings.font and an icon at its
                        // left; other rows use largeFont.
                        if (row == this.selectedIndex) {
                            Gfx.drawImageAligned(g, GameSettings.iconHome, left, rowY, 20);
                            GameSettings.font.drawString(g, ((Pair) this.entries.elementAt(row)).second, left + FilterList.padding, rowY, 20);
                        } else {
                            GameSettings.largeFont.drawString(g, ((Pair) this.entries.elementAt(row)).second, left + FilterList.padding, rowY, 20);
                        }
                        rowY += lineHeight;
                    }
                    // The scroll bar appears only when some entries fall outside the window, and
                    // gets topIndex as its position.
                    if (this.visibleCount < this.entries.size()) {
                        Gfx.drawBar(g, this.x + this.width - GameSettings.lineSpacing + 1, fieldY + GameSettings.largeFont.getLineHeight() +
                                1, this.height - GameSettings.largeFont.getLineHeight(), this.entries.size(), this.visibleCount, this.topIndex,
                                GameSettings.largeFont.getLineHeight());
                    }
                    g.setColor(GameSettings.themeBorders[GameSettings.themeIndex]);
                    // fieldY + lineHeight equals top + lineHeight, so this border wraps the rows
                    // drawn just above.
                    Gfx.drawRectRotated(g, left, fieldY + lineHeight, width, lineHeight * this.visibleCount);
                    g.setColor(GameSettings.themeSelections[GameSettings.themeIndex]);
                    Gfx.drawRectRotated(g, left + 1, fieldY + lineHeight + 1, width - 2, lineHeight * this.visibleCount - 2);
                } else {
                    // Re-clip to the visibleCount + 1 lines that end at the field's top, so the
                    // list can draw above the field.
                    Gfx.setClipRotated(g, this.x, top - (this.visibleCount + 1) * GameSettings.largeFont.getLineHeight(), this.width,
                            (this.visibleCount + 1) * GameSettings.largeFont.getLineHeight());
                    // Rows start one line above the field and each later index goes one line
                    // higher, so topIndex sits nearest the field.
                    rowY = top - (lineHeight - 1);
                    g.setColor(GameSettings.themeTexts[GameSettings.themeIndex]);
                    // The background spans visibleCount lines and ends just below the first row's
                    // y, covering every row drawn upward.
                    Gfx.fillRectRotated(g, left, rowY - lineHeight * this.visibleCount + lineHeight, width, lineHeight * this.visibleCount);
                    for (int row = this.topIndex; row < this.topIndex + this.visibleCount && row < this.entries.size(); ++row) {
                        if (row == this.selectedIndex) {
                            // The icon goes (selectedIndex - topIndex + 1) lines above fieldY;
                            // with top 2 and selection 3, that is two lines up.
                            Gfx.drawImageAligned(g, GameSettings.iconHome, left, fieldY - lineHeight * (this.selectedIndex - this.topIndex + 1),
                                    20);
                            GameSettings.font.drawString(g, ((Pair) this.entries.elementAt(row)).second, left + FilterList.padding, rowY, 20);
                        } else {
                            GameSettings.largeFont.drawString(g, ((Pair) this.entries.elementAt(row)).second, left + FilterList.padding, rowY, 20);
                        }
                        rowY -= lineHeight;
                    }
                    // Because the list is drawn reversed, the bar position is mirrored: 10
                    // entries, 4 visible and top 0 give position 6.
                    if (this.visibleCount < this.entries.size()) {
                        Gfx.drawBar(g, this.x + this.width - GameSettings.lineSpacing + 1, fieldY - lineHeight * this.visibleCount + 1,
                                this.height - GameSettings.largeFont.getLineHeight(), this.entries.size(), this.visibleCount, this.entries.size
                                () - this.topIndex - this.visibleCount, GameSettings.largeFont.getLineHeight());
                    }
                    g.setColor(GameSettings.themeBorders[GameSettings.themeIndex]);
                    Gfx.drawRectRotated(g, left, fieldY - lineHeight * this.visibleCount, width, lineHeight * this.visibleCount);
                    g.setColor(GameSettings.themeSelections[GameSettings.themeIndex]);
                    Gfx.drawRectRotated(g, left + 1, fieldY - lineHeight * this.visibleCount + 1, width - 2, lineHeight * this.visibleCount - 2)
                    ;
                }
            }
            // The clip is reset on both exit paths so later drawing is not limited to the field.
            Gfx.resetClip(g);
            return;
        }
        Gfx.resetClip(g);
    }
}
