package velocity.renderer.lvcpu;

import java.awt.image.BufferedImage;

import velocity.renderer.RendererImage;
import velocity.renderer.lvcpu.internal.LVTextureContextManager;

/**
 * The engine specific instance of a RendererImage, that stores texture data.
 */
public class LVRendererImage extends RendererImage
{
    /**
     * Texture data lives in the manager and is looked up by imguid, so copies share the same
     * texture.
     */
    LVTextureContextManager contextMgr;
    
    public LVRendererImage(long GUID, int w, int h, LVTextureContextManager contextMgr)
    {
        super(GUID, w, h);
        this.contextMgr = contextMgr;
    }
    
    @Override
    public LVRendererImage copy()
    {
        // Returns a new reference to the same texture rather than duplicating pixel data.
        return contextMgr.newReference(imguid);
    }
    
    @Override
    public BufferedImage getTexture()
    {
        return contextMgr.getTexture(imguid);
    }
    
    /**
     * Unloads this image, so that it can be garbage collected.
     */
    protected void unlink()
    {
        // Drops this reference from the manager so the texture can be freed once no other
        // references remain.
        contextMgr.removeReference(imguid, this);
    }
    
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        // Unlinks during finalization so a collected image releases its texture reference without
        // an explicit call.
        unlink();
    }
}
