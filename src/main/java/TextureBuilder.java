import com.mascotcapsule.micro3d.v3.Texture;

import java.io.IOException;

// Builds a texture from an 8-bit BMP after editing its palette (256 BGRA entries at offset 54)
public final class TextureBuilder {
    /**
     * 14-byte BMP file header plus 40-byte info header.
     */
    private static final int PALETTE = 54;
    private static boolean primary;
    private byte[] data;

    // first: tex1 (scenery) rather than tex2/sky; the day flag changes nothing here
    public static final void configure(boolean day, boolean first) {
        // Static, so it applies to every later recolour call, on any builder.
        primary = first;
    }

    public TextureBuilder(String path) throws IOException {
        data = Layout.loadResource(path);
    }

    // Team recolour: red above limit moves to blue, red cut by shift bits (blue to red on tex2)
    public final void recolour(int shift, int limit) {
        // Palette entries are B, G, R, reserved, so index 2 is red and 0 is blue.
        int from = primary ? 2 : 0;
        int to = 2 - from;
        for (int i = PALETTE; i < PALETTE + 1024; i += 4) {
            int c = data[i + from] & 0xFF;
            // Shift 1 and limit 100 turn red 200 over blue 50 into blue 200, red 100.
            if (c > limit && c > (data[i + to] & 0xFF)) {
                data[i + to] = (byte) c;
                data[i + from] = (byte) (c >> shift);
            }
        }
    }

    // Night: every palette colour scaled to percent of its brightness
    public final void setBrightness(int percent) {
        for (int i = PALETTE; i < PALETTE + 1024; i++) {
            // Skips each entry's fourth byte. Above 100 percent, values past 255 wrap in the byte
            // cast.
            if ((i - PALETTE & 3) != 3) {
                data[i] = (byte) ((data[i] & 0xFF) * percent / 100);
            }
        }
    }

    public final Texture build() {
        return new Texture(data, true);
    }
}
