/*
 * Shows a map clock-in screen for one backlog item. It draws a 50-metre circle around the target
 * coordinate taken from the intent and lets the user sign in only while the last device fix falls
 * inside that circle. onCreate wires up the map, the location client and circle, a handler that
 * asks for a one-shot fix every 10 seconds, and LiveData observers. The first successful fix
 * centres the camera and queries the sign-in state, and updateUI then picks arrival, departure or
 * finished mode. A tap sends the current coordinates to the view model, and a successful sign-in
 * re-queries the state so the screen moves on.
 */
package com.ixbebex.crm.location;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.tools.ToastUtils;
import com.ixbebex.commonlibrary.network.Resource;
import com.ixbebex.crm.BaseTitleActivity;
import com.ixbebex.crm.R;
import com.ixbebex.crm.entity.SignInStateInfo;
import com.ixbebex.crm.objectbus.ObjectBus;
import com.ixbebex.crm.util.DensityUtil;
import com.ixbebex.crm.viewmodel.MapSignInViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MapSignInActivity extends BaseTitleActivity implements AMap.OnCameraChangeListener,
        AMap.OnMapLoadedListener, AMapLocationListener, View.OnClickListener {

    private MapView mMapView;
    private AMap mAMap;

    /**
     * Stays -1 when the intent carries no BACK_LOG_ID extra, and that value is still sent to the
     * view model.
     */
    private int mBacklogId;
    private String mSignInAddress;
    /**
     * Both default to -1 when the extras are missing, which places the target circle at (-1, -1).
     */
    private double mLatitude, mLongitude;

    /**
     * addMarkers replaces this on every fix because it clears the map, and updateUI tests the
     * current location against whichever instance is latest.
     */
    private Circle mCircle;

    private AMapLocationClient mLocationClient;

    private LinearLayout mSignInLayout;
    private ImageView mSignInAreaImageView;
    private TextView mSignInStateTextView;
    private TextView mSignInAreaTextView;
    private TextView mSignInStateGetTextView;
    private TextView mSignInStateExitTextView;
    private TextView mSignInTimeTextView;
    private TextView mUpdateSignInTextView;

    /**
     * A null value means the clock is not running; initClockHandler relies on this so it never
     * posts the runnable twice.
     */
    private Handler mClockHandler;

    /**
     * Reposts itself every second, so it keeps running until the handler's callbacks are removed
     * in stopClockHandler or destroyHandler.
     */
    private Runnable mClockRunnable = new Runnable() {
        @Override
        public void run() {
            // 每1秒打印一次当前时间（格式为“时：分：秒”）
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");   //24小时制
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String str = formatter.format(curDate);
            mSignInTimeTextView.setText(str);
            mClockHandler.postDelayed(this, 1000);
        }
    };

    private MapSignInViewModel mViewModel;

    private Handler locationHandler;
    /**
     * The first post runs startLocation at once and then every 10 seconds; because the option asks
     * for a single fix, each run gives at most one onLocationChanged call.
     */
    private Runnable locationRunnable = new Runnable() {
        @Override
        public void run() {
            startLocation();
            locationHandler.postDelayed(this, 10000);
        }
    };

    /**
     * Order matters here: MapView.onCreate must run before initView calls getMap, and initView
     * must run before initLocation, which adds the circle through mAMap. The location runnable is
     * only queued on the main looper, so it runs after onCreate returns and after mViewModel has
     * been assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_sign_in);
        getTitleBarTitle().setText("位置打卡");
        mBacklogId = getIntent().getIntExtra("BACK_LOG_ID", -1);
        mSignInAddress = getIntent().getStringExtra("SIGN_IN_ADDRESS");
        mLatitude = getIntent().getDoubleExtra("LATITUDE", -1);
        mLongitude = getIntent().getDoubleExtra("LONGITUDE", -1);
        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        initView();
        initLocation();
        initLocationHandler();
        initViewModel();
    }

    /**
     * The extra keys must match the ones onCreate reads; a missing key falls back to -1 there.
     */
    public static void start(Context context, int backLogId, String signInAddress, double latitude, double longitude){
        Intent intent = new Intent(context, MapSignInActivity.class);
        intent.putExtra("BACK_LOG_ID", backLogId);
        intent.putExtra("SIGN_IN_ADDRESS", signInAddress);
        intent.putExtra("LATITUDE", latitude);
        intent.putExtra("LONGITUDE", longitude);
        context.startActivity(intent);
    }

    /**
     * Calling this again while the clock runs does nothing, so updateUI can call it on every state
     * result.
     */
    private void initClockHandler(){
        if (mClockHandler == null){
            mClockHandler = new Handler(getMainLooper());
            mClockHandler.post(mClockRunnable);
        }
    }

    private void initLocationHandler() {
        if (locationHandler == null) {
            locationHandler = new Handler(getMainLooper());
            locationHandler.post(locationRunnable);
        }
    }

    /**
     * The state observer reacts only to SUCCESS, so loading and error results leave the screen as
     * it was.
     */
    private void initViewModel() {
        mViewModel = new MapSignInViewModel(getApplication());
        mViewModel.getQuerySignInStateLiveData().observe(this, new Observer<Resource<SignInStateInfo>>() {
            @Override
            public void onChanged(Resource<SignInStateInfo> baseResultEntityResource) {
                switch (baseResultEntityResource.getStatus()) {
                    case SUCCESS:
                        updateUI(baseResultEntityResource.getData());
                        break;
                }
            }
        });
        mViewModel.getSignInLiveData().observe(this, new Observer<Resource<Void>>() {
            @Override
            public void onChanged(Resource<Void> voidResource) {
                switch (voidResource.getStatus()){
                    case SUCCESS:
                        ToastUtils.s(MapSignInActivity.this,"打卡成功");
                        // Re-querying after a successful sign-in is what moves the UI from arrival
                        // to departure and then to finished.
                        mViewModel.querySignInState(mBacklogId);
                        break;
                    case ERROR:
                        ToastUtils.s(MapSignInActivity.this,"打卡失败");
                        break;
                }
            }
        });
    }

    /**
     * Nulling the handler lets a later initClockHandler start the clock again; the time view is
     * hidden even if no clock was running.
     */
    private void stopClockHandler(){
        if (mClockHandler != null){
            mClockHandler.removeCallbacksAndMessages(null);
            mClockHandler = null;
        }
        mSignInTimeTextView.setVisibility(View.GONE);
    }

    /**
     * Removes every pending callback so neither runnable fires after the activity is destroyed.
     */
    private void destroyHandler() {
        if (mClockHandler != null) {
            mClockHandler.removeCallbacksAndMessages(null);
            mClockHandler = null;
        }
        if (locationHandler != null) {
            locationHandler.removeCallbacksAndMessages(null);
            locationHandler = null;
        }
    }

    /**
     * Chooses one of three modes: no start time means arrival, a start time without an end time
     * means departure, and both times mean finished. The result reflects the location when the
     * query returns, because later fixes do not call this method.
     */
    private void updateUI(SignInStateInfo signInStateInfo) {
        if (signInStateInfo != null) {
            String clockStartTime = signInStateInfo.getClockStartTime();
            // mCurrentLocation is set before the first query is made, since querySignInState is
            // first called from a successful fix.
            boolean isSignInArea = mCircle.contains(mCurrentLocation);
            //判断是否是“未打卡状态”
            if (TextUtils.isEmpty(clockStartTime)) {
                //初始化Handler和Runnable，每1s打印一次时间
                initClockHandler();
                updateSignInArea(isSignInArea, false);

                mSignInLayout.setEnabled(isSignInArea);
                mSignInStateTextView.setText("到达打卡");
                mSignInStateGetTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mSignInStateGetTextView.setText("未打卡");
                if (isSignInArea) {
                    mSignInLayout.setBackgroundResource(R.drawable.shape_layout_sign_in_blue);
                }else {
                    mSignInLayout.setBackgroundResource(R.drawable.shape_layout_sign_in_gray);
                }
            } else {
                // The check icon is given an explicit 14dp bound because setCompoundDrawables,
                // unlike the intrinsic-bounds variant, draws nothing without bounds.
                int dp14 = DensityUtil.INSTANCE.dp2px(14);
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_check_blue);
                drawable.setBounds(0, 0, dp14, dp14);
                mSignInStateGetTextView.setCompoundDrawables(drawable, null, null, null);
                // Keeps the text after the first space, so "day 09:05:00" shows "09:05:00"; with
                // no space, indexOf returns -1 and the whole string is kept.
                String substring = clockStartTime.substring(clockStartTime.indexOf(" ") + 1);
                mSignInStateGetTextView.setText(substring + "已打卡");
                String clockEndTime = signInStateInfo.getClockEndTime();
                if (TextUtils.isEmpty(clockEndTime)) {
                    //初始化Handler和Runnable，每1s打印一次时间
                    initClockHandler();
                    updateSignInArea(isSignInArea, false);
                    mUpdateSignInTextView.setVisibility(View.INVISIBLE);
                    mSignInStateExitTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    mSignInStateExitTextView.setText("未打卡");
                    mSignInStateTextView.setText("离开打卡");
                    mSignInLayout.setEnabled(isSignInArea);
                    if (isSignInArea) {
                        mSignInLayout.setBackgroundResource(R.drawable.shape_layout_sign_in_blue);
                    }else {
                        mSignInLayout.setBackgroundResource(R.drawable.shape_layout_sign_in_gray);
                    }
                } else {
                    //关闭打印时间的Handler，将打卡时间设置为不显示
                    stopClockHandler();
                    updateSignInArea(isSignInArea, true);
                    mSignInLayout.setBackgroundResource(R.drawable.shape_layout_sign_in_gray);
                    mUpdateSignInTextView.setVisibility(View.VISIBLE);
                    // The same Drawable object is attached to both the start and end text views.
                    drawable.setBounds(0, 0, dp14, dp14);
                    mSignInStateExitTextView.setCompoundDrawables(drawable, null, null, null);
                    String endSubstring = clockEndTime.substring(clockEndTime.indexOf(" ") + 1);
                    mSignInStateExitTextView.setText(endSubstring + "已打卡");
                    mSignInStateTextView.setText("已完成");
                    // Once both times exist, the layout stays disabled and signing in again goes
                    // only through the update text view.
                    mSignInLayout.setEnabled(false);
                }
            }
        }
    }

    /**
     * mAMap is only fetched when null, and both map listeners are this activity.
     */
    private void initView() {
        if (mAMap == null) {
            mAMap = mMapView.getMap();
        }
        mAMap.getUiSettings().setZoomControlsEnabled(false);//设置地图右侧缩放按钮隐藏
        mAMap.setOnCameraChangeListener(this);
        mAMap.setOnMapLoadedListener(this);
        mSignInLayout = (LinearLayout) findViewById(R.id.layout_sign_in);
        mSignInLayout.setOnClickListener(this);
        mSignInStateGetTextView = (TextView) findViewById(R.id.tv_sign_in_state_get);
        mSignInStateExitTextView = (TextView) findViewById(R.id.tv_sign_in_state_exit);
        mUpdateSignInTextView = (TextView) findViewById(R.id.tv_update_sign_in);
        mUpdateSignInTextView.setOnClickListener(this);
        mSignInAreaImageView = (ImageView) findViewById(R.id.iv_sign_in_area);
        mSignInAreaTextView = (TextView) findViewById(R.id.tv_sign_in_area);
        mSignInStateTextView = (TextView) findViewById(R.id.tv_sign_in_state);
        mSignInTimeTextView = (TextView) findViewById(R.id.tv_sign_in_time);
    }

    /**
     * The circle is drawn here so the target is visible before any fix; addMarkers draws it again
     * after clearing the map.
     */
    private void initLocation() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位监听
        mLocationClient.setLocationListener(this);
        //设置目标位置
        mTargetLocation = new LatLng(mLatitude, mLongitude);
        // AMap circle radius is in metres, so the sign-in area is a 50-metre radius around the
        // target.
        mCircle = mAMap.addCircle(new CircleOptions().center(mTargetLocation)
                .radius(50).strokeWidth(5));
        mCircle.setCenter(mTargetLocation);
    }

    /**
     * One-shot mode with the cache off means each 10-second poll asks for a fresh fix instead of
     * reusing an earlier one.
     */
    private AMapLocationClientOption getOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        //设置定位模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置网络请求超时时间
        mOption.setHttpTimeOut(30000);
        //设置是否返回逆地理地址信息
        mOption.setNeedAddress(true);
        //设置是否使用缓存定位
        mOption.setLocationCacheEnable(false);
        mOption.setOnceLocation(true);
        return mOption;
    }

    /**
     * Asks for both location permissions each time it runs, and location starts only when both are
     * granted.
     */
    private void startLocation() {
        new ObjectBus().toIO(new Runnable() {
            @Override
            public void run() {
                XXPermissions.with(MapSignInActivity.this)
                        .permission(Permission.ACCESS_COARSE_LOCATION, Permission.ACCESS_FINE_LOCATION)
                        .request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String> granted, boolean isAll) {
                                if (isAll) {
                                    mLocationClient.setLocationOption(getOption());
                                    //启动定位
                                    mLocationClient.startLocation();
                                }
                            }

                            @Override
                            public void noPermission(List<String> denied, boolean quick) {
                                // quick marks a permanent denial, and only then is the user sent
                                // to the app's permission settings page.
                                if (quick) {
                                    //如果是被永久拒绝就跳转到应用权限系统设置页面
                                    XXPermissions.startPermissionActivity(MapSignInActivity.this, denied);
                                }
                            }
                        });

            }
        }).start();

    }

    /**
     * The client is nulled after onDestroy so a second call does nothing.
     */
    private void destroyLocation() {
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    /**
     * Finished mode hides the icon and removes the left margin; the other modes reserve 22dp for
     * the green (inside) or gray (outside) icon.
     */
    private void updateSignInArea(boolean isInArea, boolean signIn) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mSignInAreaTextView.getLayoutParams();
        if (signIn) {
            mSignInAreaImageView.setVisibility(View.GONE);
            marginLayoutParams.leftMargin = 0;
            mSignInAreaTextView.setLayoutParams(marginLayoutParams);
            mSignInAreaTextView.setText(mSignInAddress);
        } else {
            mSignInAreaImageView.setVisibility(View.VISIBLE);
            marginLayoutParams.leftMargin = DensityUtil.INSTANCE.dp2px(22);
            mSignInAreaTextView.setLayoutParams(marginLayoutParams);
            if (isInArea) {
                mSignInAreaImageView.setImageResource(R.mipmap.icon_check_green);
                mSignInAreaTextView.setText("已进入打卡范围：" + mSignInAddress);
            } else {
                mSignInAreaImageView.setImageResource(R.mipmap.icon_check_gray);
                mSignInAreaTextView.setText("未进入打卡范围：" + mSignInAddress);
            }
        }

    }

    /**
     * MapView needs these lifecycle calls forwarded to render and release its resources.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Stops the location client and both handlers, so polling and the clock end with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        destroyLocation();
        destroyHandler();
    }

    /**
     * 摄像头移动过程中回调
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * 摄像头移动完后回调
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    /**
     * 地图加载完成后回调
     */
    @Override
    public void onMapLoaded() {
    }

    private LatLng mCurrentLocation;
    private LatLng mTargetLocation;
    /**
     * Guards the one-time camera move and the first state query against repeating on every fix.
     */
    private boolean isFirstLocation = true;

    /**
     * Error code 0 is a valid fix, code 12 shows a prompt to turn on GPS in settings, and any
     * other code shows its number and message.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (null == aMapLocation) {
            return;
        }
        switch (aMapLocation.getErrorCode()) {
            case 0:
                mCurrentLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                addMarkers(aMapLocation.getAddress());
                if (isFirstLocation) {
                    isFirstLocation = false;
                    // Zoom 16 centres on the user, not the target, on the first fix only, so later
                    // fixes do not pull the camera back.
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLocation, 16));
                    mViewModel.querySignInState(mBacklogId);
                }
                break;
            case 12:
                ToastUtils.s(this, "请到设置中打开GPS定位开关！");
                break;
            default:
                ToastUtils.s(this, "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
                break;
        }
    }

    private void addMarkers(String address) {
        // clear() removes every overlay on the map, so both markers and the area circle are
        // rebuilt on each fix instead of being moved.
        mAMap.clear();
        mCircle = mAMap.addCircle(new CircleOptions().center(mTargetLocation)
                .radius(50).strokeWidth(5));
        // Only the target marker gets a title, so it is the only one whose info window shows text.
        ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
        markerOptionlst.add(new MarkerOptions().position(mTargetLocation).anchor(0.5f, 0.5f)
                .title("目标位置：" + mSignInAddress)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.purple_pin)));
        markerOptionlst.add(new MarkerOptions().position(mCurrentLocation).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.rc_icon_rt_message_right)));
        List<Marker> markerlst = mAMap.addMarkers(markerOptionlst, false);
        for (Marker marker : markerlst) {
            marker.showInfoWindow();
        }
        // Forces a redraw after the overlays are rebuilt.
        mMapView.invalidate();
    }

    /**
     * Both the main layout and the update text view lead to the same sign-in call, and each view's
     * enabled state decides which one can be tapped.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_sign_in:
            case R.id.tv_update_sign_in:
                signIn();
                break;
        }
    }

    /**
     * A tap before the first successful fix is ignored silently. The view model takes its values
     * as strings in the order id, latitude, address, longitude.
     */
    private void signIn() {
        if (mCurrentLocation == null) {
            return;
        }
        mViewModel.signIn(String.valueOf(mBacklogId), String.valueOf(mCurrentLocation.latitude),
                mSignInAddress, String.valueOf(mCurrentLocation.longitude));
    }

}
