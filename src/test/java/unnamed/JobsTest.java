/*
 * Drives the emulated phone through the app's jobs from the search form, pressing keys and using
 * until to wait for screens, dialogs and fields to reach the expected state, and reading private
 * fields by reflection through field. The phone is started once for the class, and fromTheForm
 * returns to the menu before each test. Three tests stop the shared server to force cache reads or
 * failure dialogs, and each restarts it on the same port in a finally block so later tests find it
 * running. The last test builds a PageScreen directly from a list string to check how its entries
 * and tail are parsed.
 */
package unnamed;

import static Core.Phone.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2-5 and 7-9, each from the search form, and the list rules they rest on. */
public class JobsTest {
    /**
     * Starts the phone once for the whole class at the search form, so every test shares one
     * running app and its state.
     */
    @BeforeClass
    public static void startPhone() throws Exception {
        startAtTheForm();
    }

    /**
     * Runs before each test so every test starts on the menu with its layout redone, whatever
     * screen the previous test left open.
     */
    @Before
    public void fromTheForm() throws Exception {
        backToMenu().layout();
    }

    /**
     * Presses the right soft key and waits until the page has at least one row, so callers can
     * read results without racing the load.
     */
    private static PageScreen search() throws Exception {
        press(SOFT_RIGHT);
        PageScreen page = shows(PageScreen.class);
        until(() -> page.pageContent.getSize() > 0);
        return page;
    }

    /**
     * Joins column 1 of every row, each followed by ';': two rows give "A;B;" and an empty list
     * gives "". Tests can then check the whole order in one assertion.
     */
    private static String titles(ListScreen list) {
        StringBuilder titles = new StringBuilder();
        for (int row = 0; row < list.getSize(); row++) {
            titles.append(list.getField(row, 1)).append(';');
        }
        return titles.toString();
    }

    @Test
    public void searchListsTheRecipesOfTheChosenValues() throws Exception {
        press(FIRE, DOWN, FIRE); // Loại món: Món nước
        press(DOWN, FIRE, DOWN, DOWN, FIRE); // Vùng miền: Miền Trung
        assertEquals("B\u00fan b\u00f2 Hu\u1ebf;M\u00ec Qu\u1ea3ng;", titles(search().pageContent));
    }

    @Test
    public void resultsPageThroughFromTheCacheAndSearchInside() throws Exception {
        PageScreen page = search();
        // Waits until no icon slot is null, so the first page's pictures have been tried before
        // paging on.
        Vector icons = (Vector) field(page.pageContent, "icons");
        until(() -> !icons.contains(null));
        press(RIGHT);
        until(() -> page.pageContent.getField(0, 1).equals("Canh chua c\u00e1 l\u00f3c"));
        press(RIGHT);
        // The third page holds two rows, and the next RIGHT press is expected to change nothing.
        until(() -> page.pageContent.getSize() == 2);
        press(RIGHT); // the last page: nothing further
        int port = server.getAddress().getPort();
        // With the server stopped, the LEFT step can only succeed from the cache; the finally
        // restarts it even if the wait fails.
        server.stop(0);
        try {
            press(LEFT); // seen before: from the cache
            until(() -> page.pageContent.getField(0, 1).equals("Canh chua c\u00e1 l\u00f3c"));
            picturesTried(page);
        } finally {
            startServer(port);
        }
        press(SOFT_LEFT);
        // A search inside for "xyz" is expected to bring up ActionItemB, which FIRE dismisses.
        type("xyz");
        press(SOFT_RIGHT);
        dialog(ActionItemB.class);
        press(FIRE);
        press(SOFT_LEFT);
        type("bun cha"); // the list's own URL again, a space as '+'
        press(SOFT_RIGHT);
        until(() -> titles(page.pageContent).equals("B\u00fan ch\u1ea3;"));
        picturesTried(page);
    }

    @Test
    public void recipeShowsItsPictureAndLeadsToTheNextAndPreviousOne() throws Exception {
        picturesTried(search());
        press(FIRE);
        ArticleScreen recipe = shows(ArticleScreen.class);
        assertEquals("Ph\u1edf b\u00f2 H\u00e0 N\u1ed9i", recipe.title);
        // Waits for the picture in lineImages slot 1 before toggling the title.
        until(() -> ((Object[]) field(recipe, "lineImages"))[1] != null);
        // The left soft key toggles titleHeight: the first press sets it to 0, the second sets it
        // back to the font's line height.
        press(SOFT_LEFT);
        assertEquals("full screen", 0, GameSettings.titleHeight);
        press(SOFT_LEFT);
        assertEquals(GameSettings.font.getLineHeight(), GameSettings.titleHeight);
        Widget text = (Widget) field(recipe, "textArea");
        press(DOWN);
        // The sleep lets the scroll settle, after which one DOWN press must have moved
        // scrollOffset by exactly scrollStep.
        Thread.sleep(300);
        assertEquals("one press, one step", field(text, "scrollStep"), field(text, "scrollOffset"));
        // Keeps pressing DOWN while the title still starts with "Ph", scrolling past the end into
        // the next recipe; the cap of 200 presses stops the loop if that never happens.
        for (int i = 0; i < 200 && recipe.title.startsWith("Ph"); i++) {
            press(DOWN);
        }
        until(() -> recipe.title.equals("B\u00fan ch\u1ea3"));
        until(() -> field(text, "text").toString().contains("than hoa"));
        assertFalse("two pictures in a row: parsed, no raw tags", field(text, "text").toString().contains("<img>"));
        // The second recipe's picture is waited for in lineImages slot 3.
        until(() -> ((Object[]) field(recipe, "lineImages"))[3] != null);
        Thread.sleep(300);
        assertEquals("the next one at its top", 0, field(text, "scrollOffset"));
        // DOWN then UP from the top of the next recipe must land on its first line, not on the
        // previous recipe.
        press(DOWN, UP);
        Thread.sleep(300);
        assertEquals("up from the second line: the first line", "B\u00fan ch\u1ea3", recipe.title);
        int port = server.getAddress().getPort();
        server.stop(0);
        try {
            // With the server stopped, UP can only go back through the cache, and slot 1 of
            // lineImages must hold no picture.
            press(UP); // from the cache; its picture can't load now
            until(() -> recipe.title.equals("Ph\u1edf b\u00f2 H\u00e0 N\u1ed9i"));
            assertNull("no picture of B\u00fan ch\u1ea3 left", ((Object[]) field(recipe, "lineImages"))[1]);
        } finally {
            startServer(port);
        }
        press(SOFT_RIGHT);
        shows(PageScreen.class);
    }

    @Test
    public void infoFillsTheScreenAndShowsTheCodeAndHelpReadsItsText() throws Exception {
        MenuScreen menu = (MenuScreen) screen();
        // Menu row 1 opens the info screen, whose text area takes the full height less two font
        // lines.
        choose(menu.leftKey, 1);
        ArticleScreen info = shows(ArticleScreen.class);
        Widget text = (Widget) field(info, "textArea");
        assertEquals(GameSettings.screenHeight - 2 * GameSettings.font.getLineHeight(), text.height);
        assertTrue(field(text, "text").toString().contains("phi\u00ean b\u1ea3n 006"));
        press(SOFT_LEFT);
        // The left soft key shows OkAction; FIRE closes it and the right soft key returns to the
        // menu.
        dialog(OkAction.class);
        press(FIRE, SOFT_RIGHT);
        shows(MenuScreen.class);
        choose(menu.leftKey, 2);
        ArticleScreen help = shows(ArticleScreen.class);
        assertEquals("Tr\u1ee3 gi\u00fap", help.title);
        assertTrue(field(field(help, "textArea"), "text").toString().startsWith("T\u00ecm m\u00f3n"));
    }

    @Test
    public void giftSmsChecksTheNumberThenSendsOrSaysItFailed() throws Exception {
        // Menu row 5 opens a page of two links; a five-digit number gets ActionItemA, and a
        // ten-digit one is sent and gets ActionItemC.
        choose(((MenuScreen) screen()).leftKey, 5);
        PageScreen links = shows(PageScreen.class);
        until(() -> links.pageContent.getSize() == 2);
        press(SOFT_LEFT);
        type("12345");
        press(SOFT_RIGHT);
        dialog(ActionItemA.class);
        press(FIRE);
        type("0912345678");
        press(SOFT_RIGHT);
        dialog(ActionItemC.class);
        // The last element of SENT holds the address and then the text of the message just sent.
        String[] sent = (String[]) org.microemu.cldc.sms.Connection.SENT.lastElement();
        assertEquals("8185", sent[0]);
        assertEquals("STNA TANG 0912345678", sent[1]);
        press(FIRE);
        // With RADIO_ON false the sending fails, so the same number now gets ActionItemD; the
        // finally turns the radio back on for later tests.
        org.microemu.cldc.sms.Connection.RADIO_ON = false;
        try {
            press(SOFT_LEFT);
            type("0912345678");
            press(SOFT_RIGHT);
            dialog(ActionItemD.class);
        } finally {
            org.microemu.cldc.sms.Connection.RADIO_ON = true;
        }
    }

    @Test
    public void updateCheckOffersTheNewerVersionOrSaysItCouldNotCheck() throws Exception {
        MenuScreen menu = (MenuScreen) screen();
        choose(menu.leftKey, 6);
        dialog(UrlAction.class);
        assertEquals("http://mirror-one.example/m/UPDATE/SoTay007.jad", field(menu.dialog, "url"));
        press(SOFT_RIGHT);
        until(() -> menu.dialog == null);
        // Feeds onResult the code -4 and a reply naming version 006 while holding the
        // canvas.manager lock, as the page built in the last test also does.
        synchronized (canvas.manager) {
            menu.onResult(-4, 0, "#006#http://mirror-one.example/m/UPDATE/SoTay006.jad");
        }
        assertTrue(field(menu.dialog, "text").toString().endsWith("m\u1edbi nh\u1ea5t: 006"));
        press(FIRE);
        int port = server.getAddress().getPort();
        server.stop(0);
        // With the server stopped, the same menu row gives CancelAction.
        try {
            choose(menu.leftKey, 6);
            dialog(CancelAction.class);
        } finally {
            startServer(port);
        }
    }

    @Test
    public void renewalSendsTheSmsThenAsksTheLicenceAgain() throws Exception {
        choose(((MenuScreen) screen()).leftKey, 3);
        ExpiryScreen renewal = shows(ExpiryScreen.class);
        renewal.connectTimeout = 0;
        // Option -1 of the renewal screen leads to ListItemRefresh; the left soft key then sends
        // the SMS and shows ListItemReset.
        choose(renewal.leftKey, -1);
        dialog(ListItemRefresh.class);
        press(SOFT_LEFT);
        dialog(ListItemReset.class);
        String[] sent = (String[]) org.microemu.cldc.sms.Connection.SENT.lastElement();
        assertEquals("8185", sent[0]);
        assertEquals("STNA GH30 006xxx", sent[1]);
        press(SOFT_RIGHT); // Không: back
        shows(MenuScreen.class);
    }

    @Test
    public void listPageMarksRefreshedEntriesAndReadsItsTail() throws Exception {
        PageScreen page;
        synchronized (canvas.manager) {
            // Entries are split on '#', those starting with '@' are collected into refreshedKeys
            // as "|k2|k3|", and the first of them is selected. The tail "find?q=|LASTPAGE" sets
            // fragment to "find?q=", leaves pageUrl empty and autoRefresh true.
            page = new PageScreen(canvas.manager, "", "List", "#k1|T1|H1|||#@k2|T2|H2|||#@k3|T3|H3|||#find?q=|LASTPAGE");
        }
        assertEquals(3, page.pageContent.getSize());
        assertEquals("|k2|k3|", page.refreshedKeys);
        assertEquals("the first refreshed entry is chosen", 1, page.pageContent.selectedIndex);
        assertEquals("find?q=", field(page, "fragment"));
        assertEquals("", field(page, "pageUrl"));
        assertEquals(Boolean.TRUE, field(page, "autoRefresh"));
    }
}
