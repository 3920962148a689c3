/*
 * Dialog item tied to a page screen; both confirm and cancel only clear the screen's dialog, so
 * either choice just closes it.
 */
package unnamed;

final class ActionItemC extends MenuItem
{
    private final PageScreen screen;
    
    ActionItemC(final PageScreen screen, final String leftText, final String rightText) {
        super(leftText, rightText);
        this.screen = screen;
    }
    
    public final void onConfirm() {
        this.screen.clearDialog();
    }
    
    public final void onCancel() {
        this.screen.clearDialog();
    }
}
