package unnamed;

import static Core.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1: the start, as a new user has it. */
public class StartTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    @Test
    public void firstStartAsksTheSoftKeyThenShowsTheFormAndTheLicence() throws Exception {
        shows(KeyShift.class);
        press(SOFT_LEFT);
        MenuScreen menu = shows(MenuScreen.class);
        dialog(BackAction2.class);
        assertEquals("three dropdowns from menu.txt", 3, menu.widgets.size());
        assertTrue("expired since yesterday", GameSettings.zoomLevel > GameSettings.pageOffset);
        press(FIRE);
        until(() -> menu.dialog == null);
        RmsStore keys = new RmsStore("ki", 0);
        assertEquals("layout 0, asked", "01", keys.readLast());
        keys.close();

        // the next start: the splash, then the menu without the question
        SplashScreen next = new SplashScreen(canvas.manager.midlet);
        assertNull(next.current);
        next.update(900);
        assertTrue(next.current instanceof MenuScreen);
    }
}
