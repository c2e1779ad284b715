/*
 * Shows a one-checkbox screen that mirrors the system setting SHOULD_SHUT_DOWN and writes changes
 * back to it. onCreate reads the setting, treating a missing value as 0, and registers the
 * activity as the checkbox's change listener. onPreferenceChange then stores 1 or 0, and on
 * enabling also resets SHOULD_SHUT_DOWN_FLAG to 0 when it was 1.
 */
package com.sec.android.app.shutdown;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;

public class ShutdownPreference extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    CheckBoxPreference enableShutdown = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        int enableValue = 0;

        super.onCreate(savedInstanceState);

        // Load the preference from an XML resource
        addPreferencesFromResource(R.xml.shutdown);

        // The key "shutdown" must exist in R.xml.shutdown, or this is null and the later
        // setChecked call throws.
        enableShutdown = (CheckBoxPreference) findPreference("shutdown");

        try {
            enableValue = Settings.System.getInt(getContentResolver(), "SHOULD_SHUT_DOWN");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            enableValue = 0;
        }

        // Only exactly 1 counts as enabled; a stored 2 shows the box unchecked.
        enableShutdown.setChecked(enableValue == 1);

        enableShutdown.setOnPreferenceChangeListener(this);

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // A CheckBoxPreference delivers its new state as a Boolean.
        if ((Boolean) newValue) {
            Settings.System.putInt(getContentResolver(), "SHOULD_SHUT_DOWN", 1);

            if (Settings.System.getInt(getContentResolver(), "SHOULD_SHUT_DOWN_FLAG", 0) == 1)
                Settings.System.putInt(getContentResolver(), "SHOULD_SHUT_DOWN_FLAG", 0);

        } else {
            Settings.System.putInt(getContentResolver(), "SHOULD_SHUT_DOWN", 0);
        }

        // Returning true lets the checkbox take the new state.
        return true;
    }

}
