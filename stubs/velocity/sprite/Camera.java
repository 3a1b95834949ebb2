package velocity.sprite;

import velocity.Rect;
import velocity.util.Point;

/**
 * Stand-in for the engine's class (the host, not part of this project): the view of a scene.
 */
public class Camera
{
    /**
     * The resolution of the screen that cameras draw to.
     */
    public static Point res;
    
    /**
     * The area in view, in world space.
     */
    public Rect pos;
    
    public Camera(Rect pos)
    {
        this.pos = pos;
    }
}
