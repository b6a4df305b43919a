package com.synetec.coreutils.log

/**
 * The level of a log statement.
 */
enum class LogLevel {
    /**
     * Debug log statements.
     */
    DEBUG,

    /**
     * Error log statements.
     */
    ERROR,

    /**
     * Info log statements.
     */
    INFO,

    /**
     * Warning log statements.
     */
    WARN
}
