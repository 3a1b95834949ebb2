package velocity.renderer.window;

/**
 * Stand-in for the engine's type (the host, not part of this project): window hints.
 */
public enum WindowOption
{
    HINT_ALWAYS_ON_TOP,
    HINT_RESIZABLE,
    HINT_FULLSCREEN,
}
