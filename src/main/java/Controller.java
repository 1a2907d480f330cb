/**
 * Runs a tree of UI nodes. append builds the tree under a head node and records each Slot node by
 * its type, and reset enters the tree and picks the first focusable. Focus moves, enqueue and
 * interrupt only act while countdown is negative, and each accepted one sets it back to 1, so two
 * step calls must pass before the next input counts. A queued task or a slot notification runs on
 * the step where lockCount is zero; until then, step keeps ticking the tree.
 */
public final class Controller {

	private UiNode head = null;
	private Focusable current = null;
	private int lockCount = 0;
	private boolean queued = false;
	private boolean interrupted = false;	
	private short interruptCode = 0;
	public boolean done = false;
	private int countdown = 1;
	/**
	 * Indexed by Slot.type, so every appended Slot's type must be 0, 1 or 2; a later Slot of the
	 * same type replaces the earlier one.
	 */
	private Slot[] slots = new Slot[3];
	public TextMenuScreen page = null;
	
	public Controller() {		
		slots[2] = slots[1] = slots[0] = null;
	}
	
	public final void append(UiNode node) {
		if (this.head == null)
			this.head = node;
		else
			this.head.addChild(node);
		
		if (node instanceof Slot)
			this.slots[((Slot)node).type] = (Slot)node;
	}
	
	public final void lock() {
		this.lockCount++;
	}
	
	public final void unlock() {
		this.lockCount--;
	}
	
	public final void reset() {
		this.lockCount = 0;
		this.queued = false;
		this.interrupted = false;		
		this.done = false;		
		this.countdown = 1;
		
		if (head != null) {
			head.enter(this);
			current = head.findNext();
		}
	}
	
	public final void focusNext() {
		if (this.countdown < 0) {
			Focusable saved = null;

			if (head != null && current != null) {						
				if ((saved = current.findNext()) != null)
					current = saved;
				else
					current.enable();
			}
			
			if (page != null)
				page.scrollDown();
			
			this.countdown = 1;			
		}
	}
	
	public final void focusPrevious() {
		if (this.countdown < 0) {
			Focusable saved = null;
		
			if (head != null && current != null) {				
				if ((saved = current.findPrevious()) != null)
					current = saved;
				else
					current.enable();
			}
			
			if (page != null)
				page.scrollUp();
								
			this.countdown = 1;
		}
	}	
		
	public final void enqueue() {
		if (this.countdown < 0 && head != null && current != null && !queued && !interrupted) {
			head.exit(this);
			
			queued = true;
			countdown = 1;
		}
	}
	
	public final void interrupt(short type) {
		if (this.countdown < 0 && head != null && slots[type] != null && !queued && !interrupted) {
			head.exit(this);
			
			interrupted = true;
			interruptCode = type;
			this.countdown = 1;	
		}	
	}

	public final void paint() {
		head.tick();
	}

	public final void step() {
		countdown--;		
		
		// Queued work wins over an interrupt; while lock calls outnumber unlock calls, a pending
		// request falls through to the tree tick below and waits.
		if (queued && lockCount == 0) {
			queued = false;
			interrupted = false;
			done = true;
			
			current.runTask();			
		} else if (interrupted && lockCount == 0) {
			queued = false;
			interrupted = false;
			done = true;
			
			slots[interruptCode].notifyListener();
		} else
			head.tick();
	}
}
