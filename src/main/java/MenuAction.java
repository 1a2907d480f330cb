/**
 * Task that, when run, makes its ScreenManager switch to the stored index; with a null manager it
 * does nothing, and it always reports enabled.
 */
public final class MenuAction
extends Task {
    private ScreenManager menu;
    private int sceneIndex;

    public MenuAction(ScreenManager menu, int index) {
        this.menu = menu;
        this.sceneIndex = index;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final void run() {
        if (this.menu != null) {
            this.menu.setNextIndex(this.sceneIndex);
        }
    }
}
