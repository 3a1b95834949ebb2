package velocity.renderer;

import javax.swing.Timer;

/**
 * Stand-in for the engine's class (the host, not part of this project): a Swing timer, started
 * at once, that calls the handler's <code>onTimerTick()</code> every given number of ms.
 */
public class DrawTimer extends Timer
{
    public DrawTimer(int ms, EventHandler handler)
    {
        super(ms, e -> handler.onTimerTick());
        start();
    }
}
