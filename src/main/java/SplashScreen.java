/*
 * A splash state that fills the screen black and draws the logo centred on each tick, then hands
 * over to next after 2.5 s or on a key in the mask; ready is true only between onEnter and onExit.
 */
import javax.microedition.lcdui.Graphics;

/** Shows the logo for a moment (FIRE or a soft key skips it), then moves on to the next screen. */
public final class SplashScreen extends GameState {
    public GameState next;
    private Engine game;
    private Graphics graphics;
    private int width;
    private int height;
    private long startTime;
    private boolean ready;

    public SplashScreen(Engine game, Graphics graphics, int width, int height) {
        this.game = game;
        this.graphics = graphics;
        this.width = width;
        this.height = height;
        this.next = null;
    }

    public final void onEnter() {
        // The timer restarts on each entry.
        this.startTime = System.currentTimeMillis();
        this.ready = true;
    }

    public final void tick(int keys) {
        this.graphics.setColor(0, 0, 0);
        this.graphics.fillRect(0, 0, this.width, this.height);
        this.graphics.drawImage(MenuFrame.logo, this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
        // Leaves 2500 ms after onEnter, or at once when any masked bit is set in keys.
        if (System.currentTimeMillis() - this.startTime > 2500L || (keys & 0x6100) != 0) {
            this.game.switchScreen(this.next);
        }
    }

    public final void onExit() {
        this.ready = false;
    }

    public final boolean isReady() {
        return this.ready;
    }
}
