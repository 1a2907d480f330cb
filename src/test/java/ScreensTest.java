/*
 * Drives the menus of the running MIDlet through the emulator's DisplayAccess and reaches private
 * fields by reflection to find the current screen, its scene manager and the scene index. Every
 * key press is followed by settle, which waits until the scene takes keys again. The tests run in
 * name order on one shared MIDlet, and each starts at the main menu (scene 8) where the previous
 * one left it. OnlineTest reuses these helpers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;


import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** The menus as a new player meets them, driven through the running MIDlet with key events. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest {
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6;
    static RAMIDlet midlet;

    static Object get(Object o, String name) throws Exception {
        // Searches the class, then each superclass in turn, and rethrows NoSuchFieldException only
        // once Object has been checked too.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c == Object.class) throw e;
            }
        }
    }

    static RAMIDlet start() throws Exception {
        return (RAMIDlet) Emulator.start("RAMIDlet");
    }

    static GameState screen() throws Exception {
        return ((Engine) get(midlet.canvas, "engine")).current;
    }

    /** The ScreenManager of the current screen, if it has one. */
    static ScreenManager scenes() throws Exception {
        GameState s = screen();
        // OptionsScreen keeps its manager in menuManager and PlanetMapScreen in sceneController;
        // any other screen gives null.
        return s instanceof OptionsScreen || s instanceof PlanetMapScreen
                ? (ScreenManager) get(s, s instanceof OptionsScreen ? "menuManager" : "sceneController") : null;
    }

    /** Waits until the current scene takes keys again (a scene ignores them in its first frames and during an action). */
    static void settle() throws Exception {
        // Polls for up to 50 × 100 ms, 5 s, and then returns without failing, so a stuck scene
        // shows up in the next assertion.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ScreenManager m = scenes();
            Controller c = m == null ? null : (Controller) get(m, "current");
            // The scene takes keys when the screen is ready, its countdown is negative, and
            // nothing is queued or interrupted; with no controller there is nothing to wait for.
            if (c == null || screen().isReady() && (Integer) get(c, "countdown") < 0 && !(Boolean) get(c, "queued")
                    && !(Boolean) get(c, "interrupted")) return;
        }
    }

    static void key(int code) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        // The left soft key is held 150 ms, and every other key 30 ms.
        Thread.sleep(code == LEFT_SOFT ? 150 : 30);
        display.keyReleased(code);
        Thread.sleep(200);
        settle();
    }

    static void keys(int... codes) throws Exception {
        for (int code : codes) key(code);
    }

    static void awaitScene(Class<?> screen, int index) throws Exception {
        // Polls up to 100 × 100 ms, 10 s. The assertions after it fail with the expected class
        // name or index if the scene never came.
        for (int i = 0; i < 100 && !(screen.isInstance(screen()) && screen().isReady() && scenes().currentIndex == index); i++) {
            Thread.sleep(100);
        }
        settle();
        assertTrue(screen.getName(), screen.isInstance(screen()));
        assertEquals(index, scenes().currentIndex);
    }

    static String text(Ammo item) throws Exception {
        return (String) get(item, "cachedText");
    }

    @Test
    public void a_firstStartAsksLanguageThenMusicThenShowsMainMenu() throws Exception {
        Emulator.device();
        Emulator.deleteSave();
        // Forces a first start, so the options screen opens with the language list (scene 0).
        SaveData.firstStart = SaveData.musicOn = SaveData.vibrateOn = true;
        SaveData.language = SaveData.progress = 0;
        midlet = start();
        awaitScene(OptionsScreen.class, 0);
        OptionsScreen options = (OptionsScreen) screen();
        // Read while the language is still German, the first entry, to compare with the English
        // text after the switch.
        String german = text(OptionsScreen.getMusicOffItem(options));
        keys(DOWN, FIRE); // DEUTSCH, ENGLISH, ...
        awaitScene(OptionsScreen.class, 1);
        assertEquals(1, SaveData.language);
        String english = text(OptionsScreen.getMusicOffItem(options));
        assertNotEquals(german, english);
        // The English item is string 18, a space, and string 17.
        assertEquals(SaveData.strings.getString(18) + " " + SaveData.strings.getString(17), english);
        key(FIRE); // MUSIC OFF
        assertFalse(SaveData.musicOn);
        // Turning music off passes through the splash screen before the main menu.
        assertTrue(screen() instanceof SplashScreen);
        awaitScene(PlanetMapScreen.class, 8);
    }

    @Test
    public void b_optionsToggleMusicAndVibrationAndChangeTheLanguage() throws Exception {
        keys(DOWN, DOWN, FIRE); // Single player, Online, Options
        awaitScene(PlanetMapScreen.class, 10);
        // Music was turned off in a_, so the first item now turns it on.
        key(FIRE);
        assertTrue(SaveData.musicOn);
        keys(DOWN, FIRE); // an action puts the focus back on the first item
        assertFalse(SaveData.vibrateOn);
        // The third options item opens the language list, scene 19.
        keys(DOWN, DOWN, FIRE);
        awaitScene(PlanetMapScreen.class, 19);
        keys(DOWN, DOWN, FIRE); // DEUTSCH, ENGLISH, FRANCAIS
        awaitScene(PlanetMapScreen.class, 10);
        assertEquals(2, SaveData.language);
        key(LEFT_SOFT);
        awaitScene(PlanetMapScreen.class, 8);
    }

    @Test
    public void c_helpOpensItsFivePagesWhichScroll() throws Exception {
        keys(DOWN, DOWN, DOWN, FIRE);
        awaitScene(PlanetMapScreen.class, 9);
        int[] pages = {21, 16, 15, 14, 12};
        for (int i = 0; i < pages.length; i++) {
            // Focus returns to the first item after each page, so i presses of DOWN reach item i.
            for (int j = 0; j < i; j++) key(DOWN);
            key(FIRE);
            awaitScene(PlanetMapScreen.class, pages[i]);
            TextMenuScreen page = ((Controller) get(scenes(), "current")).page;
            int lines = ((String[]) get(page, "lines")).length;
            key(DOWN);
            // DOWN scrolls by one line only when the page has more lines than fit on the screen,
            // and UP returns to offset 0.
            assertEquals(lines > (Integer) get(page, "visibleLines") ? 1 : 0, get(page, "offset"));
            key(UP);
            assertEquals(0, get(page, "offset"));
            key(LEFT_SOFT);
            awaitScene(PlanetMapScreen.class, 9);
        }
        key(LEFT_SOFT);
        awaitScene(PlanetMapScreen.class, 8);
    }

    @Test
    public void d_exitSavesAndTheNextStartSkipsTheLanguageMenu() throws Exception {
        // The fifth main menu item exits and saves.
        keys(DOWN, DOWN, DOWN, DOWN, FIRE);
        Thread.sleep(500);
        assertTrue((Boolean) get(midlet, "destroyed"));
        // Resets the fields before loading, so the checks see the saved values: firstStart false
        // and language 2 (FRANCAIS from b_).
        SaveData.firstStart = true;
        SaveData.language = 0;
        SaveData.load();
        assertFalse(SaveData.firstStart);
        assertEquals(2, SaveData.language);
        midlet = start();
        // A saved game skips the language list, and the second start opens at the music question.
        awaitScene(OptionsScreen.class, 1);
    }
}
