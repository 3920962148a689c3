/*
 * A network-error dialog for an ArticleScreen: confirm closes it and reloads the article through
 * reloadCurrent, while cancel only closes it.
 */
package unnamed;

final class RetryAction extends MenuItem {
   private final ArticleScreen owner;

   RetryAction(ArticleScreen owner, String message, String confirmLabel, String cancelLabel) {
      super(message, confirmLabel, cancelLabel);
      this.owner = owner;
   }

   public final void onConfirm() {
      this.owner.clearDialog();
      ArticleScreen.reloadCurrent(this.owner, true, 0);
   }

   public final void onCancel() {
      this.owner.clearDialog();
   }
}
