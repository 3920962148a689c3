/*
 * Dialog item whose confirm and cancel handlers both do the same thing: clear the current dialog
 * on the page screen it holds.
 */
package unnamed;

final class ActionItemA extends MenuItem
{
    private final PageScreen screen;
    
    ActionItemA(final PageScreen screen, final String leftText, final String rightText) {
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
