package com.synetec.libplugins.ui.permissions

import io.reactivex.functions.Function

internal object PermissionMapper : Function<com.e.a.a, PermissionHolder> {
    /**
     * Copies a, b and c into name, granted and the rationale flag, in that order.
     */
    override fun apply(permission: com.e.a.a): PermissionHolder =
            PermissionHolder(permission.a, permission.b, permission.c)
}
