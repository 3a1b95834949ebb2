package velocity.shader;

import java.awt.image.BufferedImage;

/**
 * Stand-in for the engine's type (the host, not part of this project): a screen shader.
 */
public interface Shader
{
    /**
     * @param in the image to shade
     * @return the shaded image
     */
    BufferedImage shade(BufferedImage in);
}
