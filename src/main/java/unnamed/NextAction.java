/*
 * On confirm, a MenuItem first clears the owner's dialog and then calls PageScreen.reloadCurrent
 * with that owner. On cancel it only clears the dialog.
 */
package unnamed;

final class NextAction extends MenuItem {
   private final PageScreen owner;

   NextAction(PageScreen owner, String message, String confirmLabel, String cancelLabel) {
      super(message, confirmLabel, cancelLabel);
      this.owner = owner;
   }

   public final void onConfirm() {
      this.owner.clearDialog();
      PageScreen.reloadCurrent(this.owner);
   }

   public final void onCancel() {
      this.owner.clearDialog();
   }
}
