/*
 * Tests LVFrameBuffer drawing. Calls are queued on a framebuffer and run only when the shared
 * LVThreadManager renders it; pixels are then read back with TestPipeline.rgb, which drops alpha.
 * The cases cover every draw kind, blits that are skipped or refused, layer order, open and closed
 * paths, rotation, waiting on the framebuffer's lock, the worker-count check and the Mutex holder
 * rule, framebuffer copy, blit and clear, and reference counting of textures. Images are loaded
 * through the shared pipeline, and one case replaces Scene.currentScene.
 */
package velocity.renderer.lvcpu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velocity.renderer.lvcpu.TestPipeline.rect;
import static velocity.renderer.lvcpu.TestPipeline.rgb;
import static velocity.renderer.lvcpu.TestPipeline.solid;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import velocity.Scene;
import velocity.config.GlobalAppConfig;
import velocity.renderer.DrawInfo;
import velocity.renderer.RendererImage;
import velocity.renderer.lvcpu.internal.Mutex;
import velocity.sprite.Camera;
import velocity.util.Point;

class DrawTest
{
    /**
     * Created once when the class loads. Its constructor reads REND_WORKER_COUNT, which the test
     * at 338 sets to 0 to make it throw.
     */
    static final LVThreadManager threads = new LVThreadManager();
    
    /**
     * Queues the drawing on a fresh 100x100 buffer, then renders it on the workers. The callers
     * read pixels as soon as this returns, so they rely on renderFrameBuffer having finished the
     * queue by then.
     */
    static LVFrameBuffer run(Consumer<LVFrameBuffer> drawing)
    {
        LVFrameBuffer fb = new LVFrameBuffer(100, 100);
        drawing.accept(fb);
        threads.renderFrameBuffer(fb);
        return fb;
    }
    
    @Test
    void eachDrawCallKindRunsOnTheWorkers() throws Exception
    {
        RendererImage img = TestPipeline.shared().INTERNAL_loadImage(solid(20, 20, Color.BLUE), "blue");
        LVFrameBuffer fb = run(b ->
        {
            b.blit(img, new DrawInfo(rect(0, 0, 20, 20), 0, 0));
            b.drawLine(new Point(0, 30), new Point(99, 30), 1, Color.RED);
            b.drawLines(new Point[] {new Point(0, 40), new Point(50, 40), new Point(50, 60)}, 1,
                    Color.GREEN, false);
            b.drawRect(rect(60, 0, 20, 20), 1, Color.YELLOW, false);
            b.drawRect(rect(80, 0, 20, 20), 1, Color.YELLOW, true);
            b.drawTriangle(new Point(60, 40), new Point(90, 40), new Point(60, 70), 1, Color.CYAN);
            b.drawCircle(new Point(0, 70), 30, 1, Color.WHITE, false);
            b.drawCircle(new Point(30, 70), 30, 1, Color.MAGENTA, true);
            b.drawText(new Point(70, 95), "Hi", new Font(Font.SANS_SERIF, Font.BOLD, 20),
                    Color.ORANGE);
        });
        assertEquals(0x0000ff, rgb(fb, 10, 10));
        assertEquals(0xff0000, rgb(fb, 50, 30));
        // (25, 40) lies on the path's first segment, from (0, 40) to (50, 40).
        assertEquals(0x00ff00, rgb(fb, 25, 40));
        assertEquals(0xffff00, rgb(fb, 60, 10));
        // (70, 10) is inside the outlined rectangle at 60..80 but off its 1-pixel border, so it
        // stays black. The filled one below is yellow at (90, 10).
        assertEquals(0, rgb(fb, 70, 10));
        assertEquals(0xffff00, rgb(fb, 90, 10));
        assertEquals(0x00ffff, rgb(fb, 75, 40));
        // (65, 45) lies inside the triangle but off its edges, so it stays black: drawTriangle
        // only outlines.
        assertEquals(0, rgb(fb, 65, 45));
        // (0, 70) is the top-left of the circle's 30-wide box, so (15, 70) is its top point and
        // (15, 85) its empty centre. The filled circle at (30, 70) is magenta at its centre (45,
        // 85).
        assertEquals(0xffffff, rgb(fb, 15, 70));
        assertEquals(0, rgb(fb, 15, 85));
        assertEquals(0xff00ff, rgb(fb, 45, 85));
        boolean text = false;
        // Glyph pixels depend on the font, so the test only asks that some pixel in the 30x30
        // corner is orange.
        for (int x = 70; x < 100; x++)
        {
            for (int y = 70; y < 100; y++)
            {
                text |= rgb(fb, x, y) == (Color.ORANGE.getRGB() & 0xffffff);
            }
        }
        assertTrue(text);
        // Rendering empties the queue, so the same calls are not drawn again on the next render.
        assertTrue(fb.getDrawQueue().getDrawCalls().isEmpty());
    }
    
    @Test
    void blitSkipsNullAndOffBufferImagesAndRefusesOthers() throws Exception
    {
        RendererImage img = TestPipeline.shared().INTERNAL_loadImage(solid(20, 20, Color.BLUE), "blue");
        LVFrameBuffer fb = new LVFrameBuffer(100, 100);
        // A null image, an image starting at x = 100 (entirely right of the buffer) and a shaded
        // image covering y -20..-1 are all dropped without queuing anything.
        fb.blit(null, new DrawInfo(rect(0, 0, 20, 20), 0, 0));
        fb.blit(img, new DrawInfo(rect(100, 0, 20, 20), 0, 0));
        fb.drawShaded(img, new DrawInfo(rect(0, -20, 20, 20), 0, 0));
        assertTrue(fb.getDrawQueue().getDrawCalls().isEmpty());
        // Has a texture but does not come from the LV texture manager (ID -1), and blit refuses it
        // with IllegalArgumentException.
        RendererImage generic = new RendererImage(-1, 20, 20)
        {
            public RendererImage copy()
            {
                return this;
            }
            
            public BufferedImage getTexture()
            {
                return solid(20, 20, Color.BLUE);
            }
        };
        assertThrows(IllegalArgumentException.class,
                () -> fb.blit(generic, new DrawInfo(rect(0, 0, 20, 20), 0, 0)));
    }
    
    @Test
    void layersAreDrawnInAscendingOrder()
    {
        LVFrameBuffer fb = run(b ->
        {
            // The fifth argument is the layer. Red on layer 0 beats blue on -1, and red on 17
            // beats blue on 1, so the layer decides stacking whatever the call order.
            b.drawRect(rect(0, 0, 10, 10), 1, Color.RED, true, 0);
            b.drawRect(rect(0, 0, 10, 10), 1, Color.BLUE, true, -1);
            b.drawRect(rect(20, 0, 10, 10), 1, Color.RED, true, 17);
            b.drawRect(rect(20, 0, 10, 10), 1, Color.BLUE, true, 1);
        });
        assertEquals(0xff0000, rgb(fb, 5, 5));
        assertEquals(0xff0000, rgb(fb, 25, 5));
    }
    
    @Test
    void pathsStayOpenUnlessReflected()
    {
        Point[] path = {new Point(10, 10), new Point(50, 10), new Point(50, 50)};
        // Only the closing segment, from (50, 50) back to (10, 10), passes through (30, 30).
        assertEquals(0, rgb(run(b -> b.drawLines(path, 1, Color.GREEN, false)), 30, 30));
        assertEquals(0x00ff00, rgb(run(b -> b.drawLines(path, 1, Color.GREEN, true)), 30, 30));
    }
    
    @Test
    void blitRotatesAboutTheImageCentre() throws Exception
    {
        RendererImage bar = TestPipeline.shared().INTERNAL_loadImage(solid(40, 10, Color.RED), "bar");
        LVFrameBuffer fb = run(b ->
        {
            // The 40x10 bar is centred at (50, 50). Turned by 90 it spans x 45..55 and y 30..70,
            // so (50, 35) is red and (35, 50), inside the unturned bar, is black.
            b.blit(bar, new DrawInfo(rect(30, 45, 40, 10), 90, 0));
            // Checks that the following draw lands unturned at its own place: (5, 5) is blue and
            // (95, 5) is black.
            b.drawRect(rect(0, 0, 10, 10), 1, Color.BLUE, true, 1);
        });
        assertEquals(0xff0000, rgb(fb, 50, 35));
        assertEquals(0, rgb(fb, 35, 50));
        assertEquals(0x0000ff, rgb(fb, 5, 5));
        assertEquals(0, rgb(fb, 95, 5));
    }
    
    @Test
    void blitsWaitForTheLockThatOtherDrawsHold() throws Exception
    {
        // The queued calls share one Graphics2D, so each waits while the framebuffer is locked.
        RendererImage img = TestPipeline.shared().INTERNAL_loadImage(solid(20, 20, Color.BLUE), "lock");
        // Gives the draws a current scene whose camera sits at the origin.
        Scene.currentScene = TestPipeline.scene((world, ui) -> {});
        DrawInfo info = new DrawInfo(rect(0, 0, 20, 20), 0, 0);
        for (Consumer<LVFrameBuffer> call : List.<Consumer<LVFrameBuffer>>of(
                b -> b.blit(img, info), b -> b.drawShaded(img, info)))
        {
            LVFrameBuffer fb = new LVFrameBuffer(100, 100);
            call.accept(fb);
            Thread render = new Thread(() -> threads.renderFrameBuffer(fb));
            // Holding the framebuffer's monitor keeps the render thread waiting. It must still be
            // alive after 300 ms, and it finishes once the block is left.
            synchronized (fb)
            {
                render.start();
                render.join(300);
                assertTrue(render.isAlive());
            }
            render.join();
        }
    }
    
    @Test
    void zeroWorkersAreRefusedAndOnlyTheHolderReleasesTheMutex() throws Exception
    {
        int workers = GlobalAppConfig.bcfg.REND_WORKER_COUNT;
        // REND_WORKER_COUNT is global, so the finally block restores it for the shared pipeline
        // and later tests.
        GlobalAppConfig.bcfg.REND_WORKER_COUNT = 0;
        try
        {
            assertThrows(IllegalArgumentException.class, LVThreadManager::new);
        }
        finally
        {
            GlobalAppConfig.bcfg.REND_WORKER_COUNT = workers;
        }
        
        // A release from a thread that does not hold the mutex returns false. The holder's release
        // returns true, and a second release returns false. released starts as true, so the check
        // fails if the thread never writes it.
        Mutex m = new Mutex();
        m.acquire();
        boolean[] released = {true};
        Thread other = new Thread(() -> released[0] = m.release());
        other.start();
        other.join();
        assertFalse(released[0]);
        assertTrue(m.release());
        assertFalse(m.release());
    }
    
    @Test
    void framebuffersCopyBlitAndClear() throws Exception
    {
        LumaViperRP_CPU_Backend rp = TestPipeline.shared();
        BufferedImage screen = rp.newFrameBuffer().DEBUG_getBufferedImage();
        assertEquals(Camera.res, new Point(screen.getWidth(), screen.getHeight()));
        // Sizes of 0 and -5 still give a single-pixel image.
        BufferedImage tiny = rp.newFrameBuffer(0, -5).DEBUG_getBufferedImage();
        assertEquals(1, tiny.getWidth() * tiny.getHeight());
        
        LVFrameBuffer fb = rp.newFrameBuffer(20, 20);
        fb.drawRect(rect(0, 0, 10, 10), 1, Color.RED, true);
        threads.renderFrameBuffer(fb);
        fb.drawRect(rect(10, 10, 10, 10), 1, Color.BLUE, true);
        // Taken after one rectangle was rendered and a second one queued. The copy holds the
        // rendered pixels but an empty queue, while the source keeps its pending call.
        LVFrameBuffer copy = fb.copy();
        assertEquals(0xff0000, rgb(copy, 5, 5));
        assertTrue(copy.getDrawQueue().getDrawCalls().isEmpty());
        assertFalse(fb.getDrawQueue().getDrawCalls().isEmpty());
        
        LVFrameBuffer target = new LVFrameBuffer(40, 40);
        // Places the copy's top-left at (20, 20), so its red square lands on 20..30 and (15, 15)
        // stays black.
        target.blit(copy, new Point(20, 20));
        assertEquals(0xff0000, rgb(target, 25, 25));
        assertEquals(0, rgb(target, 15, 15));
        BufferedImage shown = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        copy.blitTo(shown.getGraphics());
        assertEquals(0xff0000, shown.getRGB(5, 5) & 0xffffff);
        
        copy.clear();
        // Clearing an ordinary buffer leaves opaque black. A buffer built with true clears to
        // fully transparent (0), as checked below.
        assertEquals(0xff000000, copy.DEBUG_getBufferedImage().getRGB(5, 5));
        LVFrameBuffer ui = new LVFrameBuffer(20, 20, true);
        ui.drawRect(rect(0, 0, 10, 10), 1, Color.RED, true);
        threads.renderFrameBuffer(ui);
        ui.clear();
        assertEquals(0, ui.DEBUG_getBufferedImage().getRGB(5, 5));
    }
    
    @Test
    void texturesAreSharedByCopiesAndFreedOnceUnreferenced() throws Exception
    {
        LumaViperRP_CPU_Backend rp = TestPipeline.shared();
        BufferedImage pixels = solid(4, 4, Color.GREEN);
        // The same pixels loaded twice get two GUIDs but share one BufferedImage. A copy takes the
        // source's GUID and adds a reference.
        LVRendererImage a = rp.INTERNAL_loadImage(pixels, "a");
        LVRendererImage b = rp.INTERNAL_loadImage(pixels, "b");
        assertNotEquals(a.imguid, b.imguid);
        assertSame(pixels, a.getTexture());
        LVRendererImage copy = a.copy();
        assertEquals(a.imguid, copy.imguid);
        assertSame(pixels, copy.getTexture());
        
        // unlink only drops a reference. forceGCRun frees a texture once its count is zero, so the
        // copy still sees the pixels until it is unlinked too, and b stays loaded throughout.
        a.unlink();
        rp.forceGCRun();
        assertSame(pixels, copy.getTexture());
        copy.unlink();
        rp.forceGCRun();
        assertNull(copy.getTexture());
        assertSame(pixels, b.getTexture());
        
        // This image is never unlinked and is dropped at once. Its texture can only go once the
        // collector finalizes it, so the loop retries gc until the texture disappears.
        long dropped = rp.INTERNAL_loadImage(pixels, "dropped").imguid;
        TestPipeline.waitUntil(() ->
        {
            System.gc();
            System.runFinalization();
            rp.forceGCRun();
            return rp.getTexContextMgr().getTexture(dropped) == null;
        });
    }
}
