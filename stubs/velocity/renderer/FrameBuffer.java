package velocity.renderer;

import java.awt.Color;
import java.awt.Font;

import velocity.Rect;
import velocity.util.Point;

/**
 * Stand-in for the engine's type (the host, not part of this project): the draw calls that a
 * scene makes on a backend's framebuffer.
 */
public interface FrameBuffer
{
    void blit(RendererImage img, DrawInfo drawInfo);
    
    void drawShaded(RendererImage img, DrawInfo drawInfo);
    
    void drawLine(Point a, Point b, int thickness, Color col);
    
    void drawLines(Point[] path, int thickness, Color col, boolean reflect);
    
    void drawRect(Rect rect, int thickness, Color col, boolean fill);
    
    void drawTriangle(Point p0, Point p1, Point p2, int thickness, Color c);
    
    void drawCircle(Point p, int diameter, int thickness, Color c, boolean fill);
    
    void drawText(Point p, String text, Font font, Color color);
    
    FrameBuffer copy();
}
