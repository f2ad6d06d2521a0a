/*
 * Drives ChooseNotificationSoundDialog against a fake media store registered under the "media"
 * authority, so the dialog's sound query gets known rows. The shadow media player is told each
 * test sound is playable, and every player it creates is recorded so the tests can check the
 * preview's state. Listener calls are collected as strings in results, so one list shows both what
 * was chosen and the order in which the dialogs ended.
 */
package com.lanmenia.app.dialogs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.lanmenia.app.listener.SoundPickListener
import gr.onlinegps.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class ChooseNotificationSoundDialogTest {

    /**
     * The device's part: its media store with a few sounds on the internal and external volumes,
     * answering the query for the flagged kinds ("(is_notification=1)") in title order.
     */
    class DeviceMediaProvider : ContentProvider() {
        private class Sound(val volume: String, val id: Long, val title: String, val kind: String)

        /**
         * Morning is on the internal volume but flagged only as a ringtone, so a notification
         * query leaves it out.
         */
        private val sounds = listOf(
            Sound("internal", 1, "Ping", "is_notification"),
            Sound("internal", 2, "Morning", "is_ringtone"),
            Sound("internal", 3, "Chime", "is_notification"),
            Sound("external", 7, "Bell", "is_notification"))

        /**
         * True tells the system the provider started.
         */
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                           sortOrder: String?): Cursor {
            // Reads the kind flags out of the selection. Example: "(is_notification=1)" gives
            // {is_notification}, and a selection naming two kinds gives both. A null selection
            // gives no kinds and therefore no rows.
            val kinds = Regex("(\\w+)=1").findAll(selection.orEmpty()).map { it.groupValues[1] }.toSet()
            val cursor = MatrixCursor(projection)
            sounds.filter { it.volume == uri.pathSegments[0] && it.kind in kinds }.sortedBy { it.title }.forEach { sound ->
                cursor.addRow(projection!!.map {
                    // Each row answers the columns in the order the query asked for them; any
                    // other column gets null.
                    when (it) {
                        "_id" -> sound.id
                        "title" -> sound.title
                        "title_key" -> sound.title.lowercase()
                        else -> null
                    }
                })
            }
            return cursor
        }

        /**
         * The dialog only reads, so the other operations do nothing.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    }

    /**
     * A plain resumed AppCompatActivity serves as the dialog's context. JUnit makes a new test
     * instance per test, so each test gets a fresh activity and fresh lists.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val ping = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1")
    private val chime = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "3")
    private val bell = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "7")
    /**
     * Every MediaPlayer the shadow creates, in order, so the last one belongs to the newest
     * preview.
     */
    private val players = mutableListOf<MediaPlayer>()
    /**
     * Listener calls in order: a chosen Uri as its string, or "cancelled".
     */
    private val results = mutableListOf<String>()

    private val listener = object : SoundPickListener {
        override fun onSoundSelected(uri: Uri) {
            results.add(uri.toString())
        }

        override fun onCancelled() {
            results.add("cancelled")
        }
    }

    @Before
    fun setUpDevice() {
        Robolectric.buildContentProvider(DeviceMediaProvider::class.java).create("media")
        // The device can play its sounds, and its ringer is not silent.
        activity.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_RING, 5, 0)
        for (sound in listOf(ping, chime, bell)) {
            // MediaInfo(800, 0) gives each sound an 800 ms duration and no preparation delay;
            // registering it lets the shadow player accept each Uri as a data source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, sound), ShadowMediaPlayer.MediaInfo(800, 0))
        }
        // Records each player as it is created.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
    }

    private fun showDialog(): ChooseNotificationSoundDialog {
        // chime is passed as the current sound, so the dialog opens with Chime checked.
        val dialog = ChooseNotificationSoundDialog(activity, chime, listener)
        dialog.show()
        // Idles the main looper so pending work runs before the rows are read.
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    private fun ChooseNotificationSoundDialog.rows(): List<View> {
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        // The children are the rows the RecyclerView has laid out, in display order.
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    private fun View.title() = findViewById<TextView>(R.id.tvRingtoneTitle).text.toString()

    /**
     * Titles of the rows whose radio button is checked.
     */
    private fun ChooseNotificationSoundDialog.checkedTitles() =
        rows().filter { it.findViewById<RadioButton>(R.id.rbRingtoneSelected).isChecked }.map { it.title() }

    private fun tap(dialog: ChooseNotificationSoundDialog, title: String) {
        dialog.rows().first { it.title() == title }.performClick()
        // Lets the click's effects, such as the redraw, run before the caller checks the rows.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun listsTheNotificationSoundsAndConfirmReportsTheTappedOne() {
        val dialog = showDialog()
        assertEquals("Notification sound", dialog.findViewById<TextView>(R.id.title).text.toString())
        // Bell from the external volume comes first, then internal Chime and Ping; Morning is
        // absent because it is flagged only as a ringtone.
        assertEquals(listOf("Bell", "Chime", "Ping"), dialog.rows().map { it.title() })
        // Chime is checked because it was passed as the current sound.
        assertEquals(listOf("Chime"), dialog.checkedTitles())

        // Tapping moves the check and starts a preview of the tapped sound.
        tap(dialog, "Ping")
        assertEquals(listOf("Ping"), dialog.checkedTitles())
        // The newest player, created by the tap, is playing the preview.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.last()).state)

        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        // Confirm reports the tapped sound, not the one the dialog opened with, and reports it
        // exactly once.
        assertEquals(listOf(ping.toString()), results)
        // Confirming also dismisses the dialog.
        assertFalse(dialog.isShowing)
        // Leaving the screen stops the preview.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.last()).state)
    }

    /**
     * Two dialogs in a row on one listener: the first is confirmed untouched, the second is
     * cancelled after a tap.
     */
    @Test
    fun confirmWithoutTapReportsTheGivenSoundAndCancelReportsCancel() {
        // With no tap, confirm reports chime, the sound the dialog was opened with.
        showDialog().findViewById<View>(R.id.tv_confirm).performClick()

        val dialog = showDialog()
        // The tap on Bell is dropped because the dialog is cancelled afterwards.
        tap(dialog, "Bell")
        dialog.findViewById<View>(R.id.tv_cancel).performClick()

        // Results keep their order across both dialogs: the first dialog's confirm, then the
        // second dialog's cancel.
        assertEquals(listOf(chime.toString(), "cancelled"), results)
        assertFalse(dialog.isShowing)
    }
}
