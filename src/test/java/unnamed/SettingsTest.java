/*
 * Changes font, colour and orientation through the settings screen and checks that they reach
 * GameSettings, the font and the open menu, and that the RMS record "s" holds font and colour. It
 * then saves, overwrites two fields and loads, to see the saved values return.
 */
package unnamed;

import static Core.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6: settings, applied to every open screen and kept in RMS. */
public class SettingsTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        startAtTheForm();
    }

    @Test
    public void aboutBoxThenFontColourAndLandscapeAreAppliedAndStored() throws Exception {
        MenuScreen menu = (MenuScreen) screen();
        int width = GameSettings.screenWidth;
        int height = GameSettings.screenHeight;
        choose(menu.leftKey, 4);
        SettingsScreen settings = shows(SettingsScreen.class);
        // This key sequence opens the about box, which FIRE closes.
        press(LEFT, RIGHT, LEFT, RIGHT, LEFT, RIGHT);
        dialog(DismissAction.class);
        press(FIRE);
        until(() -> settings.dialog == null);
        press(FIRE, DOWN, FIRE); // Cỡ 14
        press(DOWN, FIRE, DOWN, FIRE); // Màu Đỏ
        press(DOWN, FIRE, DOWN, FIRE); // Màn hình ngang
        press(SOFT_LEFT); // Ghi lại
        shows(MenuScreen.class);
        assertEquals(14, GameSettings.fontSize);
        assertEquals(1, GameSettings.themeIndex);
        assertEquals(1, GameSettings.imageMode);
        // Landscape swaps the stored width and height.
        assertEquals(height, GameSettings.screenWidth);
        assertEquals(width, GameSettings.screenHeight);
        assertEquals("glyphs turned", Boolean.TRUE, field(GameSettings.font, "turned"));
        // The menu's left key is laid out again for the new width.
        assertEquals("left key laid out again", GameSettings.screenWidth - 1, menu.leftKey.x);
        RmsStore stored = new RmsStore("s", 0);
        assertEquals("font 14, colour 1; the orientation is saved on exit", "41", stored.readLast());
        stored.close();

        // what exit stores comes back at the next start
        Gfx.saveSettings();
        // Both fields are overwritten so that only loadSettings can bring back 1 and 14.
        GameSettings.imageMode = 0;
        GameSettings.fontSize = 12;
        Gfx.loadSettings();
        assertEquals(1, GameSettings.imageMode);
        assertEquals(14, GameSettings.fontSize);
    }
}
