/*
 * Robolectric tests for the shutdown setting: dial sends the secret-code broadcast to the
 * receivers the manifest registers and returns the activity they started, openScreen gives that
 * intent to ShutdownPreference, and the tests check which codes open the screen and how the
 * checkbox and Settings.System values follow each other. Values put before openScreen decide what
 * the screen shows.
 */
package com.sec.android.app.shutdown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShutdownTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /** Delivers the dialer's broadcast to each receiver the manifest resolves it to; returns the started activity. */
    private Intent dial(String code) throws Exception {
        // The code travels as the URI host, so the wrong-code intents differ only in that part.
        Intent intent = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://" + code));
        // Receivers are built by reflection from the resolved class names; if none match, nothing
        // runs and dial returns null.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        // getNextStartedActivity consumes the intent, so a later call returns null unless a new
        // activity was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private ShutdownPreference openScreen() throws Exception {
        // setup() creates, starts and resumes the activity, so the checkbox already shows the
        // stored setting.
        return Robolectric.buildActivity(ShutdownPreference.class, dial("7594")).setup().get();
    }

    private static CheckBoxPreference box(ShutdownPreference screen) {
        return (CheckBoxPreference) screen.findPreference("shutdown");
    }

    @Test
    public void secretCodeOpensScreenInNewTaskAndOtherCodesNothing() throws Exception {
        Intent started = dial("7594");
        assertEquals(ShutdownPreference.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(dial("1234"));
        // Calling the receiver directly shows that the receiver itself ignores a wrong code, even
        // if the manifest filter would never route one to it.
        new ShutdownSettingBroadcastReceiver().onReceive(app,
                new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://1234")));
        assertNull(shadowOf(app).getNextStartedActivity());
        // With this file holding "ON", the right code starts nothing; finally deletes the file and
        // its directories so other tests take the default path.
        File keystr = new File("/efs/imei/keystr");
        keystr.getParentFile().mkdirs();
        Files.writeString(keystr.toPath(), "ON");
        try {
            assertNull(dial("7594"));
        } finally {
            keystr.delete();
            keystr.getParentFile().delete();
            new File("/efs").delete();
        }
    }

    @Test
    public void screenTicksBoxOnlyWhenSettingIsOne() throws Exception {
        assertFalse(box(openScreen()).isChecked());
        Settings.System.putInt(resolver, "SHOULD_SHUT_DOWN", 1);
        assertTrue(box(openScreen()).isChecked());
    }

    @Test
    public void tickingWritesSettingAndResetsFlagUntickingKeepsFlag() throws Exception {
        Settings.System.putInt(resolver, "SHOULD_SHUT_DOWN_FLAG", 1);
        ShutdownPreference screen = openScreen();
        // Clicking toggles the box and runs its listener, which sets SHOULD_SHUT_DOWN to 1 and
        // resets SHOULD_SHUT_DOWN_FLAG from 1 to 0.
        box(screen).performClick(screen.getPreferenceScreen());
        assertTrue(box(screen).isChecked());
        assertEquals(1, Settings.System.getInt(resolver, "SHOULD_SHUT_DOWN", -1));
        assertEquals(0, Settings.System.getInt(resolver, "SHOULD_SHUT_DOWN_FLAG", -1));

        // The flag is set to 1 again to show that unticking leaves it alone while SHOULD_SHUT_DOWN
        // drops to 0.
        Settings.System.putInt(resolver, "SHOULD_SHUT_DOWN_FLAG", 1);
        box(screen).performClick(screen.getPreferenceScreen());
        assertFalse(box(screen).isChecked());
        assertEquals(0, Settings.System.getInt(resolver, "SHOULD_SHUT_DOWN", -1));
        assertEquals(1, Settings.System.getInt(resolver, "SHOULD_SHUT_DOWN_FLAG", -1));
    }
}
