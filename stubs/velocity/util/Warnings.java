package velocity.util;

/**
 * Stand-in for the engine's class (the host, not part of this project): prints warnings.
 */
public class Warnings
{
    public static void warn(String where, String text)
    {
        System.err.println("[" + where + "]: Warning: " + text);
    }
}
