/*
 * Checks a new user's start: the soft-key question, the menu with BackAction2, the stored key
 * layout "01", and a later SplashScreen that reaches the menu after update(900). NAME_ASCENDING
 * runs the first-start test before the soft-key test, which changes KeyCodes and restores them in
 * finally.
 */
package unnamed;

import static Core.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 1: the start, as a new user has it, and the soft keys of other makes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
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

    @Test
    public void softKeyOfAnotherMakeIsLearntStoredAndAppliedAtTheNextStart() throws Exception {
        // A separate ScreenManager sharing the midlet keeps KeyShift's screen change away from the
        // canvas's manager.
        ScreenManager manager = new ScreenManager();
        manager.midlet = canvas.manager.midlet;
        try {
            KeyShift step = new KeyShift(manager);
            assertFalse("not a soft key", step.handleKey(KeyCodes.fire));
            // -21 is learnt as the left soft key, and -22 is set as the right one.
            assertTrue(step.handleKey(-21));
            assertEquals(-21, KeyCodes.softLeft);
            assertEquals(-22, KeyCodes.softRight);
            assertTrue(manager.current instanceof MenuScreen);
            // softLeft is reset first, so the -21 after the new splash can only come from the
            // stored layout 2.
            KeyCodes.softLeft = -6;
            new SplashScreen(manager.midlet);
            assertEquals(2, KeyCodes.keyLayout);
            assertEquals(-21, KeyCodes.softLeft);
        } finally {
            // Restores the default layout and keys for tests run after this one.
            KeyCodes.keyLayout = 0;
            KeyCodes.softLeft = -6;
            KeyCodes.softRight = -7;
        }
    }
}
