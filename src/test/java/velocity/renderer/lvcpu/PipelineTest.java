/*
 * Tests the running pipeline: window title, size and flags, renderer name and version, and a
 * rendered frame. It also checks the order of scene, pre-UI shaders and UI; that a frame with a
 * failing draw call throws but leaves the swapchain usable; game-loop ticks and input; resizing;
 * window queries; and full screen. Most cases use TestPipeline.shared(), whose draw timer is
 * stopped so the test drives render() itself. One case starts its own single-worker pipeline and
 * disposes its window. Changes to shared state (shaders, window size) are undone at the end.
 */
package velocity.renderer.lvcpu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velocity.renderer.lvcpu.TestPipeline.rect;
import static velocity.renderer.lvcpu.TestPipeline.rgb;
import static velocity.renderer.lvcpu.TestPipeline.waitUntil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.time.Duration;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import velocity.InputSystem;
import velocity.Scene;
import velocity.config.GlobalAppConfig;
import velocity.sprite.Camera;
import velocity.util.Point;

class PipelineTest
{
    @Test
    void startsFromRPInfoAndRendersAFrame() throws Exception
    {
        LumaViperRP_CPU_Backend rp = TestPipeline.shared();
        LVWindow window = (LVWindow) rp.getWindow();
        // The title is the configured name followed by the renderer's tag and REND_WORKER_COUNT.
        assertEquals("LVCPU test <LumaViper : CPU JIT64 (" + GlobalAppConfig.bcfg.REND_WORKER_COUNT
                + " Cores)>", window.frame.getTitle());
        assertEquals(new Dimension(320, 240), window.frame.getSize());
        assertTrue(window.frame.isShowing() && window.frame.isResizable());
        assertFalse(window.frame.isAlwaysOnTop());
        assertNotNull(window.frame.getIconImage());
        assertNotNull(rp.getTimer());
        assertEquals("LVCPU", rp.getRendererName());
        assertEquals("0.6a", rp.getVXRATargetVersion());
        
        // renderFrame renders one frame and swaps it to the front, so the front buffer holds this
        // drawing.
        LVFrameBuffer front = TestPipeline.renderFrame(rp, (world, ui) -> world
                .drawRect(rect(10, 10, 30, 30), 1, Color.RED, true))
                .getFrontBuffer();
        assertEquals(0xff0000, rgb(front, 20, 20));
        assertEquals(0, rgb(front, 60, 60));
    }
    
    @Test
    void rendersSceneThenPreUIShadersAndShowsUIOverWorld() throws Exception
    {
        LumaViperRP_CPU_Backend rp = TestPipeline.shared();
        int[] seen = new int[1];
        // The shader gets the world image after the scene has drawn, so it sees red at (20, 20).
        // Its output is transparent except for two green pixels.
        rp.preUIShaders.add(in ->
        {
            seen[0] = in.getRGB(20, 20) & 0xffffff;
            BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(),
                    BufferedImage.TYPE_INT_ARGB);
            out.setRGB(35, 35, 0xff00ff00);
            out.setRGB(60, 60, 0xff00ff00);
            return out;
        });
        try
        {
            Scene.currentScene = TestPipeline.scene((world, ui) ->
            {
                world.drawRect(rect(10, 10, 30, 30), 1, Color.RED, true);
                ui.drawRect(rect(30, 30, 10, 10), 1, Color.BLUE, true);
            });
            rp.render();
            BufferedImage shown = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            ((LVWindow) rp.getWindow()).paintComponent(shown.getGraphics());
            assertEquals(0xff0000, seen[0]);
            // (20, 20) stays red although the shader's output is transparent there. (35, 35) shows
            // the UI's blue over the shader's green, and (60, 60), outside the UI rectangle, shows
            // the green.
            assertEquals(0xff0000, shown.getRGB(20, 20) & 0xffffff);
            assertEquals(0x0000ff, shown.getRGB(35, 35) & 0xffffff);
            assertEquals(0x00ff00, shown.getRGB(60, 60) & 0xffffff);
        }
        finally
        {
            // The shader list belongs to the shared pipeline, so the shader is removed even if a
            // check fails.
            rp.preUIShaders.clear();
        }
    }
    
    @Test
    void failedDrawCallFailsTheFrameButLeavesTheSwapchainUsable() throws Exception
    {
        // With a lone worker, the second call of the layer has no worker left to take it.
        int workers = GlobalAppConfig.bcfg.REND_WORKER_COUNT;
        GlobalAppConfig.bcfg.REND_WORKER_COUNT = 1;
        LumaViperRP_CPU_Backend rp = TestPipeline.start();
        // Restored right after start, so only this pipeline has a single worker.
        GlobalAppConfig.bcfg.REND_WORKER_COUNT = workers;
        rp.getTimer().stop();
        try
        {
            Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 10);
            Scene.currentScene = TestPipeline.scene((world, ui) ->
            {
                // A null string makes drawText fail on the worker. render() then throws a
                // RuntimeException with the message checked below.
                world.drawText(new Point(5, 5), null, font, Color.RED);
                world.drawText(new Point(5, 25), null, font, Color.RED);
            });
            RuntimeException e = assertTimeoutPreemptively(Duration.ofSeconds(5),
                    () -> assertThrows(RuntimeException.class, rp::render));
            assertEquals("LVCPU render thread crashed!", e.getMessage());
            // The swapchain must still be reachable within 5 seconds after the failed frame.
            assertTimeoutPreemptively(Duration.ofSeconds(5), rp::getSwapchainBuffers);
        }
        finally
        {
            ((LVWindow) rp.getWindow()).frame.dispose();
        }
    }
    
    @Test
    void ticksRunTheGameLoopAndInputReachesTheEngine() throws Exception
    {
        LumaViperRP_CPU_Backend rp = TestPipeline.shared();
        InputSystem input = InputSystem.createInputSystem();
        LVWindow window = (LVWindow) rp.getWindow();
        Point p = window.getPosition();
        Robot robot = new Robot();
        // Clicks 50 pixels into the window, at the position that getPosition reports on screen.
        robot.mouseMove(p.x + 50, p.y + 50);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // Keys go to the focused window, and no window manager gives focus here.
        for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED})
        {
            SwingUtilities.invokeAndWait(() -> window.frame.dispatchEvent(new KeyEvent(
                    window.frame, id, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a')));
        }
        // After release, the key and button are still in the pressed sets while the down sets are
        // empty.
        waitUntil(() -> input.keysPressed.contains(KeyEvent.VK_A)
                && input.buttonsPressed.contains(MouseEvent.BUTTON1) && input.keysDown.isEmpty()
                && input.buttonsDown.isEmpty());
        
        int loops = TestPipeline.gameLoops.get();
        rp.getTimer().start();
        // Once the timer runs the game loop again, the pressed sets are cleared.
        waitUntil(() -> TestPipeline.gameLoops.get() > loops && input.keysPressed.isEmpty()
                && input.buttonsPressed.isEmpty());
    }
    
    @Test
    void resizedWindowGetsFramebuffersOfItsNewSize() throws Exception
    {
        LumaViperRP_CPU_Backend rp = TestPipeline.shared();
        LVWindow window = (LVWindow) rp.getWindow();
        // Resizing the frame changes Camera.res. The window's resolution is that of the content
        // pane, and the back buffer takes on that size.
        SwingUtilities.invokeAndWait(() -> window.frame.setSize(400, 300));
        waitUntil(() -> Camera.res.equals(new Point(400, 300)));
        Dimension content = window.frame.getContentPane().getSize();
        assertEquals(new Point(content.width, content.height), window.getResolution());
        BufferedImage back = rp.getSwapchainBuffers().getBackBuffer().DEBUG_getBufferedImage();
        assertEquals(Camera.res, new Point(back.getWidth(), back.getHeight()));
        // Puts back the 320x240 size that the other tests' pixel checks assume.
        SwingUtilities.invokeAndWait(() -> window.frame.setSize(320, 240));
        waitUntil(() -> Camera.res.equals(new Point(320, 240)));
    }
    
    @Test
    void windowAnswersQueriesAndGoesFullScreenWhileShown() throws Exception
    {
        LumaViperRP_CPU_Backend rp = TestPipeline.shared();
        LVWindow window = (LVWindow) rp.getWindow();
        java.awt.Point screen = window.getLocationOnScreen();
        Point p = window.getPosition();
        // getPosition is the window's location on screen.
        assertEquals(new Point(screen.x, screen.y), p);
        new Robot().mouseMove(p.x + 12, p.y + 34);
        // getPointerLocation is relative to the window, so a pointer moved 12 and 34 pixels in
        // reads (12, 34).
        waitUntil(() -> window.getPointerLocation().equals(new Point(12, 34)));
        
        // Full screen makes the frame undecorated; leaving full screen restores the decorations,
        // and the frame stays shown throughout.
        SwingUtilities.invokeAndWait(window::enterFullScreen);
        assertTrue(window.frame.isUndecorated() && window.frame.isShowing());
        SwingUtilities.invokeAndWait(window::exitFullScreen);
        assertTrue(!window.frame.isUndecorated() && window.frame.isShowing());
    }
}
