package velocity.renderer;

import velocity.Rect;

/**
 * Stand-in for the engine's class (the host, not part of this project): where and how an image
 * is drawn.
 */
public class DrawInfo
{
    public Rect drawRect;
    /**
     * Rotation in degrees.
     */
    public float rot;
    public int drawLayer;
    
    public DrawInfo(Rect drawRect, float rot, int drawLayer)
    {
        this.drawRect = drawRect;
        this.rot = rot;
        this.drawLayer = drawLayer;
    }
}
