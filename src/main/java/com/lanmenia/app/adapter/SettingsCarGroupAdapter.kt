/*
 * Shows car groups as an expandable settings list in which each row's switch turns a group's
 * active flag on or off and saves it to Realm. Parent rows (CarGroupParent) and child rows
 * (CarGroup) read their switch state from the in-memory carGroups list. A user toggle goes to
 * applyGroupChecked, which updates the matching entities, tells the CheckListener and writes them
 * in a transaction. Unchecking a parentType 1 group also deactivates the groups whose parentId
 * points at it. Checking any other group activates its inactive parent, and the affected rows are
 * then refreshed. The adapter starts with an empty parent list, and addParentGroups supplies the
 * rows.
 */
package com.lanmenia.app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.SwitchCompat
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter
import com.lanmenia.app.database.model.CarGroupEntity
import com.lanmenia.app.ui.car.car_group_dialog.domain.model.CarGroupParent
import com.lanmenia.app.utils.bindView
import com.lanmenia.backend_api.generated.g.struct.CarGroup
import gr.onlinegps.R
import io.realm.Realm
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class SettingsCarGroupAdapter(
    ctx: Context,
    private val carGroups: List<CarGroupEntity>,
    private val checkInterface: CheckListener
) : ExpandableRecyclerAdapter<CarGroupParent, CarGroup, SettingsCarGroupAdapter.ParentViewHolder, SettingsCarGroupAdapter.ChildViewHolder>(
    ArrayList()
) {
    /**
     * Kept so the view holders can resolve the vehicle count strings in bindParent and bindChild.
     */
    val context = ctx
    private val inflater = LayoutInflater.from(ctx)
    /**
     * Queries the whole CarGroupEntity table in the default Realm, not the carGroups list. It
     * reads the result size before closing the instance, so the count is taken while the Realm is
     * still open.
     */
    fun hasInactiveGroups(): Boolean {
        Realm.getDefaultInstance().apply {
            val count = where(CarGroupEntity::class.java).equalTo("active", false).findAll().size
            close()
            return count > 0
        }
    }

    override fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int): ChildViewHolder {
        return ChildViewHolder(
            inflater.inflate(
                R.layout.row_settings_car_child,
                childViewGroup,
                false
            )
        )
    }

    override fun onCreateParentViewHolder(parentViewGroup: ViewGroup, viewType: Int): ParentViewHolder {
        return ParentViewHolder(
            inflater.inflate(
                R.layout.row_settings_car_parent,
                parentViewGroup,
                false
            )
        )
    }

    override fun onBindChildViewHolder(
        childViewHolder: ChildViewHolder,
        parentIndex: Int,
        childIndex: Int,
        child: CarGroup
    ) {
        childViewHolder.bindChild(child)
    }

    override fun onBindParentViewHolder(
        parentViewHolder: ParentViewHolder,
        parentIndex: Int,
        parent: CarGroupParent
    ) {
        parentViewHolder.bindParent(parent)
    }

    interface CheckListener {
        fun onGroupChecked(groupId: String, isChecked: Boolean)
    }

    inner class ParentViewHolder(itemView: View) : com.bignerdranch.expandablerecyclerview.ParentViewHolder<CarGroupParent, CarGroup>(itemView) {

        val ivToogleButton: ImageButton by bindView(R.id.ivToogleButton)
        val tvGroupName: TextView by bindView(R.id.tvGroupName)
        val tvGroupCars: TextView by bindView(R.id.tvGroupCars)
        val toggleSwitch: SwitchCompat by bindView(R.id.toggleSwitch)
        val rlParentLayout: RelativeLayout by bindView(R.id.rlParentLayout)

        init {
            // The tag holds the row's group id. The stored state is written only when the new
            // switch state differs from the active flag in carGroups, so a programmatic isChecked
            // that matches the stored flag writes nothing.
            toggleSwitch.setOnCheckedChangeListener { compoundButton, isChecked ->
                if (isChecked != isGroupChecked(compoundButton.tag as String))
                    this@SettingsCarGroupAdapter.applyGroupChecked(compoundButton.tag as String, isChecked)
            }
            // A tap anywhere on the row flips the switch, which then goes through the
            // checked-change listener above.
            rlParentLayout.setOnClickListener {
                toggleSwitch.isChecked = !toggleSwitch.isChecked
            }
            // Expansion is driven only by this button, because shouldItemViewClickToggleExpansion
            // returns false and a row tap is used for the switch instead.
            ivToogleButton.setOnClickListener {
                if (isExpanded) {
                    collapseView()
                } else {
                    expandView()
                }
            }
        }

        override fun shouldItemViewClickToggleExpansion(): Boolean {
            return false
        }

        @SuppressLint("StringFormatInvalid")
        fun bindParent(parent: CarGroupParent) {
            // Groups without subgroups hide the expand button, since there is nothing to show.
            ivToogleButton.visibility = if (parent.subGroups.isEmpty()) View.GONE else View.VISIBLE
            // For overridden names, only the ungrouped and favourites ids get a localized string.
            // Any other id ends up as an empty name.
            val groupName = if (parent.overrideName()) {
                getSpecialGroupName(
                    parent.id
                )
            } else {
                parent.name
            }
            tvGroupName.text = groupName

            // Only a count of exactly 1 takes notif_vehicle: a count of 1 gives "1 " plus that
            // string, while 0 or 3 use groups_vehicles.
            val carsNameId =
                if (parent.totalCarCount() == 1) R.string.notif_vehicle else R.string.groups_vehicles
            tvGroupCars.text =
                String.format(
                    "%d %s",
                    parent.totalCarCount(),
                    context.getString(carsNameId)
                )
            // Setting isChecked below can fire the checked-change listener set in init, which
            // reads the tag. The tag is therefore assigned first, so the listener sees this row's
            // id rather than a recycled one, finds the stored state unchanged and writes nothing.
            toggleSwitch.tag = parent.id
            rlParentLayout.tag = parent.id
            toggleSwitch.isChecked = isGroupChecked(parent.id)
        }

        private fun getSpecialGroupName(groupId: String): String {
            return if (groupId == com.lanmenia.app.ui.car.car_group_dialog.domain.model.CarGroup.UNGROUPED_ID) {
                itemView.context.getString(R.string.car_groups_ungrouped)
            } else if (groupId == com.lanmenia.app.ui.car.car_group_dialog.domain.model.CarGroup.FAVS_ID) {
                itemView.context.getString(R.string.car_groups_favourite)
            } else ""

        }
    }

    inner class ChildViewHolder(itemView: View) : com.bignerdranch.expandablerecyclerview.ChildViewHolder<CarGroup>(itemView) {

        val tvGroupName: TextView by bindView(R.id.tvGroupName)
        val tvGroupCars: TextView by bindView(R.id.tvGroupCars)
        val toggleSwitch: SwitchCompat by bindView(R.id.toggleSwitch)
        val rlParentLayout: RelativeLayout by bindView(R.id.rlParentLayout)

        init {
            toggleSwitch.setOnCheckedChangeListener { compoundButton, isChecked ->
                if (isChecked != isGroupChecked(compoundButton.tag as String))
                    applyGroupChecked(compoundButton.tag as String, isChecked)
            }
            rlParentLayout.setOnClickListener {
                toggleSwitch.isChecked = !toggleSwitch.isChecked
            }
        }

        fun bindChild(child: CarGroup) {
            tvGroupName.text = child.name

            // A null count and every count other than 1 take groups_vehicles. For example, 1 shows
            // notif_vehicle and 4 shows groups_vehicles.
            @StringRes val carsNameId =
                if (child.carCount == null || child.carCount != 1) R.string.groups_vehicles else R.string.notif_vehicle
            tvGroupCars.text =
                String.format("%d %s", child.carCount, context.getString(carsNameId))
            // The child id is turned into a String because the tags, isGroupChecked and
            // applyGroupChecked all compare against the string ids of CarGroupEntity.
            toggleSwitch.tag = child.id.toString()
            rlParentLayout.tag = child.id.toString()
            toggleSwitch.isChecked = isGroupChecked(child.id.toString())
        }
    }

    /**
     * Reads the constructor's list rather than Realm. An id with no matching entity counts as
     * unchecked.
     */
    private fun isGroupChecked(groupId: String): Boolean {
        return carGroups.firstOrNull { it.id == groupId }?.active() ?: false
    }

    /**
     * Runs on a switch change and uses a single default Realm instance for up to three separate
     * transactions, then closes it at the end.
     */
    private fun applyGroupChecked(groupId: String, isChecked: Boolean) {
        Realm.getDefaultInstance().apply {
            var carGroup: CarGroupEntity? = null
            beginTransaction()
            // Every entity with this id is updated and reported to checkInterface. If ids repeat,
            // carGroup ends up holding the last match.
            carGroups.filter { it.id == groupId }.forEach {
                checkInterface.onGroupChecked(groupId, isChecked)
                it.active(isChecked)
                copyToRealmOrUpdate(it)
                carGroup = it
            }
            commitTransaction()


            // Cascading happens only when at least one entity matched the toggled id.
            carGroup?.let { group ->
                // if a group of parent type 1 got unchecked, uncheck the groups under it
                if (group.parentType == 1 && !isChecked) {
                    // Records which children were deactivated so that only their rows are
                    // refreshed afterwards.
                    val modifiedIds = arrayListOf<String?>()
                    beginTransaction()
                    carGroups.filter { it.parentId == group.id }.forEach { cg ->
                        checkInterface.onGroupChecked(cg.id ?: "", isChecked)
                        cg.active(isChecked)
                        copyToRealmOrUpdate(cg)
                        modifiedIds.add(cg.id)
                    }
                    commitTransaction()

                    // Child rows are matched by comparing child.id.toString() with the recorded
                    // ids. Each hit yields a pair of parent index and child index.
                    parentList.forEachIndexed { parentIndex, cg ->
                        val childIndexes = cg.childList.mapIndexedNotNull { childIndex, child ->
                            if (modifiedIds.contains(child.id.toString())) {
                                childIndex
                            } else {
                                null
                            }
                        }
                        childIndexes.forEach {
                            // Each refresh is launched on the main dispatcher through a new
                            // MainScope, so it runs after this method returns rather than inline.
                            MainScope().launch {
                                this@SettingsCarGroupAdapter.notifyChildChanged(
                                    parentIndex,
                                    it
                                )
                            }
                        }
                    }
                }

                // if group got checked, check its parent if any
                if (group.parentType != 1 && isChecked) {
                    // The parent is activated only if it is currently inactive. parentGroup is
                    // non-null only in that case, so an already active parent causes no write and
                    // no refresh.
                    val parentGroup =
                        carGroups.firstOrNull { it.id == group.parentId }?.let { parentGroup ->
                            if (!parentGroup.active()) {
                                beginTransaction()
                                checkInterface.onGroupChecked(parentGroup.id ?: "", isChecked)
                                parentGroup.active(true)
                                copyToRealmOrUpdate(parentGroup)
                                commitTransaction()
                                parentGroup
                            } else {
                                null
                            }
                        }
                    // Finds every parent row whose id equals the activated group's id and
                    // refreshes each one on the main dispatcher.
                    parentGroup?.let {
                        parentList.mapIndexedNotNull { index, carGroupParent ->
                            if (carGroupParent.id == it.id) {
                                index
                            } else {
                                null
                            }
                        }.forEach {
                            MainScope().launch {
                                this@SettingsCarGroupAdapter.notifyParentChanged(it)
                            }
                        }
                    }
                }
            }
            // The Realm is closed after every transaction, while the launched notifications are
            // still pending.
            close()
        }
    }


    /**
     * Replaces the parent list without animation and then reports data.size rows inserted from
     * position 0. For example, three parents give notifyItemRangeInserted(0, 3), a count that
     * leaves out any child rows.
     */
    fun addParentGroups(data: List<CarGroupParent>) {
        setParentList(data, false)
        notifyItemRangeInserted(0, data.size)
    }
}
