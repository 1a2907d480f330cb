import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Menu extends UiNode {
   private int topPos;
   private int leftPos;
   private int centerY;
   private int bottomY;
   private int originX;
   private int originY;
   private int panelHeight;
   private Graphics graphics;
   private int panelWidth = 0;
   private int rowHeight;
   private int totalRows;
   private LangStrings lang;
   private int levelIndex;
   private int scoreA = -1;
   private int scoreB = -1;
   private String title;
   private String nameA = null;
   private String nameB = null;
   private MenuFrame frame;
   private AnimatedStrip panelStrip;
   private AnimatedStrip barStrip;
   private RandomBarAnimation barAnim;
   private Font2 font;
   private int labelX;
   private int labelY;
   private int padding;
   private int iconFlag;
   private int iconX;
   private int sepY;
   private int valueX;
   private int iconPosX;

   public Menu(Graphics graphics, int originX, int originY, int topPos, int leftPos, LangStrings lang, int levelIndex) {
      this.topPos = topPos;
      this.leftPos = leftPos;
      this.originX = originX;
      this.originY = originY;
      this.graphics = graphics;
      this.lang = lang;
      this.levelIndex = levelIndex;
   }

   public Menu(Graphics graphics, int originX, int originY, int topPos, int leftPos, LangStrings lang, int levelIndex, int scoreA, int scoreB) {
      this(graphics, originX, originY, topPos, leftPos, lang, levelIndex);
      this.scoreA = scoreA;
      this.scoreB = scoreB;
   }

   public final void tick() {
      int selected = 0;
      int count = 0;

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

      this.graphics.drawImage(MenuFrame.logo, this.originX + 4, this.originY + 4, 0);
      this.frame.drawMenuAbove(this.graphics, this.originX, this.originY, this.topPos, this.centerY, this.panelWidth, this.padding, this.title, this.labelX, this.labelY, this.iconFlag, 4);
      this.frame.drawMenuBelow(this.graphics, this.originX, this.panelHeight - this.originY, this.topPos, this.bottomY, this.panelWidth, this.padding);
      if(this.panelStrip != null) {
         this.panelStrip.draw();
      }

      this.font.drawText(this.graphics, this.labelX, this.labelY, this.title);
      if(this.scoreB != -1) {
         long total = 0L;

         for(int i = 0; i < SaveData.scores.length; ++i) {
            total += SaveData.scores[i];
         }

         this.graphics.drawImage(MenuFrame.icons[selected], this.iconX - (MenuFrame.icons[selected].getWidth() >> 1), this.rowHeight + Font2.lineHeight, 0);
         this.barStrip.draw();
         int y = this.sepY;
         this.graphics.drawLine(this.panelWidth + 2, y, this.topPos - 2, y);
         y += 4;
         this.graphics.drawLine(this.valueX, y, this.valueX, y + (Font2.lineHeight << 1));
         this.font.drawText(this.graphics, this.panelWidth + 4, y, this.nameA);
         this.font.drawText(this.graphics, this.valueX + 4, y, (new StringBuffer()).append("").append(SaveData.scores[selected]).toString());
         int secondRowY = y + Font2.lineHeight;
         this.font.drawText(this.graphics, this.panelWidth + 4, secondRowY, this.nameB);
         this.font.drawText(this.graphics, this.valueX + 4, secondRowY, (new StringBuffer()).append("").append(total).toString());
         int lineY = secondRowY + (4 + Font2.lineHeight);
         this.graphics.drawLine(this.panelWidth + 2, lineY, this.topPos - 2, lineY);
         this.graphics.drawImage(MenuFrame.soldier, this.iconPosX, lineY + 4, 0);
         this.barAnim.render();
      }

      super.tick();
   }

   public final int getHeight() {
      return this.leftPos;
   }

   public final int getWidth() {
      return this.topPos;
   }

   public final void setX(int originX) {
      this.originX = originX;
   }

   public final void setY(int originY) {
      this.originY = originY;
   }

   public final void enter(Controller controller) {
      this.frame = new MenuFrame();

      for(UiNode node = super.firstChild; node != null; node = node.nextSibling) {
         if(node.isActive()) {
            node.enter(controller);
         }
      }

      this.rowHeight = 0;
      this.totalRows = 1;
      this.panelWidth = 0;

      for(UiNode node = super.firstChild; node != null; node = node.nextSibling) {
         if(node.isActive() && node instanceof Ammo) {
            int width;
            if((width = node.getWidth() + 4 + 1) > this.panelWidth) {
               this.panelWidth = width;
            }

            this.rowHeight = node.getHeight();
            this.totalRows += this.rowHeight + 1;
         }
      }

      if(this.panelWidth < MenuFrame.logo.getWidth() + 4) {
         this.panelWidth = MenuFrame.logo.getWidth() + 4;
      }

      this.font = new Font2();
      Image normalFrame = this.font.createFrame(this.panelWidth, this.rowHeight, 1, 1, -12464, -332352);
      Image selectedFrame = this.font.createFrame(this.panelWidth, this.rowHeight, 1, 1, -11971742, -13484981);
      Image altFrame = this.font.createFrameAlt(this.panelWidth, this.rowHeight, 1, 1, -11971742, -13484981);

      for(UiNode node = super.firstChild; node != null; node = node.nextSibling) {
         if(node.isActive() && node instanceof Ammo) {
            ((Ammo)node).setIcons(normalFrame, selectedFrame, altFrame);
         }
      }

      int y = this.graphics.getClipHeight() / 2 - this.totalRows / 2 + 1;

      for(UiNode node = super.firstChild; node != null; node = node.nextSibling) {
         if(node.isActive()) {
            node.setY(y);
            node.setX(0);
            y += node.getHeight() + 1;
         }
      }

      this.centerY = Font2.lineHeight == 8?this.leftPos / 2 - this.totalRows / 2 - 2:this.leftPos / 2 - this.totalRows / 2;
      this.padding = Font2.lineHeight + 2 + 2;
      this.title = this.font.fitText(this.lang.getString(this.levelIndex));
      short titleWidth = (short)this.font.textWidth(this.title);
      this.labelX = this.panelWidth + (this.topPos - this.panelWidth) / 2 - titleWidth / 2;
      if(this.labelX + titleWidth > this.topPos) {
         this.labelX = MenuFrame.logo.getWidth() + (this.topPos - titleWidth) >> 1;
      }

      this.labelY = (this.padding >> 1) - (Font2.lineHeight >> 1);
      if(this.panelWidth >= MenuFrame.logo.getWidth() && this.centerY >= MenuFrame.logo.getHeight()) {
         this.iconFlag = 4;
      } else {
         this.iconFlag = -1;
      }

      this.bottomY = this.leftPos - this.centerY - this.totalRows - 1;
      this.panelHeight = this.leftPos - this.bottomY - 1;
      if(this.scoreB != -1) {
         this.iconX = this.panelWidth + (MenuFrame.icons[2].getWidth() >> 1);
         int barX = this.iconX + (MenuFrame.icons[2].getWidth() >> 1) + 4;
         this.barStrip = new AnimatedStrip(this.graphics, barX, this.rowHeight + Font2.lineHeight, this.topPos - barX - 4, MenuFrame.icons[5].getHeight());
         this.sepY = this.rowHeight + Font2.lineHeight + MenuFrame.icons[5].getHeight() + 4;
         this.nameA = this.font.fitText(this.lang.getString(this.scoreA).toUpperCase());
         this.nameB = this.font.fitText(this.lang.getString(this.scoreB).toUpperCase());
         this.valueX = this.panelWidth + 8;
         this.valueX += this.font.textWidth(this.nameA) > this.font.textWidth(this.nameB)?this.font.textWidth(this.nameA):this.font.textWidth(this.nameB);
         this.iconPosX = this.panelWidth + (this.topPos - this.panelWidth >> 1) - (MenuFrame.soldier.getWidth() >> 1);
         int animHeight = (MenuFrame.soldier.getHeight() >> 1) - 20;
         this.barAnim = new RandomBarAnimation(this.graphics, this.originX + this.iconPosX + (MenuFrame.soldier.getWidth() - 4), this.sepY + MenuFrame.soldier.getHeight() + Font2.lineHeight * 2 + 8 - animHeight, this.topPos - this.iconPosX - MenuFrame.soldier.getWidth(), animHeight, 3);
         this.barAnim.init();
      } else if(this.bottomY > this.padding) {
         this.panelStrip = new AnimatedStrip(this.graphics, this.originX + 4, this.panelHeight + 4, this.panelWidth - 4 - 4, this.bottomY - 8);
      }

   }

   public final void exit(Controller controller) {
      UiNode node = super.firstChild;

      while(node != null) {
         if(node.isActive()) {
            node.exit(controller);
         }

         node = node.nextSibling;
      }

   }

   public final boolean isActive() {
      return true;
   }
}
