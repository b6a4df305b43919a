package com.synetec.libplugins.ui.permissions

import io.reactivex.functions.Function

internal object PermissionMapper : Function<com.tbruyelle.rxpermissions2.Permission, PermissionHolder> {
    /**
     * Copies name, granted and shouldShowRequestPermissionRationale into the holder, in that order.
     */
    override fun apply(permission: com.tbruyelle.rxpermissions2.Permission): PermissionHolder =
            PermissionHolder(permission.name, permission.granted, permission.shouldShowRequestPermissionRationale)
}
