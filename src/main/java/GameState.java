/**
 * Screen lifecycle: entered, ticked with key bits, exited, and polled for readiness.
 */
public abstract class GameState
{
    public abstract void onEnter();
    
    public abstract void tick(final int keys);
    
    public abstract void onExit();
    
    public abstract boolean isReady();
}
