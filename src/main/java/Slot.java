/**
 * Abstract UI node storing a type code and an optional task that notifyListener runs.
 */
public abstract class Slot extends UiNode {

	public Task listener;
	public short type;
	
	public Slot(Task taskToNotify, short type2) {
		listener = taskToNotify;
		type = type2;
	}

	public final void notifyListener() {
		// A null listener makes notification do nothing.
		if (listener != null)
			listener.run();
	}
}
