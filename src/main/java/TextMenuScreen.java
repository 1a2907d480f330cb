/*
 * A scrollable text page: enter registers itself as the controller's page, fits the title, wraps
 * the body to the frame's inner width and works out how many lines fit; tick draws the window of
 * lines starting at offset, and scrollUp and scrollDown move that window one line within the text.
 */
import javax.microedition.lcdui.Graphics;

/** A help page: a framed title and a word-wrapped text that UP/DOWN scroll line by line. */
public final class TextMenuScreen extends UiNode {

	private Graphics graphics;
	private int x;
	private int y;
	private int width;
	private int height;
	private LangStrings strings;
	private int titleKey;
	private int textKey;
	private String title;
	private String[] lines;
	private int rowHeight;
	private int visibleLines;
	private int offset;
	private Font2 font;
	private MenuFrame frame;

	public TextMenuScreen(Graphics graphics, int x, int y, int width, int height, LangStrings strings, int titleKey, int textKey) {
		this.graphics = graphics;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.strings = strings;
		this.titleKey = titleKey;
		this.textKey = textKey;
	}

	public final void enter(Controller c) {
		c.page = this;
		font = new Font2();
		frame = new MenuFrame();
		rowHeight = Font2.lineHeight + 2 + 2;
		title = font.fitText(strings.getString(titleKey).toUpperCase());
		// Inner width: 12 px left margin and 6 px on the right.
		lines = font.wrap(font.fitText(strings.getString(textKey)), width - 12 - 6);
		// With height 60, rowHeight 14 and lineHeight 10: (60 - 14 - 10 - 6) / 10 = 3 lines.
		visibleLines = (height - rowHeight - 10 - 6) / Font2.lineHeight;
		offset = 0;
		super.enter(c);
	}

	public final void tick() {
		frame.drawIconFrame(graphics, x, y, width, height, 10, rowHeight, 10, -1, -1);
		font.drawText(graphics, x + (width - font.textWidth(title)) / 2, y + (rowHeight >> 1) - (Font2.lineHeight >> 1), title);
		for (int i = 0; i < visibleLines && offset + i < lines.length; i++) {
			font.drawText(graphics, x + 12, y + rowHeight + 3 + i * Font2.lineHeight, lines[offset + i]);
		}
		super.tick();
	}

	public final void scrollUp() {
		if (offset > 0) {
			offset--;
		}
	}

	public final void scrollDown() {
		// Stops once the last line is at the bottom; for text shorter than the window the bound is
		// negative and offset stays 0.
		if (offset < lines.length - visibleLines) {
			offset++;
		}
	}

	public final boolean isActive() {
		return true;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final void setY(int y) {
		this.y = y;
	}
}
