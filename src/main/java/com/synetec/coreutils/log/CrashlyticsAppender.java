/*
 * Logback appender that forwards each log event to a LogSink. append formats the event with the
 * encoder's layout and passes the line to logMessage, and for ERROR events it also hands the
 * attached Exception to logException. start only succeeds once setEncoder has supplied an encoder
 * whose layout is set, so setEncoder must be called before start.
 */
package com.synetec.coreutils.log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.core.AppenderBase;

/**
 * This appender sends each formatted log event to the bound LogSink and reports the exceptions of error events to it
 */
class CrashlyticsAppender extends AppenderBase<ILoggingEvent> {

    private LogSink logSink;
    private PatternLayoutEncoder encoder;

    public CrashlyticsAppender(LogSink logSink) {
        this.logSink = logSink;

        this.setName("Crashlytics");
    }

    @Override
    public void start() {
        // Without a layout, the appender stays stopped and records an error status instead of
        // throwing; forwardEvent then drops every event.
        if(this.encoder != null && this.encoder.getLayout() != null)
            super.start();
        else
            this.addError("No layout set for the appender named: " + this.name);
    }

    @Override
    protected void append(ILoggingEvent event) {
        this.forwardEvent(event);
    }

    protected void forwardEvent(ILoggingEvent event) {

        if(!isStarted())
            return;

        String encodedEvent = this.encoder.getLayout().doLayout(event);

        logSink.logMessage(encodedEvent);

        if(event.getLevel() == Level.ERROR)
            reportException(event);
    }

    private void reportException(ILoggingEvent event) {

        IThrowableProxy throwableProxy = event.getThrowableProxy();

        if(throwableProxy != null && throwableProxy instanceof ch.qos.logback.classic.spi.ThrowableProxy) {
            ch.qos.logback.classic.spi.ThrowableProxy tp = (ch.qos.logback.classic.spi.ThrowableProxy) throwableProxy;

            // Throwables that are not Exceptions, such as Errors, are formatted into the log line
            // but not reported separately.
            if(tp.getThrowable() != null && Exception.class.isAssignableFrom(tp.getThrowable().getClass()))
                logSink.logException((Exception) tp.getThrowable());
        }
    }

    /**
     * Sets the encoder whose layout formats the log messages
     *
     * @param encoder Encoder to use
     */
    public void setEncoder(PatternLayoutEncoder encoder) {
        this.encoder = encoder;
    }

}
