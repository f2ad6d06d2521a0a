/*
 * Builds a geo intent for one place and sends it to the Google Maps package only.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri

object LocationOpener {
    private const val MAPS_PACKAGE = "com.google.android.apps.maps"

    /**
     * Opens the place in Google Maps, with a pin at lat,lng titled with the label.
     */
    fun openLocation(context: Context, lat: String, lng: String, label: String) {
        // A q=lat,lng(label) query drops a labeled pin, and encoding keeps spaces and parentheses
        // in the label from breaking the query. Example: lat "37.9", lng "23.7", label "Car 1"
        // gives geo:0,0?q=37.9,23.7(Car%201).
        val uri = Uri.parse("geo:0,0?q=$lat,$lng(${Uri.encode(label)})")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.setPackage(MAPS_PACKAGE)
        // Because the package is set, startActivity throws ActivityNotFoundException when Google
        // Maps is not installed.
        context.startActivity(intent)
    }
}
