/*
 * Checks runtime permissions through EasyPermissions and answers true for an empty array without
 * calling the library.
 */
package cn.sydador.aideshenghuo.util;

import android.content.Context;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionUtil {

    public static boolean hasPermissions(Context context, String[] perms) {
        if (perms.length > 0) {
            return EasyPermissions.hasPermissions(context, perms);
        } else {
            return true;
        }
    }
}
