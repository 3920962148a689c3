/*
 * An exit confirmation: confirm saves settings and ends the midlet through the owner's manager,
 * while cancel only closes the dialog.
 */
package unnamed;

final class ConfirmExitAction extends MenuItem {
   private final MenuScreen owner;

   ConfirmExitAction(MenuScreen owner, String message, String confirmLabel, String cancelLabel) {
      super(message, confirmLabel, cancelLabel);
      this.owner = owner;
   }

   public final void onConfirm() {
      Gfx.saveSettings();
      this.owner.owner.midlet.notifyDestroyed();
      this.owner.clearDialog();
   }

   public final void onCancel() {
      this.owner.clearDialog();
   }
}
