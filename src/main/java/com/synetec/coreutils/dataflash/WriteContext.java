/*
 * Declares only a static logger and no other members.
 */
package com.synetec.coreutils.dataflash;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class WriteContext {
    private static final Logger logger = LoggerFactory.getLogger(WriteContext.class);
}
