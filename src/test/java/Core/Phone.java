package Core;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

import stub.MirrorServer;
import unnamed.AbstractMenu;
import unnamed.BaseScreen;
import unnamed.GameSettings;
import unnamed.KeyShift;
import unnamed.MenuItem;
import unnamed.MenuScreen;
import unnamed.PageScreen;

/** The app in MicroEmulator's device without a window, its HTTP sent to the stand-in server; keys go in through the canvas. */
public final class Phone {
    /**
     * Codes as the device hands them over; the canvas turns the arrows and fire into KeyCodes
     * through getGameAction.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static HttpServer server;
    public static CoreMain.MainCanvas canvas;

    public static void start() throws Exception {
        // Port 0 takes a free port; the proxy properties send the app's HTTP there.
        startServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        Headless.main(new String[] {"--usesystemclassloader", "Core.CoreMain"});
        // The canvas is ready once its constructor has set coreCanvas.
        canvas = until(() -> GameSettings.coreCanvas);
    }

    /** Starts the app, answers the soft-key step and closes the licence dialog: the search form shows. */
    public static void startAtTheForm() throws Exception {
        start();
        shows(KeyShift.class);
        press(SOFT_LEFT);
        MenuScreen menu = shows(MenuScreen.class);
        dialog(Class.forName("unnamed.BackAction2")); // expired since yesterday
        press(FIRE);
        until(() -> menu.dialog == null);
    }

    public static void startServer(int port) throws Exception {
        server = MirrorServer.start(port, new File("stubs/data"));
    }

    public static <T> T until(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            T value = condition.call();
            // null and false both count as not yet; any other value is returned.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("waited 15 s in vain");
    }

    public static BaseScreen screen() {
        return canvas.manager.current;
    }

    /** Presses a key as the device hands it to the canvas, once the screen takes keys again. */
    public static void press(int... keys) throws Exception {
        for (int key : keys) {
            // Waits first, because the manager drops presses while isBusy.
            until(() -> !GameSettings.isBusy);
            canvas.keyPressed(key);
            Thread.sleep(30);
            canvas.keyReleased(key);
        }
    }

    /** Waits for a dialog of that class on the current screen, until it has opened. */
    public static MenuItem dialog(Class<?> type) throws Exception {
        MenuItem dialog = until(() -> type.isInstance(screen().dialog) ? screen().dialog : null);
        until(() -> (Integer) field(dialog, "remaining") <= 0);
        return dialog;
    }

    /** Waits until the current screen is of that class. */
    @SuppressWarnings("unchecked")
    public static <T> T shows(Class<T> type) throws Exception {
        return until(() -> type.isInstance(screen()) ? (T) screen() : null);
    }

    /** Waits until every picture of the list has been fetched or has failed. */
    public static void picturesTried(PageScreen page) throws Exception {
        // loadIndex reaches the list size once every picture has been tried.
        until(() -> (Integer) field(page, "loadIndex") == page.pageContent.getSize());
    }

    /** Closes the screens above the menu, once the menu's own loads are done. */
    public static MenuScreen backToMenu() throws Exception {
        until(() -> GameSettings.coreCanvas != null && !GameSettings.isBusy && canvas.manager.screens.size() > 0);
        // Pops under the manager's lock, so the frame loop never updates or paints a half-changed
        // stack.
        synchronized (canvas.manager) {
            while (!(screen() instanceof MenuScreen)) {
                canvas.manager.popScreen();
            }
            screen().clearDialog();
        }
        return (MenuScreen) screen();
    }

    public static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        // Searches the class and then its superclasses, so private fields of a base class are
        // found too.
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
    }

    /** Opens the left key's menu and picks the entry of that id, with up/down and fire. */
    public static void choose(AbstractMenu menu, int id) throws Exception {
        int target = 0;
        while ((Integer) field(menu.items.elementAt(target), "id") != id) {
            target++;
        }
        press(SOFT_LEFT);
        // Counted as if down goes from the last entry back to the first: with 5 entries, moving
        // from 3 to 1 takes (1 - 3 + 5) % 5 = 3 presses.
        int steps = (target - (Integer) field(menu, "selectedIndex") + menu.items.size()) % menu.items.size();
        for (int i = 0; i < steps; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** A digit key opens the phone's text form; the text is typed there and OK given. */
    public static void type(String text) throws Exception {
        // '1' is code 49, the 1 key's own code, so the canvas passes it on unchanged.
        press('1');
        Display display = Display.getDisplay(canvas.manager.midlet);
        Displayable form = until(() -> display.getCurrent() instanceof Form ? display.getCurrent() : null);
        ((TextField) ((Form) form).get(0)).setString(text);
        ((CommandListener) form).commandAction((Command) field(form, "okCommand"), form);
    }
}
