import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ammo extends Focusable{
	
	private LangStrings stringPool;
	private int stringId;
	private String cachedText;

	private Graphics gfx;
	
	private int x;
	private int y;
	private int w;
	private int h;
	private Image icon0, icon1, icon2;
	
	private Font2 textCache;
	private int padconfig0;
	private boolean padconfig1, padconfig2;

	public Ammo(LangStrings stringPool2, int id, Graphics gfx2, Task gridNotifier) {
		super(gridNotifier);
		padconfig0 = 0;
		icon0 = (icon1 = (icon2 = null));
		textCache = null;
		stringPool = stringPool2;
		stringId = id;
		gfx = gfx2;
		padconfig2 = false;
	}
	
	public Ammo(LangStrings stringPool2, int id, boolean padconfig1, Graphics gfx2, Task gridNotifier) {
		super(gridNotifier);
		padconfig0 = 0;
		icon0 = (icon1 = (icon2 = null));
		textCache = null;
		stringPool = stringPool2;
		stringId = id;
		gfx = gfx2;
		this.padconfig1 = padconfig1;
		padconfig2 = true;
	}
	
	public Ammo(Graphics gfx2, String text, Task gridNotifier) {
		super(gridNotifier);
		padconfig0 = 0;
		icon0 = (icon1 = (icon2 = null));
		textCache = null;
		if (textCache == null) {
			textCache = new Font2();
		}
		gfx = gfx2;
		cachedText = text;
		cachedText = textCache.fitText(cachedText).trim();
		padconfig2 = false;
	}
	
	public final void setText(String text) {
		cachedText = text;
		cachedText = textCache.fitText(cachedText).trim();
	}

	public final void tick() {
		textCache.drawText(gfx, x + 2 + 1, y, cachedText);
		if (super.active) {
			if (icon0 != null)
				gfx.drawImage(icon0, x, y-padconfig0, 0);
		}
		else if (super.task.isEnabled()) {
			if (icon1 != null)
				gfx.drawImage(icon1, x, y-padconfig0, 0);
		}
		else {
			if (icon2 != null)
				gfx.drawImage(icon2, x, y-padconfig0, 0);
		}
		
		super.tick();
	}

	public final boolean isActive() {
		return true;
	}

	public final int getHeight() {
		return w;
	}

	public final int getWidth() {
		return h;
	}
	
	public final void setIcons(Image normalspr, Image activespr, Image disabledspr) {
		icon0 = normalspr;
		icon1 = activespr;
		icon2 = disabledspr;
	}

	public final void setX(int value) {
		x = value;
	}

	public final void setY(int value) {
		y = value;
	}	

	public final void toggle() {
		padconfig1 = !padconfig1;
	}
	
	public final void enter(Controller listener) {
		try {
			if (textCache == null) {
				textCache = new Font2();
			}
			if (stringPool != null) {
				cachedText = stringPool.getString(stringId);
				cachedText = cachedText.toUpperCase();
				cachedText = textCache.fitText(cachedText).trim();
			}
			
			if (padconfig2) {
				if(padconfig1) {
					cachedText = cachedText + " " + SaveData.settings.getString(16);
				}
				else{
					cachedText = cachedText + " " + SaveData.settings.getString(17);
				}
				
				cachedText = cachedText.toUpperCase();
				cachedText = textCache.fitText(cachedText).trim();
			}
			
			h = textCache.textWidth(cachedText);
			if (Font2.lineHeight == 8)
				padconfig0 = 2;
			w = Font2.lineHeight + 2 + 2;
			
			icon2 = null;
			icon1 = null;
			icon0 = null;
			
			super.enter(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
