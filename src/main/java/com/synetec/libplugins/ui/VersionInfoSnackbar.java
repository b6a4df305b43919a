/*
 * Turns a given view into a tap target. Each click sends a version-viewed analytics event and
 * shows a long snackbar with the app name, version name, version code and protocol version. attach
 * is the public entry point. The object it creates stays reachable only through the click listener
 * it installs on the view.
 */
package com.synetec.libplugins.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.synetec.coreutils.analytics.AnalyticsListener;
import com.synetec.coreutils.analytics.events.PluginVersionViewedEvent;
import com.synetec.libplugins.R;
import com.synetec.libplugins.protocol.ProtocolStatus;

import java.util.Locale;

public class VersionInfoSnackbar {

    private final Activity activity;
    private final AnalyticsListener eventBus;

    /**
     * Returns nothing; the new instance lives as long as the view keeps its click listener.
     */
    public static void attach(Activity activity, View viewToAttach, AnalyticsListener eventBus) {
        new VersionInfoSnackbar(activity, viewToAttach, eventBus);
    }

    protected VersionInfoSnackbar(Activity activity, View viewToAttach, AnalyticsListener eventBus) {
        this.activity = activity;

        // The listener is installed before eventBus is assigned. This works because the listener
        // reads eventBus only when clicked, which happens after the constructor has finished.
        viewToAttach.setOnClickListener(createClickListener());

        this.eventBus = eventBus;
    }

    private View.OnClickListener createClickListener() {
        return v -> {
            eventBus.onEvent(new PluginVersionViewedEvent());
            // The version text is rebuilt on each click rather than cached.
            showVersionSnackbar(v, buildVersionText());
        };
    }

    private void showVersionSnackbar(View view, String versionString) {
        Snackbar snackbar = Snackbar.make(
                view.getRootView(),
                versionString,
                Snackbar.LENGTH_LONG);

        View snackBarView = snackbar.getView();
        // The background colour is set on the snackbar's own view, and the text is then centred
        // horizontally.
        snackBarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.synetec_gray_light));
        TextView snackBarTextView = snackBarView.findViewById(android.support.design.R.id.snackbar_text);
        snackBarTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        snackbar.show();
    }

    /**
     * Locale.US fixes digit formatting. The result has the form "<name> ver. 1.2 (build: 15,
     * protocol: 3)".
     */
    protected String buildVersionText() {
        return String.format(
                Locale.US,
                "%s ver. %s (build: %s, protocol: %d)",
                activity.getResources().getString(R.string.app_name),
                getVersionName(),
                getVersionCode(),
                ProtocolStatus.INSTANCE.getPROTOCOL_VERSION_CODE()
        );
    }

    /**
     * Any failure, including a missing package, gives an empty version name instead of an
     * exception.
     */
    protected String getVersionName() {
        try {
            PackageInfo pInfo = getPackageInfo();
            return pInfo.versionName;
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * If package info cannot be read, "1" is shown as the build number.
     */
    protected String getVersionCode() {
        try {
            PackageInfo pInfo = getPackageInfo();
            return String.valueOf(pInfo.versionCode);
        } catch (Exception e) {
            return "1";
        }
    }

    private PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        // Flags 0 request no extra package details beyond the basic version fields.
        return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
    }
}
