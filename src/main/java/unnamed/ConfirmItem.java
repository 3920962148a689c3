/*
 * Dialog item bound to a loader: confirming clears the dialog on the loader's listener, cast to a
 * screen, while cancelling does nothing.
 */
package unnamed;

final class ConfirmItem extends MenuItem
{
    private final HttpLoader loader;
    
    ConfirmItem(final HttpLoader loader, final String leftText, final String rightText) {
        super(leftText, rightText);
        this.loader = loader;
    }
    
    public final void onConfirm() {
        ((BaseScreen)this.loader.listener).clearDialog();
    }
    
    public final void onCancel() {
    }
}
