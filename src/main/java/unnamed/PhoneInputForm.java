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
    ScreenManager midlet;
    private String defaultValue;

    public PhoneInputForm(ScreenManager midlet, String title, String defaultValue, int constraints) {
        super(title);
        this.midlet = midlet;
        this.defaultValue = defaultValue;
        this.phoneField = new TextField("Nhap so dien thoai:", defaultValue, 20, constraints);
        this.append(this.phoneField);
        this.okCommand = new Command("OK", 4, 1);
        this.cancelCommand = new Command("Huy", 3, 2);
        this.addCommand(this.okCommand);
        this.addCommand(this.cancelCommand);
        this.setCommandListener(this);
    }

    private void returnToMain() {
        ScreenManager screenManager;
        Display.getDisplay((screenManager = this.midlet).midlet).setCurrent(GameSettings.coreCanvas);
    }

    public void commandAction(Command command, Displayable displayable) {
        try {
            if (((Object) command).equals(this.okCommand)) {
                this.onSubmit(this.phoneField.getString());
                this.returnToMain();
                return;
            }
            if (((Object) command).equals(this.cancelCommand)) {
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
