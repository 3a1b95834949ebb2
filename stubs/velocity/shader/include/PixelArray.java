package velocity.shader.include;

import java.awt.image.BufferedImage;

/**
 * Stand-in for the engine's class (the host, not part of this project): reads and writes the
 * pixels of an image as four bytes: alpha, red, green, blue.
 */
public class PixelArray
{
    private final BufferedImage image;
    
    public PixelArray(BufferedImage image)
    {
        this.image = image;
    }
    
    public void getPixel(int x, int y, byte[] argb)
    {
        int p = image.getRGB(x, y);
        for (int i = 0; i < 4; i++)
        {
            argb[i] = (byte) (p >>> (24 - 8 * i));
        }
    }
    
    public void setPixel(int x, int y, byte[] argb)
    {
        int p = 0;
        for (int i = 0; i < 4; i++)
        {
            p = (p << 8) | (argb[i] & 0xff);
        }
        image.setRGB(x, y, p);
    }
}
