/*
 * Drives a live map of vehicles and beacons on a Google map, acting as the presenter between a
 * CarMapView and the map, cluster managers, socket updates and server-side settings. The
 * constructor takes the saved camera, follow mode and selected vehicle or beacon, and registers
 * itself with the view; onMapReady then builds the vehicle and beacon cluster managers and
 * renderers on one shared MarkerManager and wires the map listeners back to this object. Marker
 * data arrives through onMarkersLoaded and applyMarkers, which hand the lists to the filtering
 * managers and decide whether to zoom out or keep the selection. A selected vehicle is tracked
 * through selectedDetail, followingVehicle and the route polyline, fed by onRouteDecoded and
 * onVehiclePositionUpdated; a selected beacon is tracked through selectedBeacon and its area
 * circle. Toggles for territories, clustering, traffic and map type are applied locally and also
 * sent as map settings through the use case handler.
 */
package com.lanmenia.app.ui.menu.menu_car_map

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.maps.android.PolyUtil
import com.google.maps.android.SphericalUtil
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.collections.MarkerManager
import com.lanmenia.app.analytics.AnalyticsEvent
import com.lanmenia.app.analytics.AnalyticsSender
import com.lanmenia.app.analytics.clicks.CarClickAnalytics
import com.lanmenia.app.app.App
import com.lanmenia.app.app.LoginManager
import com.lanmenia.app.base.usecase.UseCase
import com.lanmenia.app.base.usecase.UseCaseHandler
import com.lanmenia.app.database.model.CarGroupEntity
import com.lanmenia.app.network.api.ApiErrorHandler
import com.lanmenia.app.network.api.ApiResponse
import com.lanmenia.app.network.api.TerritoryService
import com.lanmenia.app.network.api.UserService
import com.lanmenia.app.ui.menu.menu_car_map.domain.model.BeaconDetails
import com.lanmenia.app.ui.menu.menu_car_map.domain.model.ChangeCarGroupSettingResponse
import com.lanmenia.app.ui.menu.menu_car_map.domain.model.Detail
import com.lanmenia.app.ui.menu.menu_car_map.domain.model.MapMarkersWrapper
import com.lanmenia.app.ui.menu.menu_car_map.logic.usecase.ChangeCarGroupSetting
import com.lanmenia.app.ui.menu.menu_car_map.logic.usecase.GetCarWindowInfo
import com.lanmenia.app.ui.settings.settings_live_map.model.MapSettingResponse
import com.lanmenia.app.ui.settings.settings_live_map.usecase.SaveMapSetting
import com.lanmenia.app.utils.GroupPreferences
import com.lanmenia.app.utils.TerritoryLayer
import com.lanmenia.app.utils.map.beacons.BeaconClusterManager
import com.lanmenia.app.utils.map.beacons.BeaconFilteringManager
import com.lanmenia.app.utils.map.beacons.BeaconRenderer
import com.lanmenia.app.utils.map.vehicles.VehicleClusterManager
import com.lanmenia.app.utils.map.vehicles.VehicleFilteringManager
import com.lanmenia.app.utils.map.vehicles.VehicleRenderer
import com.lanmenia.backend_api.ApiBase
import com.lanmenia.backend_api.generated.socket.event.struct.Pos
import com.lanmenia.backend_api.repository.car.CarRepository
import gr.onlinegps.R
import io.realm.Realm
import retrofit2.Retrofit
import timber.log.Timber

class CarMapPresenter(
	private val view: CarMapView,
	private val retrofit: Retrofit,
	private val loginManager: LoginManager,
	val context: Context,
	apiErrorHandler: ApiErrorHandler,
	position: CameraPosition?,
	followingSelected: Boolean,
	detail: Detail?,
	beacon: BeaconDetails?) : CarMapContract,
	GoogleMap.OnCameraMoveStartedListener,
	GoogleMap.OnMapClickListener,
	GoogleMap.InfoWindowAdapter,
	GoogleMap.OnInfoWindowClickListener,
	GoogleMap.OnPolygonClickListener,
	GoogleMap.OnCameraIdleListener,
	OnMapReadyCallback,
	ClusterManager.OnClusterClickListener<Detail> {

	/**
	 * Builds a custom window only for the marker of the currently selected vehicle; returning null
	 * for any other marker lets the map fall back to getInfoContents and then its default window.
	 */
	override fun getInfoWindow(marker: Marker): View? {
		val car = vehicleRenderer?.getClusterItem(marker) ?: return null
		val selected = selectedDetail ?: return null

		//check if current details belongs to selected
		if (car.getId() != selected.getId()) return null

		// Inflated without a parent because the view is handed to the map, not attached to a
		// layout.
		val inflate = LayoutInflater.from(context).inflate(R.layout.window_car_info, null)

		// An empty label falls back to the car shortcut, e.g. label "" with shortcut "ABC" shows
		// "ABC".
		val carNumber = selected.getLabel().let { if (it.isEmpty()) selected.getCarShortcut() else it }
		inflate.findViewById<TextView>(R.id.tvCarLabel).text = carNumber
		inflate.findViewById<TextView>(R.id.tvCarNumber).text = selected.getNr()

		// The territory is appended in parentheses, e.g. address "Main St 5" with territory
		// "North" gives "Main St 5 (North)"; a null territory adds nothing.
		val territory = selected.getTerritory()?.let { " ($it)" } ?: ""
		val address = "${selected.getAddress()}$territory"

		// The placeholder text is used only when the combined address string comes out empty.
		inflate.findViewById<TextView>(R.id.tvWindowAddress).text =
			if (address.isEmpty()) view.getString(R.string.car_map_info_no_address)
			else address
		return inflate
	}

	/**
	 * A user gesture cancels follow mode and shows the zoom-out button, a map API animation shows
	 * it, and a developer animation shows it unless zoomOut has just set isZoomPending.
	 */
	override fun onCameraMoveStarted(reason: Int) {
		when (reason) {
			GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE -> {
				followingVehicle = false
				if (view.isActive()) {
					view.setZoomOutButtonVisible(true)
				}
			}
			GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION -> {
				if (view.isActive()) {
					view.setZoomOutButtonVisible(true)
				}
			}
			GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION -> {
				if (view.isActive()) {
					// While zoomOut's own animation starts the button stays hidden; the flag is
					// then cleared so later developer animations, such as those from moveCamera,
					// show the button again.
					view.setZoomOutButtonVisible(!isZoomPending)
				}
				isZoomPending = false
			}
		}
	}

	override fun getRequestCode(): Int {
		return permissionReq
	}

	override fun onSearchClick() {
		view.openVehicleSearch()
		analyticsSender.send(AnalyticsEvent.LIVEMAP_SEARCH)
	}

	/**
	 * The flag read by onCameraIdle is updated here, so later idle callbacks keep drawing or stop
	 * drawing territories.
	 */
	override fun setTerritoriesEnabled(enabled: Boolean) {
		sendMapSetting("territories", if (enabled) "1" else "0")
		drawTerritories = enabled
		// Before the map exists, enabling only sets the flag and the layer is drawn on the next
		// camera idle.
		if (enabled) googleMap?.let { territoryLayer.draw(it) } else territoryLayer.clear()
	}

	/**
	 * Fits the camera to every item of the tapped cluster and consumes the click; a null cluster
	 * returns false so default handling applies.
	 */
	override fun onClusterClick(cluster: Cluster<Detail>?): Boolean {
		var success = false
		if (cluster != null) {
			val boundsBuilder = LatLngBounds.builder()
			cluster.items?.forEach { boundsBuilder.include(it.getPosition()) }
			animateToBounds(boundsBuilder.build())
			success = true
		}
		return success
	}

	/**
	 * Each entry maps a group id to its enabled state, stored locally and also sent to the server.
	 */
	override fun applyCheckedGroups(groups: HashMap<String, Boolean>) {
		groups.forEach {
			GroupPreferences.setGroupEnabled(it.value, it.key)
			updateVehicleSetting(it.key, it.value)
		}
		// The filter indicator turns on when at least one group is disabled, e.g. {"3": true, "7":
		// false} turns it on and an empty map leaves it off.
		view.setGroupFilterActive(false)
		for ((_, value) in groups) {
			if (!value) {
				view.setGroupFilterActive(true)
				break
			}
		}
	}

	override fun onBeaconSearchClick() {
		analyticsSender.send(AnalyticsEvent.LIVEMAP_BLE_BEACONS_SEARCH)
		view.openBeaconSearch()
	}

	/**
	 * Both cluster managers re-cluster for the new camera. The first idle after construction is
	 * not stored, so savedCamera keeps the position passed to the constructor until the camera
	 * settles again.
	 */
	override fun onCameraIdle() {
		Timber.d("camera idle with drawTerritories: $drawTerritories")
		vehicleManager?.onCameraIdle()
		beaconManager?.onCameraIdle()
		if (!initialCamera) {
			savedCamera = googleMap?.cameraPosition
		} else {
			initialCamera = false
		}

		// Territories and the selected beacon's circle are redrawn on every idle.
		googleMap?.let {
			if (drawTerritories) territoryLayer.draw(it)
			selectedBeacon?.let { beacon -> drawBeaconArea(beacon) }
		}

	}

	override fun applyMapSettings() {
		// setMapType is called with the stored type, so it reapplies it to the map but sends
		// nothing to the server, because the type has not changed.
		googleMap?.setMyLocationEnabled(view.hasLocationPermission())
		setMapType(loginManager.getMapType())
	}

	/**
	 * Only updates for the selected vehicle are used; the id is compared as an integer string,
	 * e.g. a cid of 42 becomes "42".
	 */
	override fun onVehiclePositionUpdated(pos: Pos?) {
		pos?.let { p ->
			selectedDetail?.let { car ->
				if (p.cid.toInt().toString() == car.getId()) {
					car.setLat(p.lat.toDouble())
					car.setLng(p.lng.toDouble())
					// The new point extends the route line, the cluster item moves and is
					// re-clustered, and the camera follows at zoom 13 or closer only while follow
					// mode is on.
					addPolylinePoint(LatLng(car.getLat(), car.getLng()))
					vehicleManager?.updateItem(car)
					vehicleManager?.cluster()
					if (followingVehicle) {
						moveCamera(car.getLat(), car.getLng(), 13f)
					}
				}
			}
		}
	}

	/**
	 * Only the server setting is written here; the local part consists of handing the current
	 * vehicle and beacon lists to the filters again.
	 */
	override fun setClusterEnabled(enabled: Boolean) {
		sendMapSetting("cluster", if (enabled) "1" else "0")
		vehicleFilter.setVehicles(vehicles)
		beaconFilter.setBeacons(beacons)
	}

	override fun refreshTerritories() {
		territoryLayer.reload()
	}

	/**
	 * Drops the cluster managers and renderers so later calls on them do nothing; googleMap and
	 * mapReady stay set, so a later onMapReady does not rebuild the managers.
	 */
	override fun clearMap() {
		vehicleRenderer = null
		vehicleManager = null
		beaconManager = null
		beaconRenderer = null
		googleMap?.setMyLocationEnabled(false)
		googleMap?.clear()
	}

	/**
	 * Location display is enabled only when the matching request returns PERMISSION_GRANTED as its
	 * first result; an empty result array, as from an interrupted request, disables it.
	 */
	override fun onPermissionResult(requestCode: Int, grantResults: IntArray) {
		if (requestCode == permissionReq) {
			googleMap?.setMyLocationEnabled(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		}
	}

	override fun onScreenOpened() {
		analyticsSender.send(AnalyticsEvent.LIVEMAP_OPEN_VIEW)
	}

	/**
	 * Results are dropped once the view is inactive; a result carrying a throwable only stops the
	 * loading indicator.
	 */
	override fun onMarkersLoaded(data: MapMarkersWrapper) {
		Timber.d("Car count ${data.getVehicles().size}; Beacons count ${data.getBeacons().size}")
		if (!view.isActive()) return
		if (data.getThrowable() == null) applyMarkers(data) else showError()
	}

	/**
	 * Compares enabled active groups with all active groups, e.g. 5 active with 4 enabled turns
	 * the filter indicator on; the Realm instance is closed before the view is touched.
	 */
	override fun onGroupsChanged() {
		val realm = Realm.getDefaultInstance()
		val enabledGroups = realm.where(CarGroupEntity::class.java).apply {
			equalTo("active", true)
			equalTo("enabled", true)
		}.findAll().size
		val groups = realm.where(CarGroupEntity::class.java).equalTo("active", true).findAll().size
		realm.close()
		view.setGroupFilterActive(enabledGroups != groups)
	}

	@SuppressLint("PotentialBehaviorOverride")
	override fun onMapReady(map: GoogleMap) {
		if (!mapReady) {
			markerManager = MarkerManager(map)
			// Each filter is bound to its cluster manager here; later setVehicles and setBeacons
			// calls go through that filter.
			vehicleManager = VehicleClusterManager(context, map, markerManager!!).apply { vehicleFilter.setClusterManager(this) }
			vehicleRenderer = VehicleRenderer(context, map, vehicleManager!!, loginManager)
			vehicleManager?.setRenderer(vehicleRenderer)
			beaconManager = BeaconClusterManager(context, map, markerManager!!).apply { beaconFilter.setClusterManager(this) }
			beaconRenderer = BeaconRenderer(context, map, beaconManager!!, loginManager)
			beaconManager?.setRenderer(beaconRenderer)
		}
		mapReady = true

		// Settings, listeners and googleMap are only set while the view is active; otherwise
		// googleMap stays null and camera calls do nothing even though mapReady is true.
		if (view.isActive()) {
			map.uiSettings.apply {
				a(true)
				b(false)
				c(false)
			}

			map.setMapType(loginManager.getMapType())
			map.setTrafficEnabled(loginManager.isTrafficEnabled())
			map.setPadding(0, view.getDimensionPixelSize(R.dimen.compass_padding), 0, 0)
			map.setMyLocationEnabled(view.hasLocationPermission())

			map.setOnCameraMoveStartedListener(this)
			map.setOnMapClickListener(this)
			map.setOnPolygonClickListener(this)
			map.setOnCameraIdleListener(this)

			// Clicks and info windows are attached to the managers' marker collections rather than
			// to the map, so vehicle and beacon markers get separate click handlers.
			vehicleManager?.setOnClusterClickListener(this)
			vehicleManager?.markerCollection?.apply {
				setInfoWindowAdapter(this@CarMapPresenter)
				setOnInfoWindowClickListener(this@CarMapPresenter)
			}

			vehicleManager?.markerCollection?.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
				override fun onMarkerClick(marker: Marker): Boolean {
					return onVehicleMarkerClick(marker)
				}
			})

			beaconManager?.markerCollection?.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
				override fun onMarkerClick(marker: Marker): Boolean {
					return onBeaconMarkerClick(marker)
				}
			})

			map.w(markerManager)
			// After loading, the lists go to the filters again and the stored selection decides
			// the camera: a vehicle still in the list is selected and followed, a missing one
			// clears the selection and zooms out, a selected beacon is opened through its marker,
			// otherwise the saved camera or a zoom-out is used.
			map.setOnMapLoadedCallback(object : GoogleMap.OnMapLoadedCallback {
				override fun onMapLoaded() {
					vehicleFilter.setVehicles(vehicles)
					beaconFilter.setBeacons(beacons)
					if (selectedDetail != null) {
						selectedDetail?.let { d ->
							if (vehicles.contains(selectedDetail)) selectVehicle(d) else {
								clearSelection()
								zoomOut(false)
							}
						}
					} else if (selectedBeacon != null) {
						beaconRenderer?.getMarker(selectedBeacon)?.let { marker ->
							onBeaconMarkerClick(marker)
						}
					} else {
						moveToSavedCamera()
					}
				}
			})

			// Assigned last; the callbacks registered above run later and use it.
			googleMap = map
		}
	}

	/**
	 * Clears any selection and animates to the filtered vehicles' bounds; isZoomPending keeps the
	 * zoom-out button hidden for this animation, and track only controls analytics.
	 */
	override fun zoomOut(track: Boolean) {
		clearSelection()
		isZoomPending = true
		animateToBounds(vehicleFilter.getBounds())
		if (track) analyticsSender.send(AnalyticsEvent.LIVEMAP_ZOOM_OUT)
	}

	override fun onRefreshRequested(automaticRefresh: Boolean) {
		view.reloadMarkers()
	}

	/**
	 * The click is recorded either way; a marker with no vehicle item just closes its window.
	 */
	override fun onInfoWindowClick(marker: Marker) {
		val car = vehicleRenderer?.getClusterItem(marker)
		carClickAnalytics.trackInfoWindowClick()
		if (car != null) view.openCarDetails(car) else marker.hideInfoWindow()
	}

	override fun onCarFilterClick() {
		view.openCarFilter()
		analyticsSender.send(AnalyticsEvent.LIVEMAP_CAR_FILTER)
	}

	fun showError() {
		if (view.isActive()) view.setLoading(false)
	}

	override fun getInfoContents(marker: Marker): View? {
		return null
	}

	/**
	 * Reloaded vehicles count as a changed set when the count differs or any id differs at the
	 * same index. For example, old ids [1,2,3] and new [1,3,2] trigger a zoom out. The first load
	 * never zooms out, so the selection passed to the constructor is restored below.
	 */
	fun applyMarkers(data: MapMarkersWrapper) {
		val carSize = data.getVehicles().size
		Timber.d("onUpdated size: $carSize")

		if (view.isActive()) view.setLoading(false)

		var isAnimate = false
		// On the first load the old list is empty, so a size change there never animates; e.g. 0
		// old and 12 new vehicles gives false on the first load, while 12 old and 11 new later
		// gives true.
		if (vehicles.size != carSize) isAnimate = !firstLoad
		else {
			val zipped = vehicles.zip(data.getVehicles())
			isAnimate = zipped.any { it.first.getId() != it.second.getId() }
		}

		vehicles = data.getVehicles()
		beacons = data.getBeacons()

		vehicleFilter.setVehicles(vehicles)
		beaconFilter.setBeacons(beacons)

		// The selection is replaced by the entry with the same id from the new list, and that
		// entry takes the previous coordinates, which onVehiclePositionUpdated or onRouteDecoded
		// may have updated.
		selectedDetail?.let { previous ->
			val current = data.getVehicles().find { it.getId() == previous.getId() }?.apply {
				setLat(previous.getLat())
				setLng(previous.getLng())
			}

			selectedDetail = current

			// A vanished vehicle clears the selection, a changed list zooms out (which also clears
			// the selection), and otherwise the socket subscription is renewed for the kept
			// vehicle.
			if (current == null) {
				clearSelection()
			} else if (isAnimate) {
				zoomOut(false)
			} else subscribeVehicle(current.getId())
		} ?: run { if (isAnimate) zoomOut(false) }

		// Runs once: a vehicle kept after the matching above is selected and followed, otherwise a
		// beacon is opened through its marker, otherwise the saved camera or a full zoom-out is
		// used.
		if (firstLoad) {
			firstLoad = false

			val selected = selectedDetail
			if (selected != null) {
				selectVehicle(selected)
			} else {
				val beacon = selectedBeacon
				if (beacon != null) {
					beaconRenderer?.getMarker(beacon)?.let { marker -> onBeaconMarkerClick(marker) }
				} else {
					moveToSavedCamera()
				}
			}
		}
	}

	override fun getSelectedBeacon(): BeaconDetails? {
		return selectedBeacon
	}

	override fun setTrafficEnabled(enabled: Boolean) {
		loginManager.setTrafficEnabled(enabled)
		sendMapSetting("traffic", if (enabled) "1" else "0")
		googleMap?.setTrafficEnabled(enabled)
	}

	override fun isFollowingVehicle(): Boolean {
		return followingVehicle
	}

	override fun getCameraPosition(): CameraPosition? {
		return googleMap?.cameraPosition
	}

	/**
	 * With a rendered marker the beacon is selected and centred on the map; otherwise only its
	 * details are shown.
	 */
	override fun selectBeacon(item: BeaconDetails) {
		val marker = beaconRenderer?.getMarker(item)
		if (marker != null) {
			onBeaconMarkerClick(marker)
		} else view.showBeaconDetails(item)
	}

	override fun getSelectedDetail(): Detail? {
		return selectedDetail
	}

	/**
	 * Stores and applies the type every time, but sends it to the server only when it differs from
	 * the stored one and is one of the four listed types; it always returns true.
	 */
	override fun setMapType(type: Int): Boolean {
		val changed = loginManager.getMapType() != type
		loginManager.setMapType(type)
		googleMap?.setMapType(type)
		if (changed) {
			val s = when (type) {
				GoogleMap.MAP_TYPE_NORMAL -> "normal"
				GoogleMap.MAP_TYPE_TERRAIN -> "terrain"
				GoogleMap.MAP_TYPE_HYBRID -> "hybrid"
				GoogleMap.MAP_TYPE_SATELLITE -> "satellite"
				else -> null
			}
			s?.let { sendMapSetting("type", it) }
		}
		return true
	}

	override fun getMapReadyCallback(): OnMapReadyCallback {
		return this
	}

	/**
	 * Drops any vehicle selection, zooms to at least 16 on the marker and draws the beacon area;
	 * the click is consumed even when the marker has no beacon item.
	 */
	private fun onBeaconMarkerClick(marker: Marker): Boolean {
		analyticsSender.send(AnalyticsEvent.LIVEMAP_BLE_BEACONS_INFO_VIEW)
		beaconRenderer?.getClusterItem(marker)?.let { beacon ->
			selectedDetail = null
			selectedBeacon = beacon
			moveCamera(marker.position.latitude, marker.position.longitude, 16f)
			drawBeaconArea(beacon)
			view.showBeaconDetails(beacon)
		}
		return true
	}

	/**
	 * The point list is read, extended and set back on the line; with no route line drawn nothing
	 * happens.
	 */
	private fun addPolylinePoint(point: LatLng) {
		polyline?.let {
			val points = it.points
			points.add(point)
			it.points = points
		}
	}

	/**
	 * The last point of the decoded path becomes the selected vehicle's position; the marker and
	 * line are updated only while the view is active, and an empty path changes nothing.
	 */
	override fun onRouteDecoded(encodedPath: String) {
		val points = PolyUtil.decode(encodedPath)
		if (points.isNotEmpty()) {
			selectedDetail?.let { d ->
				d.setLat(points.last().latitude)
				d.setLng(points.last().longitude)
			}

			if (view.isActive()) {
				selectedDetail?.let {
					vehicleManager?.updateItem(it)
					vehicleManager?.cluster()
					drawRoutePath(points)
				}
			}
		}
	}

	/**
	 * Private vehicles get no route line, but follow mode still moves the camera for them; any
	 * previous line is removed first so only one route line exists.
	 */
	private fun drawRoutePath(points: List<LatLng>) {
		val selected = selectedDetail
		if (selected != null && !selected.isPrivate()) {
			polyline?.let {
				it.remove()
				polyline = null
			}
			polyline = googleMap?.let {
				it.addPolyline(PolylineOptions().apply {
					color(view.getColor(R.color.polyline_blue))
					width(view.getDimension(R.dimen.dp_5))
					addAll(points)
				})
			}
		}
		if (followingVehicle && points.isNotEmpty()) {
			moveCamera(points.last().latitude, points.last().longitude, 13f)
		}
	}

	/**
	 * A successful window-info response sets selectedDetail to the fetched detail, clears the
	 * beacon and shows the window, which getInfoWindow accepts because the ids match; failures are
	 * ignored. selectVehicle runs right after the request starts and sets selectedDetail to the
	 * cluster item.
	 */
	private fun onVehicleMarkerClick(marker: Marker): Boolean {
		beaconArea?.remove()
		vehicleRenderer?.getClusterItem(marker)?.let {
			carWindowInfoUseCase.execute(GetCarWindowInfo.RequestValues(it.getId().toInt())) { response ->
				response.handle({ detail ->
					selectedDetail = detail
					selectedBeacon = null
					marker.showInfoWindow()
				}, {})
			}
			selectVehicle(it)
		}
		return true
	}

	override fun onPolygonClick(polygon: Polygon) {
		// The tag holds the territory name; an empty name shows nothing.
		val name = polygon.tag as String
		if (!TextUtils.isEmpty(name)) view.showTerritoryName(name)
	}

	/**
	 * Ids that do not parse as integers are skipped, and the server result is not used.
	 */
	private fun updateVehicleSetting(id: String, enable: Boolean) {
		id.toIntOrNull()?.let {
			val setting = ChangeCarGroupSetting(userService)
			val params = ChangeCarGroupSetting.RequestValues(loginManager.getApiKey(), it, "enabled", if (enable) 1 else 0)
			val callback = ChangeCarGroupSettingCallback()
			useCaseExecutor.execute(setting, params, callback)
		}
	}

	override fun onMapClick(point: LatLng) {
		clearSelection()
	}

	/**
	 * Expects a numeric id string, since it is converted with toInt.
	 */
	private fun subscribeVehicle(id: String) {
		App.instance.getSocketManager().subscribeCar(id.toInt())
	}

	/**
	 * Turns follow mode on, centres at zoom 13 or closer and subscribes to the vehicle's socket
	 * updates.
	 */
	private fun selectVehicle(item: Detail) {
		selectedDetail = item
		followingVehicle = true
		moveCamera(item.getLat(), item.getLng(), 13f)
		subscribeVehicle(item.getId())
	}

	/**
	 * Resets vehicle and beacon selection together and removes the beacon circle and route line
	 * from the map.
	 */
	private fun clearSelection() {
		selectedBeacon = null
		beaconArea?.remove()
		selectedDetail = null
		followingVehicle = false
		polyline?.remove()
		polyline = null
	}

	/**
	 * Moves without animation; with no saved position it zooms out to all filtered vehicles
	 * instead.
	 */
	private fun moveToSavedCamera() {
		savedCamera?.let { camera ->
			googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(
				LatLng(camera.target.latitude, camera.target.longitude), camera.zoom))
		}
		if (savedCamera == null) {
			zoomOut(false)
		}
	}

	/**
	 * The radius in meters is the spherical distance from the location's center to its first
	 * bounds point, e.g. a point 100 m away gives a 100 m circle; the old circle is removed first,
	 * and a beacon without a location draws none.
	 */
	private fun drawBeaconArea(beacon: BeaconDetails) {
		beaconArea?.remove()

		val location = beacon.getBeacon().location
		location?.let { loc ->
			val circleRadius = loc.let {
				val center = LatLng(it.center.lat.toDouble(), it.center.lng.toDouble())
				val edge = LatLng(it.bounds.get(0).lat.toDouble(), it.bounds.get(0).lng.toDouble())
				SphericalUtil.computeDistanceBetween(center, edge)

			}

			beaconArea = googleMap?.addCircle(
				CircleOptions()
					.center(LatLng(loc.center.lat.toDouble(), loc.center.lng.toDouble()))
					.radius(circleRadius) //meters
					.strokeWidth(1f)
					.fillColor(ContextCompat.getColor(context, R.color.beacon_area_background))
					.strokeColor(ContextCompat.getColor(context, R.color.beacon_area_stroke))
			)
		}
	}

	/**
	 * Only zooms in: at zoom 15 with maxZoom 13 the camera keeps 15, at zoom 10 it goes to 13.
	 * Clearing isZoomPending lets the following move-started callback show the zoom-out button;
	 * null coordinates are ignored and the animation lasts 400 ms.
	 */
	private fun moveCamera(lat: Double?, lng: Double?, maxZoom: Float) {
		if (mapReady) {
			isZoomPending = false

			if (lat != null && lng != null) {
				var zoom = googleMap?.cameraPosition?.zoom ?: 0f
				if (zoom < maxZoom) zoom = maxZoom

				googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), zoom), 400, cameraListener)
			}
		}
	}

	/**
	 * Passed to every camera animation; both callbacks are empty, so finishing or cancelling
	 * triggers nothing further.
	 */
	private class CameraMoveCallback : GoogleMap.CancelableCallback {
		override fun onFinish() {
		}

		override fun onCancel() {
		}
	}

	private class ChangeCarGroupSettingCallback : UseCase.UseCaseCallback<ApiResponse.ApiResult<ChangeCarGroupSettingResponse>> {
		override fun onError(e: Throwable?) {

		}

		override fun onSuccess(response: ApiResponse.ApiResult<ChangeCarGroupSettingResponse>) {

		}
	}

	/**
	 * Uses a dp_60 pixel margin around the bounds; null bounds or a map that is not ready leave
	 * the camera unchanged.
	 */
	private fun animateToBounds(bounds: LatLngBounds?) {
		if (mapReady && bounds != null) googleMap?.animateCamera(
			CameraUpdateFactory.newLatLngBounds(bounds, view.getDimensionPixelSize(R.dimen.dp_60)),
			400,
			cameraListener)
	}

	private val useCaseExecutor = UseCaseHandler.getInstance()
	private val userService: UserService by lazy {
		retrofit.create(UserService::class.java)
	}

	/**
	 * Each change is sent as a name and value pair with the user's API key; the callback does not
	 * act on the result.
	 */
	private fun sendMapSetting(name: String, value: String) {
		val setting = SaveMapSetting(userService)
		val params = SaveMapSetting.RequestValues(loginManager.getApiKey(), name, value)
		val callback = MapSettingCallback()
		useCaseExecutor.execute(setting, params, callback)
	}

	/**
	 * Starts from the constructor's value; gestures and clearSelection turn it off, selectVehicle
	 * turns it on.
	 */
	private var followingVehicle = followingSelected
	/**
	 * Stays true until the first successful applyMarkers, which then restores the constructor's
	 * selection or camera.
	 */
	private var firstLoad = true

	/**
	 * Drawing and clearing are driven by drawTerritories, setTerritoriesEnabled and onCameraIdle;
	 * refreshTerritories reloads it.
	 */
	private val territoryLayer: TerritoryLayer = TerritoryLayer(loginManager.getApiKey(),
		retrofit.create(TerritoryService::class.java),
		view.getColor(R.color.orange_20),
		view.getColor(R.color.orange))

	private val analyticsSender by lazy {
		AnalyticsSender(FirebaseAnalytics.getInstance(context))
	}

	private val carClickAnalytics by lazy {
		CarClickAnalytics(analyticsSender)
	}

	private val carWindowInfoUseCase by lazy {
		GetCarWindowInfo(CarRepository(ApiBase()))
	}
	private val cameraListener = CameraMoveCallback()

	private class MapSettingCallback : UseCase.UseCaseCallback<ApiResponse.ApiResult<MapSettingResponse>> {
		override fun onError(t: Throwable?) {
		}

		override fun onSuccess(data: ApiResponse.ApiResult<MapSettingResponse>) {
		}
	}

	private var googleMap: GoogleMap? = null
	private var mapReady = false
	/**
	 * Returned by getRequestCode; onPermissionResult ignores results carrying any other code.
	 */
	private val permissionReq = 1220
	/**
	 * The previously applied vehicles, whose ids applyMarkers compares with each new list to
	 * decide on a zoom-out.
	 */
	private var vehicles: List<Detail> = ArrayList()
	private var beacons: List<BeaconDetails> = ArrayList()
	private val vehicleFilter by lazy { VehicleFilteringManager() }
	private val beaconFilter by lazy { BeaconFilteringManager() }
	private var vehicleRenderer: VehicleRenderer? = null
	private var vehicleManager: VehicleClusterManager? = null
	private var beaconManager : BeaconClusterManager? = null
	private var beaconRenderer : BeaconRenderer? = null
	private var selectedDetail: Detail? = detail
	private var selectedBeacon : BeaconDetails? = beacon
	private var polyline: Polyline? = null
	private var markerManager: MarkerManager? = null
	private var beaconArea: Circle? = null

	/**
	 * Makes onCameraIdle skip storing the first idle position.
	 */
	private var initialCamera = true
	private var savedCamera = position
	private var drawTerritories = loginManager.isTerritoriesEnabled()

	/**
	 * Set by zoomOut and cleared by moveCamera or by the next developer-animation start, so the
	 * zoom-out button stays hidden only during the overview animation.
	 */
	private var isZoomPending: Boolean = false

	/**
	 * Placed after every property, so the view receives the presenter only after all initialisers
	 * have run, since Kotlin runs them in declaration order.
	 */
	init {
		view.setPresenter(this)
	}
}
