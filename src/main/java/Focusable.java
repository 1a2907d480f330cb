public abstract class Focusable extends UiNode {
   public Task owner;
   public boolean active = false;

   public Focusable(Task owner) {
      this.owner = owner;
      owner.next = this;
   }

   public abstract int getWidth();

   public abstract int getHeight();

   public abstract void setX(int x);

   public abstract void setY(int y);

   public final void updateOwner() {
      if(this.owner != null) {
         this.owner.run();
      }

   }

   public void enter(Controller controller) {
      super.enter(controller);
      this.active = false;
   }

   public boolean isActive() {
      return this.owner != null?this.owner.isFinished():false;
   }

   public final boolean isOwnerActive() {
      return this.owner != null?this.owner.isFinished():false;
   }

   public final void enable() {
      this.active = true;
   }

   public final void disable() {
      this.active = false;
   }
}
