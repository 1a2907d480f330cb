/*
 * Checks TextMenuScreen scrolling on a 176x60 off-screen image: a title and a six-line text are
 * written into the string table through reflection, the page is entered via Controller.reset, and
 * offset is read back by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HelpPageTest {
    private static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void helpPageScrollsOnlyWithinItsText() throws Exception {
        Emulator.device();
        LangStrings strings = new LangStrings();
        String[] texts = (String[]) field(null, LangStrings.class, "strings");
        texts[24] = "Controls";
        texts[25] = "one\ntwo\nthree\nfour\nfive\nsix";
        Graphics g = Image.createImage(176, 60).getGraphics();
        TextMenuScreen page = new TextMenuScreen(g, 0, 0, 176, 60, strings, 24, 25);
        Controller scene = new Controller();
        scene.append(page);
        scene.reset();
        assertSame(page, scene.page);
        // The largest offset is six lines less the visible lines.
        int max = 6 - (Integer) field(page, TextMenuScreen.class, "visibleLines");
        // At the top, scrollUp leaves offset at 0.
        page.scrollUp();
        assertEquals(0, field(page, TextMenuScreen.class, "offset"));
        // Eight presses, more than the six lines, must stop at that maximum.
        for (int i = 0; i < 8; i++) page.scrollDown();
        assertEquals(max, field(page, TextMenuScreen.class, "offset"));
        page.scrollUp();
        assertEquals(max - 1, field(page, TextMenuScreen.class, "offset"));
    }
}
