/*
 * Draws a column of up to seven 5-pixel rows, each a band of a static strip image chosen by the
 * shared frames array. Each draw blinks the bottom row between bands 5 and 6 and, at timed
 * intervals, feeds in a random band and shifts the rows up.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedStrip {
	
	private Graphics graphics;
	private int originX;
	private int originY;
	private static Image strip;
	private int width;
	private int count;
	private int currentFrame;
	private long now;
	private long lastTime;
	private long accumulated;
	private long elapsed;
	private static int[] frames;
	private static Random random;
	private static boolean initialized;

	static {
		random = new Random();
		
		initialized = false;
	}
	
	public AnimatedStrip(Graphics graphics, int originX, int originY, int width, int height) {
		this.currentFrame = 1;
		if (!AnimatedStrip.initialized)
			loadResources();
		this.graphics = graphics;
		this.originX = originX;
		this.originY = originY;
		this.width = ((width > AnimatedStrip.strip.getWidth()) ? AnimatedStrip.strip.getWidth(): width);
		// One row per 5 pixels of height, capped at the seven-slot frames array, so a height of 23
		// gives 4 rows.
		count = height / 5;
		if (count > 7)
			count = 7;
		elapsed = 0L;
		accumulated = 0L;
		lastTime = 0L;
		now = 0L;
	}
	
	public final void draw() {
		now = System.currentTimeMillis();
		// While lastTime is still zero, the first call sees the whole clock value, so both
		// thresholds trip at once.
		long frameTime = now - lastTime;
		elapsed += frameTime;
		accumulated += elapsed;
		if (elapsed > 800L) {
			frames[count - 1] = 5;
			elapsed = 0L;
		}
		else {
			frames[count - 1] = 6;
		}
		// The wait scales with the last random band: band 3 waits until accumulated passes 4800,
		// and band 0 fires as soon as any time accumulates.
		if (accumulated > currentFrame * 1600) {
			currentFrame = frames[count - 1] = random.nextInt(5);
			// scroll the rows up by one
			for (int j = 0; j < count - 1; ++j) {
				frames[j] = frames[j+1];	
			}
			accumulated = 0L;
		}
		for (int k = 0; k < count; ++k) {
			graphics.drawRegion(strip, 0, 5 * frames[k], width, 5, 0, originX, originY + (5 * k), 0);
		}
		lastTime = now;
	}
	
	public static final void loadResources() {
		try {
			strip = Layout.loadImage("/menu_conText.png");
		}
		catch(Exception e) {
			System.out.println("Exception: init");
			e.printStackTrace();
		}
		frames = new int[7];
		for (int i = 0; i < 7; ++i) {
			frames[i] = 6;
		}
	}
	
}
