import javax.microedition.midlet.MIDlet;

/** Runs the current GameState: onEnter until it is ready, then tick each frame. */
public final class Engine {
    public MIDlet midlet;
    public GameState current;
    private GameState pending;

    public Engine(MIDlet midlet) {
        this.midlet = midlet;
        this.current = null;
        this.pending = null;
    }

    public final void setInitialScreen(GameState screen) {
        this.current = screen;
    }

    /** Takes effect at the start of the next update, so a screen may call it from inside its own frame. */
    public final void switchScreen(GameState screen) {
        this.pending = screen;
    }

    public final void update(int keyStates) {
        // The old screen's onExit runs before the new one takes over, in the same update.
        if (this.pending != null) {
            this.current.onExit();
            this.current = this.pending;
            this.pending = null;
        }
        // onEnter is called on every update until isReady is true, and no tick happens on those
        // frames.
        if (!this.current.isReady()) {
            this.current.onEnter();
        } else {
            this.current.tick(keyStates);
        }
    }

    public final void exit() {
        ((RAMIDlet) this.midlet).quit();
    }
}
