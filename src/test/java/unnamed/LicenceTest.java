/*
 * Runs the paid-licence jobs, with MirrorServer.PAID set before the phone starts and setup waiting
 * until pageOffset exceeds zoomLevel, the state the tests read as a licence that holds. The grid
 * test walks into folders and back, then saves a time record of zoomLevel and zoomLevel - 1 and
 * expects DismissAction on the next folder. The renewal test saves the same record, sends the SMS
 * and reloads the record to see a later expiry.
 */
package unnamed;

import static Core.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.MirrorServer;

/** Jobs 11 and 9 with a paid licence: only this test makes the stand-in answer paid. */
public class LicenceTest {
    @BeforeClass
    public static void startPaid() throws Exception {
        // Set before start so the first licence check already gets the paid answer.
        MirrorServer.PAID = true;
        start();
        shows(KeyShift.class);
        press(SOFT_LEFT);
        shows(MenuScreen.class);
        until(() -> GameSettings.pageOffset > GameSettings.zoomLevel);
    }

    @Test
    public void categoryGridOpensFoldersAndListsWhileTheLicenceHolds() throws Exception {
        MenuScreen menu = backToMenu();
        // Waits until the count field of centerKey reaches 7 before pressing into the grid.
        until(() -> (Integer) field(menu.centerKey, "count") == 7);
        assertNull("not expired: no dialog", menu.dialog);
        press(FIRE); // the folder Vùng miền
        until(() -> menu.title.equals("V\u00f9ng mi\u1ec1n"));
        press(DOWN, FIRE); // Miền Trung
        PageScreen page = shows(PageScreen.class);
        assertEquals("Mi\u1ec1n Trung", page.title);
        until(() -> page.pageContent.getSize() == 2);
        press(SOFT_RIGHT);
        shows(MenuScreen.class);
        press(DOWN, FIRE, DOWN); // the folder Miền Nam, its second entry
        until(() -> menu.title.equals("Mi\u1ec1n Nam"));
        press(SOFT_RIGHT, SOFT_RIGHT); // back twice: the top, on Vùng miền again
        until(() -> menu.title.equals("S\u1ed5 Tay n\u1ea5u \u0103n"));
        press(FIRE);
        until(() -> menu.title.equals("V\u00f9ng mi\u1ec1n"));
        // After this record is saved, opening a folder must show DismissAction instead of the
        // list.
        TimeRecordStore.saveTimeRecord(GameSettings.zoomLevel, GameSettings.zoomLevel - 1);
        press(FIRE);
        dialog(DismissAction.class);
        press(FIRE, SOFT_RIGHT); // back to the grid
        until(() -> menu.title.equals("S\u1ed5 Tay n\u1ea5u \u0103n"));
        press(SOFT_RIGHT); // Tìm kiếm again
        shows(PageScreen.class);
    }

    @Test
    public void renewalSeesTheLaterExpiryAndGoesBack() throws Exception {
        MenuScreen menu = backToMenu();
        TimeRecordStore.saveTimeRecord(GameSettings.zoomLevel, GameSettings.zoomLevel - 1);
        choose(menu.leftKey, 3);
        ExpiryScreen renewal = shows(ExpiryScreen.class);
        renewal.connectTimeout = 0;
        // Option -2 sends a different text from the -1 used in JobsTest.
        choose(renewal.leftKey, -2);
        press(SOFT_LEFT);
        dialog(ItemAction.class);
        assertEquals("STNA GH90 006xxx", ((String[]) org.microemu.cldc.sms.Connection.SENT.lastElement())[1]);
        // Reloads the stored record, so pageOffset is read back from storage rather than kept in
        // memory.
        TimeRecordStore.loadTimeRecord();
        assertTrue(GameSettings.pageOffset > GameSettings.zoomLevel);
        press(FIRE);
        shows(MenuScreen.class);
    }
}
