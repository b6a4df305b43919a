/*
 * Immutable wrapper around one satellite count, with data-class equality and toString.
 */
package com.synetec.datastructs

data class Satellites(val count: Int)
