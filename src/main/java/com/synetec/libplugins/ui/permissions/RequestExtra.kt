package com.synetec.libplugins.ui.permissions

/**
 * Enum class for organizing the various keys needed for calling the PermissionsRequestActivity
 * using Intent.
 */
enum class RequestExtra {
    /**
     * Keys come from toString, which is the constant name, so renaming a constant changes the key
     * on both sides.
     */
    KEY_PERMISSIONS,
    KEY_GRANT_RESULTS,
    KEY_RESULT_RECEIVER,
    KEY_REQUEST_CODE
}
