/*
 * A dialog item for an ArticleScreen whose confirm and cancel both just close the owner's dialog.
 */
package unnamed;

final class OkAction extends MenuItem {
   private final ArticleScreen owner;

   OkAction(ArticleScreen owner, String message, String confirmLabel) {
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
