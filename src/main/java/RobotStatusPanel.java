import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RobotStatusPanel extends UiNode
{
    private int width;
    private int height;
    private int listHeight;
    private int footerHeight;
    private int y;
    private int x;

    private int detailY;
    private int footerY;
    private int midY;
    private RandomBarAnimation randomBars;
    private int rowHeight;
    private Graphics graphics;
    private int labelMarker;
    private int rowSpacing;
    private int contentHeight;

    private String firstLabel;
    private String secondLabel;
    private String thirdLabel;
    private String nameText;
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
    private int nameX;
    private int sosX;
    private int valueX;
    private int valueMaxX;
    private int barOffset;
    private int questionX;

    private LangStrings textTable;
    private MenuFrame imageBank;
    private Font2 fontRenderer;

    private int iconIndex;
    private int slotIndex;

    public RobotClient robotData;

    public RobotStatusPanel(final Graphics graphics, final int y, final int x, final int width, final int height, final LangStrings textTable, final int n, final int n2, final int n3, final int detailY, final int n4, final RobotClient robotData) {
        this.labelMarker = 0;
        this.width = width;
        this.height = height;
        this.y = y;
        this.x = x;
        this.graphics = graphics;
        this.textTable = textTable;
        this.labelId1 = n;
        this.labelId2 = n2;
        this.labelId3 = n3;
        this.labelId4 = n4;
        this.robotData = robotData;
    }

    public final void setSelection(final int slotIndex, final int iconIndex) {
        this.slotIndex = slotIndex;
        this.iconIndex = iconIndex;
    }

    public final void tick() {
        UiNode child = this.firstChild;
        while (child != null) {
            if (child.isActive()) {
                child.tick();
            }
            child = child.nextSibling;
        }

        if (this.robotData.team == 1) {
            this.graphics.setColor(255, 0, 0);
            this.graphics.fillRect(Layout.scaleX(8), Layout.scaleY(15), Layout.scaleX(20), Layout.scaleY(8));
        }
        if (this.robotData.team == 2) {
            this.graphics.setColor(0, 0, 255);
            this.graphics.fillRect(Layout.scaleX(8), Layout.scaleY(15), Layout.scaleX(20), Layout.scaleY(8));
        }

        int sosY = 0;
        this.imageBank.drawIconFrame(this.graphics, this.y, this.x, this.width, this.height / 2, this.labelMarker, this.rowHeight, this.detailY, this.barOffset, 4);

        this.fontRenderer.drawText(this.graphics, this.statusX, this.statusY, this.statusText);

        if (this.robotData.getRedPoints(this.slotIndex) > this.robotData.getBluePoints(this.slotIndex)) {
            this.graphics.drawImage(MenuFrame.redTeam, this.statusX - 5, this.statusY + (Font2.lineHeight >> 1) - 1, 0);
        }
        else if (this.robotData.getRedPoints(this.slotIndex) < this.robotData.getBluePoints(this.slotIndex)) {
            this.graphics.drawImage(MenuFrame.blueTeam, this.statusX - 5, this.statusY + (Font2.lineHeight >> 1) - 1, 0);
        }

        if (this.robotData.isMarked(this.slotIndex)) {
            sosY = this.x + this.iconY + MenuFrame.icons[this.iconIndex].getHeight() + Font2.lineHeight;
            this.fontRenderer.drawText(this.graphics, this.y + this.sosX, sosY, this.fontRenderer.fitText("SOS"));
            this.fontRenderer.drawText(this.graphics, this.y + this.nameX, sosY + Font2.lineHeight - 1, new StringBuffer().append(this.robotData.sosBonus).append(" ").append(SaveData.strings.getString(36)).toString());
        }

        sosY = this.x + this.rowHeight + 2;
        this.fontRenderer.drawText(this.graphics, this.y + 4, sosY + this.rowSpacing, this.firstLabel);

        this.graphics.drawImage(MenuFrame.redTeam, this.y + this.valueX - 5, sosY + this.rowSpacing + (Font2.lineHeight >> 1) - 1, 0);
        this.fontRenderer.drawText(this.graphics, this.y + this.valueX, sosY + this.rowSpacing, Long.toString(this.robotData.getRedPoints(this.slotIndex)));

        this.graphics.drawImage(MenuFrame.blueTeam, this.y + this.valueMaxX - 5, sosY + this.rowSpacing + (Font2.lineHeight >> 1) - 1, 0);
        this.fontRenderer.drawText(this.graphics, this.y + this.valueMaxX, sosY + this.rowSpacing, Long.toString(this.robotData.getBluePoints(this.slotIndex)));

        sosY += this.rowSpacing;
        this.fontRenderer.drawText(this.graphics, this.y + 4, sosY + this.rowSpacing, this.secondLabel);

        this.graphics.drawImage(MenuFrame.redTeam, this.y + this.valueX - 5, sosY + this.rowSpacing + (Font2.lineHeight >> 1) - 1, 0);
        this.fontRenderer.drawText(this.graphics, this.y + this.valueX, sosY + this.rowSpacing, Long.toString(this.robotData.getRedStrength(this.slotIndex)));

        this.graphics.drawImage(MenuFrame.blueTeam, this.y + this.valueMaxX - 5, sosY + this.rowSpacing + (Font2.lineHeight >> 1) - 1, 0);
        this.fontRenderer.drawText(this.graphics, this.y + this.valueMaxX, sosY + this.rowSpacing, Long.toString(this.robotData.getBlueStrength(this.slotIndex)));

        sosY += this.rowSpacing;
        this.fontRenderer.drawText(this.graphics, this.y + 4, sosY + this.rowSpacing, this.thirdLabel);

        final float ratio = this.robotData.computeRatio(this.slotIndex);
        this.graphics.setColor((int)(ratio * 127.5f), (int)((2.0f - ratio) * 127.5f), 0);
        this.graphics.fillRect(this.y + this.valueX, sosY + this.rowSpacing + Layout.scaleY(7), Layout.scaleX(5), Layout.scaleY(7));
        this.graphics.fillRect(this.y + this.valueX + Layout.scaleX(5), sosY + this.rowSpacing + Layout.scaleY(7), (int)(ratio / 2.0f * (this.graphics.getClipWidth() - Layout.scaleX(10) - this.y - this.valueX)), Layout.scaleY(7));

        this.imageBank.drawMenuAbove(this.graphics, this.y, this.x + this.midY, this.width, this.listHeight, this.labelMarker, this.detailY, "", 0, 0, -1, 0);
        this.imageBank.drawMenuBelow(this.graphics, this.y, this.x + this.footerY, this.width, this.footerHeight, this.labelMarker, this.rowHeight);

        this.graphics.drawImage(MenuFrame.icons[this.iconIndex], this.y + this.iconX, this.x + this.iconY, 0);
        this.fontRenderer.drawText(this.graphics, this.y + this.questionX, this.x + this.iconY + MenuFrame.icons[this.iconIndex].getHeight() + 2, this.questionText);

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
    public final void setX(final int y) {
        this.y = y;
    }

    @Override
    public final void setY(final int x) {
        this.x = x;
    }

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

        this.rowSpacing = 0;
        this.contentHeight = 1;
        this.labelMarker = 0;
        int n = -1;
        child = this.firstChild;
        while (child != null) {
            if (child.isActive() && child instanceof Ammo) {
                if ((n = child.getWidth() + 4 + 1) > this.labelMarker) {
                    this.labelMarker = n;
                }
                this.rowSpacing = child.getHeight();
                this.contentHeight += this.rowSpacing + 1;
            }
            child = child.nextSibling;
        }

        this.firstLabel = this.fontRenderer.fitText(this.textTable.getString(this.labelId1).toUpperCase());
        this.secondLabel = this.fontRenderer.fitText(this.textTable.getString(this.labelId2).toUpperCase());
        this.thirdLabel = this.fontRenderer.fitText(this.textTable.getString(this.labelId3).toUpperCase());
        if (this.slotIndex < 9) {
            this.questionText = new StringBuffer().append("Q - 0").append(this.slotIndex + 1).toString();
        }
        else {
            this.questionText = new StringBuffer().append("Q - ").append(this.slotIndex + 1).toString();
        }
        this.nameText = this.fontRenderer.fitText(new StringBuffer().append(this.robotData.sosBonus).append(" ").append(SaveData.strings.getString(36)).toString());

        this.fontRenderer.fitText(new StringBuffer().append(this.textTable.getString(this.labelId4).toUpperCase()).append(" ").append(this.robotData.getSosTokens()).toString());

        if ((n = this.fontRenderer.textWidth(this.firstLabel) + 4) > this.labelMarker) {
            this.labelMarker = n;
        }
        if ((n = this.fontRenderer.textWidth(this.secondLabel) + 4) > this.labelMarker) {
            this.labelMarker = n;
        }
        if ((n = this.fontRenderer.textWidth(this.thirdLabel) + 4) > this.labelMarker) {
            this.labelMarker = n;
        }
        if ((n = MenuFrame.icons[2].getWidth() + 2) > this.labelMarker) {
            this.labelMarker = n;
        }

        final Image drawable = this.fontRenderer.createFrame(this.labelMarker, this.rowSpacing, 1, 1, -12464, -332352);
        final Image drawable2 = this.fontRenderer.createFrame(this.labelMarker, this.rowSpacing, 1, 1, -11971742, -13484981);
        final Image drawable3 = this.fontRenderer.createFrameAlt(this.labelMarker, this.rowSpacing, 1, 1, -11971742, -13484981);

        UiNode node = this.firstChild;
        while (node != null) {
            if (node.isActive() && node instanceof Ammo) {
                ((Ammo)node).setIcons(drawable, drawable2, drawable3);
            }
            node = node.nextSibling;
        }

        this.footerHeight = MenuFrame.icons[5].getHeight() + 4;
        this.footerY = this.height - this.footerHeight;

        this.listHeight = (this.height >> 1) - this.footerHeight - this.contentHeight;

        if (this.listHeight < (n = MenuFrame.radarBig.getHeight() + 1 + 1)) {
            this.listHeight = n;
        }

        this.midY = this.height / 2;

        this.detailY = this.listHeight - MenuFrame.radarBig.getHeight() + 4;

        this.iconX = this.labelMarker + (this.width - this.labelMarker >> 1) - (MenuFrame.icons[this.iconIndex].getWidth() >> 1);
        this.iconY = this.midY + this.listHeight + 4;

        this.questionX = this.labelMarker + (this.width - this.labelMarker >> 1) - (this.fontRenderer.textWidth(this.questionText) >> 1);

        this.valueX = this.labelMarker + MenuFrame.blueTeam.getWidth() + 4;
        this.valueMaxX = this.valueX + MenuFrame.blueTeam.getWidth() + this.fontRenderer.textWidth("99999") + 4;

        int n2 = this.midY + this.listHeight + 1;
        node = this.firstChild;
        while (node != null) {
            if (node.isActive()) {
                node.setY(n2);
                node.setX(0);
                n2 += node.getHeight() + 1;
            }
            node = node.nextSibling;
        }

        this.rowHeight = Font2.lineHeight + 2 + 2;

        this.statusText = this.fontRenderer.fitText(MenuFrame.buildingNames[this.iconIndex]);
        this.statusX = this.labelMarker + (this.width - this.labelMarker) / 2 - this.fontRenderer.textWidth(this.statusText) / 2;
        this.statusY = this.rowHeight / 2 - (Font2.lineHeight >> 1);

        this.nameX = this.labelMarker + (this.width - this.labelMarker >> 1) - (this.fontRenderer.textWidth(this.nameText) >> 1);
        this.sosX = this.labelMarker + (this.width - this.labelMarker >> 1) - (this.fontRenderer.textWidth("SOS") >> 1);
        if (this.sosX < this.labelMarker) {
            this.sosX = this.labelMarker;
        }

        if (this.labelMarker < MenuFrame.logo.getWidth()) {
            this.barOffset = -1;
        }
        else {
            this.barOffset = 4;
        }
        this.randomBars = new RandomBarAnimation(this.graphics, this.y + (this.labelMarker >> 2) + 4, this.x + this.height - this.rowHeight - 4, (this.labelMarker >> 1) - 8, this.rowHeight - 4, 4);
        this.randomBars.init();
    }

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
