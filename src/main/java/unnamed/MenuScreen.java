/*
 * Main menu that downloads a search-form description and turns each group in it into a drop-down
 * filter list, then builds a search query from the selected values. The constructor fills the
 * soft-key menus and starts the form download (request 2). onResult parses replies when status is
 * -4 and takes the error path otherwise. After the form arrives it arms clientCheckDelay, and
 * update then starts request 1, whose reply sets GameSettings.zoomLevel, pageOffset and the
 * centre-key menu. Failed form downloads cycle through GameSettings.baseUrls before asking the
 * user, and handleCommand maps soft-key ids to other screens, the version check (request 0) and
 * the search.
 */
package unnamed;

public final class MenuScreen extends BaseScreen implements Listener {
    /**
     * Counts failed request-1 replies; the second failure sets GameSettings.loadCount to 1, which
     * picks the base URL used by checkClient and the version check.
     */
    private int errorCount = 0;
    /**
     * Only the first itemCount slots of filterLists and filterKeys are filled.
     */
    private int itemCount;
    private FilterList[] filterLists;
    /**
     * Parallel to filterLists: filterKeys[i] is the query parameter name for filterLists[i].
     */
    private String[] filterKeys;
    /**
     * Countdown that update decreases by its elapsed argument; a negative value means no check is
     * pending.
     */
    private int clientCheckDelay = -1;

    /**
     * loadCount starts at 0 so the first checks use the first base URL; the soft-key ids below are
     * the cases handled in handleCommand.
     */
    public MenuScreen(ScreenManager screenManager) {
        super(screenManager, "S\u1ed5 Tay n\u1ea5u \u0103n");
        this.filterLists = new FilterList[8];
        this.filterKeys = new String[8];
        GameSettings.loadCount = 0;
        this.leftKey.addItem(5, "Li\u00ean k\u1ebft");
        this.leftKey.addItem(4, "C\u00e0i \u0111\u1eb7t");
        this.leftKey.addItem(3, "Gia h\u1ea1n");
        this.leftKey.addItem(6, "C\u1eadp nh\u1eadt");
        this.leftKey.addItem(2, "Tr\u1ee3 gi\u00fap");
        this.leftKey.addItem(1, "Th\u00f4ng tin");
        this.leftKey.addItem(0, "Tho\u00e1t");
        this.rightKey.addItem(10, "T\u00ecm ki\u1ebfm");
        this.loadMenu();
    }

    /**
     * Input holds up to 10 '#'-separated groups of '|'-separated fields: the first is key*title
     * and the rest are value*label, so "k*Kind|1*A|2*B" makes a list titled Kind with entries
     * (1,A) and (2,B).
     */
    private void buildItems(String s) {
        // Field width leaves a 5% margin on each side; at width 240 the margin is 12 and the field
        // is 216.
        int margin = GameSettings.screenWidth * 5 / 100;
        int fieldWidth = GameSettings.screenWidth - margin * 2;
        int lineHeight = GameSettings.largeFont.getLineHeight();
        String[] items;
        String[] strings = Gfx.split(s, "#", 10);
        this.itemCount = 0;
        for (int i = 0; i < 10; ++i) {
            if (strings[i] == null || strings[i].equals("")) continue;

            items = Gfx.split(strings[i], "|", 50);
            // Each field must contain '*': the text before it becomes the key or value, and the
            // text after it the title or label.
            this.filterKeys[this.itemCount] = items[0].substring(0, items[0].indexOf("*"));
            this.filterLists[this.itemCount] = new FilterList(this.itemCount, items[0]
                    .substring(items[0].indexOf("*") + 1), "");

            this.addWidget(this.filterLists[this.itemCount]);
            // List i sits at softkeyHeight + 2 * i * lineHeight, leaving one line per list for its
            // title.
            this.filterLists[this.itemCount].setBounds(margin,
                    GameSettings.softkeyHeight + this.itemCount * 2 * lineHeight, fieldWidth);

            // Empty fields are skipped, so trailing separators add no entries.
            for (int j = 1; j < 50; ++j) {
                if (items[j] == null || items[j].equals("")) continue;

                this.filterLists[this.itemCount].addItem(items[j]
                        .substring(items[j].indexOf("*") + 1), items[j].substring(0, items[j].indexOf("*")));
            }
            ++this.itemCount;
        }
        this.focusKind(0);
    }

    /**
     * The base screen gets the key first; up/down keys it does not consume move focus between the
     * lists.
     */
    public final boolean handleKey(int keyCode) {
        if (super.handleKey(keyCode)) {
            return true;
        }
        if (keyCode == KeyCodes.up) {
            this.moveFocus(false);
            return true;
        }
        if (keyCode == KeyCodes.down) {
            this.moveFocus(true);
            return true;
        }
        return false;
    }

    /**
     * Collapses every list and reruns setBounds, which recomputes direction and rows for the
     * current screen and also resets each selection to its first entry.
     */
    public final void layout() {
        int margin = GameSettings.screenWidth * 5 / 100;
        int fieldWidth = GameSettings.screenWidth - margin * 2;
        int lineHeight = GameSettings.largeFont.getLineHeight();
        for (int i = 0; i < this.itemCount; ++i) {
            this.filterLists[i].expanded = false;
            this.filterLists[i].setBounds(margin, GameSettings.softkeyHeight + i * 2 * lineHeight, fieldWidth);
        }
        this.focusKind(0);
    }

    public final void handleCommand(int command) {
        switch (command) {
            case 0: {
                ConfirmExitAction action = new ConfirmExitAction(this, "B\u1ea1n ch\u1eafc ch\u1eafn mu\u1ed1n tho\u00e1t?",
                        "C\u00f3", "Kh\u00f4ng");
                super.dialog = action;
                break;
            }
            case 1: {
                // info.txt holds the info text before its first '#' and the help text after it.
                String text = new ResourceReader().read("/data/info.txt");
                String info = text.substring(0, text.indexOf("#"));
                ArticleScreen information = new ArticleScreen(super.owner, "", 0, "Th\u00f4ng tin",
                        info + "\n*Sample Soft*", 1, false);
                super.owner.addScreen(information);
                super.owner.setCurrent(information);
                information.leftKey.clearItems();
                information.leftKey.addItem(-1, "Xem M\u00e3");
                break;
            }
            case 2: {
                String text = new ResourceReader().read("/data/info.txt");
                String helpText = text.substring(text.indexOf("#") + 1);
                ArticleScreen help = new ArticleScreen(super.owner, "", 0, "Tr\u1ee3 gi\u00fap", helpText + "\n\n*Sample Soft*",
                        2, false);
                super.owner.addScreen(help);
                super.owner.setCurrent(help);
                break;
            }
            case 3: {
                ExpiryScreen renewal = new ExpiryScreen(super.owner);
                super.owner.addScreen(renewal);
                super.owner.setCurrent(renewal);
                break;
            }
            case 4: {
                SettingsScreen settings = new SettingsScreen(super.owner);
                super.owner.addScreen(settings);
                super.owner.setCurrent(settings);
                break;
            }
            case 5: {
                PageScreen page = new PageScreen(super.owner, "/m/LIENKET/LIENKET.gz", "Li\u00ean k\u1ebft", "");
                page.leftKey.addItem(1, "G\u1eedi t\u1eb7ng");
                super.owner.addScreen(page);
                super.owner.setCurrent(page);
                break;
            }
            // Version check as request 0, against the base URL chosen by loadCount.
            case 6: {
                new ImageLoader().load(this, GameSettings.baseUrls[GameSettings.loadCount] + GameSettings.updateUrl, 0,
                        "\u0110ang ki\u1ec3m tra phi\u00ean b\u1ea3n, b\u1ea1n vui l\u00f2ng ch\u1edd.", "\u0110\u00f3ng", "H\u1ee7y");
                break;
            }
            case 7: {
                if (super.rightKey != null) {
                    super.rightKey.clearItems();
                }
                // If the current centre-key item is deeper than level 1, the menu is still nested
                // after goBack, so the back item stays and the title is cleared.
                if (super.centerKey.depths[super.centerKey.visibleIndexes[super.centerKey.cursor]] > 1) {
                    super.rightKey.addItem(7, "Tr\u1edf l\u1ea1i");
                    super.title = "";
                } else {
                    super.rightKey.addItem(10, "T\u00ecm ki\u1ebfm");
                    super.title = "S\u1ed5 Tay n\u1ea5u \u0103n";
                }
                super.centerKey.goBack();
                // An empty title here marks the nested case: the title is taken from the centre
                // key after goBack has moved it.
                if (super.title.equals("")) {
                    super.title = super.centerKey.getCurrentTitle();
                    break;
                }
                break;
            }
            case 10: {
                // Each built list adds key=value&, so two lists give key1=v1&key2=v2& followed by
                // the page parameters.
                String query = "/AmThuc.aspx?";
                for (int i = 0; i < 8; ++i) {
                    // Slots past itemCount are null and are skipped.
                    if (this.filterLists[i] == null) continue;

                    query = query + this.filterKeys[i] + '=' + this.filterLists[i].getSelectedValue() + '&';
                }
                String url = query + "page=1&file=.gz";
                PageScreen results = new PageScreen(super.owner, url, "K\u1ebft qu\u1ea3 t\u00ecm ki\u1ebfm", "");
                super.owner.addScreen(results);
                super.owner.setCurrent(results);
                break;
            }
            default:
                break;
        }
        return;
    }

    /**
     * Two empty strings mean a submenu was entered: the back item and the submenu title are shown.
     * Otherwise the stored record is reloaded and compared before the page opens.
     */
    public final void onPrompt(String first, String second) {
        if (first.equals("") && second.equals("")) {
            if (super.rightKey != null) {
                super.rightKey.clearItems();
            }
            super.rightKey.addItem(7, "Tr\u1edf l\u1ea1i");
            super.title = super.centerKey.getCurrentTitle();
            return;
        }
        TimeRecordStore.loadTimeRecord();
        // Same comparison as after request 1: when zoomLevel exceeds pageOffset a dismiss dialog
        // is shown instead of the page.
        if (GameSettings.zoomLevel > GameSettings.pageOffset) {
            DismissAction dismiss = new DismissAction(this,
                    "H\u1ebft th\u1eddi gian s\u1eed d\u1ee5ng! M\u1eddi b\u1ea1n v\u00e0o T\u00f9y ch\u1ecdn -> Gia h\u1ea1n.", "OK");
            MenuScreen menu = this;
            super.dialog = dismiss;
        } else {
            PageScreen page = new PageScreen(super.owner, first, second, "");
            super.owner.addScreen(page);
            super.owner.setCurrent(page);
        }
    }

    public final void update(long elapsed) {
        // the licence check follows the search form, once its loader is done
        if (this.clientCheckDelay >= 0 && (this.clientCheckDelay -= elapsed) < 0) {
            // This runs only once, because once the countdown drops below zero the first condition
            // stays false.
            checkClient(this);
        }
        super.update(elapsed);
    }

    /**
     * Request 2 uses baseUrlIndex, which the error path in onResult advances between attempts.
     */
    private void loadMenu() {
        new ImageLoader().load(this, GameSettings.baseUrls[GameSettings.baseUrlIndex] + "/m/AmThuc/menu.txt", 2,
                "\u0110ang k\u1ebft n\u1ed1i, b\u1ea1n vui l\u00f2ng ch\u1edd.", "Tho\u00e1t", "");
    }

    public final void onResult(int status, int requestId, Object result) {
        // Any open dialog is cleared first, so each branch below can set a new one.
        super.clearDialog();
        if (status == -4) {
            switch (requestId) {
                case 2: {
                    this.buildItems((String) result);
                    // The client check starts 300 units of update time after the form is built.
                    this.clientCheckDelay = 300;
                    return;
                }
                case 1: {
                    // The reply has the form A#B#rest; for "5#9#x" zoomLevel becomes 5, pageOffset
                    // 9, and parseItems receives "#x" with its leading '#'.
                    String s = (String) result;
                    GameSettings.zoomLevel = Integer.parseInt(s.substring(0, s.indexOf("#")));
                    s = s.substring(s.indexOf("#") + 1);
                    GameSettings.pageOffset = Integer.parseInt(s.substring(0, s.indexOf("#")));
                    s = s.substring(s.indexOf("#"));
                    super.centerKey.parseItems(s);
                    // The parsed values are saved so that onPrompt can reload and compare them
                    // later.
                    TimeRecordStore.saveTimeRecord(GameSettings.zoomLevel, GameSettings.pageOffset);
                    if (GameSettings.zoomLevel > GameSettings.pageOffset) {
                        BackAction2 back = new BackAction2(this,
                                "B\u1ea1n \u0111\u00e3 h\u1ebft th\u1eddi gian s\u1eed d\u1ee5ng t\u1eeb ng\u00e0y: " + TimeRecordStore.formatDate(GameSettings.pageOffset)
                                        +
                                        ". M\u1eddi b\u1ea1n v\u00e0o T\u00f9y ch\u1ecdn -> Gia h\u1ea1n \u0111\u1ec3 \u0111\u01b0\u1ee3c h\u01b0\u1edbng d\u1eabn gia h\u1ea1n d\u00f9ng.",
                                "OK");
                        MenuScreen menu = this;
                        super.dialog = back;
                    }
                    return;
                }
                case 0: {
                    String replace;
                    // Skips characters up to the first '#', then splits what follows into a
                    // version and a remainder; "x#1.2#r" gives version "1.2" and remainder "r".
                    for (replace = (String) result; replace.charAt(0) != '#'; replace = replace.substring(1)) {
                    }
                    replace = replace.substring(1);
                    String[] items = Gfx.split(replace, "#", 2);
                    replace = items[1];
                    // A version of "OK" or one equal to appVersion means no update, and only a
                    // notice is shown.
                    if (items[0].equals("OK") || items[0].equals(GameSettings.appVersion)) {
                        CloseAction close = new CloseAction(this, "B\u1ea1n \u0111ang d\u00f9ng phi\u00ean b\u1ea3n m\u1edbi nh\u1ea5t: "
                                + GameSettings.appVersion, "OK");
                        super.dialog = close;
                        return;
                    }
                    UrlAction url = new UrlAction(this, "\u0110\u00e3 c\u00f3 phi\u00ean b\u1ea3n m\u1edbi: " + items[0] +
                            ", b\u1ea1n c\u00f3 mu\u1ed1n c\u1eadp nh\u1eadt ngay kh\u00f4ng?", "C\u00f3", "Kh\u00f4ng", replace);
                    super.dialog = url;
                    break;
                }
                default:
                    break;
            }
            return;
        } else {
            if (requestId == 1) {
                ++this.errorCount;
                // After two failures the client check switches to the second base URL.
                if (this.errorCount >= 2) {
                    GameSettings.loadCount = 1;
                }
                QuitAction quit = new QuitAction(this, "L\u1ed7i k\u1ebft n\u1ed1i m\u1ea1ng, b\u1ea1n mu\u1ed1n Th\u1eed k\u1ebft n\u1ed1i m\u1ea1ng l\u1ea1i hay Tho\u00e1t?",
                        "Th\u1eed l\u1ea1i", "Tho\u00e1t");
                MenuScreen menu = this;
                super.dialog = quit;
                return;
            }
            if (requestId == 0) {
                CancelAction cancel = new CancelAction(this, "L\u1ed7i k\u1ebft n\u1ed1i m\u1ea1ng, ch\u01b0a ki\u1ec3m tra \u0111\u01b0\u1ee3c phi\u00ean b\u1ea3n.", "OK");
                super.dialog = cancel;
                return;
            }
            // Failures of any other request id are ignored.
            if (requestId != 2) {
                return;
            }
            // With 3 base URLs starting at index 0, failures move the index to 1 and then 2; the
            // third failure resets both counters and asks the user.
            if (GameSettings.retryAttempt < GameSettings.baseUrls.length - 1) {
                ++GameSettings.retryAttempt;
                GameSettings.baseUrlIndex = (GameSettings.baseUrlIndex + 1) % GameSettings.baseUrls.length;
                this.loadMenu();
                return;
            }
            GameSettings.retryAttempt = 0;
            GameSettings.baseUrlIndex = 0;
            SettingsAction settings = new SettingsAction(this,
                    "L\u1ed7i k\u1ebft n\u1ed1i m\u1ea1ng ho\u1eb7c kh\u00f4ng c\u00f3 d\u1eef li\u1ec7u, b\u1ea1n c\u00f3 mu\u1ed1n th\u1eed l\u1ea1i kh\u00f4ng?",
                    "C\u00f3", "Kh\u00f4ng");
            super.dialog = settings;
            return;
        }
    }

    /**
     * Request 1 against the loadCount base URL, with Gfx.loadId() as the appid parameter; it is
     * static so any Listener can receive the reply.
     */
    static void checkClient(Listener menu) {
        new ImageLoader().load(menu, GameSettings.baseUrls[GameSettings.loadCount]
                + "/Charge_ClientCheck.aspx?Menu=1&appid=" + Gfx.loadId() + "&gz=.gz", 1,
                "\u0110ang k\u1ebft n\u1ed1i, b\u1ea1n vui l\u00f2ng ch\u1edd.", "Tho\u00e1t", "");
    }

    /**
     * Gives static access to the private loadMenu, starting a new request 2.
     */
    static void reloadMenu(MenuScreen menu) {
        menu.loadMenu();
    }

}
