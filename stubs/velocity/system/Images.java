package velocity.system;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the engine's class (the host, not part of this project): loads image files.
 */
public class Images
{
    public static BufferedImage loadRawImage(String path)
    {
        try
        {
            return ImageIO.read(new File(path));
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("Cannot read image " + path, e);
        }
    }
}
