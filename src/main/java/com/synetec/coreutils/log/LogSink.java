package com.synetec.coreutils.log;

/**
 * Callback interface receiving log messages and exceptions from the logging manager
 */
public interface LogSink {

    /**
     * Called for each log event with its formatted line
     *
     * @param logLine Line to be logged
     */
    void logMessage(String logLine);

    /**
     * Called when an error log event carries an exception
     *
     * @param e Exception to be reported
     */
    void logException(Exception e);
}
