package velocity;

import velocity.util.Point;

/**
 * Stand-in for the engine's class (the host, not part of this project): an axis-aligned
 * rectangle, held by its centre.
 */
public class Rect
{
    private Point pos;
    private final int w, h;
    
    /**
     * @param centre the centre of the rectangle
     */
    public Rect(Point centre, int w, int h)
    {
        this.pos = centre;
        this.w = w;
        this.h = h;
    }
    
    /**
     * @param xywh x, y, width and height
     * @param topLeft whether x and y are the top-left corner rather than the centre
     */
    public Rect(int[] xywh, boolean topLeft)
    {
        this(topLeft ? new Point(xywh[0] + xywh[2] / 2, xywh[1] + xywh[3] / 2)
                : new Point(xywh[0], xywh[1]), xywh[2], xywh[3]);
    }
    
    /**
     * @return the centre
     */
    public Point getPos()
    {
        return pos;
    }
    
    public void setPos(Point centre)
    {
        pos = centre;
    }
    
    /**
     * @return the top-left corner
     */
    public Point getDrawLoc()
    {
        return new Point(pos.x - w / 2, pos.y - h / 2);
    }
    
    public int getW()
    {
        return w;
    }
    
    public int getH()
    {
        return h;
    }
    
    /**
     * @return whether the two rectangles share any area; touching edges do not
     */
    public boolean overlaps(Rect o)
    {
        Point a = getDrawLoc(), b = o.getDrawLoc();
        return a.x < b.x + o.w && b.x < a.x + w && a.y < b.y + o.h && b.y < a.y + h;
    }
}
