/*
 * Exercises the plug-in's screen and the library screens it opens. The tests cover the menu's EULA
 * page with its no-internet banner, and the capture button leading through the missing-app dialog
 * to a launch with the drone's state. They also cover the missing-app dialog's support-page, store
 * and No answers, and the version text shown on tapping the app name. The helpers play a Yes
 * answer, fake a web request as main-frame or not, list a store app for market links, and search
 * the view tree for a text.
 */
package com.synetec.pluginyuneec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.synetec.libplugins.protocol.message.MessageSerializer;
import com.synetec.libplugins.protocol.message.dronestate.ConnectedDroneMessage;
import com.synetec.libplugins.ui.MissingApkDialogActivity;
import com.synetec.libplugins.ui.WebViewActivity;
import com.synetec.ui.snackbar.SnackBarView;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PluginScreenTest {

    @Test
    public void menuOpensAnInfoPageAndAFailedPageShowsTheNoInternetBanner() {
        PluginYuneecActivity activity = Start.launch();
        // The menu item starts WebViewActivity, and the page is then built from that same intent.
        shadowOf(activity).clickMenuItem(com.synetec.libplugins.R.id.menu_eula);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(com.synetec.libplugins.R.id.activity_webview);
        assertEquals("https://help.example/legal/eula", shadowOf(webView).getLastLoadedUrl());
        // A failed request for an image or script leaves the page visible; only a main-frame
        // failure hides it and shows the banner.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(false), null);
        assertEquals(View.VISIBLE, webView.getVisibility());
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(true), null);
        assertEquals(View.GONE, webView.getVisibility());
        assertNotNull(find(page.getWindow().getDecorView(), "No internet connection"));

        // Shown again before its removal, the banner stays; closed, it goes.
        View close = page.findViewById(com.synetec.ui.R.id.snack_bar_closing_button);
        // Climbs the parents from the close button until it reaches the SnackBarView that holds
        // it.
        View banner = close;
        while (!(banner instanceof SnackBarView))
            banner = (View) banner.getParent();
        close.performClick();
        // show() is called 700 ms after the close and before the 2 s wait; the banner must still
        // be there afterwards.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        ((SnackBarView) banner).show();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotNull(find(page.getWindow().getDecorView(), "No internet connection"));
        close.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(find(page.getWindow().getDecorView(), "No internet connection"));
    }

    @Test
    public void openCaptureAsksToInstallTheCaptureAppThenStartsItWithTheDrone() {
        PluginYuneecActivity activity = Start.launch();
        Start.connectDrone(activity, "H520");
        TextView droneType = activity.findViewById(R.id.drone_type_text_view);
        // Waits up to 400 rounds of 50 ms, 20 s, for the drone type to appear, because the
        // button's behaviour depends on a connected drone.
        for (int i = 0; i < 400 && !"H520".contentEquals(droneType.getText()); i++)
            Start.runFor(50);
        assertEquals("H520", droneType.getText().toString());
        activity.findViewById(R.id.open_capture_button).performClick();
        // With no capture app installed, the button starts the missing-app dialog, and its intent
        // names the package in PACKAGE_NAME.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        String capture = ask.getStringExtra("PACKAGE_NAME");
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + capture));
        // Registering a resolver for the market link makes Yes open the store, which is checked
        // through the data of the next started intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, storeApp());
        MissingApkDialogActivity dialogs = Robolectric.buildActivity(MissingApkDialogActivity.class, ask).setup().get();
        assertEquals("The capture app is not installed. Do you want to install it?", answerYes());
        assertEquals(store.getData(), shadowOf(dialogs).getNextStartedActivity().getData());
        assertTrue(dialogs.isFinishing());

        ComponentName main = new ComponentName(capture, capture + ".MainActivity");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // An activity with a MAIN/LAUNCHER filter gives the capture package a launch intent, so
        // the second click starts it instead of the dialog.
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        activity.findViewById(R.id.open_capture_button).performClick();
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(main, launched.getComponent());
        // The launch carries the drone state as JSON strings; here it holds exactly one, a
        // ConnectedDroneMessage.
        String[] messages = launched.getStringArrayExtra("CAPTURE_LAUNCH_MESSAGES");
        assertEquals(1, messages.length);
        assertEquals("H520", ((ConnectedDroneMessage) MessageSerializer.fromJson(messages[0])).getConnectedDrone().getDrone());
    }

    @Test
    public void missingAppDialogOffersTheSupportPageWithoutAStoreAndNoClosesIt() {
        Application app = RuntimeEnvironment.getApplication();
        // With nothing resolving market links yet, Yes opens an https support page.
        MissingApkDialogActivity.start(app, "Host needs an update.", "com.example.host", "Host");
        Intent ask = shadowOf(app).getNextStartedActivity();
        MissingApkDialogActivity dialogs = Robolectric.buildActivity(MissingApkDialogActivity.class, ask).setup().get();
        assertEquals("Do you want to visit the support site for help installing Host?", answerYes());
        Intent support = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals("https", support.getData().getScheme());
        assertTrue(dialogs.isFinishing());

        // Once a store resolves the link, the dialog is built again; No must start nothing and
        // still finish.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.host"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeApp());
        dialogs = Robolectric.buildActivity(MissingApkDialogActivity.class, ask).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Start.runFor(100);
        // Earlier getNextStartedActivity calls already consumed the started intents, so null means
        // No started nothing new.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(dialogs.isFinishing());
    }

    @Test
    public void tappingTheAppNameShowsTheVersion() {
        PluginYuneecActivity activity = Start.launch();
        activity.findViewById(R.id.plugin_app_name_text_view).performClick();
        Start.runFor(200);
        // The expected text includes the version, build, protocol and SDK numbers.
        assertNotNull(find(activity.getWindow().getDecorView(),
                "SyneTec Yuneec Plugin ver. 1.0.0 (build: 1, protocol: 17, sdk: v0.14.5-1)"));
    }

    /** Plays the user answering Yes to the dialog on screen; returns the question it asked. */
    private static String answerYes() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String question = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The dialog is taken from the latest shown one, so this helper assumes the dialog is the
        // newest on screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.runFor(100);
        return question;
    }

    /** A page's request, for the page itself or for one of its images or scripts. */
    private static WebResourceRequest request(boolean forMainFrame) {
        // Every call on the proxy answers forMainFrame, which is the value the page's error
        // handler reads from isForMainFrame.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> forMainFrame);
    }

    /** The store app, as the package manager lists it for market links. */
    private static ResolveInfo storeApp() {
        // Only the package and activity names are filled in, which is enough for the package
        // manager to resolve the market intent.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "com.example.store.StoreActivity";
        return store;
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given one; it returns
     * null if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
