package com.synetec.libplugins.ui.permissions

import io.reactivex.functions.Predicate

internal object UngrantedFilter : Predicate<com.e.a.a> {
    /**
     * Keeps entries whose b is false; PermissionMapper stores that same b as granted.
     */
    override fun test(permission: com.e.a.a): Boolean = !permission.b
}
