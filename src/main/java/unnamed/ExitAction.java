/*
 * A dialog item tied to an HttpLoader whose listener must be a BaseScreen. Confirm only closes the
 * dialog. Cancel closes it, releases the loader, saves settings and ends the midlet, printing any
 * exception instead.
 */
package unnamed;

final class ExitAction extends MenuItem {
   private final HttpLoader loader;

   ExitAction(HttpLoader loader, String message, String confirmLabel, String cancelLabel) {
      super(message, confirmLabel, cancelLabel);
      this.loader = loader;
   }

   public final void onConfirm() {
      ((BaseScreen)loader.listener).clearDialog();
   }

   public final void onCancel() {
      try {
         ((BaseScreen)loader.listener).clearDialog();
         loader.release();
         Gfx.saveSettings();
         ((BaseScreen)loader.listener).owner.midlet.notifyDestroyed();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
