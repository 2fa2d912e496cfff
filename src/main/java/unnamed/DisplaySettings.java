/*
 * A single process-wide switch, false until something sets it.
 */
package unnamed;

public class DisplaySettings {
    // When set, VideoImageLoader logs each image it shows.
    public static boolean enabled;
}
