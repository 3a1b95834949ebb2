package velocity.util;

/**
 * Stand-in for the engine's class (the host, not part of this project): an integer 2D point.
 */
public class Point
{
    public static final Point zero = new Point(0, 0);
    
    public final int x, y;
    
    public Point(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
    
    public Point add(Point p)
    {
        return new Point(x + p.x, y + p.y);
    }
    
    public Point sub(Point p)
    {
        return new Point(x - p.x, y - p.y);
    }
    
    @Override
    public boolean equals(Object o)
    {
        return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y;
    }
    
    @Override
    public int hashCode()
    {
        return 31 * x + y;
    }
    
    @Override
    public String toString()
    {
        return "(" + x + ", " + y + ")";
    }
}
