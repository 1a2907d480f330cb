import java.util.Vector;

/** The list of Controller scenes; the current one gets the keys and is stepped each frame. */
public final class ScreenManager {
    private Vector screens;
    private Controller current;
    public int currentIndex;
    private int nextIndex;

    public ScreenManager() {
        this.screens = new Vector();
        this.current = null;
        this.currentIndex = 0;
        // -1 means no scene was requested, and updateCurrent then shows the current scene again.
        this.nextIndex = -1;
    }

    public final void addScreen(Controller screen) {
        this.screens.addElement(screen);
    }

    public final void activateFirst() {
        this.selectScreen(0);
    }

    /**
     * The index must be within the list, or elementAt throws. reset runs every time a scene is
     * shown, also when the same one is reselected.
     */
    public final void selectScreen(int index) {
        this.currentIndex = index;
        this.current = (Controller) this.screens.elementAt(index);
        this.current.reset();
    }

    /** The scene to show once the current action is done. */
    public final void setNextIndex(int index) {
        this.nextIndex = index;
    }

    public final void confirm() {
        this.current.enqueue();
    }

    public final void moveUp() {
        this.current.focusPrevious();
    }

    public final void moveDown() {
        this.current.focusNext();
    }

    public final void keyPressed(short slotType) {
        this.current.interrupt(slotType);
    }

    /** Steps the current scene; after an action it shows the requested scene, or the same one afresh. */
    public final void updateCurrent() {
        this.current.step();
        if (this.current.done) {
            this.selectScreen(this.nextIndex != -1 ? this.nextIndex : this.currentIndex);
            // Cleared after use, so a request applies to one finished action only.
            this.nextIndex = -1;
        }
    }

    /**
     * currentIndex is kept but current becomes null, so selectScreen must run before any key or
     * update call.
     */
    public final void clear() {
        this.screens.removeAllElements();
        this.current = null;
    }
}
