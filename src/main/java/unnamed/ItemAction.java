/*
 * Dialog item whose confirm runs command 0 on the expiry screen and then clears the dialog; cancel
 * only clears it.
 */
package unnamed;

final class ItemAction extends MenuItem
{
    private final ExpiryScreen screen;
    
    ItemAction(final ExpiryScreen screen, final String leftText, final String rightText) {
        super(leftText, rightText);
        this.screen = screen;
    }
    
    public final void onConfirm() {
        this.screen.handleCommand(0);
        this.screen.clearDialog();
    }
    
    public final void onCancel() {
        this.screen.clearDialog();
    }
}
