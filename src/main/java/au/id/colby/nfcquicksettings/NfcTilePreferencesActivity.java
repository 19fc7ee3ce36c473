package au.id.colby.nfcquicksettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

/**
 * This Activity doesn't display any UI and closes itself straight away.
 *
 * It is here to redirect the user to the NFC settings Activity provided by Android so that they
 * can configure NFC there.
 */
public final class NfcTilePreferencesActivity extends Activity
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d("NfcTilePrefsActivity", "onCreate");

        Log.i("NfcTilePrefsActivity", "Starting the ACTION_NFC_SETTINGS activity");
        // Settings opens in its own task, reset if needed, instead of inside this one.
        startActivity(new Intent(Settings.ACTION_NFC_SETTINGS)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));

        // Finishing right away keeps this UI-less Activity off the back stack.
        finish();
    }
}
