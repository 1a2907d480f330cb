/*
 * Draws a row of vertical bars whose heights are re-rolled at random about every 700 ms. The
 * constructor stores the drawing area, and init() must run before render() because it allocates
 * the height array and derives the bar width and colour scale. render() draws through the Graphics
 * object it was given.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class RandomBarAnimation
{
    private static Random random;
    private Graphics graphics;
    private int originX;
    private int originY;
    private int barWidthLimit;
    private int maxBarHeight;
    private int barStep;
    private int barCount;
    private int[] barHeights;
    private float heightScale;
    private long now;
    private long lastTime;
    private long elapsed;

    static {
        RandomBarAnimation.random = new Random();
    }

    public RandomBarAnimation(final Graphics graphics, final int originX, final int originY, final int barWidthLimit, final int maxBarHeight, final int barCount) {
        this.graphics = graphics;
        this.originX = originX;
        this.originY = originY;
        this.barWidthLimit = barWidthLimit;
        this.maxBarHeight = maxBarHeight;
        this.barCount = barCount;
    }

    public final void init() {
        this.barHeights = new int[this.barCount];
        // Maps a full-height bar to a green offset of 55. With the base of 173, green runs up to
        // 228 at maxBarHeight.
        this.heightScale = 55F / this.maxBarHeight;
        // Each bar gets barStep pixels plus a 1-pixel gap. For example, a limit of 40 with 4 bars
        // gives (40-4)/4 = 9, so bars start at offsets 0, 10, 20 and 30.
        this.barStep = (this.barWidthLimit - this.barCount) / this.barCount;
    }

    public final void render() {
        // Re-roll the bar heights once more than 700 ms have passed
        for (this.now = System.currentTimeMillis(), this.elapsed += this.now - this.lastTime; this.elapsed > 700L; this.elapsed = 0L) {
            for (int i = 0; i < this.barHeights.length; ++i) {
                // nextInt(max-1)+2 yields 2..maxBarHeight. maxBarHeight must be at least 2, or
                // nextInt gets a non-positive bound.
                this.barHeights[i] = RandomBarAnimation.random.nextInt(this.maxBarHeight - 1) + 2;
            }
        }
        for (int i = 0; i < this.barHeights.length; ++i) {
            // + binds before <<, and << before |. Red is therefore full, and green is 173 plus the
            // scaled height.
            this.graphics.setColor(0x00FF0000 | 173 + (int)(this.heightScale * this.barHeights[i]) << 8);
            // Bars are bottom-aligned: each top sits maxBarHeight - height below originY.
            this.graphics.fillRect(this.originX + i * (this.barStep + 1), this.originY + this.maxBarHeight - this.barHeights[i], this.barStep, this.barHeights[i]);
        }
        this.lastTime = this.now;
    }
}
