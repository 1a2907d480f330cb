/*
 * Hosts the game on a full-screen canvas. The constructor loads settings and strings, builds the
 * engine, and links the screens menu → splash → planetMap, with the engine starting on menu.
 * renderFrame advances the engine with the key bits last captured by pollKeys. Both methods are
 * synchronized on the canvas, so a poll never lands midway through an engine update. Extra keys
 * stay recorded in heldKeys from press until release.
 */
import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen2 extends GameCanvas
{
    private int keyStates;
    private int heldKeys;
    private Engine engine;
    private RobotClient client;
    private PlanetMapScreen planetMap;
    private SplashScreen splash;
    private OptionsScreen menu;
    private Graphics3D graphics3D;
    private Graphics graphics;
    
    public GameScreen2(final RAMIDlet midlet) {
        // Passing false leaves key events enabled, which keyPressed and keyReleased depend on.
        super(false);
        this.engine = null;
        // Settings load first because the saved language decides which strings file is read.
        SaveData.load();
        (SaveData.strings = new LangStrings()).loadLanguage(SaveData.language);
        this.setFullScreenMode(true);
        this.graphics = this.getGraphics();
        this.graphics3D = new Graphics3D();
        Layout.setSize(this.getWidth(), this.getHeight());
        this.engine = new Engine(midlet);
        this.client = new RobotClient(midlet, this);
        this.menu = new OptionsScreen(this.engine, this.graphics, this.getWidth(), this.getHeight());
        this.splash = new SplashScreen(this.engine, this.graphics, this.getWidth(), this.getHeight());
        (this.planetMap = new PlanetMapScreen(this.engine, this.graphics3D, this.graphics, this.getWidth(), this.getHeight())).playerData = this.client;
        this.planetMap.attach(midlet, this);
        this.planetMap.currentScreen = null;
        this.splash.next = this.planetMap;
        this.menu.nextScreen = this.splash;
        this.engine.setInitialScreen(this.menu);
    }
    
    public final synchronized void renderFrame() {
        this.engine.update(this.keyStates);
        // While formShown is set, the engine still updates but the canvas buffer is not flushed.
        if (!SaveData.formShown) {
            this.flushGraphics();
        }
    }
    
    public final void shutdown() {
        SaveData.save();
        // Settings are saved before the current screen's exit handler runs.
        this.engine.current.onExit();
    }
    
    public final void keyRepeated(final int key) {
        // A repeat sets the same bits again, which has no further effect.
        this.keyPressed(key);
    }
    
    public final synchronized void pollKeys() {
        // getKeyStates reports keys pressed since its last call, while heldKeys bits stay set
        // until release, so extra keys read as down on every poll while they are held.
        this.keyStates = (this.getKeyStates() | this.heldKeys);
    }
    
    // soft keys and extra keys are mapped onto bits above the GameCanvas key states
    public final void keyPressed(final int key) {
        if (key == -7) {
            this.heldKeys |= 0x2000;
        }
        if (key == -6) {
            this.heldKeys |= 0x4000;
        }
        if (key == KEY_NUM1) {
            this.heldKeys |= 0x8000;
        }
        if (key == KEY_NUM3) {
            this.heldKeys |= 0x10000;
        }
        if (key == KEY_NUM0) {
            this.heldKeys |= 0x20000;
        }
        if (key == -11) {
            this.heldKeys |= 0x40000;
        }
        if (key == -8) {
            this.heldKeys |= 0x80000;
        }
    }
    
    public final void keyReleased(final int key) {
        if (key == -7) {
            // Each mask is the complement of the bit set for the same key: 0xFFFFDFFF clears only
            // 0x2000.
            this.heldKeys &= 0xFFFFDFFF;
        }
        if (key == -6) {
            this.heldKeys &= 0xFFFFBFFF;
        }
        if (key == KEY_NUM1) {
            this.heldKeys &= 0xFFFF7FFF;
        }
        if (key == KEY_NUM3) {
            this.heldKeys &= 0xFFFEFFFF;
        }
        if (key == KEY_NUM0) {
            this.heldKeys &= 0xFFFDFFFF;
        }
        if (key == -11) {
            this.heldKeys &= 0xFFFBFFFF;
        }
        if (key == -8) {
            this.heldKeys &= 0xFFF7FFFF;
        }
    }
}
