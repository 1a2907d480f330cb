/*
 * Draws a full-screen panel: a scrolling title strip, a center label between two numeric columns,
 * two 17-segment vertical bars, and a footer row. The footer shows a colored dot, red and blue
 * percentages, the selected building's icon and name, and a question tag. enter must run first,
 * since it creates the frame drawer and derives every layout offset from the screen size, the font
 * line height and the shared menu images. tick then redraws everything each frame from those
 * offsets plus live figures read from the stats client. setTitle and setSelectedIndex recompute
 * only the pieces they change, and leftSelected switches which label and which pair of figures the
 * center row shows.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class QuestionScreen extends UiNode {
    private int originX;
    private int originY;
    private int width;
    private int height;
    private int footerY;
    private int footerPadding;
    private int leftOptionIndex;
    private int rightOptionIndex;
    private int selectedIndex;
    /**
     * The strip size is static, so all instances share it and the most recent setTitle or enter
     * call decides it.
     */
    private static int scrollWidth;
    private static int scrollHeight;
    /**
     * Zero-based; tick shows it one-based as a two-digit tag and passes it to the stats client for
     * the per-question ratio and points.
     */
    public int questionNumber;
    private String leftLabel;
    private String rightLabel;
    private String selectedLabel;
    private String title;
    private int scrollX;
    private int scrollY;
    /**
     * Horizontal shift of the title image inside the strip, starting at 0 so the title first
     * appears at the strip's left edge.
     */
    private int scrollOffset = 0;
    private int footerHeight;
    private int sideBarWidth;
    private int contentHeight;
    private int valueColumnWidth;
    private int centerWidth;
    private int buttonX;
    private int okX;
    private int okY;
    private int leftLabelX;
    private int rightLabelX;
    private int selectedLabelX;
    private int iconX;
    private int iconY;
    private int barOffset;
    private MenuFrame panel;
    private Font2 textRenderer;
    private LangStrings strings;
    private Image scrollImage;
    private Graphics graphics;
    private RobotClient stats;
    /**
     * True shows the left label with the total red and blue strengths; false shows the right label
     * with rank and player count.
     */
    public boolean leftSelected;

    public final int getHeight() {
        return this.height;
    }

    public final void setY(final int y) {
    }

    /**
     * Rebuilds the title image and the strip geometry the same way enter does, creating the
     * renderer if needed so it can run before enter; scrollY then uses contentHeight, which stays
     * 0 until enter sets it.
     */
    public final void setTitle(final String title) {
        this.title = title;
        if (this.textRenderer == null) {
            this.textRenderer = new Font2();
        }
        this.scrollImage = this.textRenderer.createTextImage(this.graphics, title);
        // The strip spans the width minus one logo width on each side plus 8, and scrollX centers
        // it shifted 4 pixels right.
        QuestionScreen.scrollWidth = this.width - MenuFrame.logo.getWidth() * 2 + 8;
        QuestionScreen.scrollHeight = Font2.lineHeight;
        this.scrollX = this.width / 2 - QuestionScreen.scrollWidth / 2 + 4;
        this.scrollY = this.contentHeight / 2 - QuestionScreen.scrollHeight / 2;
    }

    public final int getWidth() {
        return this.width;
    }

    public final void setX(final int x) {
    }

    /**
     * Only stores the arguments; no layout is computed and neither the renderer nor the frame
     * drawer exists until enter runs.
     */
    public QuestionScreen(final Graphics graphics, final int originX, final int originY, final int width, final int height, final LangStrings strings, final int leftOptionIndex, final int rightOptionIndex, final String title, final RobotClient stats) {
        this.graphics = graphics;
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
        this.strings = strings;
        this.leftOptionIndex = leftOptionIndex;
        this.rightOptionIndex = rightOptionIndex;
        this.title = title;
        this.stats = stats;
        this.leftSelected = false;
        this.selectedIndex = 0;
        this.questionNumber = 0;
        this.scrollImage = null;
    }

    /**
     * tick reads every field set here, including the frame drawer, so enter has to run before the
     * first tick.
     */
    public final void enter(final Controller controller) {
        if (this.textRenderer == null) {
            this.textRenderer = new Font2();
        }
        this.panel = new MenuFrame();
        this.leftSelected = false;
        // The footer holds 17 bar slots, each the bar image height plus a 2-pixel gap, plus 6
        // pixels of border; with 4-pixel images that is 17*6+6 = 108.
        this.footerHeight = 17 * (MenuFrame.blueEmpty.getHeight() + 2) + 2 + 4;
        this.sideBarWidth = MenuFrame.blueEmpty.getWidth() + 4 + 4;
        // Leftover height is split in half around the footer. Example: height 320, footer 108,
        // line height 8 give padding 106, footerY 320-106-108-4 = 102, and contentHeight 102-8-4 =
        // 90.
        this.footerPadding = (this.height - this.footerHeight) / 2;
        this.footerY = this.height - this.footerPadding - this.footerHeight - 4;
        this.contentHeight = this.footerY - Font2.lineHeight - 4;
        // Each value column fits a five-character number plus 8 pixels, which is why tick shortens
        // values above 9999.
        this.valueColumnWidth = this.textRenderer.textWidth("10000") + 8;
        this.scrollImage = this.textRenderer.createTextImage(this.graphics, this.title);
        QuestionScreen.scrollWidth = this.width - MenuFrame.logo.getWidth() * 2 + 8;
        QuestionScreen.scrollHeight = Font2.lineHeight;
        this.scrollX = this.width / 2 - QuestionScreen.scrollWidth / 2 + 4;
        this.scrollY = this.contentHeight / 2 - QuestionScreen.scrollHeight / 2;
        this.leftLabel = this.textRenderer.fitText(this.strings.getString(this.leftOptionIndex).toUpperCase());
        // Centers the label in the gap between the two value columns; with width 240, column 40
        // and text width 30 this gives 40 + 80 - 15 = 105.
        this.leftLabelX = this.valueColumnWidth + (this.width - (this.valueColumnWidth << 1)) / 2 - this.textRenderer.textWidth(this.leftLabel) / 2;
        this.rightLabel = this.textRenderer.fitText(this.strings.getString(this.rightOptionIndex).toUpperCase());
        this.rightLabelX = this.valueColumnWidth + (this.width - (this.valueColumnWidth << 1)) / 2 - this.textRenderer.textWidth(this.rightLabel) / 2;
        this.centerWidth = MenuFrame.navArrows.getWidth() + 8 + 4;
        // buttonX is the left edge of the centered arrow box; the icon is centered in the space
        // left of it and the building name in the same-width space on the right.
        this.buttonX = (this.width - this.centerWidth) / 2;
        this.okX = this.originX + this.width / 2 - this.textRenderer.textWidth("OK") / 2 + 1;
        this.okY = this.height - this.contentHeight / 2 - Font2.lineHeight + 1 + 1;
        this.selectedLabel = this.textRenderer.fitText(MenuFrame.buildingNames[this.selectedIndex].toUpperCase());
        this.selectedLabelX = this.width - this.buttonX / 2 - this.textRenderer.textWidth(this.selectedLabel) / 2;
        this.iconX = (this.buttonX >> 1) - (MenuFrame.icons[this.selectedIndex].getWidth() >> 1) - Layout.scaleX(5);
        this.iconY = this.height - (this.footerPadding >> 1) - (MenuFrame.icons[this.selectedIndex].getHeight() >> 1) + Layout.scaleY(4);
        // Bars sit 4 pixels up from the footer bottom for an 8-pixel font and 6 for any other line
        // height.
        this.barOffset = ((Font2.lineHeight == 8) ? 4 : 6);
        super.enter(controller);
    }

    public final boolean isActive() {
        return true;
    }

    /**
     * Re-centers the building name and icon for the new index; it reads the renderer, buttonX and
     * footerPadding, so enter must have run, and the index must be valid for both buildingNames
     * and icons.
     */
    public final void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.selectedLabel = this.textRenderer.fitText(MenuFrame.buildingNames[this.selectedIndex].toUpperCase());
        this.selectedLabelX = this.width - this.buttonX / 2 - this.textRenderer.textWidth(this.selectedLabel) / 2;
        this.iconX = (this.buttonX >> 1) - (MenuFrame.icons[this.selectedIndex].getWidth() >> 1) - Layout.scaleX(6);
        this.iconY = this.height - (this.footerPadding >> 1) - (MenuFrame.icons[this.selectedIndex].getHeight() >> 1) + Layout.scaleY(4);
    }

    /**
     * Any exception, such as the null frame drawer before enter has run, is printed and ends that
     * frame's drawing at the failing step.
     */
    public final void tick() {
        try {
            // Marquee: move the title image two pixels left per frame and wrap it around
            if (this.scrollImage != null) {
                // The clip keeps the moving image inside the strip; the offset drops by 2 before
                // each draw and restarts at the strip's right edge once it reaches minus the image
                // width, so a 100-pixel image leaves after 50 frames.
                this.graphics.setClip(this.scrollX, this.scrollY, QuestionScreen.scrollWidth, QuestionScreen.scrollHeight);
                this.graphics.drawImage(this.scrollImage, this.scrollX + (this.scrollOffset -= 2), this.scrollY, 0);
                if (this.scrollOffset <= -this.scrollImage.getWidth()) {
                    this.scrollOffset = QuestionScreen.scrollWidth;
                }
            }
            // Without widening the clip back, every later drawing call would be cut to the title
            // strip.
            this.graphics.setClip(0, 0, this.width, this.height);
            this.panel.drawSymmetricFrame(this.graphics, this.originX, this.originY, this.width, this.footerY, this.valueColumnWidth, this.contentHeight);
            // Thin rules one pixel above and below the strip frame the scrolling title.
            this.graphics.drawLine(this.scrollX, this.scrollY - 1, this.scrollX + QuestionScreen.scrollWidth, this.scrollY - 1);
            this.graphics.drawLine(this.scrollX, this.scrollY + QuestionScreen.scrollHeight + 1, this.scrollX + QuestionScreen.scrollWidth, this.scrollY + QuestionScreen.scrollHeight + 1);
            if (this.leftSelected) {
                this.textRenderer.drawText(this.graphics, this.originX + this.leftLabelX, this.originY + this.contentHeight, this.leftLabel);
            }
            else {
                this.textRenderer.drawText(this.graphics, this.originX + this.rightLabelX, this.originY + this.contentHeight, this.rightLabel);
            }
            // Strength totals are the default pair; when leftSelected is false, rank and player
            // count replace them.
            int leftValue = this.stats.totalRedStrength;
            int rightValue = this.stats.totalBlueStrength;
            if (!this.leftSelected) {
                leftValue = this.stats.getRank();
                rightValue = this.stats.getPlayerCount();
            }
            // Values above 9999 are shown in truncated thousands with a k suffix: 12345 becomes
            // 12k, keeping the text within the column width.
            if (leftValue > 9999) {
                leftValue /= 1000;
                this.textRenderer.drawText(this.graphics, this.originX + 2, this.originY + this.contentHeight, new StringBuffer().append(Integer.toString(leftValue)).append("k").toString());
            }
            else {
                this.textRenderer.drawText(this.graphics, this.originX + 2, this.originY + this.contentHeight, Integer.toString(leftValue));
            }
            if (rightValue > 9999) {
                rightValue /= 1000;
                this.textRenderer.drawText(this.graphics, this.originX + this.width - this.valueColumnWidth + 2, this.originY + this.contentHeight, new StringBuffer().append(Integer.toString(rightValue)).append("k").toString());
            }
            else {
                this.textRenderer.drawText(this.graphics, this.originX + this.width - this.valueColumnWidth + 2, this.originY + this.contentHeight, Integer.toString(rightValue));
            }
            this.panel.drawFrame(this.graphics, this.originX, this.originY + this.footerY + 2, this.width, this.footerHeight, this.sideBarWidth);
            this.panel.drawFrame(this.graphics, this.originX + this.width - this.sideBarWidth, this.originY + this.footerY + 2, this.width, this.footerHeight, this.sideBarWidth);
            // Scale counts to the 17 bar segments
            final int redBars = (int)(this.stats.redLeads * (17.0 / 32));
            final int blueBars = (int)(this.stats.blueLeads * (17.0 / 32));
            for (int i = 0; i < 17; ++i) {
                if (i < redBars) {
                    this.graphics.drawImage(MenuFrame.redFull, 4, this.footerHeight + this.footerY - this.barOffset - i * (MenuFrame.redFull.getHeight() + 2), 0);
                }
                else {
                    this.graphics.drawImage(MenuFrame.redEmpty, 4, this.footerHeight + this.footerY - this.barOffset - i * (MenuFrame.redFull.getHeight() + 2), 0);
                }
                if (i < blueBars) {
                    this.graphics.drawImage(MenuFrame.blueFull, this.width - this.sideBarWidth + 4, this.footerHeight + this.footerY - this.barOffset - i * (MenuFrame.redFull.getHeight() + 2), 0);
                }
                else {
                    this.graphics.drawImage(MenuFrame.blueEmpty, this.width - this.sideBarWidth + 4, this.footerHeight + this.footerY - this.barOffset - i * (MenuFrame.redFull.getHeight() + 2), 0);
                }
            }
            final int barY;
            // barY is the top of the bottom padding area; the percentage, name and question rows
            // below are stacked from it in font line heights.
            this.panel.drawBarFrame(this.graphics, this.originX, barY = this.originY + this.height - this.footerPadding, this.width, this.footerPadding, this.valueColumnWidth, this.contentHeight, this.centerWidth, this.buttonX);
            this.graphics.drawImage(MenuFrame.navArrows, this.originX + this.buttonX + 2 + this.centerWidth / 2 - 1 - 1, this.originY + this.height - this.contentHeight / 2, 3);
            this.graphics.drawImage(MenuFrame.icons[this.selectedIndex], this.originX + this.iconX, this.originY + this.iconY, 0);
            this.textRenderer.drawText(this.graphics, this.okX, this.okY, "OK");
            this.textRenderer.drawText(this.graphics, this.originX + 4, barY, "D:");
            // The ratio becomes a red-to-green dot: 0 gives pure green (255), 1 gives 127 in both
            // channels, 2 gives pure red (255).
            final float ratio = this.stats.computeRatio(this.questionNumber);
            this.graphics.setColor((int)(ratio * 127.5f), (int)((2.0f - ratio) * 127.5f), 0);
            this.graphics.fillRect(this.originX + 4 + Layout.scaleX(10), barY + Layout.scaleY(5), Layout.scaleX(6), Layout.scaleY(6));
            final long redPoints = this.stats.getRedPoints(this.questionNumber);
            final long bluePoints = this.stats.getBluePoints(this.questionNumber);
            long redShare;
            // With no points on either side the split shows 50/50 rather than dividing by zero;
            // otherwise it is an integer percentage, e.g. 3 and 1 give 75, and blue is 100 minus
            // red so the two always sum to 100.
            if (redPoints + bluePoints == 0L) {
                redShare = 50L;
            }
            else {
                redShare = 100L * redPoints / (redPoints + bluePoints);
            }
            this.graphics.drawImage(MenuFrame.redTeam, this.originX + this.width - this.valueColumnWidth + 2, barY + (Font2.lineHeight >> 1), 0);
            this.textRenderer.drawText(this.graphics, this.originX + this.width - this.valueColumnWidth + 8, barY, new StringBuffer().append("").append(redShare).append("%").toString());
            this.graphics.drawImage(MenuFrame.blueTeam, this.originX + this.width - this.valueColumnWidth + 2, barY + Font2.lineHeight + (Font2.lineHeight >> 1), 0);
            this.textRenderer.drawText(this.graphics, this.originX + this.width - this.valueColumnWidth + 8, barY + Font2.lineHeight, new StringBuffer().append("").append(100L - redShare).append("%").toString());
            this.textRenderer.drawText(this.graphics, this.originX + this.selectedLabelX, barY + Font2.lineHeight + Font2.lineHeight, this.selectedLabel);
            // Shown one-based with two digits: 0 shows Q-01, 8 shows Q-09, 9 shows Q-10.
            if (this.questionNumber < 9) {
                this.textRenderer.drawText(this.graphics, this.originX + this.selectedLabelX, barY + Font2.lineHeight + Font2.lineHeight + (Font2.lineHeight - Layout.scaleY(4)), new StringBuffer().append("Q-0").append(this.questionNumber + 1).toString());
            }
            else {
                this.textRenderer.drawText(this.graphics, this.originX + this.selectedLabelX, barY + Font2.lineHeight + Font2.lineHeight + (Font2.lineHeight - Layout.scaleY(4)), new StringBuffer().append("Q-").append(this.questionNumber + 1).toString());
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
