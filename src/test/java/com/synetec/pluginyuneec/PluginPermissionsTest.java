/*
 * Checks both ways the plug-in obtains storage permissions. In the first, the activity asks for
 * write and read itself and binds the service only after an answer comes back. In the second, the
 * service posts a notification whose intent opens the library's PermissionsRequestActivity, and
 * that screen hands the refused permissions back to the caller. The answer helper plays the
 * dialog's result through the fragment RxPermissions adds. A reflective reset before each test
 * clears the library's static ranOnce flag.
 */
package com.synetec.pluginyuneec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.synetec.libplugins.ui.permissions.PermissionNotifier;
import com.synetec.libplugins.ui.permissions.PermissionsRequestActivity;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.observers.TestObserver;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginPermissionsTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    /** Each test starts before any permission request has run in this process. */
    @Before
    public void forgetEarlierRequests() throws Exception {
        // The flag is static and would otherwise carry over from an earlier test in the same
        // process; null is the target because the field is static.
        Field ranOnce = PermissionNotifier.class.getDeclaredField("ranOnce");
        ranOnce.setAccessible(true);
        ranOnce.setBoolean(null, false);
    }

    @Test
    public void screenAsksForTheMissingPermissionsThenSubscribes() {
        PluginYuneecActivity activity = Start.launch(WRITE, READ);
        // Both permissions are asked for in this order, and no service is bound until an answer
        // arrives.
        assertArrayEquals(new String[] {WRITE, READ}, asked(activity));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());

        // Granting only WRITE still leads to exactly one binding: the screen subscribes once it is
        // answered, even though READ was refused.
        answer(activity, WRITE);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void serviceNotifiesAndItsScreenHandsBackTheRefusedPermissions() {
        Start.serve(WRITE, READ);
        // The notification's text is checked word for word.
        assertEquals("SyneTec Yuneec Plugin needs permissions. Tap to grant them.",
                shadowOf(notification()).getContentText().toString());
        // The service drops the list it gets back; the test asks as another caller of the library
        // does, which posts the notification again.
        TestObserver<List<Permission>> caller = PermissionNotifier.showPermissionsRequestNotification(RuntimeEnvironment.getApplication()).test();

        // The screen is built from the intent Robolectric saved in the notification's content
        // intent, as a tap on the notification would start it.
        PermissionsRequestActivity screen = Robolectric.buildActivity(PermissionsRequestActivity.class,
                shadowOf(notification().contentIntent).getSavedIntent()).setup().get();
        assertArrayEquals(new String[] {WRITE, READ}, asked(screen));
        answer(screen, WRITE);
        // Running the main thread lets the result reach the caller and lets the screen finish.
        Start.runFor(100);
        assertTrue(screen.isFinishing());
        // Only READ comes back, as a single entry that is not granted.
        caller.assertValue(refused -> refused.size() == 1 && refused.get(0).name.equals(READ) && !refused.get(0).granted);
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the tag and id it is posted under.
        return shadowOf(manager).getNotification("PluginPermissions", 1201);
    }

    /** The permissions the screen asked the platform for. */
    private static String[] asked(Activity activity) {
        // Robolectric records the platform's permission request as an activity started for result,
        // and the names extra holds the permissions asked for.
        return shadowOf(activity).getNextStartedActivityForResult().intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
    }

    /** Plays the user's answer to the permission dialogs: the permissions named are granted, the others refused. */
    private static void answer(Activity activity, String... granted) {
        // The order must match the request, because results are read in parallel with names; for
        // example, granted {WRITE} gives {GRANTED, DENIED}.
        String[] asked = {WRITE, READ};
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++)
            results[i] = Arrays.asList(granted).contains(asked[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // The result is delivered to the fragment RxPermissions added under its tag, using its
        // request code.
        activity.getFragmentManager().findFragmentByTag(RxPermissions.TAG)
                .onRequestPermissionsResult(RxPermissions.REQUEST_CODE, asked, results);
    }
}
