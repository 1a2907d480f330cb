/*
 * The MIDlet entry point. The constructor builds the display, the GameScreen2 canvas and a single
 * game thread. startApp shows the canvas and starts that thread only the first time. The thread
 * renders, sleeps 100 ms in menus or 2 ms otherwise, then polls keys, until destroyApp sets the
 * flag, shuts the canvas down and notifies the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RAMIDlet extends MIDlet implements Runnable {
    public Display display;
    public GameScreen2 canvas;

    private Thread gameThread;
    private boolean started;
    /**
     * Written by the lifecycle call and read by the game thread's loop, so volatile makes the stop
     * visible to that thread.
     */
    private volatile boolean destroyed;

    public RAMIDlet() {
        this.started = false;
        this.destroyed = false;
        this.display = Display.getDisplay(this);
        this.canvas = new GameScreen2(this);
        this.gameThread = new Thread(this);
    }

    public void startApp() {
        display.setCurrent(canvas);
        // startApp can run again after a pause, and a Thread cannot be started twice, so started
        // guards the single start.
        if (!started) {
            gameThread.start();
            started = true;
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        destroyed = true;
        canvas.shutdown();
        notifyDestroyed();
    }

    public void run() {
        while (!destroyed) {
            if (!destroyed) {
                canvas.renderFrame();
            }
            try {
                if (SaveData.inMenu) {
                    Thread.sleep(100);
                } else {
                    Thread.sleep(2);
                }
            } catch (InterruptedException e) {
            }
            // Checked again after the sleep so keys are not polled once destroyApp has run in the
            // meantime.
            if (!destroyed) {
                canvas.pollKeys();
            }
        }
    }

    public void quit() {
        destroyApp(false);
    }
}
