/*
 * Draws its image at a movable x, y and only then runs the children's tick, which puts them on
 * top. The reported size is the image's.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An image at a fixed place, drawn under its children. */
public final class Badge extends UiNode {

	private Graphics graphics;
	private Image image;
	private int x;
	private int y;

	public Badge(Graphics graphics, Image image, int x, int y) {
		this.graphics = graphics;
		this.image = image;
		this.x = x;
		this.y = y;
	}

	public final void tick() {
		graphics.drawImage(image, x, y, 0);
		super.tick();
	}

	public final boolean isActive() {
		return true;
	}

	public final int getWidth() {
		return image.getWidth();
	}

	public final int getHeight() {
		return image.getHeight();
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final void setY(int y) {
		this.y = y;
	}
}
