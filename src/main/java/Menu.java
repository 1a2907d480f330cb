/*
 * Draws a menu whose active children are stacked vertically and centered on the clip height,
 * wrapped in a frame with a centered title. The enter method must run before tick, because it
 * creates the frame and font and computes every layout field that tick reads. When a total-label
 * id is given, tick also draws a score panel for the selected entry: the icon, that entry's score
 * from SaveData, the sum of all scores, and animations. exit is forwarded to each active child.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Menu extends UiNode {
   private int width;
   private int height;
   /**
    * Vertical offset of the item block inside the menu height, set in enter.
    */
   private int centerY;
   /**
    * Height left below the item block; panelHeight plus bottomY plus one equals height.
    */
   private int bottomY;
   private int originX;
   private int originY;
   private int panelHeight;
   private Graphics graphics;
   /**
    * Widest Ammo child plus 5, but never less than the logo width plus 4.
    */
   private int panelWidth = 0;
   private int rowHeight;
   /**
    * Starts at 1 and grows by each Ammo row height plus 1.
    */
   private int itemsHeight;
   private LangStrings lang;
   private int titleId;
   /**
    * Stays -1 unless the second constructor is used; totalLabelId being other than -1 turns on
    * score mode in enter and tick.
    */
   private int scoreLabelId = -1;
   private int totalLabelId = -1;
   private String title;
   private String scoreLabel = null;
   private String totalLabel = null;
   private MenuFrame frame;
   private AnimatedStrip panelStrip;
   private AnimatedStrip barStrip;
   private RandomBarAnimation barAnim;
   private Font2 font;
   private int labelX;
   private int labelY;
   private int padding;
   private int logoX;
   private int iconX;
   private int sepY;
   private int valueX;
   private int iconPosX;

   public Menu(Graphics graphics, int originX, int originY, int width, int height, LangStrings lang, int titleId) {
      this.width = width;
      this.height = height;
      this.originX = originX;
      this.originY = originY;
      this.graphics = graphics;
      this.lang = lang;
      this.titleId = titleId;
   }

   /**
    * Supplying both label ids switches the menu into score mode.
    */
   public Menu(Graphics graphics, int originX, int originY, int width, int height, LangStrings lang, int titleId, int scoreLabelId, int totalLabelId) {
      this(graphics, originX, originY, width, height, lang, titleId);
      this.scoreLabelId = scoreLabelId;
      this.totalLabelId = totalLabelId;
   }

   /**
    * Assumes enter has already run, since frame and font are assigned only there.
    */
   public final void tick() {
      int selected = 0;
      int count = 0;

      // selected becomes the position, counted among Focusable children only, of the last one
      // whose active flag is set; it stays 0 if none is set.
      for(UiNode node = super.firstChild; node != null; node = node.nextSibling) {
         if(node instanceof Focusable) {
            if(((Focusable)node).active) {
               selected = count;
            }

            ++count;
         }

         if(node.isActive()) {
            node.tick();
         }
      }

      // Children are ticked first, then the logo, frame parts and title are drawn.
      this.graphics.drawImage(MenuFrame.logo, this.originX + 4, this.originY + 4, 0);
      this.frame.drawMenuAbove(this.graphics, this.originX, this.originY, this.width, this.centerY, this.panelWidth, this.padding, this.title, this.labelX, this.labelY, this.logoX, 4);
      this.frame.drawMenuBelow(this.graphics, this.originX, this.panelHeight - this.originY, this.width, this.bottomY, this.panelWidth, this.padding);
      // panelStrip exists only outside score mode, when enter found room below the items.
      if(this.panelStrip != null) {
         this.panelStrip.draw();
      }

      this.font.drawText(this.graphics, this.labelX, this.labelY, this.title);
      if(this.totalLabelId != -1) {
         // Scores are summed into a long, so the running total cannot wrap even if it exceeds the
         // int range.
         long total = 0L;

         for(int i = 0; i < SaveData.scores.length; ++i) {
            total += SaveData.scores[i];
         }

         // selected indexes both MenuFrame.icons and SaveData.scores, so it must be within the
         // length of each.
         this.graphics.drawImage(MenuFrame.icons[selected], this.iconX - (MenuFrame.icons[selected].getWidth() >> 1), this.rowHeight + Font2.lineHeight, 0);
         this.barStrip.draw();
         int y = this.sepY;
         this.graphics.drawLine(this.panelWidth + 2, y, this.width - 2, y);
         y += 4;
         // Vertical divider two text lines tall between the labels and their values.
         this.graphics.drawLine(this.valueX, y, this.valueX, y + (Font2.lineHeight << 1));
         this.font.drawText(this.graphics, this.panelWidth + 4, y, this.scoreLabel);
         this.font.drawText(this.graphics, this.valueX + 4, y, (new StringBuffer()).append("").append(SaveData.scores[selected]).toString());
         int secondRowY = y + Font2.lineHeight;
         this.font.drawText(this.graphics, this.panelWidth + 4, secondRowY, this.totalLabel);
         this.font.drawText(this.graphics, this.valueX + 4, secondRowY, (new StringBuffer()).append("").append(total).toString());
         // The second separator sits one line plus 4 pixels below the total row; the soldier image
         // is drawn 4 pixels under it.
         int lineY = secondRowY + (4 + Font2.lineHeight);
         this.graphics.drawLine(this.panelWidth + 2, lineY, this.width - 2, lineY);
         this.graphics.drawImage(MenuFrame.soldier, this.iconPosX, lineY + 4, 0);
         this.barAnim.render();
      }

      super.tick();
   }

   public final int getHeight() {
      return this.height;
   }

   public final int getWidth() {
      return this.width;
   }

   /**
    * Only the stored origin changes; the children keep the positions enter gave them.
    */
   public final void setX(int originX) {
      this.originX = originX;
   }

   public final void setY(int originY) {
      this.originY = originY;
   }

   /**
    * Children are entered before they are measured, so their widths and heights are current. A new
    * MenuFrame is built on each entry.
    */
   public final void enter(Controller controller) {
      this.frame = new MenuFrame();

      for(UiNode node = super.firstChild; node != null; node = node.nextSibling) {
         if(node.isActive()) {
            node.enter(controller);
         }
      }

      // Example: two active Ammo children 60 wide and 12 tall give panelWidth 65, rowHeight 12 and
      // itemsHeight 1+13+13 = 27. rowHeight ends up as the height of the last Ammo child.
      this.rowHeight = 0;
      this.itemsHeight = 1;
      this.panelWidth = 0;

      for(UiNode node = super.firstChild; node != null; node = node.nextSibling) {
         if(node.isActive() && node instanceof Ammo) {
            int itemWidth;
            if((itemWidth = node.getWidth() + 4 + 1) > this.panelWidth) {
               this.panelWidth = itemWidth;
            }

            this.rowHeight = node.getHeight();
            this.itemsHeight += this.rowHeight + 1;
         }
      }

      if(this.panelWidth < MenuFrame.logo.getWidth() + 4) {
         this.panelWidth = MenuFrame.logo.getWidth() + 4;
      }

      this.font = new Font2();
      // The three frame images are sized panelWidth by rowHeight and are shared by every Ammo
      // child.
      Image focusFrame = this.font.createFrame(this.panelWidth, this.rowHeight, 1, 1, -12464, -332352);
      Image enabledFrame = this.font.createFrame(this.panelWidth, this.rowHeight, 1, 1, -11971742, -13484981);
      Image disabledFrame = this.font.createFrameAlt(this.panelWidth, this.rowHeight, 1, 1, -11971742, -13484981);

      for(UiNode node = super.firstChild; node != null; node = node.nextSibling) {
         if(node.isActive() && node instanceof Ammo) {
            ((Ammo)node).setIcons(focusFrame, enabledFrame, disabledFrame);
         }
      }

      // With a clip height of 160 and itemsHeight of 27, the first child goes at 80-13+1 = 68 and
      // the next at 68+13 = 81. Every active child advances y, but only Ammo children counted
      // toward itemsHeight.
      int y = this.graphics.getClipHeight() / 2 - this.itemsHeight / 2 + 1;

      for(UiNode node = super.firstChild; node != null; node = node.nextSibling) {
         if(node.isActive()) {
            node.setY(y);
            node.setX(0);
            y += node.getHeight() + 1;
         }
      }

      // For a height of 208 and itemsHeight of 27, centerY is 104-13 = 91, or 89 when the line
      // height is 8.
      this.centerY = Font2.lineHeight == 8?this.height / 2 - this.itemsHeight / 2 - 2:this.height / 2 - this.itemsHeight / 2;
      this.padding = Font2.lineHeight + 2 + 2;
      this.title = this.font.fitText(this.lang.getString(this.titleId));
      short titleWidth = (short)this.font.textWidth(this.title);
      // Centers the title in the area right of the panel. With width 176, panelWidth 65 and title
      // width 120, this gives 65+55-60 = 60.
      this.labelX = this.panelWidth + (this.width - this.panelWidth) / 2 - titleWidth / 2;
      if(this.labelX + titleWidth > this.width) {
         // Shift binds looser than plus, so this is (logo width + width - title width) >> 1. With
         // a 40-pixel logo and the numbers above, that is (40+176-120)>>1 = 48.
         this.labelX = MenuFrame.logo.getWidth() + (this.width - titleWidth) >> 1;
      }

      // With a line height of 8, padding is 12, so labelY is 6-4 = 2.
      this.labelY = (this.padding >> 1) - (Font2.lineHeight >> 1);
      // logoX is 4 only when the panel is at least as wide as the logo and centerY is at least its
      // height; otherwise -1 is passed to drawMenuAbove.
      if(this.panelWidth >= MenuFrame.logo.getWidth() && this.centerY >= MenuFrame.logo.getHeight()) {
         this.logoX = 4;
      } else {
         this.logoX = -1;
      }

      // Continuing the example of height 208, centerY 89 and itemsHeight 27: bottomY is 91 and
      // panelHeight is 208-91-1 = 116, which equals centerY + itemsHeight.
      this.bottomY = this.height - this.centerY - this.itemsHeight - 1;
      this.panelHeight = this.height - this.bottomY - 1;
      if(this.totalLabelId != -1) {
         this.iconX = this.panelWidth + (MenuFrame.icons[2].getWidth() >> 1);
         int barX = this.iconX + (MenuFrame.icons[2].getWidth() >> 1) + 4;
         this.barStrip = new AnimatedStrip(this.graphics, barX, this.rowHeight + Font2.lineHeight, this.width - barX - 4, MenuFrame.icons[5].getHeight());
         this.sepY = this.rowHeight + Font2.lineHeight + MenuFrame.icons[5].getHeight() + 4;
         this.scoreLabel = this.font.fitText(this.lang.getString(this.scoreLabelId).toUpperCase());
         this.totalLabel = this.font.fitText(this.lang.getString(this.totalLabelId).toUpperCase());
         this.valueX = this.panelWidth + 8;
         // Values start 8 pixels past the panel plus the width of the wider of the two labels, so
         // both value columns line up.
         this.valueX += this.font.textWidth(this.scoreLabel) > this.font.textWidth(this.totalLabel)?this.font.textWidth(this.scoreLabel):this.font.textWidth(this.totalLabel);
         this.iconPosX = this.panelWidth + (this.width - this.panelWidth >> 1) - (MenuFrame.soldier.getWidth() >> 1);
         // The animation height is half the soldier image height minus 20; it is placed so its
         // bottom lines up with a point below the soldier image.
         int animHeight = (MenuFrame.soldier.getHeight() >> 1) - 20;
         this.barAnim = new RandomBarAnimation(this.graphics, this.originX + this.iconPosX + (MenuFrame.soldier.getWidth() - 4), this.sepY + MenuFrame.soldier.getHeight() + Font2.lineHeight * 2 + 8 - animHeight, this.width - this.iconPosX - MenuFrame.soldier.getWidth(), animHeight, 3);
         this.barAnim.init();
      } else if(this.bottomY > this.padding) {
         // The strip fills the space under the item panel with 4-pixel insets, and is only made
         // when that space is taller than padding.
         this.panelStrip = new AnimatedStrip(this.graphics, this.originX + 4, this.panelHeight + 4, this.panelWidth - 4 - 4, this.bottomY - 8);
      }

   }

   /**
    * Only active children are exited, just as only active ones were entered.
    */
   public final void exit(Controller controller) {
      UiNode node = super.firstChild;

      while(node != null) {
         if(node.isActive()) {
            node.exit(controller);
         }

         node = node.nextSibling;
      }

   }

   /**
    * Always true, so a parent menu ticks and lays out this menu whatever its children report.
    */
   public final boolean isActive() {
      return true;
   }
}
