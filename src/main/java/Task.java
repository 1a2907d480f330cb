public abstract class Task {

	public Focusable next;

	public abstract void run();
	public abstract boolean isFinished();
}
