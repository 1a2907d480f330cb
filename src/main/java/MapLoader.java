/*
 * Turns a level resource into text, one char per byte; a failed read prints its stack trace and
 * returns an empty buffer.
 */
import java.io.IOException;

/** Reads a level data resource (.lvl) as text. */
public final class MapLoader {
    public final StringBuffer load(String path) {
        StringBuffer text = new StringBuffer();
        try {
            byte[] data = Layout.loadResource(path);
            for (int i = 0; i < data.length; i++) {
                text.append((char) data[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }
}
