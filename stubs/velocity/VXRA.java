package velocity;

import velocity.renderer.RenderPipeline;

/**
 * Stand-in for the engine's class (the host, not part of this project): holds the render
 * pipeline that the engine runs.
 */
public class VXRA
{
    public static RenderPipeline rp;
}
