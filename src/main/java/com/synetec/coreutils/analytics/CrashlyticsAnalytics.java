/*
 * Forwards analytics events to Crashlytics Answers: each event becomes a CustomEvent named after
 * the event, its String and Number properties are copied in as attributes, and the result is
 * logged.
 */
package com.synetec.coreutils.analytics;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.Map;

public class CrashlyticsAnalytics implements AnalyticsListener {

    private final Answers answers;

    public CrashlyticsAnalytics(Answers answers) {
        this.answers = answers;
    }

    @Override
    public void onEvent(AnalyticsEvent event) {
        CustomEvent customEvent = new CustomEvent(event.getName());

        // With a null Answers, the event is still built but then dropped without any error.
        if (answers != null)
            answers.logCustom(toAnswersEvent(customEvent, event.getProperties()));
    }

    private CustomEvent toAnswersEvent(CustomEvent answersEvent, Map<String, Object> properties) {
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            // Values of any other type are skipped; withProperty only stores Strings.
            if (entry.getValue() instanceof String)
                answersEvent.putCustomAttribute(entry.getKey(), (String) entry.getValue());
            else if (entry.getValue() instanceof Number)
                answersEvent.putCustomAttribute(entry.getKey(), (Number) entry.getValue());
        }

        return answersEvent;
    }
}
