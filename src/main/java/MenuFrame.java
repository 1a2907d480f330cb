/*
 * Loads a fixed set of menu images into static fields shared by every instance, and draws two-tone
 * bevelled frames with them. The constructor calls load only while the static loaded flag is
 * false. release nulls every field and clears the flag, so the next construction reloads. Each
 * draw method lays a light outer line and a dark line one pixel beside it, with radarBig and
 * radarSmall as corner pieces that Sprite transforms rotate for the other corners. Every draw
 * method needs a successful load first, since it reads image sizes.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuFrame {
	
	/**
	 * Outer corner piece; its width and height decide where the outer edge lines of each frame
	 * start and stop.
	 */
	public static Image radarBig;
	public static Image radarSmall;
	public static Image logo;
	public static Image soldier;
	public static Image blueEmpty;
	public static Image blueFull;
	public static Image redEmpty;
	public static Image redFull;
	public static Image navArrows;
	public static Image redTeam;
	public static Image blueTeam;
	public static Image galaxy;
	/**
	 * Filled from /icon_1.png to /icon_8.png; release clears exactly eight slots, so the array
	 * must hold at least that many.
	 */
	public static Image[] icons;
	public static String[] buildingNames;
	
	/**
	 * Static, so one successful load serves every MenuFrame; true only after load finishes without
	 * an exception.
	 */
	private static boolean loaded;
	

	static {
		new Random();
		MenuFrame.loaded = false;
	}

	/**
	 * Loads the shared resources on first construction; after a failed load the flag stays false,
	 * so the next construction tries again.
	 */
	public MenuFrame()
	{
		if (!MenuFrame.loaded)
		{
		  load();	
		}
	}
	
    /**
     * Drops every resource and resets the flag so a later constructor reloads; draw calls made
     * before that fail when they read an image.
     */
    public static final void release() {
        radarBig = null;
        radarSmall = null;
        logo = null;
        soldier = null;
        blueEmpty = null;
        blueFull = null;
        redEmpty = null;
        redFull = null;
        navArrows = null;
        redTeam = null;
        blueTeam = null;
        galaxy = null;
        // The length check only skips empty arrays; a non-empty one is assumed to have eight
        // entries, as load creates.
        if (icons != null && icons.length != 0) {
            for (int i = 0; i < 8; ++i) {
                icons[i] = null;
            }
        }
        icons = null;
        if (buildingNames != null && buildingNames.length != 0) {
            for (int i = 0; i < 8; ++i) {
                buildingNames[i] = null;
            }
        }
        buildingNames = null;
        MenuFrame.loaded = false;
    }
	
	/**
	 *  Load all menu resources
	 */
	public static final void load()
	{
	  // Any exception ends loading early: fields assigned before the failure keep their images and
	  // loaded stays false.
	  try
		{
		  radarBig = Layout.loadImage("/rad_big.png");
		  radarSmall = Layout.loadImage("/rad_small.png");
		  logo = Layout.loadImage("/menu_logo.png");
		  Layout.loadImage("/menu_conText.png");
		  soldier = Layout.loadImage("/imgMenu_soldier.png");
		  blueEmpty = Layout.loadImage("/menu_mp_blue_empty.png");
		  blueFull = Layout.loadImage("/menu_mp_blue_full.png");
		  redEmpty = Layout.loadImage("/menu_mp_red_empty.png");
		  redFull = Layout.loadImage("/menu_mp_red_full.png");
		  navArrows = Layout.loadImage("/menu_navArrows.png");
		  redTeam = Layout.loadImage("/menu_redTeam.png");
		  blueTeam = Layout.loadImage("/menu_blueTeam.png");
		  galaxy = Layout.loadImage("/galaxy.png");
		  icons = new Image[8];
		  for (int i = 0; i < 8; ++i) {
			  // Files are numbered from one, so icons[0] comes from /icon_1.png and icons[7] from
			  // /icon_8.png.
			  icons[i] = Layout.loadImage("/icon_" + (i + 1) + ".png");
		  }
		  buildingNames = new String[8];
		  MenuFrame.buildingNames[0] = "Depot";
		  MenuFrame.buildingNames[1] = "Radar";
		  MenuFrame.buildingNames[2] = "Spaceport";
		  MenuFrame.buildingNames[3] = "Mining";
		  MenuFrame.buildingNames[4] = "Scilab";
		  MenuFrame.buildingNames[5] = "Robotplant";
		  MenuFrame.buildingNames[6] = "Power";
		  MenuFrame.buildingNames[7] = "HQ";
		}
	  catch(final Exception e) {
		  MenuFrame.loaded = false;
		  return;
	  }
	  // Reached only when every image and label above was set without an exception.
	  MenuFrame.loaded = true;
	}
	
	/**
	 * Outlines an inverted L: a band z rows tall across the full width along the top, joined to a
	 * column position pixels wide down the left side to height h. radarBig caps the outer corner
	 * at (x, y) and radarSmall the inner one at (x+position-2, y+z-1). A logoPositionX of -1 skips
	 * the logo. Exceptions inside the try, such as from unloaded images, are printed and stop
	 * drawing partway.
	 */
	public final void drawMenuAbove(Graphics g, int x, int y, int w, int h, int position, int z, String label, int textOffsetX, int textOffsetY, int logoPositionX, int logoPositionY) {
			if (logoPositionX != -1) {
				g.drawImage(logo, logoPositionX, logoPositionY, 0);
			}
			try
			{
				//Light colour frame
				g.setStrokeStyle(Graphics.SOLID);
				// setColor ignores the high byte, so only the RGB part of these constants matters.
				g.setColor(0xFF495362);
				// Starts on radarBig's last column and ends at x+w-1: with a 10-pixel-wide
				// radarBig and w 100 it covers x+9 to x+99.
				g.fillRect(x + MenuFrame.radarBig.getWidth() - 1, y,
						   w - (MenuFrame.radarBig.getWidth() - 1), 1);
				// The band's lower edge at y+z starts on radarSmall's last column, since
				// radarSmall sits at x+position-2, and likewise ends at x+w-1.
				g.fillRect(x + position + MenuFrame.radarSmall.getWidth() - 1 - 1, y + z,
						   w - (position + MenuFrame.radarSmall.getWidth() - 1 - 1), 1);
				g.fillRect(x, y + MenuFrame.radarBig.getHeight() - 1, 1,
						   h - (MenuFrame.radarBig.getHeight() - 1));
				// Begins on radarSmall's last row and runs down to y+h-1.
				g.fillRect(x + position - 1, y + z + MenuFrame.radarSmall.getHeight() - 1,
						   1, h - (z + MenuFrame.radarSmall.getHeight() - 1));
				g.fillRect(x, y + h - 1, position, 1);
				// Corner images go down after the light lines so they cover the line ends that
				// meet them.
				g.drawImage(MenuFrame.radarBig, x, y, 0);
				g.drawImage(MenuFrame.radarSmall, x + position - 1 - 1, y + z - 1, 0);
				//Dark colour frame
				g.setColor(0xFF323C4B);
				// Each dark line repeats a light one a pixel toward the frame's interior: one row
				// lower here, one row higher for the band's lower edge, one column right of the
				// outer edge and one left of the column's inner edge.
				g.fillRect(x + MenuFrame.radarBig.getWidth() - 1, y + 1,
						   w - MenuFrame.radarBig.getWidth() + 1, 1);
				g.fillRect(x + position + MenuFrame.radarSmall.getWidth() - 1 - 1, y + z - 1,
						   w - (position + MenuFrame.radarSmall.getWidth() - 1) + 1, 1);
				g.fillRect(x + 1, y + MenuFrame.radarBig.getHeight() - 1, 1,
						   h - MenuFrame.radarBig.getHeight() + 1 - 1);
				g.fillRect(x + position - 1 - 1, y + MenuFrame.radarSmall.getHeight() + z - 1, 1,
						   h - (MenuFrame.radarSmall.getHeight() + z + 1 + 1 - 1));
				// Spans x+1 to x+position-2, ending on the two dark column edges.
				g.fillRect(x + 1, y + h - 1 - 1, position - 2, 1);
		} catch (Exception e) {
			System.out.println("Exc: drawMenu_above");
		}
	}
	
	/**
	 * Draws the drawMenuAbove outline flipped top to bottom: the column hangs from y and the z-row
	 * band runs along the bottom. radarBig and radarSmall, rotated 270 degrees, cap the
	 * bottom-left outer and inner corners. No logo is drawn, and exceptions are printed with their
	 * message.
	 */
	public final void drawMenuBelow(Graphics g, int x, int y, int w, int h, int position, int z)
	{
		try
		{
			//Light colour frame
			g.setStrokeStyle(Graphics.SOLID);
			g.setColor(0xFF495362);
			g.fillRect(x, y, position, 1);
			g.fillRect(x + position + MenuFrame.radarSmall.getWidth() - 1 - 1, y + h - z - 1,
					   w - (x + position + MenuFrame.radarSmall.getWidth() - 1 - 1), 1);
			g.fillRect(x + MenuFrame.radarBig.getWidth() - 1, y + h - 1,
					   w - (x + MenuFrame.radarBig.getWidth() - 1), 1);
			// Runs from y down to row y+h-bigH, where the rotated radarBig begins.
			g.fillRect(x, y, 1, h + 1 - MenuFrame.radarBig.getHeight());
			// Stops one row above the rotated radarSmall drawn at y+h-z-smallH+1.
			g.fillRect(x + position - 1, y, 1, h - (MenuFrame.radarSmall.getHeight() + z - 1));
			//Dark Colour frame
			g.setColor(0xFF323C4B);
			// Dark lines sit one pixel inside their light partners; the band's upper edge moves
			// down a row because the band now lies below it.
			g.fillRect(x + 1, y + 1, position - 2, 1);
			g.fillRect(x + position + MenuFrame.radarSmall.getWidth() - 1 - 1, y + h - z,
					   w - (x + position + MenuFrame.radarSmall.getWidth() - 1 - 1), 1);
			g.fillRect(x + MenuFrame.radarBig.getWidth() - 1, y + h - 1 - 1,
					   w - (x + MenuFrame.radarBig.getWidth() - 1), 1);
			g.fillRect(x + 1, y + 1, 1, h + 1 - MenuFrame.radarBig.getHeight() - 1);
			g.fillRect(x + position - 1 - 1, y + 1, 1, h - (MenuFrame.radarSmall.getHeight() + z - 1));
			
			//Draw rotated radarsmall and radarbig corner images
			g.drawRegion(MenuFrame.radarBig, 0, 0, MenuFrame.radarBig.getWidth(),
					     MenuFrame.radarBig.getHeight(), Sprite.TRANS_ROT270, x, y + h - MenuFrame.radarBig.getHeight(), 0);
			g.drawRegion(MenuFrame.radarSmall, 0, 0, MenuFrame.radarSmall.getWidth(),
					     MenuFrame.radarSmall.getHeight(), Sprite.TRANS_ROT270, x + position - 1 - 1,
					     y + h - z - MenuFrame.radarSmall.getHeight() + 1, 0);
		} catch (Exception e) {
			System.out.println("Exc:: drawMenu_below: " + e.getMessage());
		}
	}

	
	/**
	 * Outlines two nested brackets opening to the right: the outer one along x, and an inner one
	 * set afterIconX in and afterIconY down whose lower edge is raised by position. Here position
	 * is that vertical gap, not a column width. There is no try block, so missing images throw to
	 * the caller.
	 */
	public final void drawIconFrame(Graphics g, int x, int y, int w, int h, int afterIconX, int afterIconY, int position, int logoPositionX, int logoPositionY) {
		if (logoPositionX != -1)
			g.drawImage(logo, logoPositionX, logoPositionY, 0);
		// Corner images go down first here, so the lines below paint over their edges.
		g.drawImage(radarBig, x, y, 0);
		g.drawImage(radarSmall, x + afterIconX - 1 - 1, y + afterIconY - 1, 0);
		g.drawRegion(radarBig, 0, 0, radarBig.getWidth(), radarBig.getHeight(), Sprite.TRANS_ROT270, x, y + h - radarBig.getHeight() - 1 - 1, 0);
		g.drawRegion(radarSmall, 0, 0, radarSmall.getWidth(), radarSmall.getHeight(), Sprite.TRANS_ROT270, x + afterIconX - 1 - 1, y + h - radarSmall.getHeight() - position, 0);
		g.setStrokeStyle(Graphics.SOLID);
		g.setColor(0xFF495362);
		g.fillRect(x + radarBig.getWidth() - 1, y, w - (x + radarBig.getWidth() - 1), 1);
		g.fillRect(x + afterIconX + radarSmall.getWidth() - 1 - 1, y + afterIconY, w - (afterIconX + radarSmall.getWidth() - 1 - 1), 1);
		// Runs between the top and bottom radarBig pieces: with a 10-row radarBig and h 60 it
		// starts at y+9 and spans 41 rows.
		g.fillRect(x, y + radarBig.getHeight() - 1, 1, h - (radarBig.getHeight() - 1) - radarBig.getHeight());
		g.fillRect(x + afterIconX - 1, y + afterIconY + radarSmall.getHeight() - 1, 1, h - (afterIconY + radarSmall.getHeight() - 1) - radarSmall.getHeight() - position);
		g.fillRect(x + afterIconX + radarSmall.getWidth() - 1 - 1, y + h - position - 1 - 1, w - (afterIconX + radarSmall.getWidth() - 1 - 1), 1);
		// The outer bottom lies at y+h-3 in light and y+h-4 in dark, above the frame's last row.
		g.fillRect(x + radarBig.getWidth() - 1, y + h - 2 - 1, w - (radarBig.getWidth() - 1), 1);
		g.setColor(0xFF323C4B);
		g.fillRect(x + radarBig.getWidth() - 1, y + 1, w - (x + radarBig.getWidth() - 1), 1);
		g.fillRect(x + afterIconX + radarSmall.getWidth() - 1 - 1, y + afterIconY - 1, w - (afterIconX + radarSmall.getWidth() - 1 - 1), 1);
		g.fillRect(x + 1, y + radarBig.getHeight() - 1, 1, h - (radarBig.getHeight() - 1) - radarBig.getHeight());
		g.fillRect(x + afterIconX - 1 - 1, y + afterIconY + radarSmall.getHeight() - 1, 1, h - (afterIconY + radarSmall.getHeight() - 1) - radarSmall.getHeight() - position);
		g.fillRect(x + afterIconX + radarSmall.getWidth() - 1 - 1, y + h - position - 1, w - (afterIconX + radarSmall.getWidth() - 1 - 1), 1);
		g.fillRect(x + radarBig.getWidth() - 1, y + h - 2 - 2, w - (radarBig.getWidth() - 1), 1);
	}
	
	/**
	 * Draws a plain box position pixels wide and h tall. With position 20 and h 10 the light ring
	 * covers columns x to x+19 and rows y to y+9, and the dark ring columns x+1 to x+18 and rows
	 * y+1 to y+8.
	 */
	public final void drawFrame(Graphics g, int x, int y, int w, int h, int position) {
		g.setColor(0xFF495362);
		g.fillRect(x, y, position, 1);
		g.fillRect(x, y + h - 1, position, 1);
		g.fillRect(x, y, 1, h);
		g.fillRect(x + position - 1, y, 1, h);
		g.setColor(0xFF323C4B);
		g.fillRect(x + 1, y + 1, position - 1 - 1, 1);
		g.fillRect(x + 1, y + h - 1 - 1, position - 1 - 1, 1);
		g.fillRect(x + 1, y + 1, 1, h - 1 - 1);
		g.fillRect(x + position - 1 - 1, y + 1, 1, h - 1 - 1);
	}
	
	/**
	 * Draws a bottom-aligned bar in mirrored halves. The left half is a column position wide with
	 * a z-row step running right to x+beginning-2, capped by corner pieces rotated 270 degrees.
	 * The right half mirrors it from x+w inward with 180-degree rotations. Between them a box
	 * length-2 columns wide and z+2 rows tall sits on the bottom row from x+beginning+1. fillRect
	 * draws nothing for a zero or negative width or height, so spans vanish when beginning is too
	 * small for the corner pieces.
	 */
	public final void drawBarFrame(Graphics g, int x, int y, int w, int h, int position, int z, int length, int beginning) {
		g.drawRegion(radarBig, 0, 0, radarBig.getWidth(), radarBig.getHeight(), Sprite.TRANS_ROT270, x, y + h - radarBig.getHeight(), 0);
		g.drawRegion(radarSmall, 0, 0, radarSmall.getWidth(), radarSmall.getHeight(), Sprite.TRANS_ROT270, x + position - 1, y + h - z - radarSmall.getHeight(), 0);
		g.setColor(0xFF495362);
		g.fillRect(x, y, position + 1, 1);
		g.fillRect(x + position - 1 + radarSmall.getWidth(), y + h - z - 1 - 1, beginning - position - radarSmall.getWidth(), 1);
		g.fillRect(x + radarBig.getWidth() - 1, y + h - 1, beginning - (radarBig.getWidth() - 1) - 1, 1);
		g.fillRect(x, y, 1, h - radarBig.getHeight());
		g.fillRect(x + position, y, 1, h - z - radarSmall.getHeight());
		// Closes the left step with a vertical edge z+2 rows tall reaching the bottom row.
		g.fillRect(x + beginning - 1 - 1, y + h - z - 1 - 1, 1, z + 1 + 1);
		g.setColor(0xFF323C4B);
		g.fillRect(x + 1, y + 1, position - 1, 1);
		g.fillRect(x + position - 1 + radarSmall.getWidth(), y + h - z - 1, beginning - position - radarSmall.getWidth() - 1, 1);
		g.fillRect(x + radarBig.getWidth() - 1, y + h - 1 - 1, beginning - (radarBig.getWidth() - 1) - 1 - 1, 1);
		g.fillRect(x + 1, y + 1, 1, h - radarBig.getHeight());
		g.fillRect(x + position - 1, y + 1, 1, h - z - radarSmall.getHeight() - 1);
		g.fillRect(x + beginning - 1 - 1 - 1, y + h - z - 1, 1, z);
		g.setColor(0xFF495362);
		// Light outline of the middle box, followed by its dark ring one pixel inside.
		g.fillRect(x + beginning + 2 - 1, y + h - z - 1 - 1, length - 1 - 1 - 1, 1);
		g.fillRect(x + beginning + 2 - 1, y + h - 1, length - 1 - 1 - 1, 1);
		g.fillRect(x + beginning + 2 - 1, y + h - z - 1 - 1, 1, z + 1);
		g.fillRect(x + beginning + 2 + length - 2 - 2, y + h - z - 1 - 1, 1, z + 1 + 1);
		g.setColor(0xFF323C4B);
		g.fillRect(x + beginning + 2, y + h - z - 1, length - 2 - 2, 1);
		g.fillRect(x + beginning + 2, y + h - 1 - 1, length - 2 - 2, 1);
		g.fillRect(x + beginning + 2, y + h - z - 1, 1, z);
		g.fillRect(x + beginning + 2 + length - 2 - 2 - 1, y + h - z - 1, 1, z);
		// TRANS_ROT180 turns the corner pieces to face bottom-right, mirroring the left half about
		// x+w.
		g.drawRegion(radarBig, 0, 0, radarBig.getWidth(), radarBig.getHeight(), Sprite.TRANS_ROT180, x + w - radarBig.getHeight(), y + h - radarBig.getHeight(), 0);
		g.drawRegion(radarSmall, 0, 0, radarSmall.getWidth(), radarSmall.getHeight(), Sprite.TRANS_ROT180, x + w - position - radarSmall.getWidth() + 1, y + h - z - radarSmall.getHeight(), 0);
		g.setColor(0xFF495362);
		g.fillRect(x + w - position - 1, y, position, 1);
		g.fillRect(x + w - beginning + 1 + 1, y + h - z - 1 - 1, beginning - position - radarSmall.getWidth() - 1, 1);
		g.fillRect(x + w - beginning + 1 + 1, y + h - 1, beginning - (radarBig.getWidth() - 1) - 1 - 1, 1);
		g.fillRect(x + w - 1, y, 1, h - radarBig.getHeight());
		g.fillRect(x + w - position - 1, y, 1, h - z - radarSmall.getHeight());
		g.fillRect(x + w - beginning + 1, y + h - z - 1 - 1, 1, z + 1 + 1);
		g.setColor(0xFF323C4B);
		g.fillRect(x + w - position, y + 1, position - 1, 1);
		g.fillRect(x + w - beginning + 2 + 1, y + h - z - 1, beginning - position - radarSmall.getWidth() - 1, 1);
		g.fillRect(x + w - beginning + 2 + 1, y + h - 1 - 1, beginning - (radarBig.getWidth() - 1) - 2, 1);
		g.fillRect(x + w - 1 - 1, y + 1, 1, h - radarBig.getHeight() - 1);
		g.fillRect(x + w - position, y + 1, 1, h - z - radarSmall.getHeight());
		g.fillRect(x + w - beginning + 1 + 1, y + h - z - 1, 1, z);
	}
	
	/**
	 * Draws a frame mirrored left to right and open at the bottom between its two columns: columns
	 * position wide down both sides, joined by a z-row band across the top. radarBig caps the
	 * outer top corners and radarSmall the inner ones, with the right-hand pieces rotated 90
	 * degrees. The logo is always drawn at (x+4, y+4), under the corner pieces.
	 */
	public final void drawSymmetricFrame(Graphics g, int x, int y, int w, int h, int position, int z) {
		g.drawImage(logo, x + 4, y + 4, 0);
		g.drawImage(radarBig, x, y, 0);
		g.drawImage(radarSmall, x + position - 1, y + z - 1, 0);
		g.drawRegion(radarSmall, 0, 0, radarSmall.getWidth(), radarSmall.getHeight(), Sprite.TRANS_ROT90, x + w - position - radarSmall.getWidth() + 1, y + z - 1, 0);
		g.drawRegion(radarBig, 0, 0, radarBig.getWidth(), radarBig.getHeight(), Sprite.TRANS_ROT90, x + w - radarBig.getWidth(), y, 0);
		g.setColor(0xFF495362);
		g.fillRect(x + radarBig.getWidth() - 1, y, w - (x + (radarBig.getWidth() << 1) - 1), 1);
		// The shifts double position and radarSmall's width to take off both columns and both
		// small corners: with w 176, position 20 and width 8 the line runs from x+26 to x+149,
		// joining the left piece at x+19 to the right one at x+149.
		g.fillRect(x + position + radarSmall.getWidth() - 1 - 1, y + z, w - ((position << 1) + (radarSmall.getWidth() << 1)) + 2 + 1 + 1, 1);
		// These feet close each column and are position+1 wide: x to x+position on the left,
		// x+w-position-1 to x+w-1 on the right.
		g.fillRect(x, y + h - 1, position + 1, 1);
		g.fillRect(x + w - position - 1, y + h - 1, position + 1, 1);
		g.fillRect(x, y + radarBig.getHeight() - 1, 1, h - (radarBig.getHeight() - 1));
		g.fillRect(x + position, y + z + radarSmall.getHeight() - 1, 1, h - (z + radarSmall.getHeight()));
		g.fillRect(x + w - position - 1, y + z + radarSmall.getHeight() - 1, 1, h - (z + radarSmall.getHeight()));
		g.fillRect(x + w - 1, y + radarBig.getHeight() - 1, 1, h - (radarBig.getHeight() - 1));
		// Dark copies sit one pixel toward the interior of each edge, as in the other frames.
		g.setColor(0xFF323C4B);
		g.fillRect(x + radarBig.getWidth() - 1, y + 1, w - (x + (radarBig.getWidth() << 1) - 1), 1);
		g.fillRect(x + position + radarSmall.getWidth() - 1 - 1, y + z - 1, w - ((position << 1) + (radarSmall.getWidth() << 1)) + 2 + 1 + 1, 1);
		g.fillRect(x + 1, y + h - 1 - 1, position - 1, 1);
		g.fillRect(x + w - position, y + h - 1 - 1, position - 1, 1);
		g.fillRect(x + 1, y + radarBig.getHeight() - 1, 1, h - (radarBig.getHeight() - 1) - 1);
		g.fillRect(x + position - 1, y + z + radarSmall.getHeight() - 1, 1, h - (z + radarSmall.getHeight()));
		g.fillRect(x + w - position, y + z + radarSmall.getHeight() - 1, 1, h - (z + radarSmall.getHeight()));
		g.fillRect(x + w - 1 - 1, y + radarBig.getHeight() - 1 - 1, 1, h - (radarBig.getHeight() - 1));
	}
}
