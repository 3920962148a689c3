/*
 * Loading dialog item with two buttons: confirm only clears the dialog from the loader's listener
 * screen, while cancel also releases the loader, closing the shared connection and marking it
 * idle.
 */
package unnamed;

final class ReloadItem extends MenuItem
{
    private final HttpLoader loader;
    
    ReloadItem(final HttpLoader loader, final String text, final String leftText, final String rightText) {
        super(text, leftText, rightText);
        this.loader = loader;
    }
    
    public final void onConfirm() {
        ((BaseScreen)this.loader.listener).clearDialog();
    }
    
    public final void onCancel() {
        try {
            ((BaseScreen)this.loader.listener).clearDialog();
            this.loader.release();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
