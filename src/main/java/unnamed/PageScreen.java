/*
 * Shows a list built from a text page that is fetched from a cache lookup, over HTTP, relative to
 * a base URL, or from a bundled resource. parsePage turns the page's '#'-separated records into
 * entries of an EntryHandler list. update then loads each entry's picture one at a time. A history
 * of visited URLs drives the next/prev keys, the page's tail supplies the next-page URL and a
 * search URL prefix, and a form widget (id 2) collects a search term or a phone number. Network
 * results arrive in onResult by request id: 0 is a page, 1 a picture, 2 an auto-refresh. Failed
 * page loads rotate through GameSettings.baseUrls before offering a retry.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageScreen extends BaseScreen implements ResultListener,
        Listener {
    /**
     * URLs in first-visit order with no duplicates, as enforced by addToHistory. historyIndex is
     * the current position, and -1 before any page is recorded.
     */
    private Vector history;
    private int historyIndex = -1;
    /**
     * The URL that keyNext loads once the end of history is reached. parsePage sets it to baseUrl
     * plus the page tail, or to "" when there is no next page.
     */
    private String pageUrl;
    private String startUrl;
    /**
     * The absolute search URL. lastFragment keeps the prefix that command 4 appends the typed term
     * to.
     */
    private String fragment;
    private String lastFragment;
    public String baseUrl;
    public ListScreen pageContent;
    private ImageLoader loader;
    /**
     * First fields of the '@'-marked entries, joined by bars and starting with one. Example: keys
     * A and B give "|A|B|".
     */
    public String refreshedKeys;
    private MenuItem2 inputForm;
    private boolean autoRefresh = false;
    /**
     * Index of the next entry whose picture is still to load.
     */
    private int loadIndex = 0;
    /**
     * Milliseconds since the last picture step. It is -1 while no step is pending or while a
     * network picture is in flight.
     */
    private int refreshCounter = -1;
    /**
     * Milliseconds counted toward the 90-second auto refresh.
     */
    private int refreshTimer = 0;
    /**
     * True after a search is started, so a failed load retries the search URL instead of pageUrl.
     */
    private boolean usingFragment = false;

    public PageScreen(ScreenManager owner, String url, String title,
            String fragment) {
        super(owner, title);
        this.rightKey.addItem(0, "Trở lại");
        this.pageContent = new EntryHandler(this, 1);
        this.layout();
        this.addWidget(this.pageContent);
        this.focusKind(1);
        this.startUrl = url;
        this.pageUrl = url;
        this.baseUrl = this.pageUrl.substring(0, this.pageUrl.lastIndexOf('/') + 1);
        this.history = new Vector();
        // An empty URL with a fragment starting with '#' treats the fragment itself as page text,
        // passed in as if fetched by request 0. An empty URL with any other fragment loads
        // nothing.
        if (this.pageUrl.equals("") && fragment.startsWith("#"))
            this.onResult(-4, 0, fragment);
        else if (!this.pageUrl.equals(""))
            this.load(this.pageUrl, true, 0);
    }

    /**
     * Gives the list the full width between the top soft-key bar and the bottom bar. Example:
     * height 320 with both bars 20 tall leaves 280.
     */
    public final void layout() {
        int top = GameSettings.softkeyHeight;
        int width = GameSettings.screenWidth;
        int height = GameSettings.screenHeight - GameSettings.softkeyHeight - GameSettings.titleHeight;
        int left = 0;
        this.pageContent.x = left;
        this.pageContent.y = top;
        this.pageContent.width = width;
        this.pageContent.height = height;
    }

    private void load(String url, boolean showDialog, int requestKind) {
        if (url.equals(""))
            return;
        String page = Gfx.findValue(url);
        if (!page.equals("")) {
            this.parsePage(page);
            this.addToHistory(url);
        } else {
            GameSettings.urlHistory[GameSettings.historyIndex] = url;
            if (url.startsWith("http://")) {
                this.loader = new ImageLoader();
                this.loader.load(this, url, requestKind, "Đang kết nối...", showDialog ? "Đóng" : "", showDialog ? "Hủy" : "");
            } else if (url.startsWith("/")) {
                this.loader = new ImageLoader();
                this.loader.load(this, GameSettings.baseUrls[GameSettings.baseUrlIndex] + url, requestKind, "Đang kết nối...", showDialog ? "Đóng" : "", showDialog ? "Hủy" : "");
            } else {
                ResourceReader loader = new ResourceReader();
                String contents = loader.read("/" + url);
                this.parsePage(contents);
                this.addToHistory(url);
            }
        }
    }

    private void parsePage(String content) {
        if (content.equals(""))
            return;
        GameSettings.isBusy = true;
        this.autoRefresh = false;
        this.refreshedKeys = "|";
        try {
            // Drops every character before the first '#'.
            while (content.charAt(0) != '#') {
                content = content.substring(1);
            }
            int lastHash = content.lastIndexOf('#');
            int lastBar = content.lastIndexOf('|');
            this.fragment = content.substring(lastHash + 1, lastBar);
            // A non-empty search prefix is made absolute with baseUrl, and the left key switches
            // to the search command (3).
            if (!this.fragment.equals("")) {
                this.fragment = baseUrl + this.fragment;
                this.leftKey.clearItems();
                this.leftKey.addItem(3, "Tìm kiếm");
            }
            this.lastFragment = this.fragment;
            // An ending of "LASTPAGE", in any case, or an empty tail after the last '|' means
            // there is no next page.
            if (!content.toUpperCase().endsWith("LASTPAGE")
                    && !content.substring(content.lastIndexOf('|') + 1).equals(""))
                this.pageUrl = this.baseUrl + content.substring(content.lastIndexOf('|') + 1);
            else
                this.pageUrl = "";
            // Any '@' in the record part turns on auto refresh, not only one at the start of a
            // record.
            if ((content.substring(0, content.lastIndexOf('#'))).indexOf("@") >= 0)
                this.autoRefresh = true;
            String[] fields = Gfx.split(content.substring(0, content.lastIndexOf('#')), "#", 101);
            // Chỉ số của mục đầu tiên được đánh dấu '@'
            int focusIndex = -1;
            int entryCount = 0;
            this.pageContent.clearItems();
            for (int i = 0; i < fields.length; ++i) {
                // The leading '#' makes the first split field empty, and empty fields are skipped.
                if (fields[i] != null && !fields[i].equals("")) {
                    // The first six '|' fields of each record go to addItem, with nulls replaced
                    // by "". Field 5 is the picture path that update reads later.
                    String[] items = Gfx.split(fields[i], "|", 9);
                    // An '@' prefix marks a record: it is stripped, the first marked record
                    // receives the selection, and each marked key is added to refreshedKeys.
                    if (items[0].startsWith("@")) {
                        items[0] = items[0].substring(1);
                        if (focusIndex == -1)
                            focusIndex = entryCount;
                        this.refreshedKeys = this.refreshedKeys + items[0] + "|";
                    }
                    this.pageContent.addItem(
                            items[0] == null ? "" : items[0],
                            items[1] == null ? "" : (items[0] == null ? "" : items[1]),
                            items[2] == null ? "" : items[2],
                            items[3] == null ? "" : items[3],
                            items[4] == null ? "" : items[4],
                            items[5] == null ? "" : items[5]);
                    ++entryCount;
                }
            }
            // Selection and scroll top both go to the first marked entry, or to 0 when none is
            // marked.
            this.pageContent.selectedIndex = focusIndex > -1 ? focusIndex : 0;
            this.pageContent.topIndex = this.pageContent.selectedIndex;
            // the entries' pictures load one by one from update()
            this.loadIndex = 0;
            // A counter of 0 lets update begin loading pictures 300 ms later.
            this.refreshCounter = 0;
        } catch (Exception ex) {
        }
        GameSettings.isBusy = false;
    }

    /**
     * Command ids: 0 goes back, 1 opens the phone-number form, 2 validates it and sends, 3 opens
     * the search form, 4 runs the search, 5 cancels a form. Each form is widget id 2 and takes
     * focus from the list (id 1), and the soft keys are relabelled to match.
     */
    public final void handleCommand(int mode) {
        if (mode == 0) {
            this.owner.popScreen();
            return;
        }
        if (mode == 1) {
            String field = this.pageContent.getSelectedField(0);
            // The gift form only opens for entries whose first field contains "(sms)".
            if (field.indexOf("(sms)") < 0) return;
            String record = this.pageContent.getSelectedField(1);
            this.inputForm = new MenuItem2(2, owner, "0", "Số đt người nhận", "Gửi ứng dụng: " + record);
            // The form is placed with a 10% left margin, at 80% width, and centred vertically.
            // Example: width 240 gives x = 24 and a width of 192.
            this.inputForm.setBounds(GameSettings.screenWidth * 10 / 100, (GameSettings.screenHeight - this.inputForm.height) / 2, GameSettings.screenWidth * 80 / 100);
            this.addWidget(this.inputForm);
            this.focusKind(2);
            this.leftKey.clearItems();
            this.leftKey.addItem(5, "Hủy");
            this.rightKey.clearItems();
            this.rightKey.addItem(2, "Gửi");
            return;
        }
        if (mode == 2) {
            String value = this.inputForm.label;
            String rec = this.pageContent.getSelectedField(0);
            if (rec.indexOf("(sms)") < 0) return;
            // The number must start with "0" and be 10 or 11 characters long as typed. The address
            // is the part of the first field before "(sms)"; the body is the part after it plus a
            // space and the trimmed number. Example: "ABC(sms)XYZ" with input "0123456789" sends
            // "XYZ 0123456789" to "ABC".
            if (value.startsWith("0") && (value.length() == 10 || value.length() == 11)) {
                new SmsSender(this, rec.substring(0, rec.indexOf("(sms)")), rec.substring(rec.indexOf("(sms)") + 5) + " " + value.trim()).start();
                this.leftKey.clearItems();
                this.leftKey.addItem(1, "Gửi tặng");
                this.rightKey.clearItems();
                this.rightKey.addItem(0, "Trở lại");
                this.focusKind(1);
                this.removeWidget(2);
                this.inputForm = null;
                return;
            }
            // An invalid number shows a dialog and keeps the form open.
            dialog = new ActionItemA(this, "Nhập lỗi số điện thoại!", "OK");
            return;
        }
        if (mode == 3) {
            this.inputForm = new MenuItem2(2, owner, "", "Từ tìm kiếm", "");
            this.inputForm.label = "";
            this.inputForm.setBounds(GameSettings.screenWidth * 10 / 100, (GameSettings.screenHeight - this.inputForm.height) / 2, GameSettings.screenWidth * 80 / 100);
            this.addWidget(this.inputForm);
            this.focusKind(2);
            this.leftKey.clearItems();
            this.leftKey.addItem(5, "Hủy");
            this.rightKey.clearItems();
            this.rightKey.addItem(4, "Tìm");
            return;
        }
        if (mode == 4) {
            this.leftKey.clearItems();
            this.leftKey.addItem(3, "Tìm kiếm");
            this.rightKey.clearItems();
            this.rightKey.addItem(0, "Trở lại");
            this.usingFragment = true;
            // The search URL is lastFragment plus the term with spaces turned into '+'. Example:
            // "red car" gives lastFragment + "red+car". With no form open, the current fragment is
            // reused.
            if (this.inputForm != null)
                this.fragment = this.lastFragment + this.inputForm.label.replace(' ', '+');
            this.load(this.fragment, true, 0);
            this.focusKind(1);
            this.removeWidget(2);
            this.inputForm = null;
            return;
        }
        if (mode == 5) {
            this.leftKey.clearItems();
            // Cancelling restores the left key to search when the page has a search prefix, and to
            // the gift command (1) otherwise.
            if (!this.fragment.equals("")) this.leftKey.addItem(3, "Tìm kiếm");
            else this.leftKey.addItem(1, "Gửi tặng");
            this.rightKey.clearItems();
            this.rightKey.addItem(0, "Trở lại");
            this.focusKind(1);
            this.removeWidget(2);
            this.inputForm = null;
        }
    }

    public final boolean handleKey(int keyCode) {
        // An open dialog swallows every key the base class did not consume.
        if (super.handleKey(keyCode)) return true;
        else if (this.dialog != null) return true;
        if (keyCode == KeyCodes.keyNext || keyCode == KeyCodes.keyPrev) {
            if (keyCode == KeyCodes.keyNext) {
                if (this.pageUrl.equals(""))
                    return false;
                // Past the end of history, next loads pageUrl. Otherwise it steps forward in
                // history without dialog buttons. Prev stops at index 0. Both keys still return
                // false after navigating.
                if (this.historyIndex >= this.history.size() - 1)
                    this.load(this.pageUrl, true, 0);
                else
                    this.load((String) this.history.elementAt(++this.historyIndex), false, 0);
            } else if (keyCode == KeyCodes.keyPrev) {
                if (this.historyIndex <= 0)
                    return false;
                this.load((String) this.history.elementAt(--this.historyIndex), false, 0);
            }
        }
        return false;
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // A page number appears at the bottom centre when the list is non-empty and there is
        // either more than one history entry or a next page. It shows historyIndex + 1, with
        // arrows 2 pixels beyond half the label width on either side.
        if (this.dialog == null && (history.size() > 1 || !this.pageUrl.equals("")) && this.pageContent.getSize() > 0) {
            String pageLabel = new StringBuffer().append(this.historyIndex + 1).append("").toString();
            if (this.historyIndex > 0)
                Gfx.drawImageAligned(g, GameSettings.iconPrev, GameSettings.screenWidth / 2 - GameSettings.font.stringWidth(pageLabel) / 2 - 2, GameSettings.screenHeight - GameSettings.titleHeight / 2, 10);
            if (!this.pageUrl.equals(""))
                Gfx.drawImageAligned(g, GameSettings.iconNext, GameSettings.screenWidth / 2 + GameSettings.font.stringWidth(pageLabel) / 2 + 2, GameSettings.screenHeight - GameSettings.titleHeight / 2, 6);
            GameSettings.font.drawString(g, pageLabel, GameSettings.screenWidth / 2, GameSettings.screenHeight - GameSettings.titleHeight, 17);
        }
    }

    public final void update(long elapsed) {
        // Picture loading runs in steps. When the counter reaches 300 ms it becomes -1, and
        // entries with no picture are skipped until one with a picture is found. Network pictures
        // wait for onResult to advance loadIndex and restart the counter. Bundled pictures load at
        // once (rotated 90 degrees in mode 1) and the counter restarts. So each step loads at most
        // one picture. After the last entry, one more 300 ms passes before the counter settles at
        // -1.
        if (this.refreshCounter >= 0) {
            this.refreshCounter = (int) ((long) this.refreshCounter + elapsed);
            if (this.refreshCounter >= 300) {
                this.refreshCounter = -1;
                while (this.loadIndex < this.pageContent.getSize()) {
                    String field = this.pageContent.getField(this.loadIndex, 5);
                    if (!field.equals("")) {
                        if (field.startsWith("http://")) {
                            this.loader = new ImageLoader();
                            this.loader.loadImage(this, field, 1, "", "", "");
                        } else if (field.startsWith("/")) {
                            this.loader = new ImageLoader();
                            this.loader.loadImage(this, GameSettings.baseUrls[GameSettings.baseUrlIndex] + field, 1, "", "", "");
                        } else {
                            this.pageContent.setItemIcon(this.loadIndex, Gfx.rotateImage(Gfx.loadImage("/" + field), GameSettings.imageMode == 0 ? 0 : 90));
                            ++this.loadIndex;
                            this.refreshCounter = 0;
                        }
                        break;
                    } else {
                        ++this.loadIndex;
                        this.refreshCounter = 0;
                    }
                }
            }
        } else if (this.autoRefresh) {
            this.refreshTimer = (int) ((long) this.refreshTimer + elapsed);
            if (this.refreshTimer >= 90000) {
                this.refreshTimer = 0;
                this.load(this.startUrl, false, 2);
            }
        }
        super.update(elapsed);
    }

    /**
     * Appends the URL and advances historyIndex only when the URL is new. Revisiting a known URL
     * leaves the index unchanged.
     */
    private void addToHistory(String url) {
        boolean isNew = true;
        for (int i = 0; i < history.size(); i++) {
            if (((String) history.elementAt(i)).equals(url)) {
                isNew = false;
                break;
            }
        }
        if (isNew) {
            history.addElement(url);
            historyIndex++;
        }
    }

    public final void onResult(int status, int requestId,
            Object result) {
        GameSettings.isBusy = false;
        clearDialog();
        // -4 is the only status handled as a delivered result. Any other status takes the failure
        // branches, chosen by requestId.
        if (status == -4) {
            if (requestId == 0) {
                String page = (String) result;
                usingFragment = false;
                // Records the URL that load stored in the current slot and keeps the page text in
                // the same slot. The slot then advances, wrapping after 100, so the two arrays
                // form a ring of 100 entries.
                addToHistory(GameSettings.urlHistory[GameSettings.historyIndex]);
                GameSettings.historyList[GameSettings.historyIndex] = page;
                if (++GameSettings.historyIndex >= 100) {
                    GameSettings.historyIndex = 0;
                }
                // A page without '#' shows a not-found dialog; an empty page gets the variant
                // ending in '!'.
                if (page.indexOf("#") < 0) {
                    String msg = page.equals("") ? "Không tìm thấy!"
                            : "Không tìm thấy";
                    this.dialog = new ActionItemB(this, msg, "OK");
                }
                if (page.indexOf("#") >= 0) {
                    this.parsePage(page);
                }
            } else if (requestId == 1) {
                Image img = (Image) result;
                int angle = GameSettings.imageMode == 0 ? 0 : 90;
                img = Gfx.rotateImage(img, angle);
                // The picture is assumed to belong to entry loadIndex. update keeps only one
                // picture request in flight by holding the counter at -1 meanwhile.
                this.pageContent.setItemIcon(this.loadIndex, img);
                ++this.loadIndex;
                this.refreshCounter = 0;
            } else if (requestId == 2) {
                String page = (String) result;
                usingFragment = false;
                if (page.indexOf("#") < 0) {
                    String msg = page.equals("") ? "Không tìm thấy!"
                            : "Không tìm thấy";
                    this.dialog = new ActionItemB(this, msg, "OK");
                }
                if (page.indexOf("#") >= 0) {
                    this.parsePage(page);
                }
            }
        } else if (requestId == 0) {
            // Each failed page load moves to the next base URL, up to baseUrls.length - 1 times.
            // Example: 3 bases allow 2 retries, and the third failure resets both counters and
            // asks the user. Only "/" URLs pick up the new base.
            if (GameSettings.retryAttempt < GameSettings.baseUrls.length - 1) {
                ++GameSettings.retryAttempt;
                GameSettings.baseUrlIndex = (GameSettings.baseUrlIndex + 1) % GameSettings.baseUrls.length;
                if (this.usingFragment) {
                    this.load(this.fragment, true, 0);
                } else {
                    this.load(this.pageUrl, true, 0);
                }
            } else {
                GameSettings.retryAttempt = 0;
                GameSettings.baseUrlIndex = 0;
                dialog = new NextAction(this, "Lỗi kết nối mạng hoặc không có dữ liệu, bạn có muốn thử lại không?", "Có", "Không");
            }
        } else if (requestId == 1) {
            ++this.loadIndex;
            this.refreshCounter = 0;
        }
        GameSettings.isBusy = false;
    }

    // loads again what failed: the in-list search or the page
    static void reloadCurrent(PageScreen screen) {
        // Uses request kind 0, so a successful result goes through the history path.
        screen.load(screen.usingFragment ? screen.fragment : screen.pageUrl, true, 0);
    }

    public final void onPrompt(String placeholder, String userInput) {
    }

    /**
     * Called back by the SmsSender started for command 2.
     */
    public final void onSuccess() {
        this.dialog = new ActionItemC(this, "Gửi tin nhắn thành công!", "OK");
    }

    public final void onFailure() {
        this.dialog = new ActionItemD(this, "Gửi tin nhắn thất bại!", "OK");
    }
}
