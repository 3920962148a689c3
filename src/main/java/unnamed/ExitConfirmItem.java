/*
 * Dialog item that closes the application on confirm by clearing the dialog, closing the loader's
 * connection, saving settings and notifying the MIDlet it is destroyed; any exception skips the
 * remaining steps.
 */
package unnamed;

final class ExitConfirmItem extends MenuItem
{
    private final HttpLoader loader;
    
    ExitConfirmItem(final HttpLoader loader, final String leftText, final String rightText) {
        super(leftText, rightText);
        this.loader = loader;
    }
    
    public final void onConfirm() {
        try {
            final BaseScreen baseScreen = (BaseScreen)this.loader.listener;
            baseScreen.clearDialog();
            this.loader.release();
            Gfx.saveSettings();
            baseScreen.owner.midlet.notifyDestroyed();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void onCancel() {
    }
}
