/*
 * Renders a single row with a localized label and a styled button that triggers custom commands.
 * Texts and style are applied once when the holder is created. The click handler is replaced on
 * every update, so the listener of the most recently updated item is the one called.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanmenia.app.utils.bindView
import com.lanmenia.ui.Button

/**
 * With a fixed id and a constant string representation, any two instances look identical to the
 * list, whatever listener they carry.
 */
class CustomCommandsItem(private val listener: CustomCommandListener) : BaseTitleItem(
    layoutId = R.layout.item_view_custom_commands,
    id = "CUSTOM_COMMANDS"
) {
    override fun getViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        onItemClickListener: ItemClickListener
    ): RecyclerView.ViewHolder {
        val view = inflater.inflate(layoutId, parent, false)
        return CustomCommandsViewHolder(view)
    }
    override fun update(holder: RecyclerView.ViewHolder) {
        if (holder is CustomCommandsViewHolder) {
            holder.bind(listener)
        }
    }
    override fun stringRepresentation(): String = "CustomCommandsItem"
    interface CustomCommandListener {
        fun onCustomCommandClick()
    }
    private class CustomCommandsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val bCustomCommands: Button by bindView(R.id.bCustomCommands)
        private val tvControlDevice: TextView by bindView(R.id.tvControlDevice)
        init {
            bCustomCommands.text = LocalizedStrings.byKey("send_command")
            tvControlDevice.text = LocalizedStrings.byKey("control_device")
            // Styling runs only once, when the holder is created, so it is never reapplied on
            // later updates.
            bCustomCommands.applyStyle()
        }
        fun bind(listener: CustomCommandListener) {
            bCustomCommands.setOnClickListener { listener.onCustomCommandClick() }
        }
    }
}
