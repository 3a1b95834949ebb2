/*
 * Holds two pairs of framebuffers, each pair an opaque scene buffer and a UI buffer with alpha.
 * buffer indexes the back pair, which is drawn into, and flipBuffer the front pair, which LVWindow
 * paints. swapBuffers clears the old front pair and then swaps the two indices, so every new back
 * pair starts blank. updateFrameBuffers rebuilds all four buffers when the reported size changes,
 * which drops their contents. The mutex is only acquired and released through lockSwapchain and
 * release.
 */
package velocity.renderer.lvcpu;

import velocity.config.GlobalAppConfig;
import velocity.renderer.lvcpu.internal.Mutex;
import velocity.sprite.Camera;
import velocity.util.Point;

/**
 * An LV:CPU swapchain implementation.<br>
 * Holds an array of FrameBuffers (One in back buffer and one in front)<br>
 */
class LVSwapchain
{
    private LVFrameBuffer[] fb, ui;
    /**
     * The two indices are always 0 and 1 in some order.
     */
    private int buffer=0, flipBuffer=1;
    private Point cres;
    private Mutex lock;
    
    public LVSwapchain()
    {
        // Sized to the camera resolution when no size is given.
        makeSwapchainFrameBuffers(Camera.res);
        cres = Camera.res;
        lock = new Mutex();
    }
    
    public LVSwapchain(Point customResolution)
    {
        makeSwapchainFrameBuffers(customResolution);
        cres = customResolution;
        lock = new Mutex();
    }
    
    private void makeSwapchainFrameBuffers(Point r)
    {
        fb = new LVFrameBuffer[] {new LVFrameBuffer(r.x, r.y), new LVFrameBuffer(r.x, r.y)};
        ui = new LVFrameBuffer[] {new LVFrameBuffer(r.x, r.y, true),
                new LVFrameBuffer(r.x, r.y, true)};
    }
    
    public void updateFrameBuffers(Point resize)
    {
        // Rebuilds only when the size really changes; the new buffers start blank.
        if (!cres.equals(resize))
        {
            if (GlobalAppConfig.bcfg.EN_RENDERER_LOGS)
            {
                System.out.println("[lv.swapchain]: Consumed resize event; framebuffer regen required.");
                System.out.println("[lv.swapchain]: new size reported: " + resize);
            }
            
            cres = resize;
            makeSwapchainFrameBuffers(resize);
        }
    }
    
    public void lockSwapchain()
    {
        lock.acquire();
    }
    
    public void release()
    {
        lock.release();
    }
    
    public LVFrameBuffer getBackBuffer()
    {
        return fb[buffer];
    }
    
    public LVFrameBuffer getUIBackBuffer()
    {
        return ui[buffer];
    }
    
    public LVFrameBuffer getFrontBuffer()
    {
        return fb[flipBuffer];
    }
    
    public LVFrameBuffer getUIFrontBuffer()
    {
        return ui[flipBuffer];
    }
    
    public void swapBuffers()
    {
        // With buffer=0 and flipBuffer=1, pair 1 is cleared and becomes the back pair, while the
        // freshly drawn pair 0 becomes the front.
        clearBuffers(flipBuffer);
        int oldBuffer = buffer;
        buffer = flipBuffer;
        flipBuffer = oldBuffer;
    }
    
    public void clearBuffers(int buffer)
    {
        fb[buffer].clear();
        ui[buffer].clear();
    }
}
