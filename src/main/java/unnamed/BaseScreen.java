/*
 * Manages one screen: a list of widgets, three soft-key menus (left, right, center), an optional
 * modal dialog and a toast overlay. paint draws the title bar, the bottom bar, the widgets with
 * the focused one last, then the key menus. handleKey offers a key to the dialog first, then to
 * the left, right and center menus, then to focusable widgets. update ticks either the widgets and
 * menus or only the dialog. Focus is a `focusable` flag on each widget, set by focusKind and
 * moveFocus. Subclasses supply layout, handleCommand and onPrompt, and clearDialog also resets the
 * shared GameSettings.isBusy flag.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {
    public ScreenManager owner;
    public String title = "";
    /**
     * Holds Widget objects. Order matters: handleKey and the focus search scan from index 0, while
     * paint draws from the last element back to the first, so earlier elements end up on top.
     */
    public Vector widgets;
    public boolean visible = true;
    public AbstractMenu leftKey;
    public AbstractMenu rightKey;
    public AbstractMenu centerKey;
    /**
     * When non-null, this takes every key and every update tick, and paint draws only it over the
     * title and bottom bars.
     */
    public MenuItem dialog;
    public TransitionBars toast;
    /**
     * Pixel offset of the scrolling title in drawTitle. It grows by 2 on each paint and wraps to 0
     * once it passes the title width plus 10.
     */
    private int titleScroll;

    /**
     * The toast is assigned last. paint and update dereference it without a null check, so it must
     * exist before either runs.
     */
    public BaseScreen(ScreenManager owner, String title) {
        this.leftKey = new KeyMenu(this, KeyCodes.softLeft);
        this.rightKey = new KeyMenu(this, KeyCodes.softRight);
        this.centerKey = new KeyMenu(this, 0);
        this.dialog = null;
        this.toast = null;
        this.titleScroll = 0;
        this.owner = owner;
        this.title = title;
        this.widgets = new Vector();
        this.initKeys();
        this.toast = new TransitionBars();
    }

    public abstract void layout();

    /**
     * Places the soft-key menus according to GameSettings.imageMode. In mode 0 the left key sits
     * bottom-left and the right key bottom-right. Otherwise the left key moves to bottom-right and
     * the right key to the top bar, just under softkeyHeight; drawTitle reserves room for that top
     * position.
     */
    public final void initKeys() {
        this.leftKey.focused = true;
        if (GameSettings.imageMode == 0) {
            this.leftKey.setPosition(1, GameSettings.screenHeight - GameSettings.titleHeight - 2);
            this.leftKey.setMode(36);
        } else {
            this.leftKey.setPosition(GameSettings.screenWidth - 1, GameSettings.screenHeight - GameSettings.titleHeight - 2);
            this.leftKey.setMode(40);
        }
        this.leftKey.setTitle("");
        this.rightKey.focused = true;
        if (GameSettings.imageMode == 0) {
            this.rightKey.setPosition(GameSettings.screenWidth - 1, GameSettings.screenHeight - GameSettings.titleHeight - 2);
            this.rightKey.setMode(40);
        } else {
            this.rightKey.setPosition(GameSettings.screenWidth - 1, GameSettings.softkeyHeight + 1);
            this.rightKey.setMode(24);
        }
        this.rightKey.setTitle("");
        this.centerKey.focused = true;
        this.centerKey.setPosition(0, GameSettings.softkeyHeight);
        this.centerKey.setMode(1);
        this.centerKey.setTitle("");
        // The center key's thumbs are turned 270 degrees in mode 0 and 90 degrees in any other
        // mode.
        this.centerKey.rotateThumbs(GameSettings.imageMode == 0 ? 270 : 90);
    }

    public final void addWidget(Widget widget) {
        this.widgets.addElement(widget);
    }

    /**
     * Removes only the first widget carrying this id. If no widget matches, nothing changes.
     */
    public final void removeWidget(int widgetId) {
        for (int i = 0; i < this.widgets.size(); i++) {
            Widget current = (Widget)this.widgets.elementAt(i);
            if (current.id == widgetId) {
                this.widgets.removeElement(current);
                return;
            }
        }
    }

    /**
     * Marks every widget whose id matches as focusable and clears all others. With unique ids this
     * leaves exactly one focused widget; with an unknown id it leaves none.
     */
    public final void focusKind(int id) {
        for (int i = 0; i < this.widgets.size(); i++) {
            Widget w = (Widget)this.widgets.elementAt(i);
            if (w.id == id) {
                w.focusable = true;
            } else {
                w.focusable = false;
            }
        }
    }

    /**
     * Starts from the first focusable widget and hands focus to its neighbour, wrapping at both
     * ends. Example: with 3 widgets and focus at index 0, moving backward gives (0 - 1 + 3) % 3 =
     * 2. The target is not checked for visibility. With a single widget, focus returns to that
     * same widget. If nothing is focusable, the call does nothing.
     */
    public final void moveFocus(boolean forward) {
        Widget curr = null;
        int index = -1;
        for (int i = 0; i < this.widgets.size(); i++) {
            Widget w = (Widget)this.widgets.elementAt(i);
            if (w.focusable) {
                curr = w;
                index = i;
                break;
            }
        }
        if (curr != null) {
            switch (forward ? 1 : -1) {
                case 1:
                    index = (index + 1) % this.widgets.size();
                    break;
                case -1:
                    index = (index - 1 + this.widgets.size()) % this.widgets.size();
                    break;
            }
            curr.focusable = false;
            curr = (Widget)this.widgets.elementAt(index);
            curr.focusable = true;
        }
    }

    private static void drawBottomBar(Graphics g) {
        Gfx.drawImageAligned(g, GameSettings.iconHome, 0, GameSettings.screenHeight - GameSettings.titleHeight, 20);
    }

    /**
     * Fills the screen with the theme colour and draws the home icon, then the title clipped to
     * the top bar. In mode 1 the right key's label lives in this bar, so its text width plus 5
     * (rw) is kept free. The first toggle label is used when the right key has more than one item.
     */
    private void drawTitle(Graphics g) {
        g.setColor(GameSettings.themeTexts[GameSettings.themeIndex]);
        Gfx.fillRectRotated(g, 0, 0, GameSettings.screenWidth, GameSettings.screenHeight);
        Gfx.drawImageAligned(g, GameSettings.iconHome, 0, GameSettings.softkeyHeight, 36);
        int rw = 0;
        if (GameSettings.imageMode == 1) {
            if (this.rightKey != null) {
                if (this.rightKey.items.size() == 1) {
                    rw = GameSettings.font.stringWidth(this.rightKey.getFirstTitle(0)) + 5;
                } else if (this.rightKey.items.size() > 1) {
                    rw = GameSettings.font.stringWidth(this.rightKey.toggleLabels[0]) + 5;
                }
            }
        }
        int tw = GameSettings.font.stringWidth(this.title);
        Gfx.setClipRotated(g, 0, 0, GameSettings.screenWidth - rw, GameSettings.softkeyHeight);
        // A title too wide for the free space becomes a marquee: the title is drawn twice with
        // four spaces between, starting at x = 10 - titleScroll. Example: with tw = 120 the offset
        // wraps after passing 130. Speed is 2 pixels per paint, so it follows the frame rate.
        if (GameSettings.screenWidth - rw - tw < 0) {
            GameSettings.font.drawString(g, new StringBuffer().append(this.title).append("    ").append(this.title).toString(), 10 - this.titleScroll, GameSettings.softkeyHeight >> 1, 6);
            this.titleScroll += 2;
            if (this.titleScroll > tw + 10) {
                this.titleScroll = 0;
            }
        } else {
            // Shift binds looser than minus, so this centres the title in (screenWidth - rw) >> 1.
            // Example: width 240 and rw 40 give x = 100.
            GameSettings.font.drawString(g, this.title, GameSettings.screenWidth - rw >> 1, GameSettings.softkeyHeight >> 1, 3);
        }
        Gfx.resetClip(g);
    }

    public void paint(Graphics g) {
        // Resets the clip first so a clip left by a previous draw cannot cut off this frame.
        Gfx.resetClip(g);
        if (this.visible) {
            if (this.dialog != null) {
                this.drawTitle(g);
                drawBottomBar(g);
                this.dialog.paint(g);
            } else if (!this.toast.active || !this.toast.paused) {
                this.drawTitle(g);
                drawBottomBar(g);
                Widget focused = null;
                for (int i = 0; i < this.widgets.size(); i++) {
                    Widget w = (Widget)this.widgets.elementAt(i);
                    if (w.focusable) {
                        focused = w;
                        break;
                    }
                }
                // Every widget except the focused one is drawn from last to first. The focused
                // widget is drawn afterwards so it always appears on top.
                for (int i = this.widgets.size() - 1; i > -1; i--) {
                    Widget w = (Widget)this.widgets.elementAt(i);
                    if (w.visible && (focused == null || w.id != focused.id)) {
                        w.paint(g);
                    }
                }
                if (focused != null && focused.visible) {
                    focused.paint(g);
                }
                if (this.centerKey.visible) {
                    this.centerKey.paint(g);
                }
                // Keeps at most one side menu expanded. If both are expanded, the left one wins
                // because it is checked first.
                if (this.leftKey.expanded) {
                    this.rightKey.expanded = false;
                }
                if (this.rightKey.expanded) {
                    this.leftKey.expanded = false;
                }
                this.leftKey.paint(g);
                this.rightKey.paint(g);
                // A dialog was null when this branch started, so this only runs if a paint call
                // above opened one. It then shows in the same frame.
                if (this.dialog != null) {
                    drawBottomBar(g);
                    this.dialog.paint(g);
                }
            }
            // The toast is drawn after everything else, dialog included.
            if (this.toast.active) {
                this.toast.draw(g);
            }
        }
    }

    /**
     * Returns true when the key was consumed. With a dialog open, nothing else sees keys, and a
     * consumed key collapses both menus. When a side menu consumes a key, the other menu
     * collapses, and fire also closes the menu that took it. When the center key consumes a key,
     * both side menus collapse. Otherwise the first visible, focusable widget that accepts the key
     * stops the search.
     */
    public boolean handleKey(int keyCode) {
        if (this.visible) {
            Widget widget;
            if (this.dialog != null) {
                if (this.dialog.handleKey(keyCode)) {
                    this.rightKey.expanded = false;
                    this.leftKey.expanded = false;
                    return true;
                }
                return false;
            }
            if (this.leftKey.visible && this.leftKey.handleKey(keyCode)) {
                this.rightKey.expanded = false;
                if (keyCode == KeyCodes.fire) {
                    this.leftKey.expanded = false;
                }
                return true;
            }
            if (this.rightKey.visible && this.rightKey.handleKey(keyCode)) {
                this.leftKey.expanded = false;
                if (keyCode == KeyCodes.fire) {
                    this.rightKey.expanded = false;
                }
                return true;
            }
            if (this.centerKey.visible && this.centerKey.handleKey(keyCode)) {
                this.leftKey.expanded = false;
                this.rightKey.expanded = false;
                return true;
            }
            for (int i = 0; i < this.widgets.size(); i++) {
                widget = (Widget)this.widgets.elementAt(i);
                if (widget.visible && widget.focusable && widget.handleKey(keyCode)) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * While a dialog is open, widgets and key menus are frozen and only the dialog advances. The
     * toast advances in both cases.
     */
    public void update(long elapsedMs) {
        if (this.visible) {
            Widget widget;
            if (this.dialog == null) {
                for (int i = 0; i < this.widgets.size(); i++) {
                    widget = (Widget)this.widgets.elementAt(i);
                    if (widget.visible) {
                        widget.update(elapsedMs);
                    }
                }
                this.leftKey.update(elapsedMs);
                this.rightKey.update(elapsedMs);
                this.centerKey.update(elapsedMs);
            } else {
                this.dialog.update(elapsedMs);
            }
            if (this.toast.active) {
                this.toast.update(elapsedMs);
            }
        }
    }

    public abstract void handleCommand(int menuId);

    public abstract void onPrompt(String placeholder, String userInput);

    /**
     * GameSettings.isBusy is a global flag that PageScreen.parsePage also sets and clears.
     */
    public final void clearDialog() {
        this.dialog = null;
        GameSettings.isBusy = false;
    }
}
