package velocity;

/**
 * Stand-in for the engine's type (the host, not part of this project): the game's main class.
 */
public interface Driver
{
    /**
     * Runs one step of the game; called on every draw timer tick.
     */
    void gameLoop();
}
