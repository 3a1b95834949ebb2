package velocity.renderer.lvcpu;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import velocity.Driver;
import velocity.Rect;
import velocity.Scene;
import velocity.VXRA;
import velocity.renderer.FrameBuffer;
import velocity.renderer.window.WindowConfig;
import velocity.renderer.window.WindowOption;
import velocity.sprite.Camera;
import velocity.util.Point;

/**
 * Starts the pipeline as the engine does: the class that RPInfo names, built with a WindowConfig
 * and a Driver, kept at VXRA.rp, then init().
 */
final class TestPipeline
{
    static final AtomicInteger gameLoops = new AtomicInteger();
    private static LumaViperRP_CPU_Backend shared;
    
    static LumaViperRP_CPU_Backend start() throws Exception
    {
        // RPInfo is in the unnamed package, which a named package cannot import, so it is looked
        // up by name.
        Class<?> pipelineClass = (Class<?>) Class.forName("RPInfo").getField("PIPELINE_CLASS")
                .get(null);
        WindowConfig cfg = new WindowConfig("LVCPU test", new Point(320, 240), "example/icon.png",
                WindowOption.HINT_RESIZABLE);
        LumaViperRP_CPU_Backend rp = (LumaViperRP_CPU_Backend) pipelineClass
                .getConstructor(WindowConfig.class, Driver.class)
                .newInstance(cfg, (Driver) gameLoops::incrementAndGet);
        VXRA.rp = rp;
        rp.init();
        // Returns only after three more ticks, so the draw timer is known to run.
        int loops = gameLoops.get();
        waitUntil(() -> gameLoops.get() > loops + 2);
        return rp;
    }
    
    /**
     * The pipeline that the tests share, at VXRA.rp, with its draw timer stopped so that only the
     * test swaps its buffers.
     */
    static synchronized LumaViperRP_CPU_Backend shared() throws Exception
    {
        // Synchronized, so the pipeline is built once however many tests ask.
        if (shared == null)
        {
            shared = start();
        }
        shared.getTimer().stop();
        // Gives a tick already under way time to end.
        Thread.sleep(100);
        // An empty invokeAndWait returns only after the events queued before it on the event
        // thread have run.
        SwingUtilities.invokeAndWait(() -> {});
        // Another test's start() may have replaced VXRA.rp.
        VXRA.rp = shared;
        // Another pipeline's start may have changed the camera's resolution; the swap takes it back.
        Camera.res = shared.getWindow().getResolution();
        shared.getSwapchainBuffers();
        return shared;
    }
    
    interface Drawing
    {
        void render(LVFrameBuffer world, LVFrameBuffer ui);
    }
    
    /**
     * @return a scene seen by a camera at the world's origin, drawn by the given drawing
     */
    static Scene scene(Drawing drawing)
    {
        // The camera covers the same 320 × 240 as the window.
        return new Scene(new Camera(rect(0, 0, 320, 240)))
        {
            @Override
            public void render(FrameBuffer world, FrameBuffer ui)
            {
                drawing.render((LVFrameBuffer) world, (LVFrameBuffer) ui);
            }
        };
    }
    
    /**
     * Renders one frame of the drawing and swaps it to the front.
     */
    static LVSwapchain renderFrame(LumaViperRP_CPU_Backend rp, Drawing drawing)
    {
        Scene.currentScene = scene(drawing);
        rp.render();
        return rp.getSwapchainBuffers();
    }
    
    static BufferedImage solid(int w, int h, Color c)
    {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        return image;
    }
    
    /**
     * @return the rectangle with its top-left corner at (x, y)
     */
    static Rect rect(int x, int y, int w, int h)
    {
        return new Rect(new int[] {x, y, w, h}, true);
    }
    
    static int rgb(LVFrameBuffer fb, int x, int y)
    {
        // Alpha is masked off so that tests compare plain 0xRRGGBB values.
        return fb.DEBUG_getBufferedImage().getRGB(x, y) & 0xffffff;
    }
    
    static void waitUntil(BooleanSupplier condition) throws InterruptedException
    {
        // Up to 500 checks 10 ms apart, about 5 seconds, and then one last check fails with "timed
        // out".
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }
}
