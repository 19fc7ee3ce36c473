/*
 * Mirrors the device's NFC state on a Quick Settings tile whenever the tile starts listening, and
 * opens the system NFC settings screen on tap rather than toggling NFC itself.
 */
package au.id.colby.nfcquicksettings

import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Build
import android.provider.Settings
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService

class NfcTileService : TileService() {
  override fun onStartListening() {
    super.onStartListening()

    val nfcAdapter = NfcAdapter.getDefaultAdapter(this)

    // A null adapter means the device has no NFC hardware, so the tile is shown as unavailable.
    qsTile.state = when (nfcAdapter) {
      null -> Tile.STATE_UNAVAILABLE
      else -> {
        when (nfcAdapter.isEnabled) {
          true -> Tile.STATE_ACTIVE
          false -> Tile.STATE_INACTIVE
        }
      }
    }

    // Tile subtitles exist only from API 29.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      qsTile.subtitle = when (nfcAdapter) {
        null -> getText(R.string.tile_subtitle_unavailable)
        else -> {
          if (nfcAdapter.isEnabled) {
            getText(R.string.tile_subtitle_active)
          } else {
            getText(R.string.tile_subtitle_inactive)
          }
        }
      }
    }

    // Nothing set on qsTile is shown until updateTile pushes it.
    qsTile.updateTile()
  }

  override fun onClick() {
    super.onClick()

    // Starting an activity from a service needs a new task.
    val nfcSettingsIntent = Intent(Settings.ACTION_NFC_SETTINGS).apply {
      flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }

    // Before API 34 the Intent overload is used; later versions pass an immutable PendingIntent
    // instead.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      @Suppress("DEPRECATION") // We know the SDK version.
      startActivityAndCollapse(nfcSettingsIntent)
    } else {
      startActivityAndCollapse(
        PendingIntent.getActivity(
          this,
          0,
          nfcSettingsIntent,
          PendingIntent.FLAG_IMMUTABLE
        )
      )
    }
  }
}
