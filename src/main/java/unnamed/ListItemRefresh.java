/*
 * Dialog item that, on confirm, clears the dialog first and then runs the screen's command for its
 * currently selected index; cancel only clears.
 */
package unnamed;

final class ListItemRefresh extends MenuItem
{
    private final ExpiryScreen screen;
    
    ListItemRefresh(final ExpiryScreen screen, final String text, final String leftText, final String rightText) {
        super(text, leftText, rightText);
        this.screen = screen;
    }
    
    public final void onConfirm() {
        this.screen.clearDialog();
        this.screen.handleCommand(this.screen.selectedIndex);
    }
    
    public final void onCancel() {
        this.screen.clearDialog();
    }
}
