/*
 * Calls MapOptionsDialog.showMapOptions for a fixed point and label, then checks what each option
 * does. Maps and Waze entries are listed only when those packages are installed. Each choice
 * copies, shares or starts an activity with the coordinates and logs one CarViewAnalytics event.
 * The helpers take the latest dialog from ShadowDialog, pick rows by their visible text and read
 * the names back from FirebaseAnalytics.loggedEvents.
 */
package unnamed

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MapOptionsDialogTest {

    /**
     * JUnit creates a new instance of the class for each test, so each test gets its own started
     * activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun showOptions(): AlertDialog {
        MapOptionsDialog.showMapOptions(activity, "56.95", "24.10", "Depot")
        // The test keeps no handle to the dialog, so it takes the latest one shown.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.options(): List<String> =
        (0 until listView.adapter.count).map { listView.adapter.getItem(it).toString() }

    private fun AlertDialog.choose(option: String) {
        val position = options().indexOf(option)
        listView.performItemClick(null, position, position.toLong())
    }

    private fun loggedEvents() = FirebaseAnalytics.getInstance(activity).loggedEvents.map { it.first }

    private fun install(packageName: String) {
        // Registering the package with the shadow PackageManager is what makes the dialog offer
        // the matching open option.
        shadowOf(activity.packageManager).installPackage(PackageInfo().also {
            it.packageName = packageName
            it.applicationInfo = ApplicationInfo().also { info -> info.packageName = packageName }
        })
    }

    @Test
    fun copyAndShareWithoutMapsOrWaze() {
        val dialog = showOptions()
        assertEquals(listOf("Copy coordinates", "Share"), dialog.options())

        dialog.choose("Copy coordinates")
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy puts latitude and longitude on the clipboard, joined by a comma with no space.
        assertEquals("56.95,24.10", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Coordinates copied", ShadowToast.getTextOfLatestToast())

        showOptions().choose("Share")
        // Share is wrapped in a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share with:", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString())
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("http://www.google.com/maps/place/56.95,24.10", share.getStringExtra(Intent.EXTRA_TEXT))

        // Each choice logs exactly one event, in the order chosen, and opening the dialog logs
        // nothing.
        assertEquals(listOf(CarViewAnalytics.EVENT_COPY, CarViewAnalytics.EVENT_SHARE), loggedEvents())
    }

    @Test
    fun mapsAndWazeOpenWhenInstalled() {
        install("com.google.android.apps.maps")
        install("com.waze")
        val dialog = showOptions()
        assertEquals(listOf("Copy coordinates", "Share", "Open in Maps", "Open in Waze"), dialog.options())

        dialog.choose("Open in Maps")
        val maps = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, maps.action)
        // Maps is targeted by package, while the Waze intent is checked only for its action and
        // data.
        assertEquals("com.google.android.apps.maps", maps.`package`)
        assertEquals("geo:0,0?q=56.95,24.10(Depot)", maps.dataString)

        showOptions().choose("Open in Waze")
        val waze = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, waze.action)
        assertEquals("waze://?ll=56.95,24.10", waze.dataString)

        assertEquals(listOf(CarViewAnalytics.EVENT_OPEN_MAPS, CarViewAnalytics.EVENT_OPEN_WAZE), loggedEvents())
    }
}
