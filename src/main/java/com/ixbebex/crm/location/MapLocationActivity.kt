/*
 * Shows a one-time position fix on the AMap MapView and keeps a list of candidate places, where
 * the newest entry is always inserted at the top and selected. Both the device fix and a place
 * returned from MapSearchPOIActivity go through addPlace and then select, which moves the
 * adapter's tick and redraws a single marker. poiList is shared with MapSearchPOIResultAdapter,
 * and confirm reads the result back from the adapter. The MapView needs every lifecycle call
 * forwarded, and the location client, created in onCreate, starts only once both location
 * permissions are granted.
 */
package com.ixbebex.crm.location

import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.gyf.immersionbar.ImmersionBar
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.ixbebex.crm.BaseActivity
import com.ixbebex.crm.R
import com.ixbebex.crm.util.showShortCenterToast

/**
 * Location picker of a to-do: shows where the user is on the map and lists that place; the
 * search bar opens MapSearchPOIActivity, whose choice joins the list. "确定" returns the ticked
 * place as strings under LOCATION_RESULT_LATITUDE / LONGITUDE / ADDRESS.
 */
class MapLocationActivity : BaseActivity(), AMapLocationListener {

    private lateinit var mapView: MapView
    private lateinit var adapter: MapSearchPOIResultAdapter
    /**
     * Shared by reference with the adapter; every change must be followed by select or
     * notifyDataSetChanged so the list redraws.
     */
    private val poiList: MutableList<PoiItem> = ArrayList()
    /**
     * Mirrors the adapter's selection; confirm reads the adapter, not this field.
     */
    private var selectedPosition = 0
    private var locationClient: AMapLocationClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_location)
        mapView = findViewById(R.id.mapView)
        // The AMap MapView must get onCreate with the saved state before its map is used, and the
        // later lifecycle calls as the overrides below forward them.
        mapView.onCreate(savedInstanceState)

        // Places the title bar below the status bar and uses dark status-bar text on the white
        // bar.
        ImmersionBar.with(this)
            .transparentBar()
            .statusBarColor(R.color.c_FFF)
            .statusBarDarkFont(true, 0.2f)
            .titleBarMarginTop(findViewById(R.id.llLocationTitle))
            .fullScreen(false)
            .init()

        findViewById<TextView>(R.id.tvLocationBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvLocationConfirm).setOnClickListener { confirm() }
        findViewById<TextView>(R.id.tvLocationSearch).setOnClickListener {
            startActivityForResult(Intent(this, MapSearchPOIActivity::class.java), REQUEST_SEARCH)
        }

        adapter = MapSearchPOIResultAdapter(this, poiList)
        val listView = findViewById<ListView>(R.id.lvLocationPoi)
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ -> select(position) }

        // Built on the application context, and the listener is set before any start, so the first
        // fix reaches onLocationChanged.
        locationClient = AMapLocationClient(applicationContext).apply {
            setLocationListener(this@MapLocationActivity)
        }
        startLocation()
    }

    private fun startLocation() {
        XXPermissions.with(this)
            .permission(Permission.ACCESS_COARSE_LOCATION, Permission.ACCESS_FINE_LOCATION)
            .request(object : OnPermission {
                override fun hasPermission(granted: List<String>, isAll: Boolean) {
                    // If only some permissions are granted, nothing starts and the list stays
                    // empty.
                    if (isAll) {
                        // Configured only after permission is given: a single battery-saving fix
                        // that includes a street address, which onLocationChanged uses as the
                        // place's text.
                        locationClient?.setLocationOption(
                            AMapLocationClientOption()
                                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving)
                                .setNeedAddress(true)
                                .setOnceLocation(true)
                        )
                        locationClient?.startLocation()
                    }
                }

                override fun noPermission(denied: List<String>, quick: Boolean) {
                    // When the flag is set, the user is sent to XXPermissions' permission settings
                    // page; otherwise the denial is left as it is.
                    if (quick) {
                        XXPermissions.startPermissionActivity(this@MapLocationActivity, denied)
                    }
                }
            })
    }

    override fun onLocationChanged(location: AMapLocation?) {
        // AMap reports success as error code 0. On failure its own message is shown, and a fixed
        // text is shown when the location is null.
        if (location == null || location.errorCode != 0) {
            showShortCenterToast(this, location?.errorInfo ?: "定位失败")
            return
        }
        addPlace(location.latitude, location.longitude, location.address ?: "")
    }

    private fun addPlace(latitude: Double, longitude: Double, address: String) {
        // An empty id, with the address as both title and snippet, so the row shows the address
        // twice and getSelectedAddress returns it; earlier places move down one position.
        poiList.add(0, PoiItem("", LatLonPoint(latitude, longitude), address, address))
        // Selecting index 0 keeps the adapter's tick on the entry just inserted.
        select(0)
    }

    private fun select(position: Int) {
        selectedPosition = position
        adapter.setSelectedPosition(position)
        val point = poiList[position].latLonPoint
        val latLng = LatLng(point.latitude, point.longitude)
        // Clearing first leaves only one marker; zoom level 16 centres the camera on the chosen
        // place.
        mapView.map.clear()
        mapView.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
        mapView.map.addMarkers(arrayListOf(MarkerOptions().position(latLng).title(poiList[position].title)), false)
    }

    private fun confirm() {
        // Without this check the adapter would return 0.0 coordinates and an empty address.
        if (poiList.isEmpty()) {
            showShortCenterToast(this, "请选择位置")
            return
        }
        setResult(RESULT_OK, Intent().apply {
            // Coordinates go back as strings (31.2 becomes "31.2"), so the caller must read them
            // with getStringExtra.
            putExtra(LOCATION_RESULT_LATITUDE, adapter.getSelectedLatitude().toString())
            putExtra(LOCATION_RESULT_LONGITUDE, adapter.getSelectedLongitude().toString())
            putExtra(LOCATION_RESULT_ADDRESS, adapter.getSelectedAddress())
        })
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled search, or one with no data, leaves the list as it is; missing coordinates
        // default to 0.0.
        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK && data != null) {
            addPlace(
                data.getDoubleExtra(MapSearchPOIActivity.SEARCH_POI_RESULT_LATITUDE, 0.0),
                data.getDoubleExtra(MapSearchPOIActivity.SEARCH_POI_RESULT_LONGITUDE, 0.0),
                data.getStringExtra(MapSearchPOIActivity.SEARCH_POI_RESULT_ADDRESS) ?: ""
            )
        }
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
        // Nulling the client makes the ?. calls in a late permission callback do nothing.
        locationClient?.onDestroy()
        locationClient = null
    }

    companion object {
        /**
         * Request code of the search screen, matched in onActivityResult.
         */
        private const val REQUEST_SEARCH = 1001
        const val LOCATION_RESULT_LATITUDE = "location_result_latitude"
        const val LOCATION_RESULT_LONGITUDE = "location_result_longitude"
        const val LOCATION_RESULT_ADDRESS = "location_result_address"
    }
}
