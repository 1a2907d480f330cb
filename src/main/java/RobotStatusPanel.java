/*
 * Draws a status panel for one slot of a RobotClient: a team marker, red and blue points and
 * strength, a coloured ratio bar, an icon with a "Q - nn" caption, an optional SOS row and an
 * animated bar strip. enter() creates the font renderer and frame drawer, sizes a left column from
 * active Ammo children and the labels, hands those children frame images, stacks every active
 * child, and derives the offsets that tick() reads. setSelection must precede enter, and enter
 * must precede tick, since tick uses objects and strings built there. robotData is read on every
 * tick, so the values shown are current.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RobotStatusPanel extends UiNode
{
    private int width;
    private int height;
    private int listHeight;
    private int footerHeight;
    private int x;
    private int y;

    private int detailY;
    private int footerY;
    private int midY;
    private RandomBarAnimation randomBars;
    private int rowHeight;
    private Graphics graphics;
    private int panelWidth;
    private int rowSpacing;
    private int contentHeight;

    private String firstLabel;
    private String secondLabel;
    private String thirdLabel;
    private String bonusText;
    private String questionText;
    private String statusText;

    private int labelId1;
    private int labelId2;
    private int labelId3;
    private int labelId4;

    private int statusY;

    private int statusX;
    private int iconX;
    private int iconY;
    private int bonusX;
    private int sosX;
    private int valueX;
    private int valueMaxX;
    private int logoX;
    private int questionX;

    private LangStrings textTable;
    private MenuFrame imageBank;
    private Font2 fontRenderer;

    private int iconIndex;
    private int slotIndex;

    public RobotClient robotData;

    /**
     * Only stores arguments. All layout fields stay zero until enter() computes them.
     */
    public RobotStatusPanel(final Graphics graphics, final int x, final int y, final int width, final int height, final LangStrings textTable, final int labelId1, final int labelId2, final int labelId3, final int detailY, final int labelId4, final RobotClient robotData) {
        this.panelWidth = 0;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.graphics = graphics;
        this.textTable = textTable;
        this.labelId1 = labelId1;
        this.labelId2 = labelId2;
        this.labelId3 = labelId3;
        this.labelId4 = labelId4;
        this.robotData = robotData;
    }

    /**
     * Call this before enter(). The caption, status text and icon position are derived there from
     * these two indices.
     */
    public final void setSelection(final int slotIndex, final int iconIndex) {
        this.slotIndex = slotIndex;
        this.iconIndex = iconIndex;
    }

    /**
     * Active children are ticked first, so everything drawn afterwards paints over them.
     */
    public final void tick() {
        UiNode child = this.firstChild;
        while (child != null) {
            if (child.isActive()) {
                child.tick();
            }
            child = child.nextSibling;
        }

        // Team 1 gets a red square and team 2 a blue one. Any other team value draws no square.
        if (this.robotData.team == 1) {
            this.graphics.setColor(255, 0, 0);
            this.graphics.fillRect(Layout.scaleX(8), Layout.scaleY(15), Layout.scaleX(20), Layout.scaleY(8));
        }
        if (this.robotData.team == 2) {
            this.graphics.setColor(0, 0, 255);
            this.graphics.fillRect(Layout.scaleX(8), Layout.scaleY(15), Layout.scaleX(20), Layout.scaleY(8));
        }

        int rowY = 0;
        this.imageBank.drawIconFrame(this.graphics, this.x, this.y, this.width, this.height / 2, this.panelWidth, this.rowHeight, this.detailY, this.logoX, 4);

        this.fontRenderer.drawText(this.graphics, this.statusX, this.statusY, this.statusText);

        // The marker 5 px left of the status text shows which side leads. Equal points draw no
        // marker.
        if (this.robotData.getRedPoints(this.slotIndex) > this.robotData.getBluePoints(this.slotIndex)) {
            this.graphics.drawImage(MenuFrame.redTeam, this.statusX - 5, this.statusY + (Font2.lineHeight >> 1) - 1, 0);
        }
        else if (this.robotData.getRedPoints(this.slotIndex) < this.robotData.getBluePoints(this.slotIndex)) {
            this.graphics.drawImage(MenuFrame.blueTeam, this.statusX - 5, this.statusY + (Font2.lineHeight >> 1) - 1, 0);
        }

        // The SOS row sits one line height below the icon, with the bonus line under it.
        if (this.robotData.isMarked(this.slotIndex)) {
            rowY = this.y + this.iconY + MenuFrame.icons[this.iconIndex].getHeight() + Font2.lineHeight;
            this.fontRenderer.drawText(this.graphics, this.x + this.sosX, rowY, this.fontRenderer.fitText("SOS"));
            this.fontRenderer.drawText(this.graphics, this.x + this.bonusX, rowY + Font2.lineHeight - 1, new StringBuffer().append(this.robotData.sosBonus).append(" ").append(SaveData.strings.getString(36)).toString());
        }

        // Three label rows follow the header. Each is rowSpacing (the last Ammo child's height)
        // below the previous one.
        rowY = this.y + this.rowHeight + 2;
        this.fontRenderer.drawText(this.graphics, this.x + 4, rowY + this.rowSpacing, this.firstLabel);

        this.graphics.drawImage(MenuFrame.redTeam, this.x + this.valueX - 5, rowY + this.rowSpacing + (Font2.lineHeight >> 1) - 1, 0);
        this.fontRenderer.drawText(this.graphics, this.x + this.valueX, rowY + this.rowSpacing, Long.toString(this.robotData.getRedPoints(this.slotIndex)));

        this.graphics.drawImage(MenuFrame.blueTeam, this.x + this.valueMaxX - 5, rowY + this.rowSpacing + (Font2.lineHeight >> 1) - 1, 0);
        this.fontRenderer.drawText(this.graphics, this.x + this.valueMaxX, rowY + this.rowSpacing, Long.toString(this.robotData.getBluePoints(this.slotIndex)));

        rowY += this.rowSpacing;
        this.fontRenderer.drawText(this.graphics, this.x + 4, rowY + this.rowSpacing, this.secondLabel);

        this.graphics.drawImage(MenuFrame.redTeam, this.x + this.valueX - 5, rowY + this.rowSpacing + (Font2.lineHeight >> 1) - 1, 0);
        this.fontRenderer.drawText(this.graphics, this.x + this.valueX, rowY + this.rowSpacing, Long.toString(this.robotData.getRedStrength(this.slotIndex)));

        this.graphics.drawImage(MenuFrame.blueTeam, this.x + this.valueMaxX - 5, rowY + this.rowSpacing + (Font2.lineHeight >> 1) - 1, 0);
        this.fontRenderer.drawText(this.graphics, this.x + this.valueMaxX, rowY + this.rowSpacing, Long.toString(this.robotData.getBlueStrength(this.slotIndex)));

        rowY += this.rowSpacing;
        this.fontRenderer.drawText(this.graphics, this.x + 4, rowY + this.rowSpacing, this.thirdLabel);

        final float ratio = this.robotData.computeRatio(this.slotIndex);
        // The colour goes from green to red as ratio rises. For example, 0 gives (0,255,0), 1
        // gives (127,127,0) and 2 gives (255,0,0).
        this.graphics.setColor((int)(ratio * 127.5f), (int)((2.0f - ratio) * 127.5f), 0);
        this.graphics.fillRect(this.x + this.valueX, rowY + this.rowSpacing + Layout.scaleY(7), Layout.scaleX(5), Layout.scaleY(7));
        // After a fixed 5-px stub, the bar fills ratio/2 of the space up to clip width minus
        // scaleX(10). A ratio of 1 fills half.
        this.graphics.fillRect(this.x + this.valueX + Layout.scaleX(5), rowY + this.rowSpacing + Layout.scaleY(7), (int)(ratio / 2.0f * (this.graphics.getClipWidth() - Layout.scaleX(10) - this.x - this.valueX)), Layout.scaleY(7));

        this.imageBank.drawMenuAbove(this.graphics, this.x, this.y + this.midY, this.width, this.listHeight, this.panelWidth, this.detailY, "", 0, 0, -1, 0);
        this.imageBank.drawMenuBelow(this.graphics, this.x, this.y + this.footerY, this.width, this.footerHeight, this.panelWidth, this.rowHeight);

        this.graphics.drawImage(MenuFrame.icons[this.iconIndex], this.x + this.iconX, this.y + this.iconY, 0);
        this.fontRenderer.drawText(this.graphics, this.x + this.questionX, this.y + this.iconY + MenuFrame.icons[this.iconIndex].getHeight() + 2, this.questionText);

        this.randomBars.render();

        super.tick();
    }

    @Override
    public final int getHeight() {
        return this.height;
    }

    @Override
    public final int getWidth() {
        return this.width;
    }

    @Override
    public final void setX(final int x) {
        this.x = x;
    }

    @Override
    public final void setY(final int y) {
        this.y = y;
    }

    /**
     * Builds the renderer objects first, because every measurement below uses fontRenderer.
     */
    public final void enter(final Controller controller) {
        this.imageBank = new MenuFrame();
        this.fontRenderer = new Font2();
        UiNode child = this.firstChild;
        while (child != null) {
            if (child.isActive()) {
                child.enter(controller);
            }
            child = child.nextSibling;
        }

        // panelWidth becomes the widest active Ammo child plus 5. contentHeight is 1 plus each
        // Ammo child's height plus 1, so two 20-px children give 43.
        this.rowSpacing = 0;
        this.contentHeight = 1;
        this.panelWidth = 0;
        int n = -1;
        child = this.firstChild;
        while (child != null) {
            if (child.isActive() && child instanceof Ammo) {
                if ((n = child.getWidth() + 4 + 1) > this.panelWidth) {
                    this.panelWidth = n;
                }
                this.rowSpacing = child.getHeight();
                this.contentHeight += this.rowSpacing + 1;
            }
            child = child.nextSibling;
        }

        this.firstLabel = this.fontRenderer.fitText(this.textTable.getString(this.labelId1).toUpperCase());
        this.secondLabel = this.fontRenderer.fitText(this.textTable.getString(this.labelId2).toUpperCase());
        this.thirdLabel = this.fontRenderer.fitText(this.textTable.getString(this.labelId3).toUpperCase());
        // Pads to two digits: slot 0 gives "Q - 01", slot 8 gives "Q - 09" and slot 9 gives "Q -
        // 10".
        if (this.slotIndex < 9) {
            this.questionText = new StringBuffer().append("Q - 0").append(this.slotIndex + 1).toString();
        }
        else {
            this.questionText = new StringBuffer().append("Q - ").append(this.slotIndex + 1).toString();
        }
        this.bonusText = this.fontRenderer.fitText(new StringBuffer().append(this.robotData.sosBonus).append(" ").append(SaveData.strings.getString(36)).toString());

        this.fontRenderer.fitText(new StringBuffer().append(this.textTable.getString(this.labelId4).toUpperCase()).append(" ").append(this.robotData.getSosTokens()).toString());

        // The left column grows to fit each label plus 4, and icon 2 plus 2.
        if ((n = this.fontRenderer.textWidth(this.firstLabel) + 4) > this.panelWidth) {
            this.panelWidth = n;
        }
        if ((n = this.fontRenderer.textWidth(this.secondLabel) + 4) > this.panelWidth) {
            this.panelWidth = n;
        }
        if ((n = this.fontRenderer.textWidth(this.thirdLabel) + 4) > this.panelWidth) {
            this.panelWidth = n;
        }
        if ((n = MenuFrame.icons[2].getWidth() + 2) > this.panelWidth) {
            this.panelWidth = n;
        }

        // The frames are built only after panelWidth is final, so every Ammo child gets images
        // matching the column width.
        final Image focusFrame = this.fontRenderer.createFrame(this.panelWidth, this.rowSpacing, 1, 1, -12464, -332352);
        final Image enabledFrame = this.fontRenderer.createFrame(this.panelWidth, this.rowSpacing, 1, 1, -11971742, -13484981);
        final Image disabledFrame = this.fontRenderer.createFrameAlt(this.panelWidth, this.rowSpacing, 1, 1, -11971742, -13484981);

        UiNode node = this.firstChild;
        while (node != null) {
            if (node.isActive() && node instanceof Ammo) {
                ((Ammo)node).setIcons(focusFrame, enabledFrame, disabledFrame);
            }
            node = node.nextSibling;
        }

        // The footer sits at the bottom, sized from icon 5 plus 4.
        this.footerHeight = MenuFrame.icons[5].getHeight() + 4;
        this.footerY = this.height - this.footerHeight;

        // The list fills the lower half minus footer and content. For example, height 320, footer
        // 20 and content 43 give 160-20-43 = 97, but never less than radarBig's height plus 2.
        this.listHeight = (this.height >> 1) - this.footerHeight - this.contentHeight;

        if (this.listHeight < (n = MenuFrame.radarBig.getHeight() + 1 + 1)) {
            this.listHeight = n;
        }

        this.midY = this.height / 2;

        // With the minimum list height this gives 6.
        this.detailY = this.listHeight - MenuFrame.radarBig.getHeight() + 4;

        // - binds before >>, so this centres the icon in the area right of the column. For
        // example, width 240, panelWidth 100 and icon 40 give 100+70-20 = 150.
        this.iconX = this.panelWidth + (this.width - this.panelWidth >> 1) - (MenuFrame.icons[this.iconIndex].getWidth() >> 1);
        this.iconY = this.midY + this.listHeight + 4;

        this.questionX = this.panelWidth + (this.width - this.panelWidth >> 1) - (this.fontRenderer.textWidth(this.questionText) >> 1);

        // valueX is the red column. valueMaxX leaves room for a team icon and "99999" before the
        // blue column.
        this.valueX = this.panelWidth + MenuFrame.blueTeam.getWidth() + 4;
        this.valueMaxX = this.valueX + MenuFrame.blueTeam.getWidth() + this.fontRenderer.textWidth("99999") + 4;

        // Every active child, not only Ammo ones, is stacked at x 0 below the list with 1-px gaps.
        int itemY = this.midY + this.listHeight + 1;
        node = this.firstChild;
        while (node != null) {
            if (node.isActive()) {
                node.setY(itemY);
                node.setX(0);
                itemY += node.getHeight() + 1;
            }
            node = node.nextSibling;
        }

        this.rowHeight = Font2.lineHeight + 2 + 2;

        this.statusText = this.fontRenderer.fitText(MenuFrame.buildingNames[this.iconIndex]);
        this.statusX = this.panelWidth + (this.width - this.panelWidth) / 2 - this.fontRenderer.textWidth(this.statusText) / 2;
        this.statusY = this.rowHeight / 2 - (Font2.lineHeight >> 1);

        this.bonusX = this.panelWidth + (this.width - this.panelWidth >> 1) - (this.fontRenderer.textWidth(this.bonusText) >> 1);
        this.sosX = this.panelWidth + (this.width - this.panelWidth >> 1) - (this.fontRenderer.textWidth("SOS") >> 1);
        // Keeps the SOS text from starting inside the left column when "SOS" is wider than the
        // right area.
        if (this.sosX < this.panelWidth) {
            this.sosX = this.panelWidth;
        }

        // A logoX of -1 is passed to drawIconFrame when the logo is wider than the column.
        if (this.panelWidth < MenuFrame.logo.getWidth()) {
            this.logoX = -1;
        }
        else {
            this.logoX = 4;
        }
        // Four bars in the bottom-left, a quarter of the column width in, filling half the column
        // minus 8. init() must follow before the first render.
        this.randomBars = new RandomBarAnimation(this.graphics, this.x + (this.panelWidth >> 2) + 4, this.y + this.height - this.rowHeight - 4, (this.panelWidth >> 1) - 8, this.rowHeight - 4, 4);
        this.randomBars.init();
    }

    /**
     * Only active children are told to exit, matching how enter was forwarded.
     */
    public final void exit(final Controller controller) {
        UiNode child = this.firstChild;
        while (child != null) {
            if (child.isActive()) {
                child.exit(controller);
            }
            child = child.nextSibling;
        }
    }

    @Override
    public final boolean isActive() {
        return true;
    }
}
