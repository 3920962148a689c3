/*
 * A dialog item for a MenuScreen: confirm closes the dialog and runs MenuScreen.checkClient, while
 * cancel ends the midlet.
 */
package unnamed;

final class QuitAction extends MenuItem {
   private final MenuScreen owner;

   QuitAction(MenuScreen owner, String message, String confirmLabel, String cancelLabel) {
      super(message, confirmLabel, cancelLabel);
      this.owner = owner;
   }

   public final void onConfirm() {
      this.owner.clearDialog();
      MenuScreen.checkClient(this.owner);
   }

   public final void onCancel() {
      this.owner.owner.midlet.notifyDestroyed();
      this.owner.clearDialog();
   }
}
