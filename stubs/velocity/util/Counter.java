package velocity.util;

/**
 * Stand-in for the engine's class (the host, not part of this project): measures the time
 * between ticks.
 */
public class Counter
{
    private long last = System.nanoTime();
    
    /**
     * @return the nanoseconds since the previous tick (or since construction)
     */
    public long tick()
    {
        long now = System.nanoTime();
        long elapsed = now - last;
        last = now;
        return elapsed;
    }
}
