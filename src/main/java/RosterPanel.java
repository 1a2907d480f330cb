/*
 * Draws a framed score table: a title, then one row per player with a team icon, label, rank and
 * points. enter must run before tick, because it creates the font and frame, fits every text into
 * cached arrays and computes all column positions. Rows stop at the first entry whose rank is -1.
 * If the first entry already has rank -1, a wrapped message is drawn instead of the table.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RosterPanel extends UiNode {

	/**
	 * Shared by all panels and computed once as the width of eleven M glyphs plus 8; it caps the
	 * label column.
	 */
	private static int maxLabelWidth;
	/**
	 * Shared by all panels and reloaded by each constructor: index 0 is the red team icon, index 1
	 * the blue one.
	 */
	private static Image[] teamIcons;
	private Graphics graphics;
	private int x;
	private int y;
	private int width;
	private int height;	
	
	private int titleKey;
	private int rankKey;
	private int scoreKey;	
	private String title;
	private String rank;
	private String score;
	private String[] labels;
	private String[] ranks;
	private String[] points;
	private MenuItem[] entries;
	
	private int labelWidth = 0;
	private int labelHeight;	
	private int titleX;
	private int titleY;	
	private int rankX;
	private int pointsX;	
	private int yStart;
	private int yStep;	
	
	private int labelFlag;
	private int colorOffset;
	private Font2 fontModel;

	private LangStrings strings;
	private MenuFrame backFrame;	

	public RosterPanel(Graphics graphics, int x, int y, int width, int height, LangStrings strings, int title, int rank, int score, MenuItem[] players) {
		this.graphics = graphics;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.strings = strings;
		this.titleKey = title;
		this.rankKey = rank;
		this.scoreKey = score;
		this.entries = players;
		teamIcons = new Image[2];
		
		// A failed load is ignored and leaves that icon null.
		try {
			teamIcons[0] = Layout.loadImage("/menu_redTeam.png");			
			teamIcons[1] = Layout.loadImage("/menu_blueTeam.png");	
		} catch (Exception imageE) {
			
		}
	}

	public final void tick() {
		graphics.drawImage(MenuFrame.logo, x + 4, y + 4, 0);
		
		if (labels[0] == null) {		
			backFrame.drawIconFrame(graphics, x, y, width, height, 10, 10, 10, -1, -1);
			fontModel.drawWrapped(graphics, fontModel.wrap(SaveData.strings.getString(72), width - 20), x + 12, y + (height >> 1) - 10);
		} else {
			backFrame.drawIconFrame(graphics, x, y, width, height, labelWidth, labelHeight, labelHeight, labelFlag, 4);
			
			fontModel.drawText(graphics, x + titleX, y + titleY, title);
			// Any null met while drawing rows, such as a missing icon, stops the table and draws
			// the fitted message at mid-height.
			try {
				fontModel.drawText(graphics, x + rankX, y + yStart, rank);
				fontModel.drawText(graphics, x + pointsX, y + yStart, score);
				
				int yPos = y + yStart + yStep;
							
				for (int i = 0; i < entries.length; i++) {
					if (entries[i].rank == -1)
						break;
					if (entries[i].red)
						graphics.drawImage(teamIcons[0], x + colorOffset,  yPos + (Font2.lineHeight >> 1), 0);
					else
						graphics.drawImage(teamIcons[1], x + colorOffset,  yPos + (Font2.lineHeight >> 1), 0);
					fontModel.drawText(graphics, x + 4, yPos, labels[i]);
					fontModel.drawText(graphics, x + rankX, yPos, ranks[i]);
					fontModel.drawText(graphics, x + pointsX, yPos, points[i]);								
					yPos += yStep;
				}
			} catch (NullPointerException e) {
				fontModel.drawText(graphics, x + 5, y + (height >> 1), fontModel.fitText(SaveData.strings.getString(72)));
			}		
		}

		super.tick();
	}
	
	public final int getHeight() {
		return this.height;
	}

	public final int getWidth() {
		return this.width;
	}

	public final boolean isActive() {
		return true;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final void setY(int y) {
		this.y = y;
	}

	public final void enter(Controller core) {       	
		fontModel = new Font2();	
		
		if (maxLabelWidth == 0)
			maxLabelWidth = fontModel.textWidth("MMMMMMMMMMM") + 4 + 4;
        
		backFrame = new MenuFrame();

		labelHeight = Font2.lineHeight + 2 + 2;		
		labels = new String[entries.length];
		ranks = new String[entries.length];
		points = new String[entries.length];
        
		labelWidth = 0;
		int entryWidth;        
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].rank == -1)
				break;
			// The check compares against the already padded width; for example, entries 40 and 50
			// wide give 42 > 0 and a width of 58, then 52 < 58 and no change.
			if (labelWidth < (entryWidth = fontModel.textWidth(entries[i].label) + 2))
				labelWidth = entryWidth + 16;

			labels[i] = fontModel.fitText(entries[i].label);
			ranks[i] = fontModel.fitText(Integer.toString(entries[i].rank));
			points[i] = fontModel.fitText(Integer.toString(entries[i].score));
		}
		
		if (labelWidth > maxLabelWidth)
			labelWidth = maxLabelWidth;
		
		title = fontModel.fitText(strings.getString(titleKey).toUpperCase());
		rank = fontModel.fitText(strings.getString(rankKey).toUpperCase());
		score = fontModel.fitText(strings.getString(scoreKey).toUpperCase());
		
		// Columns laid out left to right; for example, labelWidth 60 and an 8-wide icon give
		// colorOffset 68 and rankX 84, and points follow after room for five digits.
		colorOffset = labelWidth + teamIcons[0].getWidth();
		rankX = colorOffset + (teamIcons[0].getWidth() << 1);
		pointsX = rankX + fontModel.textWidth("99999") + 4;        
		// Centres the title in the area to the right of the label column.
		titleX = labelWidth + (width - labelWidth) / 2 - (fontModel.textWidth(title) / 2);
		titleY = (labelHeight / 2) - (Font2.lineHeight >> 1);       
		// A line height of 8 gets 4 pixels of spacing and any other gets 2, so both 8 and 10 give
		// a step of 12.
		yStep = Font2.lineHeight != 8 ? Font2.lineHeight + 2 : Font2.lineHeight + 4;
        
		yStart = titleY + yStep;       
		// The frame flag is 4 only when the label column is wider than the logo and the header row
		// starts below the logo's height; otherwise it is -1.
		labelFlag = labelWidth > MenuFrame.logo.getWidth() && yStart > MenuFrame.logo.getHeight() ? 4 : -1;

		super.enter(core);
	}
}
