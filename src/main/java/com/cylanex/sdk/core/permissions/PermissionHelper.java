/*
 * Returns true only when every named permission is granted to this process and uid. It stops at
 * the first one that is denied, and an empty list gives true.
 */
package com.cylanex.sdk.core.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionHelper {
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
