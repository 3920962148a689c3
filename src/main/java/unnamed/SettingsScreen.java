/*
 * Settings page with choice lists for font size, theme and orientation, plus back and save
 * commands. Saving applies a changed font or theme, persists settings, then either toggles
 * orientation or refreshes screens when only the font size changed, and returns to the previous
 * screen. Key handling also tracks left and right presses for a hidden sequence and moves focus
 * with up and down.
 */
package unnamed;

public final class SettingsScreen extends BaseScreen
{
    /**
     * Values captured at construction; saving compares against them to choose between toggling
     * orientation and refreshing.
     */
    private int savedOrientation;
    private int savedFontSize;
    private FilterList fontChoice;
    private FilterList colorChoice;
    private FilterList orientationChoice;
    /**
     * Digits pressed so far; "0" marks the sequence as broken, and tracking then stops for the
     * rest of this screen's life.
     */
    private String secretBuffer;
    
    public SettingsScreen(final ScreenManager screenManager) {
        super(screenManager, "C\u00e0i \u0111\u1eb7t");
        this.secretBuffer = "";
        this.rightKey.addItem(0, "Tr\u1edf l\u1ea1i");
        this.leftKey.addItem(1, "Ghi l\u1ea1i");
        // Five percent side margins, with each list on an odd multiple of the large font's line
        // height. Example: a 240-pixel width gives margin 12 and field width 216.
        final int margin = GameSettings.screenWidth * 5 / 100;
        final int fieldWidth = GameSettings.screenWidth - margin * 2;
        final int lineHeight = GameSettings.largeFont.getLineHeight() + 2;
        this.fontChoice = new FilterList(0, "Ch\u1ecdn c\u1ee1 ch\u1eef:", "");
        this.addWidget(this.fontChoice);
        this.fontChoice.setBounds(margin, lineHeight * 1, fieldWidth);
        this.focusKind(0);
        this.colorChoice = new FilterList(1, "Ch\u1ecdn m\u00e0u:", "");
        this.addWidget(this.colorChoice);
        this.colorChoice.setBounds(margin, lineHeight * 3, fieldWidth);
        this.orientationChoice = new FilterList(2, "Xoay m\u00e0n h\u00ecnh:", "");
        this.addWidget(this.orientationChoice);
        this.orientationChoice.setBounds(margin, lineHeight * 5, fieldWidth);
        this.fontChoice.addItem("C\u1ee1 12", "12");
        this.fontChoice.addItem("C\u1ee1 14", "14");
        this.fontChoice.addItem("C\u1ee1 16", "16");
        // Preselects the entry whose string value, such as "14", matches the stored setting.
        this.fontChoice.selectByValue(GameSettings.fontSize + "");
        int theme = 0;
        while (theme < GameSettings.themeBackgrounds.length) {
            this.colorChoice.addItem(GameSettings.themeNames[theme], "" + theme);
            ++theme;
        }
        this.colorChoice.selectByValue(GameSettings.themeIndex + "");
        this.orientationChoice.addItem("M\u00e0n h\u00ecnh d\u1ecdc", "0");
        this.orientationChoice.addItem("M\u00e0n h\u00ecnh ngang", "1");
        this.orientationChoice.selectByValue(GameSettings.imageMode + "");
        this.savedOrientation = GameSettings.imageMode;
        this.savedFontSize = GameSettings.fontSize;
    }
    
    public final void handleCommand(final int command) {
        if (command == 0) {
            this.owner.popScreen();
        }
        else if (command == 1) {
            GameSettings.isBusy = true;
            final int newFontSize = Integer.parseInt(this.fontChoice.getSelectedValue());
            final int newThemeIndex = Integer.parseInt(this.colorChoice.getSelectedValue());
            // Only an actual change reapplies the theme, after which the key titles of every
            // stacked screen are blanked.
            if (newFontSize != GameSettings.fontSize || newThemeIndex != GameSettings.themeIndex) {
                Gfx.applyTheme(newFontSize, newThemeIndex);
                for (int i = 0; i < this.owner.screens.size(); ++i) {
                    final BaseScreen baseScreen = (BaseScreen)this.owner.screens.elementAt(i);
                    baseScreen.leftKey.setTitle("");
                    baseScreen.rightKey.setTitle("");
                    baseScreen.centerKey.setTitle("");
                }
            }
            Gfx.saveSettings();
            // An orientation change takes priority; refreshAll runs only when orientation is
            // unchanged and the font size differs from the captured one.
            if (this.savedOrientation != Integer.parseInt(this.orientationChoice.getSelectedValue())) {
                this.owner.toggleOrientation();
            }
            else if (GameSettings.fontSize != this.savedFontSize) {
                this.owner.refreshAll();
            }
            this.owner.popScreen();
            GameSettings.isBusy = false;
        }
    }
    
    public final boolean handleKey(final int key) {
        // The base screen sees the key first, but the sequence is tracked whether or not it
        // consumed the key; up and down move focus only when it did not.
        final boolean handleKey = super.handleKey(key);
        // hidden key sequence 1-2-1-2-1-2 shows the about box
        if (!this.secretBuffer.equals("0")) {
            // A wrong left or right, such as left twice, never matches and keeps growing; any
            // other key ends tracking.
            if (key == KeyCodes.left) {
                this.secretBuffer = this.secretBuffer + "1";
            }
            else if (key == KeyCodes.right) {
                this.secretBuffer = this.secretBuffer + "2";
            }
            else {
                this.secretBuffer = "0";
            }
            if (this.secretBuffer.equals("121212")) {
                this.secretBuffer = "0";
                this.dialog = new DismissAction(this, "\u1ee8ng d\u1ee5ng n\u00e0y thu\u1ed9c b\u1ea3n quy\u1ec1n Sample Co.\n[Written by: author@mail.example]", "OK");
            }
        }
        if (handleKey) {
            return handleKey;
        }
        if (key == KeyCodes.up) {
            this.moveFocus(false);
            return true;
        }
        if (key == KeyCodes.down) {
            this.moveFocus(true);
            return true;
        }
        return handleKey;
    }
    
    public final void layout() {
    }
    
    public final void onPrompt(final String path, final String title) {
    }
}
