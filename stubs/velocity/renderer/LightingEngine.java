package velocity.renderer;

import java.awt.Color;
import java.util.HashMap;

import velocity.util.Point;

/**
 * Stand-in for the engine's class (the host, not part of this project): the lights of a
 * backend, by ID.
 */
public abstract class LightingEngine
{
    protected final HashMap<Long, InternalLightSource> lights = new HashMap<>();
    
    public abstract long newPointLight(Point pos, float r, float intensity, Color c);
    
    public abstract InternalLightSource getLightSourceFromID(long ID);
    
    public abstract long registerLightSource(InternalLightSource source);
}
