package velocity.util;

/**
 * Stand-in for the engine's class (the host, not part of this project): a timer that fires once
 * <code>time / unitsPerSecond</code> seconds have passed.
 */
public class Timer
{
    private final long periodNs;
    private final boolean repeat;
    private long start = System.nanoTime();
    
    public Timer(long time, long unitsPerSecond, boolean repeat)
    {
        this.periodNs = time * 1_000_000_000L / unitsPerSecond;
        this.repeat = repeat;
    }
    
    /**
     * @return whether the period has passed; a repeating timer then starts the next period
     */
    public boolean tick()
    {
        long now = System.nanoTime();
        if (now - start < periodNs)
        {
            return false;
        }
        
        if (repeat)
        {
            start = now;
        }
        return true;
    }
}
