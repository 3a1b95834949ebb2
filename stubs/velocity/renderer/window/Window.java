package velocity.renderer.window;

import velocity.util.Point;

/**
 * Stand-in for the engine's type (the host, not part of this project): a backend's window.
 */
public interface Window
{
    Point getResolution();
    
    Point getPosition();
    
    Point getPointerLocation();
    
    void enterFullScreen();
    
    void exitFullScreen();
}
