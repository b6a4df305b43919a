package com.synetec.coreutils.log;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;

import org.slf4j.LoggerFactory;

public class LoggingManager {

    private AsyncFileAppender fileLogger;
    private CrashlyticsAppender crashlyticsAppender;

    private static LoggingManager instance;

    /**
     * Setup logging Manager. When constructed, it initializes the file logger and binds it to the root logger
     */
    private LoggingManager() {
        // The file appender has no file and stays stopped until setLogFilePath is called.
        initFileLogging();
    }

    /**
     * Initialize the file logger
     */
    private void initFileLogging() {

        fileLogger = new AsyncFileAppender();

        Logger root = getRootLogger();
        root.addAppender(fileLogger.getAsyncAppender());
    }

    /**
     * @return returns the instance of the valid LoggingManager class
     */
    public static LoggingManager getInstance() {

        // The instance is created lazily on the first call. Later calls return the same instance.
        if(instance == null)
            instance = new LoggingManager();

        return instance;
    }

    /**
     * Change the logging file path. This code detaches the file logger listener from the root, then sets the logging path and reattaches it
     *
     * @param path New log file path
     */
    public void setLogFilePath(String path) {

        // Detaching first keeps the root from dispatching to the appender while its file appender
        // is stopped and reconfigured. It is reattached once the file appender has restarted.
        getRootLogger().detachAppender(fileLogger.getAsyncAppender());
        fileLogger.setLogFile(path);
        getRootLogger().addAppender(fileLogger.getAsyncAppender());
    }

    /**
     * Enable crashlytics logging by forwarding all log messages to the given sink.
     *
     * @param logSink Sink receiving the log events
     */
    public void enableCrashlytics(LogSink logSink) {

        // Calling again replaces the previous appender, so each log line reaches only the newest
        // sink.
        if(crashlyticsAppender != null) {
            crashlyticsAppender.stop();
            getRootLogger().detachAppender(crashlyticsAppender);
        }

        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        // This pattern has the time of day only, without the date used in the file log.
        encoder.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
        encoder.setContext(context);
        // Starting the encoder builds its layout. Without this, getLayout returns null and the
        // appender's start refuses.
        encoder.start();

        crashlyticsAppender = new CrashlyticsAppender(logSink);
        crashlyticsAppender.setEncoder(encoder);
        crashlyticsAppender.setContext(context);
        crashlyticsAppender.start();
        getRootLogger().addAppender(crashlyticsAppender);
    }

    /**
     * @return The instance of the root logger
     */
    Logger getRootLogger() {
        // The casts here and to LoggerContext assume logback is the SLF4J binding. Otherwise they
        // throw ClassCastException.
        return (Logger) LoggerFactory.getLogger("ROOT");
    }
}
