package velocity.renderer;

import java.util.HashMap;

/**
 * Stand-in for the engine's class (the host, not part of this project): what a backend
 * supports. Only the flag that the backend reads is kept.
 */
public class RendererFeatures
{
    public final boolean FEAT_required;
    
    public RendererFeatures(boolean required, boolean f1, boolean f2, boolean f3, boolean f4,
            boolean f5, boolean f6, HashMap<String, Boolean> extensions)
    {
        FEAT_required = required;
    }
}
