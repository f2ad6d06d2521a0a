/*
 * Builds a bitmap marker for a group of cars: a count label plus a ClusterIcon whose segments give
 * each state's share of the group. One inflated view is reused across calls. buildClusterIcon
 * writes the count and segments into it, and renderToBitmap then measures, lays out and draws it
 * into a new bitmap that becomes a BitmapDescriptor. Because the view is shared, each call
 * overwrites what the previous call put into it.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.lanmenia.app.ui.menu.menu_car_map.custom.ClusterIcon
import com.lanmenia.app.ui.menu.menu_car_map.domain.model.Detail

class ClusterIconRenderer(private val ctx: Context) {
    /**
     * The view is inflated once with no parent, so it needs explicit layout params and a manual
     * measure and layout pass before it can draw.
     */
    private val view: View = LayoutInflater.from(ctx).inflate(R.layout.cluster_icon, null)
    fun renderToBitmap(): Bitmap {
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        view.layoutParams = layoutParams
        // UNSPECIFIED with size 0 puts no limit on the view, so it measures to its content size.
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(widthMeasureSpec, heightMeasureSpec)
        val width = view.measuredWidth
        val height = view.measuredHeight
        // The view is laid out at exactly its measured size, so drawing fills the bitmap with no
        // cropping or empty margin.
        view.layout(0, 0, width, height)
        // ARGB_8888 keeps an alpha channel, so pixels the view does not paint stay transparent.
        val bitmap = Bitmap.createBitmap(
            width,
            height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }
    fun buildClusterIcon(data: List<Detail>): BitmapDescriptor {
        // total is the denominator for every segment. For an empty list all counts stay 0, so no
        // segment is added, no division happens, and the label shows 0.
        val total = data.size
        val tvCount = view.findViewById<TextView>(R.id.tvCarCount)
        tvCount.text = total.toString()
        val clusterIcon = view.findViewById<ClusterIcon>(R.id.clusterIcon)
        var driving = 0
        var standing = 0
        var ignition = 0
        var service = 0
        var other = 0
        for (detail in data) {
            // Only these four exact strings are matched; any other value, including different
            // letter case or null, counts as other.
            when (detail.state) {
                "driving" -> driving++
                "standing" -> standing++
                "ignition" -> ignition++
                "service" -> service++
                else -> other++
            }
        }
        // Segments are added in a fixed order (driving, standing, ignition, service, other), each
        // only when its count is nonzero. For 3 driving and 1 service out of 4, the fractions are
        // 0.75 and 0.25, which sum to 1.
        val list = mutableListOf<ClusterIcon.Segment>()
        if (driving > 0) {
            list.add(
                ClusterIcon.Segment(
                    driving.toFloat() / total,
                    ContextCompat.getColor(ctx, R.color.stateDriving)
                )
            )
        }
        if (standing > 0) {
            list.add(
                ClusterIcon.Segment(
                    standing.toFloat() / total,
                    ContextCompat.getColor(ctx, R.color.stateStanding)
                )
            )
        }
        if (ignition > 0) {
            list.add(
                ClusterIcon.Segment(
                    ignition.toFloat() / total,
                    ContextCompat.getColor(ctx, R.color.stateIgnition)
                )
            )
        }
        if (service > 0) {
            list.add(
                ClusterIcon.Segment(
                    service.toFloat() / total,
                    ContextCompat.getColor(ctx, R.color.stateService)
                )
            )
        }
        if (other > 0) {
            list.add(
                ClusterIcon.Segment(
                    other.toFloat() / total,
                    ContextCompat.getColor(ctx, R.color.stateNotRegistered)
                )
            )
        }
        clusterIcon.setData(data = list.toList())
        val bitmap = renderToBitmap()
        val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap)
        bitmap.recycle()
        return bitmapDescriptor
    }
}
