/*
 * Keeps the open screens in a Vector used as a stack, with current the screen that is updated,
 * painted and given keys. addScreen pushes a screen but makes it current only when none is, so
 * callers switch with setCurrent. popScreen drops current and makes the last remaining screen
 * current. With no screen, paint fills the display and centres iconOk. toggleOrientation swaps the
 * stored width and height, reapplies the theme and lays every screen out again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// The stack of open screens: the top one is shown and gets the keys.
public class ScreenManager {
    public MIDlet midlet;
    public Vector screens = new Vector();
    public BaseScreen current;

    public final void addScreen(BaseScreen screen) {
        this.screens.addElement(screen);
        if (this.current == null) {
            this.setCurrent(screen);
        }
    }

    public final void setCurrent(BaseScreen screen) {
        this.current = screen;
        screen.toast.start();
    }

    // closes the top screen: the one under it shows again
    public final void popScreen() {
        this.screens.removeElement(this.current);
        // When the last screen closes, current becomes null and paint draws the placeholder
        // instead.
        this.current = this.screens.size() > 0 ? (BaseScreen)this.screens.lastElement() : null;
    }

    public final BaseScreen previousScreen() {
        // Needs at least two screens. With fewer, elementAt throws.
        return (BaseScreen)this.screens.elementAt(this.screens.size() - 2);
    }

    public void update(long elapsed) {
        if (this.current != null) {
            this.current.update(elapsed);
        }
    }

    public void paint(Graphics g) {
        if (this.current != null) {
            this.current.paint(g);
            return;
        }
        g.setColor(GameSettings.themeTexts[GameSettings.themeIndex]);
        Gfx.fillRectRotated(g, 0, 0, GameSettings.screenWidth, GameSettings.screenHeight);
        // Anchor 3 is HCENTER | VCENTER, so the icon's centre sits at the middle of the display.
        Gfx.drawImageAligned(g, GameSettings.iconOk, GameSettings.screenWidth / 2, GameSettings.screenHeight / 2, 3);
    }

    public final void keyPressed(int keyCode) {
        // Presses are dropped while isBusy is set. Releases still reach the widgets.
        if (!GameSettings.isBusy && this.current != null) {
            this.current.handleKey(keyCode);
        }
    }

    // a key let go: the widgets stop what the press started
    public final void keyReleased() {
        if (this.current != null) {
            for (int i = 0; i < this.current.widgets.size(); i++) {
                ((Widget)this.current.widgets.elementAt(i)).keyReleased();
            }
        }
    }

    public final void toggleOrientation() {
        // imageMode flips between 0 and 1 on each call.
        GameSettings.imageMode = 1 - GameSettings.imageMode;
        int width = GameSettings.screenWidth;
        GameSettings.screenWidth = GameSettings.screenHeight;
        GameSettings.screenHeight = width;
        GameSettings.font = null;
        Gfx.applyTheme(GameSettings.fontSize, GameSettings.themeIndex);
        this.refreshAll();
    }

    // lays every screen out again, after a change of font or orientation
    public final void refreshAll() {
        for (int i = 0; i < this.screens.size(); i++) {
            BaseScreen screen = (BaseScreen)this.screens.elementAt(i);
            // initKeys runs before layout on each screen, after the new sizes are already in
            // GameSettings.
            screen.initKeys();
            screen.layout();
        }
    }
}
