/*
 * Builds the launcher screen by inflating its layout and filling in the about and help text with
 * the app name and help link. On Android 13 (API 33) and later it wires a button that starts the
 * quick settings tile preferences action; on earlier versions it hides that button.
 */
package au.id.colby.nfcquicksettings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * This is the Activity shown from the launcher. It displays text about the app, a button that
 * opens the NFC tile's preferences (Android 13 and later only) and help text.
 */
public final class SettingsActivity extends AppCompatActivity
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.settings_activity);

        CharSequence product_name = getText(R.string.app_name);

        ((TextView)findViewById(R.id.settings_about_tv)).setText(getString(R.string.settings_about, product_name));

        Button nfc_tile_prefs_btn = findViewById(R.id.settings_nfc_tile_btn);
        // GONE removes the button from the layout entirely, so it leaves no empty gap.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
        {
            nfc_tile_prefs_btn.setVisibility(View.GONE);
        }
        else
        {
            nfc_tile_prefs_btn.setText(getString(R.string.settings_nfc_tile, product_name));
            // NEW_TASK opens the preferences screen in its own task rather than on top of this
            // one.
            nfc_tile_prefs_btn.setOnClickListener(v ->
                startActivity(new Intent("android.service.quicksettings.action.QS_TILE_PREFERENCES")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)));
        }

        ((TextView)findViewById(R.id.settings_help_tv)).setText(getString(R.string.settings_more_help, getText(R.string.help_link)));

        ActionBar actionbar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // only enabled when one exists.
        if (null != actionbar)
        {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
    }

}
