package velocity.renderer;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import velocity.Driver;
import velocity.renderer.window.Window;
import velocity.shader.Shader;

/**
 * Stand-in for the engine's class (the host, not part of this project): the render pipeline
 * that a backend implements and the engine drives.
 */
public abstract class RenderPipeline
{
    public final LightingEngine le;
    public RendererFeatures featureSet;
    /**
     * Shaders run over the world buffer before the UI is laid over it, and over the whole screen.
     */
    public final ArrayList<Shader> preUIShaders = new ArrayList<>(),
            fullScreenShaders = new ArrayList<>();
    
    public RenderPipeline(Driver main, LightingEngine le)
    {
        this.le = le;
    }
    
    public abstract void init();
    
    public abstract Window getWindow();
    
    public abstract String getVXRATargetVersion();
    
    public abstract void forceGCRun();
    
    public abstract RendererImage INTERNAL_loadImage(BufferedImage image, String resID);
    
    public abstract FrameBuffer newFrameBuffer();
    
    public abstract FrameBuffer newFrameBuffer(int w, int h);
    
    public abstract void render();
}
