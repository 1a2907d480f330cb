import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Text measured and drawn with the platform font; also a framed text box that types its text out. */
public final class Font2 {
    public static int lineHeight;
    private static Font font;

    public int lineSpacing;
    public int backgroundColor;
    public int border;
    public int textEffect;
    private int textColor;
    private int x;
    private int y;
    private int rightX;
    private String text;
    private String[] lines;
    private int elapsed;

    static {
        font = Font.getDefaultFont();
        lineHeight = font.getHeight();
    }

    public Font2() {
        this.textColor = 0xFFFFFF;
    }

    public Font2(int x, int y, int rightX) {
        this.textColor = 0xFFFFFF;
        this.x = x;
        this.y = y;
        this.rightX = rightX;
        this.textEffect = 1;
    }

    public Font2(Font2 template, int x, int y, int rightX) {
        this(x, y, rightX);
        this.lineSpacing = template.lineSpacing;
        this.backgroundColor = template.backgroundColor;
        this.border = template.border;
        this.textEffect = template.textEffect;
        this.textColor = template.textColor;
    }

    /** Picks the font size for the screen: small below 240 pixels wide. */
    public static final void setClipSize(int w, int h) {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, w < 240 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM);
        lineHeight = font.getHeight();
    }

    public final String fitText(String text) {
        return text;
    }

    public final int textWidth(String text) {
        return font.stringWidth(text);
    }

    public final void drawText(Graphics g, int x, int y, String text) {
        g.setFont(font);
        g.setColor(this.textColor);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** A w x h button frame: an outer line in colour a, one inset by (ix, iy) in colour b, the centre clear. */
    public final Image createFrame(int w, int h, int ix, int iy, int a, int b) {
        return frame(w, h, ix, iy, a, b, 0);
    }

    /** The frame of a disabled button: the centre darkened, which dims the text drawn under it. */
    public final Image createFrameAlt(int w, int h, int ix, int iy, int a, int b) {
        return frame(w, h, ix, iy, a, b, 0xA0000000);
    }

    private static Image frame(int w, int h, int ix, int iy, int a, int b, int fill) {
        int[] rgb = new int[w * h];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                if (i == 0 || j == 0 || i == w - 1 || j == h - 1) {
                    rgb[j * w + i] = a;
                } else if (i == ix || j == iy || i == w - 1 - ix || j == h - 1 - iy) {
                    rgb[j * w + i] = b;
                } else {
                    rgb[j * w + i] = fill;
                }
            }
        }
        return Image.createRGBImage(rgb, w, h, true);
    }

    /** One line of text on black, for the ticker. */
    public final Image createTextImage(Graphics g, String text) {
        Image image = Image.createImage(this.textWidth(text), lineHeight);
        Graphics ig = image.getGraphics();
        ig.setColor(0);
        ig.fillRect(0, 0, image.getWidth(), lineHeight);
        this.drawText(ig, 0, 0, text);
        return image;
    }

    /** Breaks text into lines no wider than maxWidth; '\n' forces a break. */
    public final String[] wrap(String text, int maxWidth) {
        Vector out = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = "";
            for (int i = start; i <= end; i++) {
                if (i == end || text.charAt(i) == ' ') {
                    String word = text.substring(start, i);
                    if (line.length() > 0 && this.textWidth(line + " " + word) > maxWidth) {
                        out.addElement(line);
                        line = word;
                    } else {
                        line = line.length() > 0 ? line + " " + word : word;
                    }
                    start = i + 1;
                }
            }
            out.addElement(line);
        }
        String[] lines = new String[out.size()];
        out.copyInto(lines);
        return lines;
    }

    public final void drawWrapped(Graphics g, String[] lines, int x, int y) {
        for (int i = 0; i < lines.length; i++) {
            this.drawText(g, x, y + i * lineHeight, lines[i]);
        }
    }

    public final void setTextColor(int color) {
        this.textColor = color;
    }

    /** Sets the box text; the same text again changes nothing, so callers may set it every frame. */
    public final void setText(Graphics g, String text, boolean unused) {
        if (text.equals(this.text)) {
            return;
        }
        this.text = text;
        this.lines = this.wrap(text, this.rightX - this.x - 4);
        this.elapsed = 0;
    }

    /** Draws the box and its text; with textEffect set the text appears a letter every 20 ms. */
    public final void draw(Graphics g, int dt) {
        if (this.lines == null) {
            return;
        }
        int pitch = lineHeight + this.lineSpacing;
        int h = this.lines.length * pitch + this.lineSpacing + 2;
        if ((this.backgroundColor >>> 24) != 0) {
            g.setColor(this.backgroundColor);
            g.fillRect(this.x, this.y, this.rightX - this.x, h);
        }
        if (this.border != 0) {
            g.setColor(this.textColor);
            g.drawRect(this.x, this.y, this.rightX - this.x - 1, h - 1);
        }
        this.elapsed += dt;
        int left = this.textEffect != 0 ? this.elapsed / 20 : Integer.MAX_VALUE;
        for (int i = 0; i < this.lines.length && left > 0; i++) {
            String line = this.lines[i];
            this.drawText(g, this.x + 2, this.y + this.lineSpacing + 1 + i * pitch, left < line.length() ? line.substring(0, left) : line);
            left -= line.length();
        }
    }
}
