import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** Screen scaling against the 176x220 reference screen, and resource loading. */
public final class Layout
{
    public static final int REF_WIDTH = 176;
    public static final int REF_HEIGHT = 220;

    public static int width = REF_WIDTH;
    public static int height = REF_HEIGHT;

    public static final void setSize(int w, int h) {
        Layout.width = w;
        Layout.height = h;
    }

    public static final int scaleX(int v) {
        return v * Layout.width / REF_WIDTH;
    }

    public static final int scaleY(int v) {
        return v * Layout.height / REF_HEIGHT;
    }

    public static final int scale(int v) {
        return scaleX(v);
    }

    /** The bytes of a resource, in a fresh array. */
    public static final byte[] loadBytes(String path) throws IOException {
        InputStream in = Layout.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("missing resource " + path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public static final byte[] loadResource(String path) throws IOException {
        return loadBytes(path);
    }

    public static final Image loadImage(String path) throws IOException {
        return Image.createImage(path);
    }

    /** An image drawn for the reference screen, scaled to this one. */
    public static final Image loadScaledImage(String path) throws IOException {
        return loadImageFitted(path, Layout.width, Layout.height);
    }

    /** An image drawn for the reference screen, scaled as if the screen were w x h. */
    public static final Image loadImageFitted(String path, int w, int h) throws IOException {
        Image image = loadImage(path);
        int sw = image.getWidth(), sh = image.getHeight();
        int dw = Math.max(1, sw * w / REF_WIDTH), dh = Math.max(1, sh * h / REF_HEIGHT);
        int[] src = new int[sw * sh], dst = new int[dw * dh];
        image.getRGB(src, 0, sw, 0, 0, sw, sh);
        for (int y = 0; y < dh; y++) {
            for (int x = 0; x < dw; x++) {
                dst[y * dw + x] = src[(y * sh / dh) * sw + x * sw / dw];
            }
        }
        return Image.createRGBImage(dst, dw, dh, true);
    }
}
