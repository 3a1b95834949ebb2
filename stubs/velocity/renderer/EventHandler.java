package velocity.renderer;

/**
 * Stand-in for the engine's type (the host, not part of this project): receives draw timer
 * ticks.
 */
public interface EventHandler
{
    void onTimerTick();
}
