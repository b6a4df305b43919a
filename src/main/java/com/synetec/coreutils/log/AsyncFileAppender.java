package com.synetec.coreutils.log;

import ch.qos.logback.classic.AsyncAppender;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;
import ch.qos.logback.core.UnsynchronizedAppenderBase;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;

import org.slf4j.LoggerFactory;

/**
 * Asyncronous rolling file logger
 *
 */
public class AsyncFileAppender {

    private AsyncAppender asyncAppender;
    private RollingFileAppender<ILoggingEvent> fileAppender;

    AsyncFileAppender() {

        // Order matters here: the async appender attaches fileAppender, which must already exist.
        createFileAppender();
        createAsyncAppender();

    }

    /**
     * Create a new rolling appender
     */
    private void createFileAppender() {

        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();

        fileAppender = new RollingFileAppender<>();

        fileAppender.setContext(context);
        fileAppender.setName("file");

        configureEncoder(fileAppender, context);
        configureRollingPolicy(fileAppender, context);
        configureTriggeringPolicy(fileAppender);
    }

    /**
     * Create a new asynchronous appender that will delegate the file_appender
     */
    private void createAsyncAppender() {

        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();

        asyncAppender = new AsyncAppender();
        asyncAppender.setContext(context);
        asyncAppender.setName("async");
        asyncAppender.addAppender(fileAppender);
        // Only the async wrapper is started here. The file appender starts in setLogFile, once a
        // file is known.
        asyncAppender.start();
    }

    /**
     * Configure the event encoder for the file appender
     *
     * @param fileAppender file appender to be configured
     * @param context      context from the logger factory
     */
    private void configureEncoder(FileAppender<ILoggingEvent> fileAppender, LoggerContext context) {
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
        encoder.start();
        fileAppender.setEncoder(encoder);
    }

    /**
     * Configure the file rolling policy
     *
     * @param fileAppender file appender to be configured
     * @param context      context from the logger factory
     */
    private void configureRollingPolicy(RollingFileAppender<ILoggingEvent> fileAppender, LoggerContext context) {
        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        // The window 1..2 keeps the active file plus at most two rolled files, e.g. app.log,
        // app.log.1 and app.log.2.
        rollingPolicy.setMinIndex(1);
        rollingPolicy.setMaxIndex(2);
        // The parent link lets the policy find the active file name when rolling.
        rollingPolicy.setParent(fileAppender);
        rollingPolicy.setContext(context);

        fileAppender.setRollingPolicy(rollingPolicy);
    }

    /**
     * Configure the trigerring policy
     *
     * @param fileAppender file appender to be configured
     */
    private void configureTriggeringPolicy(RollingFileAppender<ILoggingEvent> fileAppender) {
        SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<>();
        triggeringPolicy.setContext(fileAppender.getContext());
        // The file rolls once the active file passes 2MB, so the three files together hold roughly
        // 6MB.
        triggeringPolicy.setMaxFileSize("2MB");
        fileAppender.setTriggeringPolicy(triggeringPolicy);
    }

    /**
     * Change the log file
     *
     * @param logFile log file path to change
     */
    public void setLogFile(String logFile) {
        // Firstly stop and change rolling policy
        fileAppender.stop();

        // This cast holds because configureRollingPolicy always installs a
        // FixedWindowRollingPolicy.
        FixedWindowRollingPolicy rollingPolicy = (FixedWindowRollingPolicy) fileAppender.getRollingPolicy();
        // This policy requires the %i index. Example: "/logs/app.log" rolls to "/logs/app.log.1"
        // and "/logs/app.log.2".
        rollingPolicy.setFileNamePattern(logFile + ".%i");
        fileAppender.setRollingPolicy(rollingPolicy);

        // Set new property & restart the appender
        fileAppender.setFile(logFile);
        // The policies start here, before the appender that uses them: the rolling policy needs
        // its file name pattern, and stopping the appender stopped both.
        rollingPolicy.start();
        fileAppender.getTriggeringPolicy().start();
        fileAppender.start();
    }

    /**
     * Returns the asynchronous appender
     *
     * @return asynchronous appender wrapping the file appender
     */
    public UnsynchronizedAppenderBase<ILoggingEvent> getAsyncAppender() {
        return asyncAppender;
    }

}
