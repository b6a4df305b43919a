package com.synetec.coreutils.analytics;

import com.crashlytics.android.a.b;
import com.crashlytics.android.a.m;

import java.util.Map;

public class CrashlyticsAnalytics implements AnalyticsListener {

    private final b answers;

    public CrashlyticsAnalytics(b answers) {
        this.answers = answers;
    }

    @Override
    public void onEvent(AnalyticsEvent event) {
        m customEvent = new m(event.getName());

        // With a null answers the event is still built, but nothing is sent.
        if (answers != null)
            answers.a(toAnswersEvent(customEvent, event.getProperties()));
    }

    private m toAnswersEvent(m answersEvent, Map<String, Object> properties) {
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            // Only String and Number values are copied. Properties of any other type are dropped
            // silently.
            if (entry.getValue() instanceof String)
                answersEvent.a(entry.getKey(), (String) entry.getValue());
            else if (entry.getValue() instanceof Number)
                answersEvent.a(entry.getKey(), (Number) entry.getValue());
        }

        return answersEvent;
    }
}
