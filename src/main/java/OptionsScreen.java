/*
 * Runs a menu screen with two pages: a language picker and a music on/off choice. onEnter builds
 * each page as a Controller, registers them with a ScreenManager (language at 0, music at 1) and
 * opens the language page only on first start. tick clears the screen, draws the current page and
 * turns fire, up and down presses into confirm and cursor moves, behind a 200 ms guard. Picking a
 * language reloads the strings, relabels the music items and moves to the music page. Picking a
 * music option stores the flag and asks the Engine to switch to nextScreen. onExit drops the menu
 * objects.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class OptionsScreen
extends GameState {
    private Engine game;
    /**
     * Public and null until set from outside; it is read only when a music item runs.
     */
    public GameState nextScreen;
    private Graphics graphics;
    private int width;
    private int height;
    private boolean active;
    /**
     * Milliseconds until input is accepted again; keys count only while this is below zero.
     */
    private int countdown;
    private Controller languageGroup;
    private Controller optionsGroup;
    private UiNode optionsMenu;
    /**
     * Kept as fields so the language tasks can relabel them through the static accessors.
     */
    private Ammo musicOnItem;
    private Ammo musicOffItem;
    private ScreenManager menuManager;
    /**
     * These two timestamps mark the last two ticks, and elapsed is the gap between them.
     */
    private long lastTime;
    private long previousTime;
    private long elapsed;

    /**
     * Only stores references; tick does nothing until onEnter builds the menus and sets active.
     */
    public OptionsScreen(Engine game, Graphics graphics, int clipWidth, int clipHeight) {
        this.game = game;
        this.nextScreen = null;
        this.graphics = graphics;
        this.width = clipWidth;
        this.height = clipHeight;
    }

    @Override
    public final void onEnter() {
        Font2.setClipSize(this.graphics.getClipWidth(), this.graphics.getClipHeight());
        MenuFrame.load();
        // A new manager is made on each entry; the language tasks capture this instance when they
        // are built.
        this.menuManager = new ScreenManager();
        this.languageGroup = new Controller();
        this.optionsGroup = new Controller();
        
        // Language selection menu
        UiNode langMenu = new Menu(this.graphics, 0, 0, this.width, this.height, SaveData.strings, 15);

        // Each language task holds a fixed language code (5 here) and the page to open next (1,
        // the music page); the six tasks differ only in that code.
        langMenu.addChild(new Ammo(this.graphics, "TÜRKÇE", new Task() {
            public LangStrings strings;
            public ScreenManager menu;
            public int language;
            public int nextIndex;
            private final OptionsScreen owner;

            {
                // The instance initializer captures the manager and the string table as they are
                // at this point; menuManager is already set above.
                this.owner = OptionsScreen.this;
                this.language = 5;
                this.nextIndex = 1;
                this.menu = OptionsScreen.this.menuManager;
                this.strings = SaveData.strings;
            }

            @Override
            public final void run() {
                // Strings are loaded first so the relabelled items read the new language.
                this.strings.loadLanguage(this.language);
                SaveData.language = (byte)this.language;
                // The music items are fetched at run time, after onEnter has created them below;
                // each label is string 18, a space, then string 16 for on or 17 for off.
                OptionsScreen.getMusicOnItem(this.owner).setText(String.valueOf(SaveData.strings.getString(18)) + " " + SaveData.strings.getString(16));
                OptionsScreen.getMusicOnItem(this.owner).enter(null);
                OptionsScreen.getMusicOffItem(this.owner).setText(String.valueOf(SaveData.strings.getString(18)) + " " + SaveData.strings.getString(17));
                OptionsScreen.getMusicOffItem(this.owner).enter(null);
                // The music page's controller is reset before it is made current.
                OptionsScreen.getOptionsGroup(this.owner).reset();
                // Without a captured manager the page stays unchanged.
                if (this.menu != null) {
                    this.menu.setNextIndex(this.nextIndex);
                }
            }

            @Override
            public final boolean isEnabled() {
                return true;
            }
        }));

        // Same as above with language code 4.
        langMenu.addChild(new Ammo(this.graphics, "ESPAÑOL", new Task() {
            public LangStrings strings;
            public ScreenManager menu;
            public int language;
            public int nextIndex;
            private final OptionsScreen owner;

            {
                this.owner = OptionsScreen.this;
                this.language = 4;
                this.nextIndex = 1;
                this.menu = OptionsScreen.this.menuManager;
                this.strings = SaveData.strings;
            }

            @Override
            public final void run() {
                this.strings.loadLanguage(this.language);
                SaveData.language = (byte)this.language;
                OptionsScreen.getMusicOnItem(this.owner).setText(String.valueOf(SaveData.strings.getString(18)) + " " + SaveData.strings.getString(16));
                OptionsScreen.getMusicOnItem(this.owner).enter(null);
                OptionsScreen.getMusicOffItem(this.owner).setText(String.valueOf(SaveData.strings.getString(18)) + " " + SaveData.strings.getString(17));
                OptionsScreen.getMusicOffItem(this.owner).enter(null);
                OptionsScreen.getOptionsGroup(this.owner).reset();
                if (this.menu != null) {
                    this.menu.setNextIndex(this.nextIndex);
                }
            }

            @Override
            public final boolean isEnabled() {
                return true;
            }
        }));

        // Same as above with language code 3.
        langMenu.addChild(new Ammo(this.graphics, "ITALIANO", new Task() {
            public LangStrings strings;
            public ScreenManager menu;
            public int language;
            public int nextIndex;
            private final OptionsScreen owner;

            {
                this.owner = OptionsScreen.this;
                this.language = 3;
                this.nextIndex = 1;
                this.menu = OptionsScreen.this.menuManager;
                this.strings = SaveData.strings;
            }

            @Override
            public final void run() {
                this.strings.loadLanguage(this.language);
                SaveData.language = (byte)this.language;
                OptionsScreen.getMusicOnItem(this.owner).setText(String.valueOf(SaveData.strings.getString(18)) + " " + SaveData.strings.getString(16));
                OptionsScreen.getMusicOnItem(this.owner).enter(null);
                OptionsScreen.getMusicOffItem(this.owner).setText(String.valueOf(SaveData.strings.getString(18)) + " " + SaveData.strings.getString(17));
                OptionsScreen.getMusicOffItem(this.owner).enter(null);
                OptionsScreen.getOptionsGroup(this.owner).reset();
                if (this.menu != null) {
                    this.menu.setNextIndex(this.nextIndex);
                }
            }

            @Override
            public final boolean isEnabled() {
                return true;
            }
        }));

        // Same as above with language code 2.
        langMenu.addChild(new Ammo(this.graphics, "FRANÇAIS", new Task() {
            public LangStrings strings;
            public ScreenManager menu;
            public int language;
            public int nextIndex;
            private final OptionsScreen owner;

            {
                this.owner = OptionsScreen.this;
                this.language = 2;
                this.nextIndex = 1;
                this.menu = OptionsScreen.this.menuManager;
                this.strings = SaveData.strings;
            }

            @Override
            public final void run() {
                this.strings.loadLanguage(this.language);
                SaveData.language = (byte)this.language;
                OptionsScreen.getMusicOnItem(this.owner).setText(String.valueOf(SaveData.strings.getString(18)) + " " + SaveData.strings.getString(16));
                OptionsScreen.getMusicOnItem(this.owner).enter(null);
                OptionsScreen.getMusicOffItem(this.owner).setText(String.valueOf(SaveData.strings.getString(18)) + " " + SaveData.strings.getString(17));
                OptionsScreen.getMusicOffItem(this.owner).enter(null);
                OptionsScreen.getOptionsGroup(this.owner).reset();
                if (this.menu != null) {
                    this.menu.setNextIndex(this.nextIndex);
                }
            }

            @Override
            public final boolean isEnabled() {
                return true;
            }
        }));

        // Same as above with language code 1.
        langMenu.addChild(new Ammo(this.graphics, "ENGLISH", new Task() {
            public LangStrings strings;
            public ScreenManager menu;
            public int language;
            public int nextIndex;
            private final OptionsScreen owner;

            {
                this.owner = OptionsScreen.this;
                this.language = 1;
                this.nextIndex = 1;
                this.menu = OptionsScreen.this.menuManager;
                this.strings = SaveData.strings;
            }

            @Override
            public final void run() {
                this.strings.loadLanguage(this.language);
                SaveData.language = (byte)this.language;
                OptionsScreen.getMusicOnItem(this.owner).setText(String.valueOf(SaveData.strings.getString(18)) + " " + SaveData.strings.getString(16));
                OptionsScreen.getMusicOnItem(this.owner).enter(null);
                OptionsScreen.getMusicOffItem(this.owner).setText(String.valueOf(SaveData.strings.getString(18)) + " " + SaveData.strings.getString(17));
                OptionsScreen.getMusicOffItem(this.owner).enter(null);
                OptionsScreen.getOptionsGroup(this.owner).reset();
                if (this.menu != null) {
                    this.menu.setNextIndex(this.nextIndex);
                }
            }

            @Override
            public final boolean isEnabled() {
                return true;
            }
        }));

        // Same as above with language code 0.
        langMenu.addChild(new Ammo(this.graphics, "DEUTSCH", new Task() {
            public LangStrings strings;
            public ScreenManager menu;
            public int language;
            public int nextIndex;
            private final OptionsScreen owner;

            {
                this.owner = OptionsScreen.this;
                this.language = 0;
                this.nextIndex = 1;
                this.menu = OptionsScreen.this.menuManager;
                this.strings = SaveData.strings;
            }

            @Override
            public final void run() {
                this.strings.loadLanguage(this.language);
                SaveData.language = (byte)this.language;
                OptionsScreen.getMusicOnItem(this.owner).setText(String.valueOf(SaveData.strings.getString(18)) + " " + SaveData.strings.getString(16));
                OptionsScreen.getMusicOnItem(this.owner).enter(null);
                OptionsScreen.getMusicOffItem(this.owner).setText(String.valueOf(SaveData.strings.getString(18)) + " " + SaveData.strings.getString(17));
                OptionsScreen.getMusicOffItem(this.owner).enter(null);
                OptionsScreen.getOptionsGroup(this.owner).reset();
                if (this.menu != null) {
                    this.menu.setNextIndex(this.nextIndex);
                }
            }

            @Override
            public final boolean isEnabled() {
                return true;
            }
        }));

        // The addScreen order below fixes the page indices.
        this.languageGroup.append(langMenu);

        // Options menu
        this.optionsMenu = new Menu(this.graphics, 0, 0, this.width, this.height, SaveData.strings, 18);
        // The assignment inside addChild keeps a field reference for relabelling; the first label
        // uses the language current at entry.
        this.optionsMenu.addChild(this.musicOnItem = new Ammo(this.graphics, String.valueOf(SaveData.strings.getString(18)) + " " + SaveData.strings.getString(16), new Task() {
            public boolean enabled;
            private final OptionsScreen owner;

            {
                this.owner = OptionsScreen.this;
                // This value is stored into SaveData.musicOn; true here.
                this.enabled = true;
            }

            @Override
            public final void run() {
                // The choice is stored, then the Engine is asked to switch to nextScreen; if
                // nextScreen was never set, null is passed.
                SaveData.musicOn = this.enabled;
                OptionsScreen.getGame(this.owner).switchScreen(OptionsScreen.getNextScreen(this.owner));
            }

            @Override
            public final boolean isEnabled() {
                return true;
            }
        }));

        this.optionsMenu.addChild(this.musicOffItem = new Ammo(this.graphics, String.valueOf(SaveData.strings.getString(18)) + " " + SaveData.strings.getString(17), new Task() {
            public boolean enabled;
            private final OptionsScreen owner;

            {
                this.owner = OptionsScreen.this;
                // Stores false; otherwise identical to the item above.
                this.enabled = false;
            }

            @Override
            public final void run() {
                SaveData.musicOn = this.enabled;
                OptionsScreen.getGame(this.owner).switchScreen(OptionsScreen.getNextScreen(this.owner));
            }

            @Override
            public final boolean isEnabled() {
                return true;
            }
        }));

        this.optionsGroup.append(this.optionsMenu);
        // The language page is index 0 and the music page index 1, matching the nextIndex 1 used
        // by the language tasks.
        this.menuManager.addScreen(this.languageGroup);
        this.menuManager.addScreen(this.optionsGroup);
        this.menuManager.activateFirst();

        // Later entries open straight on the music page, since onExit clears firstStart.
        if (SaveData.firstStart) {
            this.menuManager.selectScreen(0);
        } else {
            this.menuManager.selectScreen(1);
        }

        System.currentTimeMillis();
        // A countdown of 0 is not below zero, so input is accepted only after the first tick with
        // a nonzero gap.
        this.countdown = 0;
        this.elapsed = 0L;
        // Both timestamps start now, so the first tick measures only the time since entry.
        long time = System.currentTimeMillis();
        this.previousTime = time;
        this.lastTime = time;
        this.active = true;
    }

    @Override
    public final void onExit() {
        // Menu objects are dropped here and rebuilt by the next onEnter; clearing firstStart makes
        // later entries open on the music page.
        this.active = false;
        this.menuManager = null;
        SaveData.firstStart = false;
        this.musicOffItem = null;
        this.musicOnItem = null;
        this.languageGroup = null;
        this.optionsGroup = null;
        this.optionsMenu = null;
    }

    /**
     * True only between onEnter and onExit.
     */
    @Override
    public final boolean isReady() {
        return this.active;
    }

    /**
     * keyMask carries GameCanvas key-state bits.
     */
    @Override
    public final void tick(int keyMask) {
        if (this.active) {
            this.previousTime = this.lastTime;
            this.lastTime = System.currentTimeMillis();
            this.elapsed = this.lastTime - this.previousTime;
            // Example: from 200 with 50 ms ticks, the countdown reaches -50 on the fifth tick, the
            // first that accepts a key.
            this.countdown = (int)((long)this.countdown - this.elapsed);

            // The whole area is cleared to black before the current page draws over it.
            this.graphics.setColor(0, 0, 0);
            this.graphics.fillRect(0, 0, this.width, this.height);
            this.menuManager.updateCurrent();

            // Keys are tested in the order fire, up, down, and each accepted key sets the guard
            // back to 200, so at most one action happens per tick, fire first.
            if (this.countdown < 0 && (keyMask & GameCanvas.FIRE_PRESSED) != 0) {
                this.countdown = 200;
                this.menuManager.confirm();
            }

            if (this.countdown < 0 && (keyMask & GameCanvas.UP_PRESSED) != 0) {
                this.countdown = 200;
                this.menuManager.moveUp();
            }

            if (this.countdown < 0 && (keyMask & GameCanvas.DOWN_PRESSED) != 0) {
                this.countdown = 200;
                this.menuManager.moveDown();
            }
        }
    }

    /**
     * These static accessors let the anonymous tasks read private fields of the owning screen.
     */
    public static final Ammo getMusicOnItem(OptionsScreen owner) {
        return owner.musicOnItem;
    }

    public static final Ammo getMusicOffItem(OptionsScreen owner) {
        return owner.musicOffItem;
    }

    public static final Controller getOptionsGroup(OptionsScreen owner) {
        return owner.optionsGroup;
    }

    public static final UiNode getOptionsMenu(OptionsScreen owner) {
        return owner.optionsMenu;
    }

    public static final GameState getNextScreen(OptionsScreen owner) {
        return owner.nextScreen;
    }

    public static final Engine getGame(OptionsScreen owner) {
        return owner.game;
    }
}
