/*
 * Builds and shows a dialog of actions for one coordinate pair. Copy and share are always offered,
 * and opening in Google Maps or Waze is offered only when that app is installed. The options are
 * collected as resource strings, and the click handler matches the tapped label against the same
 * strings to pick an action. Each choice is logged to analytics before it runs. Nothing is kept
 * between calls, since every call builds its own analytics wrapper.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.firebase.analytics.FirebaseAnalytics

object MapOptionsDialog {
    /**
     * The two %s placeholders are filled with lat and then lng.
     */
    private const val MAPS_URL_FORMAT = "http://www.google.com/maps/place/%s,%s"
    fun showMapOptions(context: Context, lat: String, lng: String, label: String?) {

        // Copy and share always come first, so the dialog lists two to four items.
        val options: MutableList<String> = ArrayList()
        val logger = FirebaseAnalyticsWrapper(FirebaseAnalytics.getInstance(context))
        val analytics = CarViewAnalytics(logger)
        options.add(getString(R.string.map_options_copy))
        options.add(getString(R.string.app_share))
        if (AppInstallChecker.isInstalled(context, "com.google.android.apps.maps")) {
            options.add(getString(R.string.map_options_open_maps))
        }
        if (AppInstallChecker.isInstalled(context, "com.waze")) {
            options.add(getString(R.string.map_options_open_waze))
        }

        // The lambda captures this array, so the tapped index maps to exactly the labels the
        // dialog displayed.
        val finalOptions = options.toTypedArray()
        val dialogBuilder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
        // The action is chosen by label, not by position, because positions shift: with Maps
        // absent, Waze sits at index 2 instead of 3.
        dialogBuilder.setItems(finalOptions) { dialog: DialogInterface, item: Int ->
            when (finalOptions[item]) {
                getString(R.string.map_options_copy) -> {
                    analytics.logCopy()
                    // Copies the pair joined by a comma without a space, for example "52.1,4.3".
                    StringUtils.copyText(context, "$lat,$lng")
                    Toast.makeText(
                        context,
                        getString(R.string.map_options_copy_toast),
                        Toast.LENGTH_LONG
                    ).show()
                }
                getString(R.string.app_share) -> {
                    analytics.logShare()
                    // For lat "52.1" and lng "4.3" this yields a place URL ending in
                    // "/place/52.1,4.3".
                    val mapsUrl = String.format(MAPS_URL_FORMAT, lat, lng)
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.putExtra(Intent.EXTRA_TEXT, mapsUrl)
                    intent.type = "text/plain"
                    context.startActivity(
                        Intent.createChooser(
                            intent,
                            getString(R.string.app_share_lead) + ":"
                        )
                    )
                }
                getString(R.string.map_options_open_maps) -> {
                    analytics.logOpenMaps()
                    // label must be non-null whenever this option can be picked, because the !!
                    // throws on null.
                    LocationOpener.openLocation(
                        context,
                        lat, lng, label!!
                    )
                }
                getString(R.string.map_options_open_waze) -> {
                    analytics.logOpenWaze()
                    val wazeIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("waze://?ll=$lat,$lng")
                    )
                    context.startActivity(wazeIntent)
                }
            }
        }
        dialogBuilder.show()
    }
}
