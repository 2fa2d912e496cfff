/*
 * One flag shared across threads; volatile makes a write visible to the other threads' next read.
 */
package unnamed;

/**
 * Set by AdLoader once its ad is ready; HomeFragment's polling timer waits for it before the
 * follow-up is shown.
 */
public class PollState {
    public static volatile boolean done;
}
