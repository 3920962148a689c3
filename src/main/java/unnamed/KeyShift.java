/*
 * Learns the phone's left soft-key code on the first run. It waits for a press, maps code -6, -21
 * or -1 to key layout 0, 2 or 4, and sets the soft-key codes for the last two. It then saves the
 * layout and replaces itself with MenuScreen. If keysSaved is already 1 when it updates, it goes
 * straight to the menu.
 */
package unnamed;

// The soft-key step before the menu: on the first run it asks for the left soft key, to know the phone's key codes.
public final class KeyShift extends BaseScreen {
   private TextPanel message;

   public KeyShift(ScreenManager owner) {
      super(owner, "S\u1ed5 Tay n\u1ea5u \u0103n");
      this.message = new TextPanel(0);
      this.message.setAlign(1);
      this.addWidget(this.message);
      this.layout();
      this.message.setText("B\u1ea1n h\u00e3y b\u1ea5m ph\u00edm m\u1ec1m b\u00ean tr\u00e1i \u0111\u1ec3 b\u1eaft \u0111\u1ea7u.", false);
   }

   public final void layout() {
      this.message.setPosition(2, GameSettings.softkeyHeight + GameSettings.rowHeight);
      this.message.setViewport(GameSettings.screenWidth - 6, GameSettings.screenHeight - GameSettings.titleHeight - GameSettings.softkeyHeight - GameSettings.rowHeight);
   }

   public final void update(long elapsed) {
      // the layout is stored already: go on at once
      if (GameSettings.keysSaved == 1) {
         this.showMenu();
         return;
      }
      super.update(elapsed);
   }

   public final boolean handleKey(int keyCode) {
      if (keyCode == -6) {
         KeyCodes.keyLayout = 0;
      } else if (keyCode == -21) {
         KeyCodes.keyLayout = 2;
         KeyCodes.applyLayoutPrimary();
      } else if (keyCode == -1) {
         KeyCodes.keyLayout = 4;
         KeyCodes.applyLayoutSecondary();
      } else {
         // Any other key is ignored and the screen stays until a known soft key comes.
         return false;
      }
      Gfx.saveKeys(KeyCodes.keyLayout, 1);
      this.showMenu();
      return true;
   }

   private void showMenu() {
      // This screen is removed first, so the menu takes its place on the stack. setCurrent is
      // still needed because addScreen switches only when no screen is current.
      this.owner.popScreen();
      MenuScreen menu = new MenuScreen(this.owner);
      this.owner.addScreen(menu);
      this.owner.setCurrent(menu);
   }

   public final void handleCommand(int command) {
   }

   public final void onPrompt(String path, String title) {
   }
}
