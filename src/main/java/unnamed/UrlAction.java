/*
 * A dialog item that hands a stored url to the platform. Confirm closes the dialog, calls
 * platformRequest and then ends the midlet; if the platform cannot handle the url, the trace is
 * printed and the midlet keeps running. Cancel only closes the dialog.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

final class UrlAction extends MenuItem {
   private final String url;
   private final MenuScreen owner;

   UrlAction(MenuScreen owner, String message, String confirmLabel, String cancelLabel, String url) {
      super(message, confirmLabel, cancelLabel);
      this.owner = owner;
      this.url = url;
   }

   public final void onConfirm() {
      this.owner.clearDialog();

      try {
         this.owner.owner.midlet.platformRequest(this.url);
         this.owner.owner.midlet.notifyDestroyed();
      } catch (ConnectionNotFoundException e) {
         e.printStackTrace();
      }

   }

   public final void onCancel() {
      this.owner.clearDialog();
   }
}
