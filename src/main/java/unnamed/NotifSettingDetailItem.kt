/*
 * Shows one notification group as a row with an icon and a titled switch, and writes each switch
 * change to that group's NotifSettingEntity in Realm. The item's key is both its list id and the
 * group id the holder writes to. bind applies the model's state only on the first bind or a group
 * change, and the switch listener saves every later change.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanmenia.app.utils.bindView
import io.realm.Realm

class NotifSettingDetailItem(val title: String, val enabled: Boolean, val iconRes: Int, val key: String)
    : AdapterItem(R.layout.notif_item, key) {

    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup, onItemClickListener: ItemClickListener): RecyclerView.ViewHolder {
        val itemView = inflater.inflate(layoutId, parent, false)

        return NotifSettingViewHolder(itemView)
    }

    override fun update(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is NotifSettingViewHolder) {
            viewHolder.bind(title, enabled, iconRes, key)
        }
    }

    override fun stringRepresentation(): String {
        return "NotifSettingsDetailItem"
    }

    class NotifSettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val notifIcon: ImageView by bindView(2131362398)
        val toggleSwitch: SwitchCompat by bindView(R.id.switchDelegate)
        /**
         * The model's enabled state is applied on the first bind and when the holder is bound to
         * another group. Later binds of the same group keep the switch as the user left it.
         */
        private var initialized = false
        private var groupId = ""
        /**
         * The listener is set once, and it also fires when bind changes isChecked, which writes
         * the model's state back to Realm.
         */
        init {
            toggleSwitch.setOnCheckedChangeListener { _, isChecked -> updateGroupSetting(isChecked) }
        }

        fun bind(title: String, enabled: Boolean, iconRes: Int, key: String) {
            // Icon and title are refreshed on every bind, unlike the checked state.
            notifIcon.setImageResource(iconRes)
            toggleSwitch.text = title
            if (!initialized || groupId != key) {
                // groupId is set first, so the listener writes to the group now shown.
                groupId = key
                toggleSwitch.isChecked = enabled
                initialized = true
            }
        }

        fun updateGroupSetting(newState: Boolean) {

            // A default Realm instance is opened and closed on each toggle, on the calling thread.
            val realm = Realm.getDefaultInstance()
            // When no entity has this groupId, nothing is written.
            var group = realm.where(NotifSettingEntity::class.java).equalTo("groupId", groupId).findFirst()

            if (group != null) {
                realm.beginTransaction()
                // The entity stores the opposite of the switch, so checked means not disabled.
                group.setDisabled(!newState)
                realm.copyToRealmOrUpdate(group)
                realm.commitTransaction()
            }

            realm.close()
        }
    }
}
