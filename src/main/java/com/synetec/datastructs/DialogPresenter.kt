/*
 * Carries the content of one dialog: a required title and message, an optional image given by name
 * or path, and up to three buttons, each with an optional title and command string.
 */
package com.synetec.datastructs

/**
 * Every optional parameter is a nullable String defaulting to null, so callers should pass them by
 * name to avoid swapping a title with a command.
 */
data class DialogPresenter(val title: String,
                           val message: String,
                           val imageName: String? = null,
                           val imagePath: String? = null,
                           val okButtonTitle: String? = null,
                           val cancelButtonTitle: String? = null,
                           val supplementaryButtonTitle: String? = null,
                           val okButtonCommand: String? = null,
                           val cancelButtonCommand: String? = null,
                           val supplementaryButtonCommand: String? = null)
