/*
 * Phone input form that, on submit, writes the entered text straight into the owning item's label
 * field, replacing its previous value.
 */
package unnamed;

final class FieldEditor extends PhoneInputForm
{
    private final MenuItem2 owner;
    
    FieldEditor(final MenuItem2 owner, final ScreenManager screenManager, final String s, final String s2, final int n) {
        super(screenManager, s, s2, n);
        this.owner = owner;
    }
    
    public final void onSubmit(final String s) {
        this.owner.label = s;
    }
}
