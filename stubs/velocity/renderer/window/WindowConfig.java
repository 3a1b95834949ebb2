package velocity.renderer.window;

import java.util.Arrays;
import java.util.EnumSet;

import velocity.util.Point;

/**
 * Stand-in for the engine's class (the host, not part of this project): how the game's window
 * is to be made.
 */
public class WindowConfig
{
    private final String title, iconPath;
    private final Point resolution;
    private final EnumSet<WindowOption> options = EnumSet.noneOf(WindowOption.class);
    
    public WindowConfig(String title, Point resolution, String iconPath, WindowOption... options)
    {
        this.title = title;
        this.resolution = resolution;
        this.iconPath = iconPath;
        this.options.addAll(Arrays.asList(options));
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public Point getWindowResolution()
    {
        return resolution;
    }
    
    public String getIconPath()
    {
        return iconPath;
    }
    
    public boolean getOption(WindowOption option)
    {
        return options.contains(option);
    }
}
