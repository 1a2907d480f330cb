/**
 * Abstract UI node tied to a Task: the constructor stores the task and sets task.item back to this
 * node, and runTask runs it if it is present. isActive and isEnabled both report the task's
 * enabled state. The separate active flag is set by enable, cleared by disable and reset on enter,
 * and Menu reads it to find the selected entry.
 */
public abstract class Focusable extends UiNode {
   public Task task;
   public boolean active = false;

   public Focusable(Task task) {
      this.task = task;
      task.item = this;
   }

   public abstract int getWidth();

   public abstract int getHeight();

   public abstract void setX(int x);

   public abstract void setY(int y);

   public final void runTask() {
      if(this.task != null) {
         this.task.run();
      }

   }

   public void enter(Controller controller) {
      super.enter(controller);
      this.active = false;
   }

   public boolean isActive() {
      return this.task != null?this.task.isEnabled():false;
   }

   public final boolean isEnabled() {
      return this.task != null?this.task.isEnabled():false;
   }

   public final void enable() {
      this.active = true;
   }

   public final void disable() {
      this.active = false;
   }
}
