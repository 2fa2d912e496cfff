/*
 * Holds the storage permission pair that the private media screens request together: read first,
 * write second.
 */
package unnamed;

import android.Manifest;

public class PermissionConstants {
    // The storage permissions the private media screens need; REQUIRED[0] is compared on grant.
    public static final String[] REQUIRED = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
