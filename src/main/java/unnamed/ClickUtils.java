/*
 * Per-key click debounce kept in a static map and guarded by the class lock.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * One click throttle: a second click under the same key within 500 ms is ignored.
 */
public class ClickUtils {
    private static final long INTERVAL = 500;
    private static final Map<Integer, Long> lastClicks = new HashMap<>();

    /** True when the last allowed click under this key was less than 500 ms ago. */
    public static synchronized boolean isClickForbidden(int key) {
        long now = System.currentTimeMillis();
        Long last = lastClicks.get(key);
        // Only allowed clicks restart the window: clicks at 0, 300 and 500 ms give allowed,
        // forbidden, allowed. A clock moved backwards counts as allowed.
        if (last != null && now - last >= 0 && now - last < INTERVAL) {
            return true;
        }
        lastClicks.put(key, now);
        return false;
    }
}
