/*
 * Builds Google Maps marker icons by filling in inflated Android layouts and drawing them into
 * bitmaps. The fuel-stop, numbered and car builders all reuse one lazily inflated marker layout.
 * Each call sets the visibility, text and background it needs before rendering, so views a builder
 * leaves alone keep whatever an earlier call gave them. renderToBitmap measures the view without
 * limits, lays it out at that size and draws it onto a canvas. The descriptor builders pass the
 * bitmap to BitmapDescriptorFactory and then recycle it, while the fuel-stop builder returns the
 * bitmap itself.
 */
package com.lanmenia.app.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.lanmenia.app.ui.maintenance.maintenance_detail.fragments.car.domain.model.Location
import com.lanmenia.app.ui.menu.menu_car_map.domain.model.Detail
import gr.onlinegps.R

class MarkerIconGenerator(val context: Context) {
    /**
     * Inflated once on first use with no parent, so it has no layout params until renderToBitmap
     * sets them.
     */
    private val markerView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.layout_custom_marker, null)
    }

    // Measures the view at its natural size and draws it into a new bitmap.
    private fun renderToBitmap(view: View): Bitmap {
        // Replaced with WRAP_CONTENT on every render, so any layout params a caller set beforehand
        // are overwritten here.
        view.layoutParams =
            RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

        // A size of 0 with UNSPECIFIED lets the view report its own width and height from its
        // content and background.
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED
        )
        view.measure(measureSpec, measureSpec)
        val measuredWidth = view.measuredWidth
        val measuredHeight = view.measuredHeight

        // Places the view at the origin with its measured size so the drawing covers the whole
        // bitmap.
        view.layout(0, 0, measuredWidth, measuredHeight)

        // createBitmap throws if the measured width or height is 0, for example when the layout
        // has no content or background.
        val b = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(b))
        return b
    }

    fun makeCircleIcon(color: Int): BitmapDescriptor {
        // Inflated fresh on each call; the local lazy delegate only delays inflation until its
        // first use within this call.
        val circleView: View by lazy {
            LayoutInflater.from(context).inflate(R.layout.layout_circle_marker, null)
        }

        // The same pixel size is used for the layout params and for the dot drawable.
        val size = context.resources.getDimensionPixelSize(R.dimen.dp_10)

        circleView.layoutParams =
            RelativeLayout.LayoutParams(
                size,
                size
            )
        val d = DrawableUtils.createColoredDotDrawable(size, size, color)
        circleView.findViewById<View>(R.id.vMarkerCircle).background = d

        val bitmap = renderToBitmap(circleView)
        val icon = BitmapDescriptorFactory.fromBitmap(bitmap)
        // The bitmap is recycled once the descriptor is made and is not used again here.
        bitmap.recycle()
        return icon
    }

    /**
     * Returns the bitmap itself, which is not recycled here, so the caller owns it.
     */
    fun makeFuelStopIcon(isFuelStopGreen: Boolean): Bitmap {
        val bgIconRId = if (isFuelStopGreen) R.drawable.ic_fuel_stop_green else R.drawable.ic_fuel_stop_red
        markerView.setBackgroundResource(bgIconRId)

        // Hides the name row and the car icon so that only the fuel icon shows over the green or
        // red background.
        markerView.findViewById<LinearLayout>(R.id.rlCarName).visibility = View.GONE
        markerView.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_fuel_icon)
        markerView.findViewById<ImageView>(R.id.ivIcon).visibility = View.VISIBLE
        markerView.findViewById<ImageView>(R.id.carIcon).visibility = View.GONE

        return renderToBitmap(markerView)
    }

    fun makeNumberedIcon(number: Int): BitmapDescriptor {
        markerView.findViewById<LinearLayout>(R.id.rlCarName).visibility = View.VISIBLE
        markerView.findViewById<ImageView>(R.id.ivIcon).visibility = View.GONE
        // The number is shown as plain text, for example 3 becomes "3".
        markerView.findViewById<TextView>(R.id.tvCarName).text = "$number"
        markerView.findViewById<ImageView>(R.id.ivCarDirection).visibility = View.GONE
        markerView.findViewById<ImageView>(R.id.carIcon).visibility = View.GONE
        markerView.setBackgroundResource(R.drawable.ic_detail_route_blue)

        val bitmap = renderToBitmap(markerView)
        val icon = BitmapDescriptorFactory.fromBitmap(bitmap)
        bitmap.recycle()
        return icon
    }

    fun createDetailMarker(detail: Detail): BitmapDescriptor {
        return createCarMarker(
            name = detail.carShortcut,
            carNr = detail.nr,
            state = detail.state,
            direction = detail.direction,
            isPrivate = detail.isPrivate,
            carIcon = null
        )
    }

    fun createLocationMarker(
        carNr: String,
        location: Location,
        carIcon: Int?
    ): BitmapDescriptor {
        // A missing state becomes "nodata", which selects the black car drawable; a missing
        // direction becomes "0".
        val state = location.state?.value ?: "nodata"
        // Converted to a whole number and back to text so that createCarMarker can parse it with
        // toInt.
        val direction = location.direction?.toInt()?.toString() ?: "0"

        return createCarMarker(
            name = carNr,
            carNr = carNr,
            state = state,
            direction = direction,
            isPrivate = false,
            carIcon = carIcon
        )
    }

    fun createCarMarker(
        name: String?,
        carNr: String,
        state: String,
        direction: String,
        isPrivate: Boolean,
        carIcon: Int?
    ): BitmapDescriptor {
        markerView.findViewById<LinearLayout>(R.id.rlCarName).visibility = View.VISIBLE
        markerView.findViewById<ImageView>(R.id.ivIcon).visibility = View.GONE

        // Falls back to the car number when no shortcut is set
        val title = if (name.isNullOrEmpty()) carNr else name
        markerView.findViewById<TextView>(R.id.tvCarName).text = title
        with (markerView.findViewById<ImageView>(R.id.ivCarDirection)) {
            if (state == "driving") {
                // Parsed only when driving; a string that is not an integer, such as "90.5",
                // throws NumberFormatException here, while "90" rotates the arrow 90 degrees.
                rotation = direction.toInt().toFloat()
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        // Private cars are always gray whatever their state; an unknown state gives 0, which
        // removes the background.
        val resource =
            if (isPrivate) {
                R.drawable.ic_map_car_gray_3
            } else {
                when (state) {
                    "driving" -> R.drawable.ic_map_car_green_2
                    "standing" -> R.drawable.ic_map_car_red_2
                    "ignition", "standing_ignition_on" -> R.drawable.ic_map_car_orange_2
                    "service" -> R.drawable.ic_map_car_purple_2
                    "nogps", "disconnected", "nodata" -> R.drawable.ic_map_car_black
                    else -> 0
                }
            }

        markerView.setBackgroundResource(resource)

        // Detail markers always pass null here, so they never show the car icon.
        if (carIcon == null) {
            markerView.findViewById<ImageView>(R.id.carIcon).visibility = View.GONE
        } else {
            markerView.findViewById<ImageView>(R.id.carIcon).setImageResource(carIcon)
            markerView.findViewById<ImageView>(R.id.carIcon).visibility = View.VISIBLE
        }


        val bitmap = renderToBitmap(markerView)
        val icon = BitmapDescriptorFactory.fromBitmap(bitmap)
        bitmap.recycle()
        return icon
    }
}
