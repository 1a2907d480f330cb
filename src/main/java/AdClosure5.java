public final class AdClosure5 extends Task {
    public int level;
    public LangStrings langStrings;
    public int screenIndex;
    public ScreenManager screenManager;
    private final PlanetMapScreen owner;

    public AdClosure5(PlanetMapScreen owner, LangStrings langStrings, int level, ScreenManager screenManager, int screenIndex) {
        this.owner = owner;
        this.level = level;
        this.screenIndex = screenIndex;
        this.langStrings = langStrings;
        this.screenManager = screenManager;
    }

    public final void run() {
        langStrings.loadLanguage(level);
        SaveData.level = (byte) level;
        PlanetMapScreen.getMenuScene(owner).reset();
        if (screenManager != null) {
            screenManager.setNextIndex(screenIndex);
        }
    }

    public final boolean isFinished() {
        return true;
    }
}
