/*
 * Opens the ShutdownPreference screen when a secret-code broadcast carries "7594", unless a
 * key-string file marks such codes as blocked. isKeyStringBlocked is called twice per broadcast,
 * once for logging and once for the check, so the file is read twice.
 */
package com.sec.android.app.shutdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.FileUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class ShutdownSettingBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.provider.Telephony.SECRET_CODE")) {
            // The code arrives as the host of the intent's data URI; only "7594" opens the
            // settings screen, unless key strings are blocked.
            String secretCode = intent.getData().getHost();
            Log.e("intent", "put in " + secretCode + ", blocked : " + isKeyStringBlocked());

            if (secretCode.equals("7594") && !isKeyStringBlocked()) {
                Log.e("Shutdown", "secret code : " + secretCode);

                Intent settingsIntent = new Intent(Intent.ACTION_MAIN);
                settingsIntent.setClass(context, ShutdownPreference.class);
                // The receiver's context is not an Activity, so the screen must start in a new
                // task.
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
            }
        }
    }

    private boolean isKeyStringBlocked() {
        String keystr;
        String txtValue = "OFF";

        try {
            // At most 32 bytes are read.
            keystr = FileUtils.readTextFile(new File("/efs/imei/keystr"), 32, null);
            Log.e("Shutdown", "keystr : " + keystr);
            txtValue = keystr;
        } catch (IOException e) {
            // Unreadable key string file counts as not blocked
        }

        // The check is case-sensitive: "ON" or "KEY_ON" blocks, "on" or the default "OFF" does
        // not.
        return txtValue.contains("ON");
    }

}
