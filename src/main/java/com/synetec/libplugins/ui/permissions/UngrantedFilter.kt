package com.synetec.libplugins.ui.permissions

import io.reactivex.functions.Predicate

internal object UngrantedFilter : Predicate<com.tbruyelle.rxpermissions2.Permission> {
    /**
     * Keeps entries whose granted is false; PermissionMapper stores that same flag as granted.
     */
    override fun test(permission: com.tbruyelle.rxpermissions2.Permission): Boolean = !permission.granted
}
