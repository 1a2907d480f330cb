/**
 * A Task that, when run, loads the chosen language into langStrings and records it in SaveData as
 * a byte. It then resets the owner's menu scene and, if a screen manager was given, moves to
 * screenIndex. It is always enabled.
 */
public final class LanguageAction extends Task {
    public int language;
    public LangStrings langStrings;
    public int screenIndex;
    public ScreenManager screenManager;
    private final PlanetMapScreen owner;

    public LanguageAction(PlanetMapScreen owner, LangStrings langStrings, int language, ScreenManager screenManager, int screenIndex) {
        this.owner = owner;
        this.language = language;
        this.screenIndex = screenIndex;
        this.langStrings = langStrings;
        this.screenManager = screenManager;
    }

    public final void run() {
        langStrings.loadLanguage(language);
        SaveData.language = (byte) language;
        PlanetMapScreen.getMenuScene(owner).reset();
        if (screenManager != null) {
            screenManager.setNextIndex(screenIndex);
        }
    }

    public final boolean isEnabled() {
        return true;
    }
}
