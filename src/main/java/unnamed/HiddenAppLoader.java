/*
 * Finds every HomeFragment in the activity's support fragment manager and asks it to reload the
 * hidden apps.
 */
package unnamed;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cy.privatespace.fragment.HomeFragment;

/**
 * Loads the hidden apps into Home's grid once the permissions are granted.
 */
public class HiddenAppLoader {

    public static void load(Activity activity) {
        if (!(activity instanceof FragmentActivity)) return;
        // Only fragments added directly to the activity are checked, not the children of other
        // fragments; a plain Activity returns at once.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                HomeFragment.reloadHiddenAppsFor((HomeFragment) fragment, false);
            }
        }
    }
}
