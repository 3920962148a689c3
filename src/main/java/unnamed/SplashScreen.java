/*
 * Acts as the startup ScreenManager. The constructor restores the saved key layout from the "ki"
 * record store, applies the matching key mapping, loads settings, re-enters mode 1 orientation
 * when it was saved, and loads the time record. update swaps the first screen for KeyShift once
 * 800 ms pass, but only when keysSaved is 1. onSizeChanged keeps GameSettings' screen size and
 * theme in step with the display.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class SplashScreen extends ScreenManager {
    private boolean splashActive = true;
    private long splashTimeLeft = 800L;

    public SplashScreen(MIDlet owner) {
        this.midlet = owner;
        try {
            // The record's first character is the layout and the rest is keysSaved. Example: "21"
            // gives layout 2 and keysSaved 1. Any failure, such as a missing record or a bad
            // number, falls back to 0 and 0.
            RmsStore store = new RmsStore("ki", 0);
            String saved = store.readLast();
            store.close();
            KeyCodes.keyLayout = Integer.parseInt(saved.substring(0, 1));
            GameSettings.keysSaved = Integer.parseInt(saved.substring(1));
        } catch (Exception ex) {
            KeyCodes.keyLayout = 0;
            GameSettings.keysSaved = 0;
        }
        if (KeyCodes.keyLayout == 2) {
            KeyCodes.applyLayoutPrimary();
        } else if (KeyCodes.keyLayout == 4) {
            KeyCodes.applyLayoutSecondary();
        }
        Gfx.loadSettings();
        // A saved mode 1 is not kept as it is: it is reset to 0 and handed to toggleOrientation.
        if (GameSettings.imageMode == 1) {
            GameSettings.imageMode = 0;
            this.toggleOrientation();
        }
        TimeRecordStore.loadTimeRecord();
    }

    public final void update(long delta) {
        // Runs once: it drops the screen at index 0, adds KeyShift, and clearing splashActive
        // stops any repeat.
        if (this.splashActive && GameSettings.keysSaved == 1) {
            this.splashTimeLeft -= delta;
            if (this.splashTimeLeft <= 0L) {
                this.splashActive = false;
                if (this.screens.size() > 0) {
                    this.screens.removeElementAt(0);
                }
                this.addScreen(new KeyShift(this));
            }
        }
        super.update(delta);
    }

    public final void paint(Graphics g) {
        // isLoading triggers a single clip reset on the next paint.
        if (GameSettings.isLoading) {
            Gfx.resetClip(g);
            GameSettings.isLoading = false;
        }
        super.paint(g);
    }

    /**
     * In mode 1 width and height are swapped, so the stored size matches the rotated layout.
     * Nothing is recomputed unless the size actually changed.
     */
    public static void onSizeChanged(int width, int height) {
        int tmp;
        if (GameSettings.imageMode == 1) {
            tmp = width;
            width = height;
            height = tmp;
        }
        if (width != GameSettings.screenWidth || height != GameSettings.screenHeight) {
            GameSettings.screenWidth = width;
            GameSettings.screenHeight = height;
            Gfx.loadSettings();
            // A font size of -1 means unset: it becomes 14, or 12 on screens 200 pixels wide or
            // less.
            if (GameSettings.fontSize == -1) {
                GameSettings.fontSize = 14;
                if (GameSettings.screenWidth <= 200) {
                    GameSettings.fontSize = 12;
                }
            }
            Gfx.applyTheme(GameSettings.fontSize, GameSettings.themeIndex);
            GameSettings.rowHeight = GameSettings.largeFont.getLineHeight();
        }
    }
}
