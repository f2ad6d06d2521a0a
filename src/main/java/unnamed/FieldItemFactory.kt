/*
 * Turns a list of field descriptions into list rows for a notification form, and picks an alert
 * icon for a category key. createFieldItems walks the Result list in order and chooses a row class
 * from each element's type string. getIconResId maps key aliases to drawables.
 */
package unnamed

import com.lanmenia.app.ui.notifications.add_notification.fragments.add_notification.domain.model.Result

object FieldItemFactory {

    fun createFieldItems(
        items: List<Result>,
        list: List<Any>?,
        listData: com.lanmenia.app.ui.notifications.added_notifications.domain.model.List?
    ): MutableList<BaseListItem> {
        val mutableListOf = mutableListOf<BaseListItem>()
        // Order is kept, types mapped to null are dropped, and any type not listed becomes an
        // UnknownFieldItem. For example, types email, select and foo give two rows: a
        // TextFieldItem with emailType and an UnknownFieldItem for foo.
        items.forEach { element ->
            val fieldItem: BaseListItem? = when (element.type) {
                "duration" -> GenericFieldItem(element, listData)
                "object" -> GenericFieldItem(element, listData)
                "car_select" -> CarSelectFieldItem(element, list, listData)
                "select" -> null
                "time_from_to" -> null
                "checkbox" -> CheckboxFieldItem(element, listData)
                "pro_checkbox" -> null
                "days" -> DaysItem(element, listData)
                "hours" -> HoursFieldItem(element, listData)
                "email" -> TextFieldItem(element, TextFieldItem.emailType, listData)
                "phone" -> TextFieldItem(element, TextFieldItem.phoneType, listData)
                "float" -> NumberFieldItem(element, NumberFieldItem.floatType, listData)
                else -> UnknownFieldItem(element.type)
            }
            fieldItem?.let { mutableListOf.add(it) }
        }

        return mutableListOf
    }

    /**
     * Several keys share an icon, such as taho, time and tachograph, and any unmatched key falls
     * back to the same icon as various.
     */
    fun getIconResId(key: String): Int {
        return when (key) {
            "taho", "time", "tachograph" -> R.drawable.ic_alert_tahograph
            "tech", "technical" -> R.drawable.ic_alert_technical
            "services", "service" -> R.drawable.ic_alert_service
            "reefer" -> R.drawable.ic_alert_reefer
            "moving" -> R.drawable.ic_alert_movement
            "objects" -> R.drawable.ic_alert_object
            "various", "other" -> R.drawable.ic_alert_various
            else -> R.drawable.ic_alert_various
        }
    }

}
