/*
 * A dialog item usable by any BaseScreen whose confirm and cancel both just close the owner's
 * dialog.
 */
package unnamed;

final class DismissAction extends MenuItem {
   private final BaseScreen owner;

   DismissAction(BaseScreen owner, String message, String confirmLabel) {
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
