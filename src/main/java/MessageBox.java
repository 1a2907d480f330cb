import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/** The login/register form: name and password over the game canvas. choice is 1 while it is open;
 *  enteredName and enteredPassword then hold the name and password, or null if it was cancelled. */
public final class MessageBox implements CommandListener {

	public int choice;
	public String enteredName;
	public String enteredPassword;
	private MIDlet midlet;
	private Canvas canvas;
	private TextField name;
	private TextField password;
	private Command ok;

	public MessageBox(MIDlet midlet, Canvas canvas) {
		this.midlet = midlet;
		this.canvas = canvas;
		ok = new Command("OK", Command.OK, 1);
	}

	public final void show(int kind, String title) {
		// choice stays 1 until either command closes the form.
		choice = 1;
		enteredName = enteredPassword = null;
		// The first line of title becomes the form title; the rest is added as text.
		int n = title.indexOf('\n');
		Form form = new Form(n < 0 ? title : title.substring(0, n));
		if (n >= 0) {
			form.append(title.substring(n + 1));
		}
		// Both fields are prefilled from SaveData and limited to 10 characters.
		form.append(name = new TextField("Name", SaveData.playerName, 10, TextField.ANY));
		form.append(password = new TextField("Password", SaveData.password, 10, TextField.PASSWORD));
		form.addCommand(ok);
		form.addCommand(new Command(SaveData.strings.getString(33), Command.CANCEL, 1));
		form.setCommandListener(this);
		SaveData.formShown = true;
		// the form takes the key events: wait for FIRE's release, or the canvas keeps FIRE held
		while (canvas instanceof GameCanvas && (((GameCanvas) canvas).getKeyStates() & GameCanvas.FIRE_PRESSED) != 0) {
			Thread.yield();
		}
		Display.getDisplay(midlet).setCurrent(form);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == ok) {
			// OK also stores the values in SaveData, so the form opens prefilled next time; Cancel
			// leaves both entered fields null.
			enteredName = SaveData.playerName = name.getString();
			enteredPassword = SaveData.password = password.getString();
		}
		SaveData.formShown = false;
		// Either command closes the form and gives the display back to the canvas.
		choice = 0;
		Display.getDisplay(midlet).setCurrent(canvas);
	}
}
