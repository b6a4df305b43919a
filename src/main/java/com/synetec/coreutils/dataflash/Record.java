package com.synetec.coreutils.dataflash;

/**
 * This interface represents a generic record in DataFlash.
 */
interface Record {

}
