/*
 * Stops and restarts the server around each screen's load so every failure dialog is seen in turn:
 * the form, the licence check, the list page and a recipe. Each retry succeeds once the server is
 * back on the port saved at start.
 */
package unnamed;

import static Core.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Mirror fallback and the retry dialogs, with the server stopped and started again. */
public class NetworkTest {
    /**
     * Kept from the first start so each restart reuses the address the app already loads from.
     */
    private static int port;

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
        port = server.getAddress().getPort();
    }

    private static void serverDown() {
        server.stop(0);
    }

    @Test
    public void everyMirrorFailsThenEachScreenOffersToTryAgain() throws Exception {
        serverDown();
        shows(KeyShift.class);
        press(SOFT_LEFT);
        MenuScreen menu = shows(MenuScreen.class);
        dialog(SettingsAction.class); // the form: both mirrors failed
        // Both counters are at 0 after every mirror failed.
        assertEquals(0, GameSettings.retryAttempt);
        assertEquals(0, GameSettings.baseUrlIndex);
        startServer(port);
        press(SOFT_LEFT); // Có
        dialog(BackAction2.class);
        assertEquals(3, menu.widgets.size());
        press(FIRE);

        serverDown();
        // Runs the licence check again directly, now with the server down.
        MenuScreen.checkClient(menu);
        dialog(QuitAction.class); // the licence: retry or exit
        startServer(port);
        press(SOFT_LEFT);
        dialog(BackAction2.class);
        press(FIRE);

        serverDown();
        press(SOFT_RIGHT);
        PageScreen page = shows(PageScreen.class);
        dialog(NextAction.class);
        // LEFT finds nothing in the cache and RIGHT loads the page again, so the dialog comes
        // back.
        press(SOFT_RIGHT, LEFT, RIGHT); // Không; nothing seen before; the page again
        dialog(NextAction.class);
        startServer(port);
        press(SOFT_LEFT);
        until(() -> page.pageContent.getSize() == 5);
        picturesTried(page);

        serverDown();
        press(FIRE);
        ArticleScreen recipe = shows(ArticleScreen.class);
        dialog(RetryAction.class);
        startServer(port);
        press(SOFT_LEFT);
        until(() -> field(field(recipe, "textArea"), "text").toString().contains("Nguy\u00ean li\u1ec7u"));
    }
}
