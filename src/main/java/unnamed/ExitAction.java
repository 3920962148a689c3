package unnamed;

final class ExitAction extends MenuItem {
   private final HttpLoader game;

   ExitAction(HttpLoader game, String message, String confirmLabel, String cancelLabel) {
      super(message, confirmLabel, cancelLabel);
      this.game = game;
   }

   public final void onConfirm() {
      ((BaseScreen)game.listener).clearDialog();
   }

   public final void onCancel() {
      try {
         ((BaseScreen)game.listener).clearDialog();
         game.release();
         Gfx.saveSettings();
         ((BaseScreen)game.listener).owner.midlet.notifyDestroyed();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
