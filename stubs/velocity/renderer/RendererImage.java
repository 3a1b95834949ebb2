package velocity.renderer;

import java.awt.image.BufferedImage;

import velocity.util.Point;

/**
 * Stand-in for the engine's class (the host, not part of this project): an image that a backend
 * holds for the engine.
 */
public abstract class RendererImage
{
    public final long imguid;
    public final Point size;
    
    public RendererImage(long imguid, int w, int h)
    {
        this.imguid = imguid;
        this.size = new Point(w, h);
    }
    
    public abstract RendererImage copy();
    
    public abstract BufferedImage getTexture();
}
