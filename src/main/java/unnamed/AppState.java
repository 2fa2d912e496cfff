/*
 * One process-wide flag in a plain static field, false until set.
 */
package unnamed;

public class AppState {
    public static boolean refreshPending;
}
