/*
 * Shows the device's notification ringtones in a list with the given Uri preselected and reports
 * the user's choice to a SoundPickListener. onCreate inflates the layout and wires the
 * RecyclerView to a lazily built RingtoneAdapter. It then sets up the buttons and fills the
 * adapter from a RingtoneManager cursor. Confirm sends adapter.getSelectedUri() and cancel calls
 * onCancelled, and both then dismiss; onStop stops any preview the adapter is playing.
 */
package com.lanmenia.app.dialogs

import android.app.Dialog
import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanmenia.app.adapter.RingtoneAdapter
import com.lanmenia.app.listener.SoundPickListener
import com.lanmenia.app.ui.settings.settings_notification.model.RingtoneItem
import gr.onlinegps.R
import kotlinx.android.synthetic.main.dialog_choose_vibration.*

class ChooseNotificationSoundDialog(ctx: Context, selected: Uri, result: SoundPickListener) : Dialog(ctx) {

    val selectedUri: Uri = selected
    private val context: Context = ctx
    val resultListener: SoundPickListener = result
    val dialogContext: Context
        get() = context

    val adapter: RingtoneAdapter by lazy { RingtoneAdapter(dialogContext, selectedUri) }

    private fun setupRecycler() {
        dialogContext.let {
            recycler.setHasFixedSize(true)
            recycler.layoutManager = LinearLayoutManager(it)
        }
        recycler.adapter = adapter
    }

    // setContentView has to run before setupRecycler and setupButtons, because the synthetic
    // recycler, tv_confirm, tv_cancel and title views are looked up in that content.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_choose_vibration)
        setupRecycler()
        setupButtons()
        loadRingtones()
    }

    // Stops preview playback whenever the dialog leaves the screen, whichever way it was closed.
    override fun onStop() {
        super.onStop()
        adapter.stopPlaying()
    }

    private fun setupButtons() {

        tv_confirm.setOnClickListener {
            resultListener.onSoundSelected(adapter.getSelectedUri())
            dismiss()
        }

        tv_cancel.setOnClickListener {
            resultListener.onCancelled()
            dismiss()
        }

        title.text = context.getString(R.string.settings_notification_sound_title)
    }

    private fun loadRingtones() {
        val ringtoneManager = RingtoneManager(dialogContext)
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION)
        val cursor = ringtoneManager.cursor

        val list = mutableListOf<RingtoneItem>()
        // moveToFirst returns false for an empty cursor, in which case the adapter gets an empty
        // list; each row's Uri is read using the cursor's current position.
        if (cursor.moveToFirst()) {
            do {
                val title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX)
                val uri = ringtoneManager.getRingtoneUri(cursor.position)
                list.add(RingtoneItem(title, uri))
            } while (cursor.moveToNext())
        }
        adapter.setItems(list)
    }

}
