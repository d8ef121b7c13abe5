/*
 * Stand-in for EasyPermissions (the served 3.0.0 is an .aar that needs Google-only androidx
 * libraries): hasPermissions, checking each permission through the Context.
 */
package pub.devrel.easypermissions;

import android.content.Context;
import android.content.pm.PackageManager;

public class EasyPermissions {
    /**
     * Checks even below API 23, where EasyPermissions returns true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
