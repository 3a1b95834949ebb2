/*
 * Starts a render pipeline by reflection from the class that RPInfo.PIPELINE_CLASS names, passing
 * it an 800x600 resizable window config and gameLoop as its Driver. It then adds a point light and
 * a sun light, calls init(), and uploads a 64x64 gradient as a texture. It installs a scene whose
 * render method issues blits, shaded blits, a line, a path, rectangles, a triangle, circles and UI
 * text, and calls render() forever. gameLoop shares the static rp, pointLight and ticks fields
 * with main and moves the point light sideways on each call.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;

import velocity.Driver;
import velocity.Rect;
import velocity.Scene;
import velocity.VXRA;
import velocity.renderer.DrawInfo;
import velocity.renderer.FrameBuffer;
import velocity.renderer.RenderPipeline;
import velocity.renderer.RendererImage;
import velocity.renderer.lvcpu.internal.LVLightingEngine;
import velocity.renderer.lvcpu.luma.LVPointLight;
import velocity.renderer.window.WindowConfig;
import velocity.renderer.window.WindowOption;
import velocity.sprite.Camera;
import velocity.util.Point;

/**
 * Does the engine's part: starts the pipeline that RPInfo names, and renders a scene that uses
 * every kind of draw call until the window is closed. Each tick moves the point light.
 */
public class LVCPUExample
{
    /**
     * Static so that gameLoop, which takes no arguments, can reach the pipeline and its lighting
     * engine.
     */
    static RenderPipeline rp;
    /**
     * ID returned by newPointLight; gameLoop looks the light up by it on every call.
     */
    static long pointLight;
    static int ticks;
    
    public static void main(String[] args) throws Exception
    {
        WindowConfig cfg = new WindowConfig("LVCPU example", new Point(800, 600),
                "example/icon.png", WindowOption.HINT_RESIZABLE);
        // The named class must declare a public (WindowConfig, Driver) constructor. The cast turns
        // the method reference into a Driver.
        rp = RPInfo.PIPELINE_CLASS.getConstructor(WindowConfig.class, Driver.class)
                .newInstance(cfg, (Driver) LVCPUExample::gameLoop);
        VXRA.rp = rp;
        // Starts at (400, 250), the row of the shaded blits below, with radius 120.
        pointLight = rp.le.newPointLight(new Point(400, 250), 120, 1, Color.ORANGE);
        ((LVLightingEngine) rp.le).newSunLight(0.4f, Color.WHITE);
        rp.init();
        
        BufferedImage pixels = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 64; x++)
        {
            for (int y = 0; y < 64; y++)
            {
                // x * 4 and y * 4 reach at most 63 * 4 = 252, inside Color's 0..255 range. Red
                // grows to the right and green downward, over a fixed blue of 200.
                pixels.setRGB(x, y, new Color(x * 4, y * 4, 200).getRGB());
            }
        }
        RendererImage img = rp.INTERNAL_loadImage(pixels, "example/gradient");
        
        // The camera covers the same 800x600 area as the window, starting at the world origin.
        Scene.currentScene = new Scene(new Camera(new Rect(new int[] {0, 0, 800, 600}, true)))
        {
            @Override
            public void render(FrameBuffer world, FrameBuffer ui)
            {
                world.blit(img, new DrawInfo(new Rect(new Point(80, 80), 64, 64), 0, 0));
                // The same image turned by 30, beside the unturned one, so rotated blitting can be
                // compared.
                world.blit(img, new DrawInfo(new Rect(new Point(200, 80), 64, 64), 30, 0));
                // x takes 160, 240, ..., 640, giving seven shaded copies along y = 250. The moving
                // point light passes over them.
                for (int x = 160; x <= 640; x += 80)
                {
                    world.drawShaded(img, new DrawInfo(new Rect(new Point(x, 250), 64, 64), 0, 0));
                }
                world.drawLine(new Point(40, 380), new Point(200, 460), 3, Color.RED);
                // The final false leaves the path open, so no segment joins the last point back to
                // the first.
                world.drawLines(new Point[] {new Point(240, 460), new Point(280, 380),
                        new Point(320, 460), new Point(360, 380)}, 2, Color.GREEN, false);
                // false draws only a 2-pixel outline; the next call passes true and fills its
                // rectangle.
                world.drawRect(new Rect(new Point(440, 420), 80, 60), 2, Color.YELLOW, false);
                world.drawRect(new Rect(new Point(540, 420), 80, 60), 1, Color.MAGENTA, true);
                world.drawTriangle(new Point(600, 460), new Point(640, 380), new Point(680, 460),
                        2, Color.CYAN);
                world.drawCircle(new Point(700, 380), 60, 2, Color.WHITE, false);
                world.drawCircle(new Point(700, 480), 60, 1, Color.PINK, true);
                // Goes to the ui buffer, which the pipeline shows over the world buffer.
                ui.drawText(new Point(40, 560), "LVCPU: blit, shaded blit, line, lines, rect,"
                        + " triangle, circle, text", new Font(Font.SANS_SERIF, Font.BOLD, 18),
                        Color.WHITE);
            }
        };
        
        // No pause and no exit condition: frames are rendered as fast as render() returns.
        while (true)
        {
            rp.render();
        }
    }
    
    static void gameLoop()
    {
        ticks++;
        // sin(ticks / 40) sweeps x between 160 and 640, one full swing about every 251 ticks. The
        // first call, with ticks = 1, gives 400 + (int) (240 * sin(0.025)) = 405.
        int x = 400 + (int) (240 * Math.sin(ticks / 40.0));
        ((LVPointLight) rp.le.getLightSourceFromID(pointLight)).setPos(new Point(x, 250));
    }
}
