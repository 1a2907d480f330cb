/*
 * Runs the Slot's own tick and then draws over it either the whole image or one horizontal band of
 * a vertical strip, chosen from the wall clock. The position can be moved, and the reported size
 * is one frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A soft-key button, drawn over its children: an image, or a vertical strip of frameHeight-high frames shown in turn every frameTime ms. */
public final class AnimatedSprite extends Slot {

	private Graphics graphics;
	private Image image;
	private int x;
	private int y;
	private int frameTime;
	private int frameHeight;

	public AnimatedSprite(Graphics graphics, String path, int x, int y, short type, Task listener) {
		// A frameTime of 1 and a frameHeight of 0 make the whole image a single frame.
		this(graphics, path, x, y, type, listener, false, 1, 0);
	}

	public AnimatedSprite(Graphics graphics, String path, int x, int y, short type, Task listener, boolean flag, int frameTime, int frameHeight) {
		super(listener, type);
		this.graphics = graphics;
		this.x = x;
		this.y = y;
		this.frameTime = frameTime;
		try {
			image = Layout.loadImage(path);
			this.frameHeight = frameHeight == 0 ? image.getHeight() : frameHeight;
		} catch (Exception e) {
		}
	}

	public final void tick() {
		super.tick();
		if (image != null) {
			// Frame = milliseconds / frameTime, modulo the frame count. A 96-high strip with
			// frameHeight 32 and frameTime 100 has 3 frames, so at 1250 ms it shows frame 12 % 3 =
			// 0.
			int frame = (int) (System.currentTimeMillis() / frameTime % (image.getHeight() / frameHeight));
			graphics.drawRegion(image, 0, frame * frameHeight, image.getWidth(), frameHeight, 0, x, y, 0);
		}
	}

	public final boolean isActive() {
		return true;
	}

	public final int getWidth() {
		return image.getWidth();
	}

	public final int getHeight() {
		return frameHeight;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final void setY(int y) {
		this.y = y;
	}
}
