/*
 * Shows the RingtoneItem rows in item_ringtone views, each row's radio button checked when its Uri
 * equals the selected Uri. setItems replaces the whole list and redraws it. A row click goes
 * through select, which moves the selection, redraws every row and replaces the preview Ringtone.
 * The last preview keeps playing until the owner calls stopPlaying.
 */
package com.lanmenia.app.adapter

import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmenia.app.ui.settings.settings_notification.model.RingtoneItem
import gr.onlinegps.R

/**
 * One row per sound, the selected one marked. A tap selects the row's sound and plays it as a
 * preview; the previous preview stops first.
 */
class RingtoneAdapter(private val context: Context, selectedUri: Uri) :
    RecyclerView.Adapter<RingtoneAdapter.RingtoneViewHolder>() {

    private var items: List<RingtoneItem> = emptyList()
    /**
     * Starts as the Uri the caller passed, so that row shows checked before any tap;
     * getSelectedUri returns it unchanged if nothing is tapped.
     */
    private var selected: Uri = selectedUri
    private var preview: Ringtone? = null

    fun getSelectedUri(): Uri = selected

    fun setItems(list: List<RingtoneItem>) {
        items = list
        notifyDataSetChanged()
    }

    fun stopPlaying() {
        preview?.stop()
        preview = null
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RingtoneViewHolder =
        RingtoneViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ringtone, parent, false))

    override fun onBindViewHolder(holder: RingtoneViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        // Compares by Uri equality, so if two items share a Uri, both show checked.
        holder.check.isChecked = item.uri == selected
        holder.itemView.setOnClickListener { select(item) }
    }

    private fun select(item: RingtoneItem) {
        selected = item.uri
        // Redraws every row because both the old and the new checked rows must change, and their
        // positions are not kept.
        notifyDataSetChanged()
        // Stops the old preview before starting the new one, so two previews never play at once.
        stopPlaying()
        // getRingtone can return null for a Uri it cannot play; the safe call then skips play and
        // leaves preview null.
        preview = RingtoneManager.getRingtone(context, item.uri)
        preview?.play()
    }

    class RingtoneViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tvRingtoneTitle)
        val check: RadioButton = view.findViewById(R.id.rbRingtoneSelected)
    }
}
