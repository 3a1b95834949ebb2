/*
 * Queues drawing requests and later paints them onto a backing image. The public draw methods do
 * not paint. They pack their arguments into an Object[] and push an LVDrawCall under a draw layer,
 * which is layer 0 when none is given. LVThreadManager later hands each call to worker threads,
 * and these call the matching method ending in 0, which paints through the one Graphics2D this
 * buffer holds. Those methods are synchronized, so only one paints at a time and the colour or
 * stroke one call sets cannot change in the middle of another call's draw. copy, blitTo, clear and
 * blit(LVFrameBuffer, Point) act at once, without the queue.
 */
package velocity.renderer.lvcpu;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import velocity.Rect;
import velocity.VXRA;
import velocity.renderer.DrawInfo;
import velocity.renderer.FrameBuffer;
import velocity.renderer.RendererImage;
import velocity.renderer.lvcpu.internal.LVLightingEngine;
import velocity.util.Point;

/**
 * An LV:CPU framebuffer implementation.<br>
 * All commands are put onto a draw queue and are executed in parallel when the framebuffer is rendered.
 */
public class LVFrameBuffer implements FrameBuffer
{
    /**
     * Pending calls grouped by layer. LVThreadManager.renderFrameBuffer runs them and then empties
     * the queue.
     */
    private LVDrawQueue queue;
    
    /**
     * Kept so that copy() builds a buffer with the same pixel type.
     */
    private boolean useAlpha;
    /**
     * The backing image is 3-byte BGR without alpha and 4-byte ABGR with alpha.
     */
    private BufferedImage pixels;
    /**
     * The rectangle at the origin with the buffer's size, used both for culling and for clearing.
     */
    private Rect bounds;
    /**
     * Colour, stroke and font persist on this shared Graphics2D between calls, so each painting
     * method sets every attribute it uses before drawing.
     */
    private Graphics2D g;
    
    /**
     * Defaults to an opaque buffer with no alpha channel.
     */
    public LVFrameBuffer(int w, int h)
    {
        this(w, h, false);
    }
    
    public LVFrameBuffer(int w, int h, boolean useAlphaChannel)
    {
        // BufferedImage rejects zero or negative sizes, so they are clamped to 1; for example, w=0
        // and h=-5 give a 1x1 buffer.
        if (w <= 0)
        {
            w = 1;
        }
        
        if (h <= 0)
        {
            h = 1;
        }
        
        pixels = new BufferedImage(w, h,
                useAlphaChannel ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR);
        g = (Graphics2D) pixels.getGraphics();
        // clearRect fills with this colour. With alpha it is fully transparent, so a cleared UI
        // buffer drawn over the scene hides nothing; otherwise it is opaque black.
        g.setBackground(useAlphaChannel ? new Color(0, 0, 0, 0) : Color.BLACK);
        bounds = new Rect(new int[] {0, 0, w, h}, true);
        useAlpha = useAlphaChannel;
        queue = new LVDrawQueue();
    }
    
    /**
     * Draws the other buffer's current pixels immediately; that buffer's queued calls are ignored.
     */
    public void blit(LVFrameBuffer buffer, Point loc)
    {
        bufImgBlit0(buffer.pixels, loc);
    }
    
    private void bufImgBlit0(BufferedImage image, Point loc)
    {
        // The image is drawn unscaled with its top-left corner at loc.
        g.drawImage(image, loc.x, loc.y, null);
    }
    
    /**
     * Blits the specified image to the frame buffer.<br>
     * This will add the command onto this framebuffer's draw queue.
     *
     * @param lvImg the image to blit to the RP.
     * @param drawInfo drawing parameters
     */
    public void blit(RendererImage lvImg, DrawInfo drawInfo)
    {
        // A null image or one with no overlap is dropped here, before anything is queued.
        if (cullable(lvImg, drawInfo))
        {
            return;
        }
        
        // The element order must match the casts in LVWorkerThread.executeCall for DRAW_BLIT;
        // index 2 is read there as a Float.
        Object[] parameters =
                new Object[] {lvImg, drawInfo.drawRect.getDrawLoc(), drawInfo.rot};
        LVDrawCall dc = new LVDrawCall(LVCallType.DRAW_BLIT, parameters);
        queue.pushCall(drawInfo.drawLayer, dc);
    }
    
    /**
     * Draws the image rotated by rot degrees about its centre. The transform is handed to
     * drawImage, so the shared Graphics2D keeps its own.
     */
    public synchronized void blit0(RendererImage lvImg, Point destLoc, float rot)
    {
        BufferedImage img = lvImg.getTexture();
        // The pivot is the image's centre in buffer space; a 10x20 image at (5,5) rotates about
        // (10,15).
        AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(rot),
                destLoc.x + img.getWidth() / 2.0, destLoc.y + img.getHeight() / 2.0);
        // Because the translate is concatenated after the rotation, it applies to image
        // coordinates first: the image's corner moves to destLoc, and the result is then turned
        // about the pivot.
        at.translate(destLoc.x, destLoc.y);
        g.drawImage(img, at, null);
    }
    
    /**
     * Like the blit function, but also means that lighting will be applied to the image.
     *
     * @param rImg the image to blit
     * @param drawInfo drawing parameters
     */
    public void drawShaded(RendererImage rImg, DrawInfo drawInfo)
    {
        if (cullable(rImg, drawInfo))
        {
            return;
        }
        
        // The layout here is draw location, then rect position, as DRAW_SHADE reads it in
        // executeCall.
        Object[] parameters =
                new Object[] {rImg, drawInfo.drawRect.getDrawLoc(), drawInfo.drawRect.getPos()};
        LVDrawCall dc = new LVDrawCall(LVCallType.DRAW_SHADE, parameters);
        queue.pushCall(drawInfo.drawLayer, dc);
    }
    
    public synchronized void drawShaded0(RendererImage rImg, Point drawLoc, Point rectPos)
    {
        // Lighting comes from the global pipeline's lighting engine, cast to LVLightingEngine, and
        // the lit copy is drawn unrotated at drawLoc.
        BufferedImage illuminated = ((LVLightingEngine) VXRA.rp.le).illuminate(drawLoc, rectPos,
                rImg.getTexture());
        g.drawImage(illuminated, drawLoc.x, drawLoc.y, null);
    }
    
    /**
     * Determines if a RendererImage should be culled before drawing.
     *
     * @param img the image to check.
     * @param drawInfo drawing parameters
     * @return whether or not the image should be culled
     */
    private boolean cullable(RendererImage img, DrawInfo drawInfo)
    {
        // A null image means nothing to draw. Any image that is not an LVRendererImage throws
        // instead of being culled.
        if (img == null)
        {
            return true;
        }
        else if (!(img instanceof LVRendererImage))
        {
            throw new IllegalArgumentException(
                    "LV (CPU backend) cannot use generic RendererImage!");
        }
        
        // Culls when Rect.overlaps reports no overlap with the buffer's bounds, for example a
        // sprite drawn wholly to the right of a 640-wide buffer.
        if (!bounds.overlaps(drawInfo.drawRect))
        {
            return true;
        }
        
        return false;
    }
    
    void blitz()
    {
    }
    
    public void drawLine(Point a, Point b, int thickness, Color col)
    {
        drawLine(a, b, thickness, col, 0);
    }
    
    public void drawLine(Point a, Point b, int thickness, Color col, int drawLayer)
    {
        // The order is start, end, thickness, colour, matching the DRAW_LINE casts; the thickness
        // is boxed to Integer.
        Object[] parameters = new Object[] {a, b, thickness, col};
        LVDrawCall drawCall = new LVDrawCall(LVCallType.DRAW_LINE, parameters);
        queue.pushCall(drawLayer, drawCall);
    }
    
    public synchronized void drawLine0(Point a, Point b, int thickness, Color col)
    {
        g.setColor(col);
        // A new stroke is built on every call because the previous call may have left a different
        // width on the shared Graphics2D.
        g.setStroke(new BasicStroke(thickness));
        g.drawLine(a.x, a.y, b.x, b.y);
    }
    
    public void drawLines(Point[] path, int thickness, Color col, boolean reflect)
    {
        drawLines(path, thickness, col, reflect, 0);
    }
    
    public void drawLines(Point[] path, int thickness, Color col, boolean reflect, int drawLayer)
    {
        Object[] parameters = new Object[] {path, thickness, col, reflect};
        LVDrawCall drawCall = new LVDrawCall(LVCallType.DRAW_LINES, parameters);
        queue.pushCall(drawLayer, drawCall);
    }
    
    /**
     * With reflect the path is closed back to its first point; without it, it stays open.
     */
    public synchronized void drawLines0(Point[] path, int thickness, Color col, boolean reflect)
    {
        g.setColor(col);
        g.setStroke(new BasicStroke(thickness));
        
        int[] x = new int[path.length];
        int[] y = new int[path.length];
        
        // drawPolygon and drawPolyline take separate x and y arrays, so the points are split into
        // two arrays of the same length.
        Arrays.parallelSetAll(x, i -> path[i].x);
        Arrays.parallelSetAll(y, i -> path[i].y);
        
        if (reflect)
        {
            g.drawPolygon(x, y, path.length);
        }
        else
        {
            g.drawPolyline(x, y, path.length);
        }
    }
    
    public void drawRect(Rect rect, int thickness, Color col, boolean fill)
    {
        drawRect(rect, thickness, col, fill, 0);
    }
    
    public void drawRect(Rect rect, int thickness, Color col, boolean fill, int drawLayer)
    {
        // The fill flag is boxed to Boolean at index 3, as DRAW_RECT expects.
        Object[] parameters = new Object[] {rect, thickness, col, fill};
        LVDrawCall drawCall = new LVDrawCall(LVCallType.DRAW_RECT, parameters);
        queue.pushCall(drawLayer, drawCall);
    }
    
    public synchronized void drawRect0(Rect rect, int thickness, Color col, boolean fill)
    {
        g.setColor(col);
        g.setStroke(new BasicStroke(thickness));
        // The rectangle's draw location is used as the top-left corner. An outline drawn by
        // Graphics.drawRect covers w+1 by h+1 pixels, while the fill covers w by h.
        Point p = rect.getDrawLoc();
        if (fill)
        {
            g.fillRect(p.x, p.y, rect.getW(), rect.getH());
        }
        else
        {
            g.drawRect(p.x, p.y, rect.getW(), rect.getH());
        }
    }
    
    public void drawTriangle(Point p0, Point p1, Point p2, int thickness, Color c)
    {
        drawTriangle(p0, p1, p2, thickness, c, 0);
    }
    
    public void drawTriangle(Point p0, Point p1, Point p2, int thickness, Color c, int drawLayer)
    {
        Object[] parameters = new Object[] {p0, p1, p2, thickness, c};
        LVDrawCall drawCall = new LVDrawCall(LVCallType.DRAW_TRI, parameters);
        queue.pushCall(drawLayer, drawCall);
    }
    
    public synchronized void drawTriangle0(Point p0, Point p1, Point p2, int thickness, Color c)
    {
        g.setColor(c);
        g.setStroke(new BasicStroke(thickness));
        // The vertices are passed as a closed path, so drawLines0 adds the edge from p2 back to
        // p0. The nested synchronized call does not block, because the thread already holds this
        // object's monitor.
        drawLines0(new Point[] {p0, p1, p2}, thickness, c, true);
    }
    
    public void drawCircle(Point p, int diameter, int thickness, Color c, boolean fill)
    {
        drawCircle(p, diameter, thickness, c, fill, 0);
    }
    
    public void drawCircle(Point p, int diameter, int thickness, Color c, boolean fill,
            int drawLayer)
    {
        // Index 1 is the diameter and index 2 the thickness; swapping them would still pass the
        // Integer casts.
        Object[] parameters = new Object[] {p, diameter, thickness, c, fill};
        LVDrawCall drawCall = new LVDrawCall(LVCallType.DRAW_CIRCLE, parameters);
        queue.pushCall(drawLayer, drawCall);
    }
    
    public synchronized void drawCircle0(Point p, int diameter, int thickness, Color c,
            boolean fill)
    {
        g.setColor(c);
        g.setStroke(new BasicStroke(thickness));
        if (fill)
        {
            // p is the top-left corner of the bounding square, not the centre; with p=(10,10) and
            // diameter 20 the centre is (20,20).
            g.fillArc(p.x, p.y, diameter, diameter, 0, 360);
        }
        else
        {
            g.drawArc(p.x, p.y, diameter, diameter, 0, 360);
        }
    }
    
    public void drawText(Point p, String text, Font font, Color color)
    {
        drawText(p, text, font, color, 0);
    }
    
    public void drawText(Point p, String text, Font font, Color color, int drawLayer)
    {
        Object[] parameters = new Object[] {p, text, font, color};
        LVDrawCall drawCall = new LVDrawCall(LVCallType.DRAW_TEXT, parameters);
        queue.pushCall(drawLayer, drawCall);
    }
    
    public synchronized void drawText0(Point p, String text, Font font, Color color)
    {
        g.setColor(color);
        g.setFont(font);
        // p.y is the text baseline, so glyphs extend upward from it.
        g.drawString(text, p.x, p.y);
    }
    
    @Deprecated
    public BufferedImage DEBUG_getBufferedImage()
    {
        // Returns the live backing image, so drawing into it changes this buffer.
        return pixels;
    }
    
    /**
     * Returns a copy of this framebuffer.
     *
     * @return a copy of this framebuffer.
     */
    @Override
    public LVFrameBuffer copy()
    {
        // The new buffer starts with an empty queue; only pixels already rendered into this buffer
        // are carried over.
        LVFrameBuffer newBuffer = new LVFrameBuffer(bounds.getW(), bounds.getH(), useAlpha);
        // This draws at once rather than queueing, so the copy holds the pixels as soon as copy
        // returns.
        newBuffer.blit(this, new Point(0, 0));
        return newBuffer;
    }
    
    public LVDrawQueue getDrawQueue()
    {
        return queue;
    }
    
    public void blitTo(Graphics graphics)
    {
        // The whole image is drawn at the target's origin, unscaled.
        graphics.drawImage(pixels, 0, 0, null);
    }
    
    @Deprecated
    public Graphics getGraphics()
    {
        // Each call returns a fresh Graphics with its own state, separate from g.
        return pixels.getGraphics();
    }
    
    public void clear()
    {
        // Fills the full buffer with the background colour set in the constructor.
        g.clearRect(0, 0, bounds.getW(), bounds.getH());
    }
}
