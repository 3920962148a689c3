/*
 * Dialog item whose confirm clears the dialog and sets the screen's elapsed connect time equal to
 * its timeout; cancel runs command 0, then clears.
 */
package unnamed;

final class ListItemReset extends MenuItem
{
    private final ExpiryScreen screen;
    
    ListItemReset(final ExpiryScreen screen, final String text, final String leftText, final String rightText) {
        super(text, leftText, rightText);
        this.screen = screen;
    }
    
    public final void onConfirm() {
        this.screen.clearDialog();
        this.screen.connectElapsed = this.screen.connectTimeout;
    }
    
    public final void onCancel() {
        this.screen.handleCommand(0);
        this.screen.clearDialog();
    }
}
