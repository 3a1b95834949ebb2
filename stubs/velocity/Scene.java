package velocity;

import velocity.renderer.FrameBuffer;
import velocity.sprite.Camera;
import velocity.util.Point;

/**
 * Stand-in for the engine's class (the host, not part of this project): the scene being shown,
 * seen through its camera.
 */
public class Scene
{
    public static Scene currentScene;
    
    private final Camera camera;
    
    public Scene(Camera camera)
    {
        this.camera = camera;
    }
    
    /**
     * Draws the scene; a game's scene overrides this.
     */
    public void render(FrameBuffer world, FrameBuffer ui)
    {
    }
    
    public Point screenToWorldPoint(Point screen)
    {
        return screen.add(camera.pos.getDrawLoc());
    }
    
    public Camera getCamera()
    {
        return camera;
    }
}
