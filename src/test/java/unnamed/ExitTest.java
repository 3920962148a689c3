package unnamed;

import static Core.Phone.*;
import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 10: the loading dialog's Đóng/Hủy/Thoát, and exit with confirmation. */
public class ExitTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        // Every test of this class shares the one started phone.
        startAtTheForm();
    }

    @Test
    public void loadingDialogClosesOrDropsTheLoadAndExitAsksFirst() throws Exception {
        MenuScreen menu = (MenuScreen) screen();
        int port = server.getAddress().getPort();
        // Stops the stub and binds a plain socket on its port.
        server.stop(0);
        // a server that never answers: the loads wait
        ServerSocket silent = new ServerSocket(port);
        try {
            press(SOFT_RIGHT);
            PageScreen page = shows(PageScreen.class);
            dialog(ReloadItem.class);
            press(SOFT_LEFT); // Đóng: the load goes on
            until(() -> page.dialog == null);
            // After Đóng the request is still open.
            assertNotNull(HttpLoader.connection);
            press(SOFT_RIGHT); // Trở lại
            shows(MenuScreen.class);
            press(SOFT_RIGHT);
            PageScreen again = shows(PageScreen.class);
            dialog(ReloadItem.class);
            press(SOFT_RIGHT); // Hủy: the load is dropped, and so the second mirror is tried
            until(() -> GameSettings.baseUrlIndex == 1);
            dialog(ReloadItem.class);
            press(SOFT_RIGHT);
            dialog(NextAction.class);
            press(SOFT_RIGHT, SOFT_RIGHT); // Không, Trở lại
            shows(MenuScreen.class);

            choose(menu.leftKey, 0);
            dialog(ConfirmExitAction.class);
            press(SOFT_RIGHT); // Không
            until(() -> menu.dialog == null);

            MenuScreen.reloadMenu(menu);
            dialog(ExitConfirmItem.class);
            press(FIRE); // Thoát
            // The MIDlet has left once the bridge no longer holds it.
            until(() -> MIDletBridge.getCurrentMIDlet() != canvas.manager.midlet);
            Gfx.loadSettings(); // the settings were saved, with the font the next start loads
            assertEquals("the narrow device's font", 12, GameSettings.fontSize);
        } finally {
            // Closed even when the test fails, so the port is freed.
            silent.close();
        }
    }
}
