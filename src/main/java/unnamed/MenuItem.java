/*
 * Modal dialog widget centred on screen: a bordered text panel with either two soft-key labels or
 * one centred title along the bottom. It opens by widening its clip from the centre over duration.
 * A soft-key press waits out timeout, hides the dialog and then calls onConfirm or onCancel. While
 * opening or closing it holds the shared busy flag in GameSettings. Subclasses supply the two
 * actions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class MenuItem extends Widget
{
    /**
     * A non-empty title switches to single-button mode, confirmed with the fire key instead of the
     * soft keys.
     */
    private String title;
    private String leftText;
    private String rightText;
    private String text;
    private TextPanel label;
    private int offset;
    /**
     * True while the opening animation or the close delay runs; update does nothing otherwise.
     */
    private boolean active;
    /**
     * Time left in the opening animation, counting down from duration; it may end below zero.
     */
    private int remaining;
    private int duration;
    /**
     * Close delay, set to timeout by a soft key and counted down in update.
     */
    private int timer;
    private int timeout;
    /**
     * 0 means no choice yet, 1 confirm and 2 cancel; paint also uses it to highlight the chosen
     * key.
     */
    private int actionMode;
    
    public MenuItem(final String text, final String leftText, final String rightText) {
        super(99);
        this.title = "";
        this.leftText = "";
        this.rightText = "";
        this.text = "";
        this.offset = 0;
        this.remaining = 0;
        this.duration = 420;
        this.timer = 0;
        this.timeout = 350;
        this.actionMode = 0;
        this.leftText = leftText;
        this.rightText = rightText;
        this.text = text;
        this.layout();
    }
    
    public MenuItem(final String text, final String title) {
        super(99);
        this.title = "";
        this.leftText = "";
        this.rightText = "";
        this.text = "";
        this.offset = 0;
        this.remaining = 0;
        this.duration = 420;
        this.timer = 0;
        this.timeout = 350;
        this.actionMode = 0;
        this.title = title;
        this.text = text;
        this.layout();
    }
    
    /**
     * Sizes the dialog to 80% of the screen width, centres it on both axes using the panel's
     * height, and restarts the opening animation. Example: a 240-pixel-wide screen gives width 192
     * and x 24.
     */
    public final void layout() {
        this.width = 80 * GameSettings.screenWidth / 100;
        (this.label = new TextPanel(0)).setViewport(this.width, 1);
        this.label.scale = -1;
        this.label.setAlign(1);
        this.label.setText(this.text, false);
        this.x = (GameSettings.screenWidth - this.width >> 1);
        this.height = this.label.height;
        this.y = (GameSettings.screenHeight - this.height >> 1);
        this.label.x = this.x;
        this.label.y = this.y;
        this.label.backgroundColor = GameSettings.themeTexts[GameSettings.themeIndex];
        this.label.bordered = true;
        this.remaining = this.duration;
        final boolean b = true;
        GameSettings.isBusy = b;
        this.active = b;
    }
    
    /**
     * The opening countdown runs first, and the close timer counts only after it ends, so a key
     * pressed while opening waits for the animation. Example: with timeout 350 and 50 elapsed per
     * call, the action fires on the seventh update after opening.
     */
    public final void update(final long n) {
        if (this.active) {
            if (this.remaining > 0) {
                this.remaining -= n;
                if (this.remaining <= 0) {
                    final boolean b = false;
                    GameSettings.isBusy = b;
                    this.active = b;
                }
            }
            else if (this.timer > 0) {
                this.timer -= n;
                // The dialog is hidden and busy is cleared before the callback, so onConfirm and
                // onCancel find the dialog already closed.
                if (this.timer <= 0) {
                    final boolean b2 = false;
                    this.visible = b2;
                    final boolean b3 = false;
                    GameSettings.isBusy = b3;
                    this.active = b3;
                    // run the chosen action once the closing animation is over
                    if (this.actionMode == 1) {
                        this.onConfirm();
                    }
                    else if (this.actionMode == 2) {
                        this.onCancel();
                    }
                }
            }
        }
    }
    
    public final boolean keyReleased() {
        return false;
    }
    
    /**
     * In two-button mode a soft key only records the choice and starts the close delay, and update
     * runs the action later. In title mode fire runs onConfirm at once and hides the dialog. Any
     * other key returns false.
     */
    public final boolean handleKey(final int n) {
        if (this.title.equals("")) {
            if (n == KeyCodes.softLeft) {
                this.actionMode = 1;
                GameSettings.isBusy = true;
                final boolean active = true;
                this.active = active;
                this.timer = this.timeout;
                return active;
            }
            if (n == KeyCodes.softRight) {
                this.actionMode = 2;
                GameSettings.isBusy = true;
                final boolean active2 = true;
                this.active = active2;
                this.timer = this.timeout;
                return active2;
            }
        }
        else if (n == KeyCodes.fire) {
            this.actionMode = 1;
            this.onConfirm();
            this.visible = false;
            return true;
        }
        return false;
    }
    
    /**
     * The clip grows from the centre as remaining falls. Example: width 192, duration 420 and
     * remaining 210 give a clip starting at x+43, 107 wide; at remaining 0 it starts at x-5, 203
     * wide.
     */
    public final void paint(final Graphics graphics) {
        Gfx.intersectClipRotated(graphics, this.x + this.remaining * this.width / (this.duration << 1) - 5, this.y - 5, this.width + 1 - this.remaining * this.width / this.duration + 10, this.height + 1 + 10);
        graphics.setColor(GameSettings.themeHighlights[GameSettings.themeIndex]);
        Gfx.drawRoundRectRotated(graphics, this.x - 1, this.y, this.label.width + 1, this.label.height, 10, 10);
        Gfx.drawRoundRectRotated(graphics, this.x - 2, this.y - 1, this.label.width + 3, this.label.height + 2, 10, 10);
        Gfx.drawRoundRectRotated(graphics, this.x - 3, this.y - 2, this.label.width + 5, this.label.height + 4, 10, 10);
        graphics.setColor(GameSettings.themeBorders[GameSettings.themeIndex]);
        Gfx.drawRoundRectRotated(graphics, this.x - 4, this.y - 3, this.label.width + 7, this.label.height + 6, 10, 10);
        Gfx.drawRoundRectRotated(graphics, this.x - 5, this.y - 4, this.label.width + 9, this.label.height + 8, 10, 10);
        this.label.paint(graphics);
        final int n = GameSettings.screenHeight - GameSettings.titleHeight + 1;
        graphics.setColor(GameSettings.themeHighlights[GameSettings.themeIndex]);
        if (this.title.equals("")) {
            // The chosen key stays highlighted only while more than 100 of the close delay
            // remains, giving a brief flash.
            if (this.actionMode == 1 && this.timer > 100) {
                if (GameSettings.imageMode == 0) {
                    Gfx.fillRoundRectRotated(graphics, 1, n, GameSettings.font.stringWidth(this.leftText) + 4, GameSettings.font.getLineHeight() - 1, 4, 4);
                }
                else {
                    Gfx.fillRoundRectRotated(graphics, GameSettings.screenWidth - 3 - GameSettings.font.stringWidth(this.leftText) - 2, n, GameSettings.font.stringWidth(this.leftText) + 4, GameSettings.font.getLineHeight() - 1, 4, 4);
                }
            }
            else if (this.actionMode == 2 && this.timer > 100) {
                if (GameSettings.imageMode == 0) {
                    Gfx.fillRoundRectRotated(graphics, GameSettings.screenWidth - 3 - GameSettings.font.stringWidth(this.rightText) - 2, n, GameSettings.font.stringWidth(this.rightText) + 4, GameSettings.font.getLineHeight() - 1, 4, 4);
                }
                else {
                    Gfx.fillRoundRectRotated(graphics, GameSettings.screenWidth - 3 - GameSettings.font.stringWidth(this.rightText) - 2, 0, GameSettings.font.stringWidth(this.rightText) + 4, GameSettings.font.getLineHeight() - 1, 4, 4);
                }
            }
            // imageMode 0 puts the labels in the two bottom corners; otherwise both are
            // right-aligned, the left one at the bottom and the right one at the top.
            if (GameSettings.imageMode == 0) {
                GameSettings.font.drawString(graphics, this.leftText, 3, n - 1, 20);
                GameSettings.font.drawString(graphics, this.rightText, GameSettings.screenWidth - 3, n - 1, 24);
            }
            else {
                GameSettings.font.drawString(graphics, this.leftText, GameSettings.screenWidth - 3, n - 1, 24);
                GameSettings.font.drawString(graphics, this.rightText, GameSettings.screenWidth - 3, 0, 24);
            }
        }
        else {
            if (this.actionMode > 0 && this.timer > 100) {
                Gfx.fillRoundRectRotated(graphics, (GameSettings.screenWidth - GameSettings.font.stringWidth(this.title) >> 1) - 2, n, GameSettings.font.stringWidth(this.title) + 4, GameSettings.font.getLineHeight() - 1, 4, 4);
            }
            GameSettings.font.drawString(graphics, this.title, GameSettings.screenWidth >> 1, n - 1, 1);
        }
        Gfx.resetClip(graphics);
    }
    
    public abstract void onConfirm();
    
    /**
     * Only reached from update after the right soft key's delay; title-mode dialogs never call it.
     */
    public abstract void onCancel();
}
