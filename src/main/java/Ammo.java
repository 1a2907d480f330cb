/*
 * A focusable menu label. Its text is either fixed or fetched by enter() from a string pool entry,
 * upper-cased, fitted to width and optionally followed by an on or off word. enter() also measures
 * the label, so it must run before tick(). tick() draws the text, overlays one of three optional
 * frame images chosen by focus and task state, then defers to the base class.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ammo extends Focusable{
	
	private LangStrings stringPool;
	private int stringId;
	private String cachedText;

	private Graphics gfx;
	
	private int x;
	private int y;
	private int height;
	private int width;
	private Image focusFrame, enabledFrame, disabledFrame;
	
	private Font2 font;
	private int frameOffset;
	private boolean switchedOn, hasSwitch;

	public Ammo(LangStrings stringPool2, int id, Graphics gfx2, Task task) {
		super(task);
		frameOffset = 0;
		focusFrame = (enabledFrame = (disabledFrame = null));
		font = null;
		stringPool = stringPool2;
		stringId = id;
		gfx = gfx2;
		hasSwitch = false;
	}
	
	public Ammo(LangStrings stringPool2, int id, boolean switchedOn, Graphics gfx2, Task task) {
		super(task);
		frameOffset = 0;
		focusFrame = (enabledFrame = (disabledFrame = null));
		font = null;
		stringPool = stringPool2;
		stringId = id;
		gfx = gfx2;
		this.switchedOn = switchedOn;
		hasSwitch = true;
	}
	
	public Ammo(Graphics gfx2, String text, Task task) {
		super(task);
		frameOffset = 0;
		focusFrame = (enabledFrame = (disabledFrame = null));
		font = null;
		if (font == null) {
			font = new Font2();
		}
		gfx = gfx2;
		cachedText = text;
		// Only this constructor creates the font itself, which lets it fit the text at once.
		cachedText = font.fitText(cachedText).trim();
		hasSwitch = false;
	}
	
	/**
	 * The font must already exist: the third constructor or enter() creates it.
	 */
	public final void setText(String text) {
		cachedText = text;
		cachedText = font.fitText(cachedText).trim();
	}

	public final void tick() {
		// The text goes down first, so the chosen frame is painted over it, raised by frameOffset.
		font.drawText(gfx, x + 2 + 1, y, cachedText);
		if (super.active) {
			if (focusFrame != null)
				gfx.drawImage(focusFrame, x, y-frameOffset, 0);
		}
		else if (super.task.isEnabled()) {
			if (enabledFrame != null)
				gfx.drawImage(enabledFrame, x, y-frameOffset, 0);
		}
		else {
			if (disabledFrame != null)
				gfx.drawImage(disabledFrame, x, y-frameOffset, 0);
		}
		
		super.tick();
	}

	public final boolean isActive() {
		return true;
	}

	public final int getHeight() {
		return height;
	}

	public final int getWidth() {
		return width;
	}
	
	public final void setIcons(Image focus, Image enabled, Image disabled) {
		focusFrame = focus;
		enabledFrame = enabled;
		disabledFrame = disabled;
	}

	public final void setX(int value) {
		x = value;
	}

	public final void setY(int value) {
		y = value;
	}	

	/**
	 * This only flips the flag; the appended on or off word changes on the next enter().
	 */
	public final void toggle() {
		switchedOn = !switchedOn;
	}
	
	public final void enter(Controller listener) {
		try {
			if (font == null) {
				font = new Font2();
			}
			if (stringPool != null) {
				cachedText = stringPool.getString(stringId);
				cachedText = cachedText.toUpperCase();
				cachedText = font.fitText(cachedText).trim();
			}
			
			if (hasSwitch) {
				if(switchedOn) {
					cachedText = cachedText + " " + SaveData.strings.getString(16);
				}
				else{
					cachedText = cachedText + " " + SaveData.strings.getString(17);
				}
				
				cachedText = cachedText.toUpperCase();
				cachedText = font.fitText(cachedText).trim();
			}
			
			width = font.textWidth(cachedText);
			// With a line height of 8, frames are raised by 2 and the height is 8 + 2 + 2 = 12.
			if (Font2.lineHeight == 8)
				frameOffset = 2;
			height = Font2.lineHeight + 2 + 2;
			
			// Icons set before enter() are dropped here, so setIcons must follow enter() for
			// frames to show.
			disabledFrame = null;
			enabledFrame = null;
			focusFrame = null;
			
			super.enter(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
