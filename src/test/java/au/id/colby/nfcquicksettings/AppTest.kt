/*
 * Robolectric tests that drive the settings screen, the quick settings tile service and the tile
 * preferences activity, checking their text, the intents they start and how the tile state follows
 * the shadowed NFC adapter. Activities are built with setup() so their layout and action bar exist
 * before views are read. The tile service is only created, so each tile check calls
 * onStartListening itself before reading qsTile.
 */
package au.id.colby.nfcquicksettings

import android.app.PendingIntent
import android.content.Intent
import android.content.Intent.*
import android.content.pm.PackageManager.*
import android.nfc.NfcAdapter
import android.provider.Settings
import android.service.quicksettings.*
import android.widget.TextView
import androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP
import java.lang.reflect.Proxy
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * Flags expected on intents started from an activity: open in a new task, and reset that task if
   * it already exists.
   */
  private val newReset = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
  private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
  /**
   * Throws NullPointerException when the id is not in the inflated layout, failing the test.
   */
  private fun SettingsActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
  private fun tile() = Robolectric.buildService(NfcTileService::class.java).create().get()

  private fun assertNfcSettings(intent: Intent, flags: Int) {
    assertEquals(Settings.ACTION_NFC_SETTINGS, intent.action)
    assertEquals(flags, intent.flags)
  }

  /**
   * The tile is read only after onStartListening, so the state and subtitle checked are those set
   * during that call.
   */
  private fun assertTile(service: NfcTileService, state: Int, subtitle: Int) {
    service.onStartListening()
    assertEquals(state, service.qsTile.state)
    assertEquals(app.getText(subtitle), service.qsTile.subtitle)
  }

  @Test
  fun settingsShowsAboutAndHelpWithHomeAsUp() {
    val a = settings()
    assertEquals(a.getString(R.string.settings_about, a.getText(R.string.app_name)), a.text(R.id.settings_about_tv))
    assertEquals(a.getString(R.string.settings_more_help, a.getText(R.string.help_link)), a.text(R.id.settings_help_tv))
    // Masking keeps other display options on the action bar from affecting the check.
    assertEquals(DISPLAY_HOME_AS_UP, a.supportActionBar!!.displayOptions and DISPLAY_HOME_AS_UP)
  }

  @Test
  fun tilePreferencesButtonStartsNfcTilePreferencesActivity() {
    val a = settings()
    assertEquals(a.getString(R.string.settings_nfc_tile, a.getText(R.string.app_name)), a.text(R.id.settings_nfc_tile_btn))
    a.findViewById<TextView>(R.id.settings_nfc_tile_btn)!!.performClick()
    val started = shadowOf(a).nextStartedActivity
    assertEquals(newReset, started.flags)
    // Resolving the started intent checks that the package manager routes it to the preferences
    // activity.
    assertEquals(NfcTilePreferencesActivity::class.java.name,
      app.packageManager.resolveActivity(started, MATCH_DEFAULT_ONLY)!!.activityInfo.name)
  }

  @Test
  fun quickSettingsBindsTileWhoseStateFollowsNfc() {
    // Only the first service that answers ACTION_QS_TILE is checked.
    val info = app.packageManager.queryIntentServices(Intent(TileService.ACTION_QS_TILE), 0)[0].serviceInfo
    assertEquals(NfcTileService::class.java.name, info.name)
    assertEquals("android.permission.BIND_QUICK_SETTINGS_TILE", info.permission)
    // The hardware flag and the FEATURE_NFC feature are set before the service is created, so
    // getDefaultAdapter returns an adapter that can be shadowed.
    ShadowNfcAdapter.setNfcHardwareExists(true)
    shadowOf(app.packageManager).setSystemFeature(FEATURE_NFC, true)
    val service = tile()
    val adapter = shadowOf(NfcAdapter.getDefaultAdapter(service))
    adapter.setEnabled(false)
    assertTile(service, Tile.STATE_INACTIVE, R.string.tile_subtitle_inactive)
    adapter.setEnabled(true)
    assertTile(service, Tile.STATE_ACTIVE, R.string.tile_subtitle_active)
    // The adapter stays enabled here, so only the loss of hardware moves the tile to unavailable.
    ShadowNfcAdapter.setNfcHardwareExists(false)
    assertTile(service, Tile.STATE_UNAVAILABLE, R.string.tile_subtitle_unavailable)
  }

  @Test
  fun tileClickStartsNfcSettingsThroughImmutablePendingIntent() {
    val service = tile()
    var handed: PendingIntent? = null
    // Replaces the service's mService field with a proxy that records the second argument of any
    // IQSService call as a PendingIntent and returns null.
    ReflectionHelpers.setField(service, "mService", Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IQSService::class.java))
      { _, _, args -> handed = args[1] as PendingIntent; null })
    service.onClick()
    assertTrue(handed!!.isImmutable)
    // Only NEW_TASK is expected here, unlike the activity-started intents that use newReset.
    assertNfcSettings(shadowOf(handed).savedIntent, FLAG_ACTIVITY_NEW_TASK)
  }

  @Test
  fun tilePreferencesActivityStartsNfcSettingsAndFinishes() {
    val a = Robolectric.buildActivity(NfcTilePreferencesActivity::class.java, Intent(TileService.ACTION_QS_TILE_PREFERENCES)).setup().get()
    assertNfcSettings(shadowOf(a).nextStartedActivity, newReset)
    // finish() must already have been called during setup, right after starting NFC settings.
    assertTrue(a.isFinishing)
  }
}
