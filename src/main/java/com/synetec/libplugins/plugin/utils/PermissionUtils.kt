package com.synetec.libplugins.plugin.utils

import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.PermissionChecker

/** Collection of permissions utilities. */
object PermissionUtils {
    /**
     * Permissions that are left out of the missing-permissions check.
     */
    private val excludedPermissions = listOf(
            "android.permission.RAISED_THREAD_PRIORITY",
            "android.permission.INTERACT_ACROSS_USERS_FULL",
            "android.permission.SYSTEM_ALERT_WINDOW")

    /** Returns true if any required permissions are missing from the current process. */
    @JvmStatic
    fun hasMissingPermissions(context: Context): Boolean = getRequestedPermissions(context)
            .filterNot { it in excludedPermissions }
            .map { permission ->
                PermissionChecker.checkSelfPermission(context, permission)
            }
            .any { it != PackageManager.PERMISSION_GRANTED }

    /** Reads this application's required permissions from the manifest. */
    @JvmStatic
    fun getRequestedPermissions(context: Context): Array<String> = try {
        // The GET_PERMISSIONS flag is needed for requestedPermissions to be filled in. The array
        // holds every permission the manifest requests, granted or not, so hasMissingPermissions
        // checks each one except the excluded entries.
        context.packageManager
                .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                .requestedPermissions
    } catch (e: PackageManager.NameNotFoundException) {
        // The own package is always installed, so this is not expected
        throw RuntimeException("This should have never happened.", e)
    }
}
