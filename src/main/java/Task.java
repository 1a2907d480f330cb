/**
 * An action bound to a Focusable item that subclasses run and gate.
 */
public abstract class Task {

	public Focusable item;

	public abstract void run();
	public abstract boolean isEnabled();
}
