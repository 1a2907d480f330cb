/*
 * Loads 127 interface strings for one language from a bundled resource of readUTF entries and
 * returns them by index. The static arrays map pickups, objectives, briefings and counters to
 * indices in that table. The strings are static, so loading through any instance replaces them for
 * every caller.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class LangStrings {
    private static String[] strings = new String[127];
    private static int language = 1;
    public static final int[] pickupNames;
    public static final int[][] objectives;
    public static final int[][][] briefings;
    public static final int[] counterLabels;

    public final void loadLanguage(final int l) {
        LangStrings.language = l;
        InputStream is = null;
        try {
            // For a language outside 0 to 5, is stays null; the first readUTF then throws, and the
            // catch fills in the error markers.
            switch (LangStrings.language) {
                case 0: {
                    is = this.getClass().getResourceAsStream("/res/de.lang");
                    break;
                }
                case 1: {
                    is = this.getClass().getResourceAsStream("/res/gb.lang");
                    break;
                }
                case 2: {
                    is = this.getClass().getResourceAsStream("/res/fr.lang");
                    break;
                }
                case 3: {
                    is = this.getClass().getResourceAsStream("/res/it.lang");
                    break;
                }
                case 4: {
                    is = this.getClass().getResourceAsStream("/res/es.lang");
                    break;
                }
                case 5: {
                    is = this.getClass().getResourceAsStream("/res/tu.lang");
                    break;
                }
            }
            final DataInputStream ds = new DataInputStream(is);
            // The file must hold at least 127 entries. A shorter file throws partway through, and
            // then every entry, read or not, becomes the marker.
            for (int i = 0; i < LangStrings.strings.length; ++i) {
                LangStrings.strings[i] = ds.readUTF();
            }
            ds.close();
        }
        catch (Exception e) {
            // missing or broken language file: fill every entry with a marker
            for (int i = 0; i < LangStrings.strings.length; ++i) {
                LangStrings.strings[i] = "<ERROR|LANG>";
            }
        }
    }

    public final String getString(final int i) {
        // Indices must lie in 0..126.
        return LangStrings.strings[i];
    }

    static {
        pickupNames = new int[] { 112, 113, 114, 115, 116, 117, 118, 119, 120 };
        objectives = new int[][] { { 93, 94, 95, 96, 97, 98, 99, 100 }, { 101, 102, 103, 104, 105, 106, 107, 108 } };
        // Two sets of eight briefings, each a single string index.
        briefings = new int[][][] { { { 77 }, { 78 }, { 79 }, { 80 }, { 81 }, { 82 }, { 83 }, { 84 } }, { { 85 }, { 86 }, { 87 }, { 88 }, { 89 }, { 90 }, { 91 }, { 92 } } };
        counterLabels = new int[] { 123, 124 };
    }
}
