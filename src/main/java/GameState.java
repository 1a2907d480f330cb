public abstract class GameState
{
    public abstract void onEnter();
    
    public abstract void setMode(final int p0);
    
    public abstract void onExit();
    
    public abstract boolean isFinished();
}
