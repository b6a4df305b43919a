/*
 * Supplies a timestamp string on each call; the default writer returns current epoch milliseconds.
 */
package com.synetec.coreutils.dataflash;

public interface TimestampProvider {
    String nextTimestamp();
}
