package velocity;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the engine's class (the host, not part of this project): records the keys and
 * mouse buttons that the window reports.
 */
public class InputSystem
{
    /**
     * The engine's one input system.
     */
    private static InputSystem current;
    
    /**
     * Held down now, and pressed since the key buffers were last cleared.
     */
    public final Set<Integer> keysDown = ConcurrentHashMap.newKeySet(),
            keysPressed = ConcurrentHashMap.newKeySet(), buttonsDown = ConcurrentHashMap.newKeySet(),
            buttonsPressed = ConcurrentHashMap.newKeySet();
    
    /**
     * @return the engine's input system, made on the first call
     */
    public static synchronized InputSystem createInputSystem()
    {
        if (current == null)
        {
            current = new InputSystem();
        }
        return current;
    }
    
    public void keyPressed(int key)
    {
        keysDown.add(key);
        keysPressed.add(key);
    }
    
    public void keyReleased(int key)
    {
        keysDown.remove(key);
    }
    
    public void mousePressed(int button)
    {
        buttonsDown.add(button);
        buttonsPressed.add(button);
    }
    
    public void mouseReleased(int button)
    {
        buttonsDown.remove(button);
    }
    
    /**
     * Forgets the presses of the last tick.
     */
    public void clearKeyBuffers()
    {
        keysPressed.clear();
        buttonsPressed.clear();
    }
}
