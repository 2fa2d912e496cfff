/*
 * Text formatting for durations and byte sizes, using US locale digits.
 */
package unnamed;

import java.util.Locale;

public class FormatUtils {

    // Milliseconds as m:ss, or h:mm:ss from one hour on.
    public static String formatDuration(long millis) {
        // Example: 3,725,000 ms gives 1:02:05 and 65,000 ms gives 1:05; remainders under a second
        // are dropped.
        long seconds = millis / 1000;
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    // A byte count given as text, as B, KB, MB or GB with one decimal; throws when it is not a number.
    public static String formatSize(String size) {
        long bytes = Long.parseLong(size);
        // Example: 1023 gives 1023B and 1536 gives 1.5KB; GB is the last unit, so 2^40 bytes gives
        // 1024.0GB.
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
