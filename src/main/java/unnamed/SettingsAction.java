/*
 * A dialog item for a MenuScreen: confirm closes the dialog and then rebuilds the menu through
 * MenuScreen.reloadMenu, while cancel only closes it.
 */
package unnamed;

final class SettingsAction extends MenuItem {
   private final MenuScreen owner;

   SettingsAction(MenuScreen owner, String message, String confirmLabel, String cancelLabel) {
      super(message, confirmLabel, cancelLabel);
      this.owner = owner;
   }

   public final void onConfirm() {
      this.owner.clearDialog();
      MenuScreen.reloadMenu(this.owner);
   }

   public final void onCancel() {
      this.owner.clearDialog();
   }
}
