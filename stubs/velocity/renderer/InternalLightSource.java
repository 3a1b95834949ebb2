package velocity.renderer;

import java.awt.Color;

/**
 * Stand-in for the engine's class (the host, not part of this project): a light as the engine
 * sees it.
 */
public abstract class InternalLightSource
{
    protected float intensity;
    protected Color c;
    protected long lightid;
    
    public long getLightID()
    {
        return lightid;
    }
    
    public float getIntensity()
    {
        return intensity;
    }
}
