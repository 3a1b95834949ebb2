package velocity.config;

/**
 * Stand-in for the engine's class (the host, not part of this project): the game's settings.
 */
public class GlobalAppConfig
{
    public static GlobalAppConfig bcfg = new GlobalAppConfig();
    
    public int REND_WORKER_COUNT = Runtime.getRuntime().availableProcessors();
    public boolean EN_RENDERER_LOGS = false;
    public boolean EN_RENDERER_PROFILER = false;
}
