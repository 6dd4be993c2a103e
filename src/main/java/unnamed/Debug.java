package unnamed;

/**
 * Development checks and the count of active actors.
 */
public class Debug {

    public static boolean enabled = false;
    public static boolean traceKeys = false;
    public static int activeActors;

    /**
     * Reports a failed condition and goes on.
     */
    public static void check(boolean cond, String msg)
        {
        if( !cond ) {
            // Only logged: nothing is thrown and the caller goes on.
            log((new StringBuffer()).append("CHECK FAILED: ").append(msg).toString());
        }
    }

    public static void countActor()
        {
        // Counted whether or not logging is enabled, and nothing here decreases it.
        activeActors++;
        if( enabled ) {
            log((new StringBuffer()).append(" ++ _active_actors_count ").append(activeActors).toString());
        }
    }

    public static void log(String msg)
        {
        System.out.println(msg);
    }
}
