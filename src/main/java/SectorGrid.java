/*
 * Draws a framed statistics panel: a centred title over ten rows, each a label on the left and a
 * right-aligned value. enter resolves the label keys through LangStrings, upper-cases and fits
 * them, and turns the RobotClient figures into strings, so the panel shows the values as they were
 * at entry; tick redraws frame and text every frame.
 */
import javax.microedition.lcdui.Graphics;

/** The player's online statistics: a title and label/value rows from the server's events 101 and 102. */
public final class SectorGrid extends UiNode {

	private Graphics graphics;
	private int x;
	private int y;
	private int width;
	private int height;
	private LangStrings strings;
	private int titleKey;
	private int[] labelKeys;
	private String title;
	private String[] labels;
	private String[] values;
	private int rowHeight;
	private Font2 font;
	private MenuFrame frame;
	private RobotClient data;

	public SectorGrid(Graphics graphics, int x, int y, int width, int height, LangStrings strings, int title,
			int score, int team, int wins, int points, int name, int ranking, int losses, int draws, int hits, int shots, RobotClient data) {
		this.graphics = graphics;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.strings = strings;
		this.titleKey = title;
		// The order must match the values array built in enter: the i-th label pairs with the i-th
		// value.
		this.labelKeys = new int[] {score, team, wins, points, name, ranking, losses, draws, hits, shots};
		this.data = data;
	}

	public final void enter(Controller c) {
		font = new Font2();
		frame = new MenuFrame();
		// Title band height: one text line plus 2 px above and 2 px below.
		rowHeight = Font2.lineHeight + 2 + 2;
		title = font.fitText(strings.getString(titleKey).toUpperCase());
		labels = new String[labelKeys.length];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = font.fitText(strings.getString(labelKeys[i]).toUpperCase());
		}
		values = new String[] {Long.toString(data.totalPoints), strings.getString(data.team == 1 ? 60 : 35), Integer.toString(data.getWins()),
				Integer.toString(data.getRankPoints()), data.userName, Integer.toString(data.getRank()), Integer.toString(data.getLosses()),
				Integer.toString(data.getDraws()), Integer.toString(data.getRankHits()), Integer.toString(data.getRankShots())};
		super.enter(c);
	}

	public final void tick() {
		frame.drawIconFrame(graphics, x, y, width, height, 10, rowHeight, 10, -1, -1);
		font.drawText(graphics, x + (width - font.textWidth(title)) / 2, y + (rowHeight >> 1) - (Font2.lineHeight >> 1), title);
		for (int i = 0; i < labels.length; i++) {
			// Rows start 3 px below the title band, one text line apart; with lineHeight 10 and
			// rowHeight 14, row 2 sits at y + 37.
			int rowY = y + rowHeight + 3 + i * Font2.lineHeight;
			font.drawText(graphics, x + 12, rowY, labels[i]);
			// Right-aligned 4 px inside the right edge.
			font.drawText(graphics, x + width - 4 - font.textWidth(values[i]), rowY, values[i]);
		}
		super.tick();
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
