/*
 * Tests LVLightingEngine. Shaded blits through the shared pipeline are lit by a point light and by
 * a sun. A lone sun's result is cached until a sun could change. Point lights are culled by their
 * radius against the image's box. The two-argument illuminate form is compared with the
 * three-argument one. Most cases use their own engine and a 64x64 white image.
 */
package velocity.renderer.lvcpu;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static velocity.renderer.lvcpu.TestPipeline.rect;
import static velocity.renderer.lvcpu.TestPipeline.rgb;
import static velocity.renderer.lvcpu.TestPipeline.solid;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import velocity.Scene;
import velocity.renderer.DrawInfo;
import velocity.renderer.RendererImage;
import velocity.renderer.lvcpu.internal.LVLightingEngine;
import velocity.renderer.lvcpu.luma.LVLightSource;
import velocity.renderer.lvcpu.luma.LVPointLight;
import velocity.util.Point;

class LightingTest
{
    /**
     * JUnit Jupiter makes a new instance for each test, so every test starts with an engine that
     * has no lights.
     */
    LVLightingEngine le = new LVLightingEngine();
    BufferedImage white = solid(64, 64, Color.WHITE);
    
    @BeforeEach
    void viewFromOrigin()
    {
        // Runs before every test, so each one starts from a scene whose camera is at the origin,
        // whatever an earlier test installed.
        Scene.currentScene = TestPipeline.scene((world, ui) -> {});
    }
    
    @Test
    void shadedBlitIsLitByPointAndSunLights() throws Exception
    {
        LumaViperRP_CPU_Backend rp = TestPipeline.shared();
        LVLightingEngine lights = (LVLightingEngine) rp.le;
        RendererImage img = rp.INTERNAL_loadImage(solid(100, 100, Color.WHITE), "white");
        DrawInfo at = new DrawInfo(rect(0, 0, 100, 100), 0, 0);
        // Radius 40 around (50, 50): the centre is full white, (70, 50) at distance 20 is partly
        // lit, and (50, 95) at distance 45 is outside and black.
        long point = lights.newPointLight(new Point(50, 50), 40, 1, Color.WHITE);
        LVFrameBuffer lit = TestPipeline.renderFrame(rp, (world, ui) -> world.drawShaded(img, at))
                .getFrontBuffer();
        // Removed before the checks because the pipeline, and so its lighting engine, is shared
        // with other tests.
        lights.deleteLightSource(point);
        assertEquals(0xffffff, rgb(lit, 50, 50));
        int farther = new Color(rgb(lit, 70, 50)).getRed();
        assertTrue(farther > 0 && farther < 255);
        assertEquals(0, rgb(lit, 50, 95));
        
        // At intensity 0.5 on white, red is about 255 * 0.5 = 127, green 128 * 0.5 = 64 and blue
        // 0. The checks allow 1 for rounding.
        long sun = lights.newSunLight(0.5f, new Color(255, 128, 0));
        Color c = new Color(rgb(TestPipeline.renderFrame(rp, (world, ui) -> world.drawShaded(img, at))
                .getFrontBuffer(), 10, 10));
        lights.deleteLightSource(sun);
        assertEquals(127, c.getRed(), 1);
        assertEquals(64, c.getGreen(), 1);
        assertEquals(0, c.getBlue());
    }
    
    @Test
    void loneSunResultIsCachedUntilASunCouldChange()
    {
        LVLightSource sun = (LVLightSource) le.getLightSourceFromID(le.newSunLight(0.8f, Color.WHITE));
        // Dimmer than the first sun, so it is culled and the first one lights alone.
        long dimSun = le.newSunLight(0.5f, Color.WHITE);
        Point at = new Point(0, 0), centre = new Point(32, 32);
        BufferedImage lit = le.illuminate(at, centre, white);
        // Nothing changed between the two calls, so the very same image object comes back.
        assertSame(lit, le.illuminate(at, centre, white));
        
        sun.setColor(Color.RED);
        BufferedImage red = le.illuminate(at, centre, white);
        assertNotSame(lit, red);
        // Under a red sun, green and blue (the low 16 bits) are zero.
        assertEquals(0, red.getRGB(1, 1) & 0xffff);
        sun.setIntensity(0.9f);
        BufferedImage brighter = le.illuminate(at, centre, white);
        assertNotSame(red, brighter);
        // Deleting even the culled sun gives a new result, so any sun change drops the cache.
        le.deleteLightSource(dimSun);
        assertNotSame(brighter, le.illuminate(at, centre, white));
    }
    
    @Test
    void pointLightsAreCulledByTheirRadiusAgainstTheObjectsOwnBox()
    {
        // Beside an image centred at (100, 100): its box reaches the lower right corner.
        le.newPointLight(new Point(160, 160), 60, 1, Color.WHITE);
        // The light at (160, 160) is about 85 from the image centre, beyond radius 60. The box
        // 68..131 has its corner (131, 131) about 41 away, so pixel (63, 63) is lit.
        assertNotEquals(0, le.illuminate(new Point(68, 68), new Point(100, 100), white)
                .getRGB(63, 63) & 0xffffff);
        
        LVLightingEngine resized = new LVLightingEngine();
        // Created with radius 10, then widened to 120. Pixel (63, 31) sits at world (131, 99),
        // about 69 from the light, so it is lit only if culling uses the new radius.
        long id = resized.newPointLight(new Point(200, 100), 10, 1, Color.WHITE);
        ((LVPointLight) resized.getLightSourceFromID(id)).setRadius(120);
        assertNotEquals(0, resized.illuminate(new Point(68, 68), new Point(100, 100), white)
                .getRGB(63, 31) & 0xffffff);
    }
    
    @Test
    void twoArgumentFormLightsTheImageAtItsPosition()
    {
        le.newPointLight(new Point(100, 100), 60, 1, Color.WHITE);
        // 68 + 64 / 2 = 100, so the image's own centre matches the centre given to the
        // three-argument call, and the results must be equal pixel for pixel.
        BufferedImage two = le.illuminate(new Point(68, 68), white);
        BufferedImage three = le.illuminate(new Point(68, 68), new Point(100, 100), white);
        assertArrayEquals(three.getRGB(0, 0, 64, 64, null, 0, 64),
                two.getRGB(0, 0, 64, 64, null, 0, 64));
    }
}
