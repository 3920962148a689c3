/*
 * A dialog item for a MenuScreen whose confirm and cancel both simply close the owner's dialog.
 */
package unnamed;

final class CancelAction extends MenuItem {
   private final MenuScreen owner;

   CancelAction(MenuScreen owner, String message, String confirmLabel) {
      super(message, confirmLabel);
      this.owner = owner;
   }

   public final void onConfirm() {
      this.owner.clearDialog();
   }

   public final void onCancel() {
      this.owner.clearDialog();
   }
}
