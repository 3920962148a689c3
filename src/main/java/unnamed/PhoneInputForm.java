/*
 * Native form for typing a phone number with OK and cancel commands, where subclasses decide what
 * happens to the number in onSubmit. OK passes the typed text and cancel passes the default given
 * at construction, and after either one the display returns to GameSettings.coreCanvas. Exceptions
 * inside the handler are swallowed.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

abstract class PhoneInputForm extends Form implements CommandListener {
    private TextField phoneField;
    private Command okCommand;
    private Command cancelCommand;
    ScreenManager manager;
    private String defaultValue;

    public PhoneInputForm(ScreenManager manager, String title, String defaultValue, int constraints) {
        super(title);
        this.manager = manager;
        this.defaultValue = defaultValue;
        // At most 20 characters; the caller supplies the TextField input constraints.
        this.phoneField = new TextField("Nhap so dien thoai:", defaultValue, 20, constraints);
        this.append(this.phoneField);
        this.okCommand = new Command("OK", Command.OK, 1);
        this.cancelCommand = new Command("Huy", Command.CANCEL, 2);
        this.addCommand(this.okCommand);
        this.addCommand(this.cancelCommand);
        this.setCommandListener(this);
    }

    private void returnToMain() {
        Display.getDisplay(this.manager.midlet).setCurrent(GameSettings.coreCanvas);
    }

    /**
     * Commands are matched against the two created here, and any other command is ignored.
     */
    public void commandAction(Command command, Displayable displayable) {
        try {
            if (command.equals(this.okCommand)) {
                this.onSubmit(this.phoneField.getString());
                this.returnToMain();
                return;
            }
            if (command.equals(this.cancelCommand)) {
                this.onSubmit(this.defaultValue);
                this.returnToMain();
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public abstract void onSubmit(String value);
}
