/*
 * Runs the home screen of a ride-booking client: a map that locates the user and reverse-geocodes
 * the map centre into a start address, a left drawer menu, and bottom panels that switch between
 * ordering, waiting for a driver, riding, and paying or commenting. Server replies arrive as TCP
 * packets through mTcpListener, which wraps accepted commands in an Intent and hands it to
 * resolveIntent, the same path used for the launch intent and onNewIntent. resolveIntent parses
 * each command's payload and calls one of the set...Status methods, which toggle panel visibility
 * and the title. Route results from the shared RouteTask singleton fill in the distance and rebind
 * the order button, so a later press sends the order over TCP. onCreate must run initTitleBar and
 * initViews before initMap, because initMap calls setCanOrderStatus on those views.
 */
package com.telrotro.www.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pingplusplus.android.Pingpp;
import com.norrotro.network.Interface.HttpCallBack;
import com.norrotro.network.Interface.TcpListener;
import com.norrotro.network.Interface.TcpRequest;
import com.norrotro.network.Interface.XkyTcpServiceManager;
import com.norrotro.network.tcp.packet.Packet;
import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.adapter.LeftMenuAdapter;
import com.telrotro.www.map.DestinationActivity;
import com.telrotro.www.map.NearByCarManager;
import com.telrotro.www.map.OnLocationGetListener;
import com.telrotro.www.map.OriginActivity;
import com.telrotro.www.map.PositionEntity;
import com.telrotro.www.map.RegeocodeTask;
import com.telrotro.www.map.RouteTask;
import com.telrotro.www.model.CallInfo;
import com.telrotro.www.model.CheckUpdateResponse;
import com.telrotro.www.model.DefaultHttpRequest;
import com.telrotro.www.model.DefaultHttpResponse;
import com.telrotro.www.model.EndTripResponse;
import com.telrotro.www.model.GrabOrderResponse;
import com.telrotro.www.model.Item;
import com.telrotro.www.model.LocationPointInfo;
import com.telrotro.www.model.MyProfileResponse;
import com.telrotro.www.model.NearbyCarResponse;
import com.telrotro.www.model.OrderInfo;
import com.telrotro.www.model.OrderResponse;
import com.telrotro.www.model.PayResponse;
import com.telrotro.www.model.PubInfo;
import com.telrotro.www.model.StartTripResponse;
import com.telrotro.www.net.BytesParser;
import com.telrotro.www.net.PayStringParser;
import com.telrotro.www.util.DateFormatUtil;
import com.telrotro.www.util.L;
import com.telrotro.www.util.LoadingDialogUtil;
import com.telrotro.www.util.OrderTimeSelectDialog;
import com.telrotro.www.util.ToastDialogUtil;
import com.telrotro.www.widget.CircleProgress;
import com.telrotro.www.widget.CommentDialog;
import com.telrotro.www.widget.LoadingView;
import com.telrotro.www.widget.NetworkCircleImageView;
import com.telrotro.www.widget.PayDialog;
import com.telrotro.www.widget.TipsDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the map camera, location source, reverse-geocode, map-loaded, location-client, click
 * and route callbacks itself, so each of those subsystems calls back into this one instance. The
 * matching registrations happen in initMap, setUpMapLocation and activate.
 */
public class MainActivity extends FragmentActivity implements AMap.OnCameraChangeListener, LocationSource,
		OnLocationGetListener, AMap.OnMapLoadedListener, AMapLocationListener, View.OnClickListener,
		RouteTask.OnRouteCalculateListener {

	protected static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Request code used when the header avatar opens UserActivity for a result.
	 */
	public static final int USER_REQUEST_CHANGE = 1;

	private LoadingView mLoadingView;
	private ListView mLeftMenuListView;
	private DrawerLayout drawerLayout;
	private LeftMenuAdapter mLeftMenuAdapter;

	/**
	 * Time in milliseconds of the last back press that showed the exit hint; onBackPressed
	 * compares the next press against it with a 2000 ms window.
	 */
	private long mExitTime = 0;

	private ImageView defaultTitle;
	public TextView mMidTitle;
	public TextView mRightTitle;

	private View mProgressLayout;
	private CircleProgress mProgressView;

	/**
	 * Mirrors the drawer state from the drawer listener so the top menu button can either open or
	 * close the drawer.
	 */
	private boolean isMenuExtend = false;

	/**
	 * Last tapped drawer menu position, stored by mItemClickListener.
	 */
	private int mActivePosition = 0;

    /**
     * Payment dialog opened after a trip ends. It is kept so a PAY_COMMAND reply can re-enable its
     * confirm button and setCommentStatus can dismiss it, after which the field is nulled.
     */
    private PayDialog mPayDialog;
    
    /**
     * Trip-end data from the last END_TRIP or COMMENT reply; setCommentStatus passes it to
     * CommentDialog, so it must be stored before that dialog opens.
     */
    private EndTripResponse.Data mEndTripData;
    
    /**
     * Current order id, taken from a send-order reply or from the order inside a grab or
     * start-trip reply; it is passed to CancelOrderActivity when the right title is tapped.
     */
    private int mTaxiOrderId;
    
    
    /**
     * Filters incoming TCP packets by command. Order, trip, pay and comment commands always pass,
     * nearby-car packets pass only while CC.ISMAINACTIVITYSHOW is true, and every other command is
     * dropped. Passing packets are put in a Bundle under the same keys resolveIntent reads, so
     * they are handled exactly like a packet delivered by Intent.
     */
    public TcpListener mTcpListener = new TcpListener() {
        @Override
        public void OnTcpPacketReceived(Packet result) {
            if (result != null) {
                Intent intent = new Intent();
                intent.setAction("com.norrotro.network.tcp.action.NEW.PACKET");
               
                switch (result.getCommand()) {
                    case CC.COMMENT_COMMAND:
                    case CC.SEND_ORDER_COMMAND:
                    case CC.CANCEL_ORDER_COMMAND:
                    case CC.GRAB_ORDER_COMMAND:
                    case CC.CHANGE_ORDER_COMMAND:
                    case CC.PAY_COMMAND:
                    case CC.START_TRIP_COMMAND:
                    case CC.END_TRIP_COMMAND:
                        break;
                    case CC.NEARBY_CAR_COMMAND:
                    	// 附近车辆只在主页面显示时处理
                    	if(!CC.ISMAINACTIVITYSHOW){
                    		return;
                    	}
                    	break;
                    default:
                        return;
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_TCP_REC_DATA", result);
                intent.putExtra("EXTRA_BUNDLE_DATA", bundle);
                intent.setClassName(MyApplication.INSTANCE.getPackageName(), MainActivity.class.getName());
                // Because this Intent carries no INTENT_LOCATION_KEY, resolveIntent resets
                // isNeedToGetStartLocation to true. With no KEY_CURRENT_STATUS, getInt returns 0
                // and handleStatus falls to its default case.
                resolveIntent(intent);
            }
        }

        @Override
        public void OnException(Exception exp, TcpRequest request) {
            if (request != null) {
            	CC.sendTcpRequest(request.command, request.paramEntity, request.mTcpListener);
            }
        }
    };
	
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged acts only while this is
	 * non-null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate and destroyed and nulled in deactivate. The location button works
	 * only while it exists.
	 */
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;

	/**
	 * Created in onMapLoaded and pinned to the centre of the map view; it stays null until the map
	 * has loaded.
	 */
	private Marker mPositionMark;
	private AMap mAmap;
	private MapView mMapView;
	private ImageView mLocationImage;


	/**
	 * Current start coordinates. Camera settling, accepted location fixes, the location button and
	 * onResume all update it, and onRegeocodeGet copies it into the geocoded entity.
	 */
	private LatLng mStartPosition;
	private RegeocodeTask mRegeocodeTask;
	 NearByCarManager mNearByCarManager;
	
	/**
	 * Only the first finished camera move raises the position marker to the top layer.
	 */
	private boolean mIsFirst = true;
	private boolean mIsRouteSuccess = false;
	/**
	 * Copied from isNeedToGetStartLocation in onResume and cleared after the first accepted fix.
	 * As a result, at most one fix per resume moves the camera and sets the start address.
	 */
	private boolean isToCenter = true; // 是否定位当前位置
	/**
	 * initTitleBar and initViews bind the views that initMap's setCanOrderStatus and resolveIntent
	 * touch, so they come first. mNearByCarManager needs mAmap, so it is created only after
	 * initMap.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				isMenuExtend = true;
				openView = drawerView;
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				isMenuExtend = false;
			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		});

		// Each Item carries the activity class that mItemClickListener starts when the row is
		// tapped.
		final List<Item> items = new ArrayList<Item>();
		items.add(new Item(HistoryTripActivity.class, "我的行程", "我的行程", R.drawable.icon_history_trip));
		items.add(new Item(MyAccountActivity.class, "我的账户", "我的账户", R.drawable.icon_my_wallet));
		items.add(new Item(MyInviteCodeActivity.class, "我的邀请码", "我的邀请码", R.drawable.icon_my_invite_code));
		items.add(new Item(HelpActivity.class, "帮助与反馈", "帮助", R.drawable.icon_help));
		items.add(new Item(SettingActivity.class, "设置", "设置", R.drawable.icon_setting));
		items.add(new Item(AboutActivity.class, "关于", "关于", R.drawable.icon_about));

		mLeftMenuListView = (ListView) findViewById(R.id.left_drawer_list_view);
		mLeftMenuAdapter = new LeftMenuAdapter(this, items);

		mLeftMenuListView.setOnItemClickListener(mItemClickListener);
		mLeftMenuListView.setAdapter(mLeftMenuAdapter);

		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		// Starts in the loaded state; the retry listener routes to initData.
		mLoadingView.onState(LoadingView.LoadingState.LOAD_SUCCEED);
		mLoadingView.setRetry(mRetryListener);

		initTitleBar();

		mProgressLayout = findViewById(R.id.progress_layout);
		mProgressView = (CircleProgress) findViewById(R.id.progress);
		findViewById(R.id.cancel_view_button).setOnClickListener(mOnClickListener);
		
		// Registers this screen with ActivityManager; onDestroy pulls it off again.
		ActivityManager.getInstance().push(this);

		initViews();

		initMap(savedInstanceState);

		resolveIntent(getIntent());

		// mTcpListener becomes both the current and the default TCP listener and drives the
		// heartbeat. onDestroy hands the default and the heartbeat back to MyApplication's
		// listener.
		XkyTcpServiceManager.set(mTcpListener);
        XkyTcpServiceManager.sendHeartBeatTcpRequest(this, CC.HEART_BEAT_COMMAND, CC.createDefaultUserHttpRequest(), mTcpListener);
        XkyTcpServiceManager.setDefaultTcpListener(mTcpListener);
        // 获取附近司机位置
        CC.sendTcpRequest(CC.PRELOAD_COMMAND, CC.createDefaultUserHttpRequest(), mTcpListener);
        
        // Its updates are started in onResume and stopped in onPause.
        mNearByCarManager = new NearByCarManager(mAmap);
        
        //获取账户资料
        getMyProfile();
        //检查更新
        checkUpdate();
        
	}

	private ImageView mMore;
	private ImageView mUserHeader;
	/**
	 * The right title is routed to this activity's onClick, where it means cancel order. The menu
	 * button and avatar go through mOnClickListener instead.
	 */
	private void initTitleBar() {
		mMore = (ImageView) findViewById(R.id.top_more);
		mMore.setOnClickListener(mOnClickListener);
		defaultTitle = (ImageView) findViewById(R.id.default_title);
		mUserHeader = (ImageView) findViewById(R.id.sd_expert_picture);
		mUserHeader.setOnClickListener(mOnClickListener);
		mMidTitle = (TextView) findViewById(R.id.mid_title);
		mRightTitle = (TextView) findViewById(R.id.right_title);
		mRightTitle.setOnClickListener(this);
		setDefaultTitle();
	}
	
	/**
	 * Idle title: logo, menu button and avatar are shown; the order title and the cancel action
	 * are hidden.
	 */
	private void setDefaultTitle() {
		mMore.setVisibility(View.VISIBLE);
		defaultTitle.setVisibility(View.VISIBLE);
		mUserHeader.setVisibility(View.VISIBLE);
		mMidTitle.setVisibility(View.GONE);
		mRightTitle.setVisibility(View.GONE);
	}

	/**
	 * Active-order title: shows the given text and the right title, which onClick treats as cancel
	 * order. The menu button and avatar are hidden.
	 */
	private void setTitleStatus(String midTitle) {
		mMore.setVisibility(View.GONE);
		defaultTitle.setVisibility(View.GONE);
		mUserHeader.setVisibility(View.GONE);
		mMidTitle.setVisibility(View.VISIBLE);
		mRightTitle.setVisibility(View.VISIBLE);
		mMidTitle.setText(midTitle);
	}
	
	/**
	 * 高德地图上的4个View
	 */
	private LinearLayout llUseCarContainer;
	/**
	 * Each state method shows one of these: the use-car panel, the waiting-order panel, or the top
	 * and bottom working panels together.
	 */
	private LinearLayout llWaitingOrderContainer;
	private LinearLayout llWaitingWorkingContainerTop;
	private RelativeLayout rlWaitingWorkingContainerBottom;
	
	
	
	/**
	 * 可约车状态控件
	 */
	private TextView tv_start_time;
	private TextView tvStartAddress;
	private TextView tvEndAddress;
	private Button btnUseCar;
	
	
	/**
	 * 可约状态下，选择了目的地后，显示公里数
	 */
	private RelativeLayout rlCostDistanceContainer;
	private TextView tvCostDistance;
	
	
	
	/**
	 * 等待中，工作中头部控件
	 */
	private TextView tvWaitingWorkingStart;
	private TextView tvWaitingWorkingEnd;
	
	/**
	 * 等待中，工作中底部控件
	 */
	private NetworkCircleImageView headerPicture;
	private TextView tvDriverName;
	private TextView tvAgeJob;
	private TextView tvCarInfo;
	private ImageView ivPhone;
	
	/**
	 * Binds every panel view once. The phone icon posts a call-back request carrying driverID; the
	 * loading dialog is dismissed on either outcome, and only a success reply shows the
	 * ToastDialogUtil dialog.
	 */
	private void initViews() {
		llUseCarContainer = (LinearLayout) findViewById(R.id.use_car_container);
		
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tvStartAddress = (TextView) findViewById(R.id.tv_start_address);
		tvEndAddress = (TextView) findViewById(R.id.tv_end_address);
		tv_start_time.setOnClickListener(this);
		tvEndAddress.setOnClickListener(this);
		btnUseCar = (Button) findViewById(R.id.btn_use_car);
		btnUseCar.setOnClickListener(this);
		
		rlCostDistanceContainer = (RelativeLayout) findViewById(R.id.rl_cost_distance_container);
		tvCostDistance = (TextView) findViewById(R.id.tv_cost_distance);
		
		tvStartAddress.setOnClickListener(this);
	
		llWaitingWorkingContainerTop = (LinearLayout) findViewById(R.id.waiting_working_container_top);
		tvWaitingWorkingStart = (TextView) findViewById(R.id.tv_waiting_working_start);
		tvWaitingWorkingEnd = (TextView) findViewById(R.id.tv_waiting_working_end);
		
		rlWaitingWorkingContainerBottom = (RelativeLayout) findViewById(R.id.waiting_working_container_bottom);
		headerPicture = (NetworkCircleImageView) findViewById(R.id.header_picture);
		tvDriverName = (TextView) findViewById(R.id.tv_driver_name);
		tvAgeJob = (TextView) findViewById(R.id.tv_age_job);
		tvCarInfo = (TextView) findViewById(R.id.tv_car_info);
		ivPhone = (ImageView) findViewById(R.id.iv_phone);
		
		llWaitingOrderContainer = (LinearLayout) findViewById(R.id.waiting_order_container);
		mLocationImage = (ImageView) findViewById(R.id.location_image);
		mLocationImage.setOnClickListener(this);
		
		mFromToContainer = (LinearLayout) findViewById(R.id.fromto_container);
		
		ivPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoadingDialogUtil.getInstance().showProgressDialog(MainActivity.this);
				
		        CallInfo callInfo = new CallInfo();
		        // driverID stays -1 until a grab reply names a driver.
		        callInfo.toUid = driverID;
		        CC.post("https://api.taxi.example:8080/taxi_order/back_call", CC.createHttpRequest(callInfo, CC.createPubInfo()), new HttpCallBack<DefaultHttpResponse>() {
		            @Override
		            public void onErrorResponse(VolleyError volleyError) {
		            	LoadingDialogUtil.getInstance().dismissProgressDialog();
		            }

		            @Override
		            public void onResponse(DefaultHttpResponse result) {
		            	LoadingDialogUtil.getInstance().dismissProgressDialog();
		                if (DefaultHttpResponse.isResponseCodeSuccess(result)) {
		                	ToastDialogUtil.getInstance().showProgressDialog(MainActivity.this);
		                }
		            }
		        }, DefaultHttpResponse.class);
				
			}
		});
	}
	
	/**
	 * Handles a re-delivered intent the same way as the launch one. setIntent is not called, so
	 * getIntent() still returns the original intent.
	 */
	@Override
    protected void onNewIntent(Intent intent) {
        resolveIntent(intent);
    }

	/**
	 * Hands TCP callbacks and the heartbeat back to the application's listener, so later packets
	 * no longer reach this screen. It then releases the map and location client and detaches from
	 * the RouteTask singleton, which otherwise keeps this activity registered as a listener.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().pull(this);
		XkyTcpServiceManager.setDefaultTcpListener(MyApplication.INSTANCE.mTcpListener);
		XkyTcpServiceManager.sendHeartBeatTcpRequest(this, CC.HEART_BEAT_COMMAND, CC.createDefaultUserHttpRequest(), MyApplication.INSTANCE.mTcpListener);

        onMapDestroy();
        RouteTask.getInstance(getApplicationContext()).removeRouteCalculateListener(this);
	}

	/**
	 * Every call first resets isNeedToGetStartLocation from INTENT_LOCATION_KEY, defaulting to
	 * true, so only an intent that explicitly passes false keeps the chosen start point on the
	 * next onResume. A packet under KEY_TCP_REC_DATA is parsed into its command's response type
	 * and drives the matching state. Afterwards KEY_CURRENT_STATUS is read from the same bundle (0
	 * when absent) and passed to handleStatus.
	 */
	private void resolveIntent(Intent intent) {
		if (intent != null) {
			isNeedToGetStartLocation = intent.getBooleanExtra("INTENT_LOCATION_KEY", true);
			Bundle bundle = intent.getBundleExtra("EXTRA_BUNDLE_DATA");
			if (bundle != null) {
				Packet data = (Packet) bundle.getSerializable("KEY_TCP_REC_DATA");
				if (data != null) {
					switch (data.getCommand()) {
					// On success the progress overlay is hidden, and the trip state is applied
					// only when the reply carries data; on failure a fixed toast is shown.
					case CC.START_TRIP_COMMAND:
						StartTripResponse startTripResponse = BytesParser.parser(data.getResponseData(),
								StartTripResponse.class);
						if (StartTripResponse.isResponseCodeSuccess(startTripResponse)) {
							if (mProgressLayout != null && mProgressLayout.isShown()) {
								mProgressLayout.setVisibility(View.GONE);
							}
							if(startTripResponse.data != null){
								setStartTripStatus(startTripResponse.data);
							}
						} else {
							Toast.makeText(this, "startTripResponse 返回数据失败", Toast.LENGTH_SHORT).show();
						}
						break;
					// On failure the server's message is shown when present, otherwise a fixed
					// text. In every outcome the progress overlay is hidden afterwards.
					case CC.GRAB_ORDER_COMMAND:
						GrabOrderResponse grabOrderResponse = BytesParser.parser(data.getResponseData(), GrabOrderResponse.class);
						if (OrderResponse.isResponseCodeSuccess(grabOrderResponse)) {
							setGrabOrderedStatus(grabOrderResponse.data);
						} else if(grabOrderResponse != null && grabOrderResponse.status != null && !TextUtils.isEmpty(grabOrderResponse.status.message)){
							Toast.makeText(this, grabOrderResponse.status.message, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, "GrabOrderResponse 返回数据失败", Toast.LENGTH_SHORT).show();
						}
						if (mProgressLayout != null && mProgressLayout.isShown()) {
							mProgressLayout.setVisibility(View.GONE);
						}
						break;
					// On success the order id is stored and the waiting panel is shown. On failure
					// the screen returns to the orderable state, which also clears the destination
					// and the chosen time, so both must be picked again.
					case CC.SEND_ORDER_COMMAND:
						OrderResponse response = BytesParser.parser(data.getResponseData(), OrderResponse.class);
						if (OrderResponse.isResponseCodeSuccess(response)) {
							mTaxiOrderId = response.data.taxiOrderId;
							setSendOrderedStatus();
						} else {
							if(response != null && response.status != null && !TextUtils.isEmpty(response.status.message)){
								Toast.makeText(this, response.status.message, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(this, "OrderResponse 返回数据失败", Toast.LENGTH_SHORT).show();
							}
							setCanOrderStatus();
						}	
						break;
					// Pay replies go through PayStringParser rather than BytesParser. An empty
					// charge string goes straight to onPaySuccess; a non-empty one is handed to
					// Pingpp.createPayment, whose outcome comes back through onActivityResult.
					case CC.PAY_COMMAND:
						PayResponse payResponse = PayStringParser.parser(data.getResponseData());
						if (DefaultHttpResponse.isResponseCodeSuccess(payResponse)) {
							if (mProgressLayout != null && mProgressLayout.isShown()) {
								mProgressLayout.setVisibility(View.GONE);
							}
							if(payResponse.data != null && TextUtils.isEmpty(payResponse.data.charge)){
								onPaySuccess();
							}else if(payResponse.data != null){
	                    		Pingpp.createPayment(this, payResponse.data.charge);
	                    	}
						} else if(payResponse != null && payResponse.status != null && !TextUtils.isEmpty(payResponse.status.message)){
							Toast.makeText(this, payResponse.status.message, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, "payResponse 返回数据失败", Toast.LENGTH_SHORT).show();
						}
						
						// Re-enabled after every pay reply, success or failure, so the user can
						// press confirm again.
						if(mPayDialog != null){
							mPayDialog.setConfirmButtonClickable(true);
						}
						break;
					// On success the screen returns to the orderable state, stores the trip data
					// and opens the payment dialog.
					case CC.END_TRIP_COMMAND:
						EndTripResponse endTripResponse = BytesParser.parser(data.getResponseData(), EndTripResponse.class);
						if (EndTripResponse.isResponseCodeSuccess(endTripResponse)) {
							if (mProgressLayout != null && mProgressLayout.isShown()) {
								mProgressLayout.setVisibility(View.GONE);
							}
							if(endTripResponse.data != null){
								setEndTripStatus(endTripResponse.data);
							}
						} else if(endTripResponse != null && endTripResponse.status != null && !TextUtils.isEmpty(endTripResponse.status.message)){
							Toast.makeText(this, endTripResponse.status.message, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, "endTripResponse 返回数据失败", Toast.LENGTH_SHORT).show();
						}
						break;
					// Comment replies reuse EndTripResponse. Success skips payment and opens the
					// comment dialog directly.
					case CC.COMMENT_COMMAND:
						EndTripResponse endTripCommentResponse = BytesParser.parser(data.getResponseData(), EndTripResponse.class);
						if (EndTripResponse.isResponseCodeSuccess(endTripCommentResponse)) {
							if (mProgressLayout != null && mProgressLayout.isShown()) {
								mProgressLayout.setVisibility(View.GONE);
							}
							if(endTripCommentResponse.data != null){
								setEndTripStatusForComment(endTripCommentResponse.data);
							}
						} else if(endTripCommentResponse != null && endTripCommentResponse.status != null && !TextUtils.isEmpty(endTripCommentResponse.status.message)){
							Toast.makeText(this, endTripCommentResponse.status.message, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, "endTripCommentResponse 返回数据失败", Toast.LENGTH_SHORT).show();
						}
						break;
					// Only successful replies reach the car manager; failed ones are dropped
					// without a message.
					case CC.NEARBY_CAR_COMMAND:
						NearbyCarResponse nearbyCarResponse = BytesParser.parser(data.getResponseData(), NearbyCarResponse.class);
		                if (DefaultHttpResponse.isResponseCodeSuccess(nearbyCarResponse)) {
		                	mNearByCarManager.addData(mAmap, nearbyCarResponse);
		                }
		                break;
		                
					// A successful cancel hides the overlay and returns to the orderable state. A
					// failure leaves the current panels as they are and only shows a toast.
					case CC.CANCEL_ORDER_COMMAND:
						DefaultHttpResponse cancelOrderResponse = BytesParser.parser(data.getResponseData(), DefaultHttpResponse.class);
						if (OrderResponse.isResponseCodeSuccess(cancelOrderResponse)) {
							if (mProgressLayout != null && mProgressLayout.isShown()) {
								mProgressLayout.setVisibility(View.GONE);
							}
							setCanOrderStatus();
						} else if(cancelOrderResponse != null && cancelOrderResponse.status != null && !TextUtils.isEmpty(cancelOrderResponse.status.message)){
							Toast.makeText(this, cancelOrderResponse.status.message, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, "cancelOrderResponse 返回数据失败", Toast.LENGTH_SHORT).show();
						}
						break;

					default:
						break;
					}
				}
				int status = bundle.getInt("KEY_CURRENT_STATUS");
				handleStatus(status);
			}
		}
	}

	/**
	 * Maps a status value to a screen state: 1 shows waiting for a driver, 2 shows the trip in
	 * progress, and 4 shows trip end with payment. 0 (absent) and other values change nothing.
	 * Cases 2 and 4 pass null data, so the trip panel keeps its previous texts and the payment
	 * dialog is built with null data.
	 */
	private void handleStatus(int status) {
		switch (status) {
		case 1:
			setSendOrderedStatus();
			break;
		case 2:
			setStartTripStatus(null);
			break;

		case 4:
			setEndTripStatus(null);
			break;

		default:
			break;
		}
	}

	private void initData() {

	}

	/**
	 * Back first hides the progress overlay, then closes the drawer, and only when both are closed
	 * uses the double-press exit. Example: a press at 10000 ms shows the hint and stores 10000. A
	 * press at 11500 ms (1500 ms later) exits, while one at 12500 ms (2500 ms later) shows the
	 * hint again and restarts the window.
	 */
	@Override
	public void onBackPressed() {
		if (mProgressLayout != null && mProgressLayout.isShown()) {
			mProgressLayout.setVisibility(View.GONE);
		} else if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawers();
		} else {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				super.onBackPressed();
				// Removes markers and overlays from the map before the activity finishes.
				mAmap.clear();
				finish();
			}
		}
	}

	/**
	 * Opens the tapped item's activity class and marks it active in the adapter; a row with no
	 * class only closes the drawer. closeDrawer uses openView, which onDrawerOpened records.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			mActivePosition = position;

			Class<?> cls = mLeftMenuAdapter.getItem(position).mCls;

			if (cls != null) {
				mLeftMenuAdapter.setActivePosition(position);

				CC.startActivity(MainActivity.this, cls);
			}
			drawerLayout.closeDrawer(openView);
		}

	};

	private View.OnClickListener mRetryListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			initData();
		}
	};

	/**
	 * The menu button toggles the drawer according to isMenuExtend; the avatar opens UserActivity
	 * with USER_REQUEST_CHANGE.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.top_more:
				if (isMenuExtend) {
					drawerLayout.closeDrawers();
				} else {
					drawerLayout.openDrawer(Gravity.LEFT);
				}
				break;
			case R.id.sd_expert_picture:
				CC.startActivityForResult(MainActivity.this, UserActivity.class, USER_REQUEST_CHANGE);
				break;
			default:
				break;
			}
		}
	};

    /**
     * Handles only Pingpp payment results that come back with RESULT_OK. A "success" pay_result
     * moves on to the comment step; any other result shows the returned error_msg. Other request
     * codes and cancelled results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (resultCode == Activity.RESULT_OK && requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            String result = data.getExtras().getString("pay_result");
            if ("success".equals(result)) {
               onPaySuccess();
            } 
            else {
                Toast.makeText(MainActivity.this, data.getExtras().getString("error_msg"), Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * 付款成功
     */
    private void onPaySuccess() {
		// Shared end of both payment paths: a pay reply with an empty charge, and a successful
		// Pingpp result.
		Toast.makeText(MainActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
		setCommentStatus();
	}
    
    /**
     * 可以下单状态
     */
    private void setCanOrderStatus() {
    	// Resets to idle: only the use-car panel is shown. The destination text and RouteTask end
    	// point are cleared, so the next route needs a newly picked destination. The button gets
    	// back this activity's onClick in place of the order-sending listener from
    	// onRouteCalculate, and the time tag is cleared, so a time must be chosen again before
    	// ordering.
    	setDefaultTitle();
    	rlCostDistanceContainer.setVisibility(View.GONE);
    	llUseCarContainer.setVisibility(View.VISIBLE);
		llWaitingOrderContainer.setVisibility(View.GONE);
		llWaitingWorkingContainerTop.setVisibility(View.GONE);
		rlWaitingWorkingContainerBottom.setVisibility(View.GONE);
		tvEndAddress.setText("");
		RouteTask.getInstance(this).setEndPoint(null);
		btnUseCar.setOnClickListener(this);
		tv_start_time.setTag(null);
		tv_start_time.setText(null);
	}

	/**
	 * Waiting-for-driver state; the title's right action now offers cancel.
	 */
	private void setSendOrderedStatus() {
        setTitleStatus("等待接单");
		llUseCarContainer.setVisibility(View.GONE);
		llWaitingOrderContainer.setVisibility(View.VISIBLE);
		llWaitingWorkingContainerTop.setVisibility(View.GONE);
		rlWaitingWorkingContainerBottom.setVisibility(View.GONE);
	}


	/**
	 * Fills the driver card, the order addresses, the order id, and the driverID used by the phone
	 * button. data must be non-null here: updateDriver tolerates null, but data.taxiOrder is read
	 * directly.
	 */
	private void setGrabOrderedStatus(GrabOrderResponse.Data data) {
		setTitleStatus("等待上车");
		updateDriver(data);
		llUseCarContainer.setVisibility(View.GONE);
		llWaitingOrderContainer.setVisibility(View.GONE);
		llWaitingWorkingContainerTop.setVisibility(View.VISIBLE);
		rlWaitingWorkingContainerBottom.setVisibility(View.VISIBLE);
		
		if(data.taxiOrder != null){
			tvWaitingWorkingStart.setText(data.taxiOrder.originText);
			tvWaitingWorkingEnd.setText(data.taxiOrder.destinationText);
			mTaxiOrderId = data.taxiOrder.id;
		}
		if(data.driver != null){
			driverID =  data.driver.id;
		}
	}
	
	/**
	 * -1 until a grab reply with a driver arrives.
	 */
	private int driverID = -1;
	
	/**
	 * With null data (from handleStatus), only the panels and title switch; the addresses and
	 * driver card keep whatever they showed before.
	 */
	private void setStartTripStatus(StartTripResponse.Data data) {
		setTitleStatus("行程中");
		updateDriver(data);
		llUseCarContainer.setVisibility(View.GONE);
		llWaitingOrderContainer.setVisibility(View.GONE);
		llWaitingWorkingContainerTop.setVisibility(View.VISIBLE);
		rlWaitingWorkingContainerBottom.setVisibility(View.VISIBLE);
		if(data != null && data.taxiOrder != null){
			tvWaitingWorkingStart.setText(data.taxiOrder.originText);
			tvWaitingWorkingEnd.setText(data.taxiOrder.destinationText);
			mTaxiOrderId = data.taxiOrder.id;
		}
	}
	
	/**
	 * Age and job are joined with no separator. A missing car type detail leaves brand and series
	 * as empty strings, so the car line shows only the plate number. Null data or a null driver
	 * leaves the card untouched.
	 */
	private void updateDriver(GrabOrderResponse.Data data){
		if(data == null || data.driver == null){
			return;
		}
		tvDriverName.setText(data.driver.nickName);
		tvAgeJob.setText(data.driver.age+data.driver.job);
		String brand = "";
		String carSeries = "";
		if(data.driver.carTypeDetail != null){
			brand = data.driver.carTypeDetail.brand;
			carSeries = data.driver.carTypeDetail.carSeries;
		}
		tvCarInfo.setText(data.driver.carNumber+brand+carSeries);
		CC.bindNetworkCircleImageView(headerPicture, data.driver.headPortrait);
	}
	/**
	 * Same card filling as the grab version, for the start-trip reply's own data type.
	 */
	private void updateDriver(StartTripResponse.Data data){
		if(data == null || data.driver == null){
			return;
		}
		tvDriverName.setText(data.driver.nickName);
		tvAgeJob.setText(data.driver.age+data.driver.job);
		String brand = "";
		String carSeries = "";
		if(data.driver.carTypeDetail != null){
			brand = data.driver.carTypeDetail.brand;
			carSeries = data.driver.carTypeDetail.carSeries;
		}
		tvCarInfo.setText(data.driver.carNumber+brand+carSeries);
		CC.bindNetworkCircleImageView(headerPicture, data.driver.headPortrait);
	}

    private CommentDialog mCommentDialog;
    /**
     * Re-enables and dismisses any open payment dialog and drops the reference, then opens
     * CommentDialog on mEndTripData. Callers must store the trip data before calling.
     */
    private void setCommentStatus() {
    	if(mPayDialog != null){
    		mPayDialog.setConfirmButtonClickable(true);
    		mPayDialog.dismiss();
    	}
    	mPayDialog = null;
        mCommentDialog = new CommentDialog(this, mEndTripData);
        mCommentDialog.show();
    }

    /**
     * Builds a new payment dialog for each call and keeps the latest one in mPayDialog.
     */
    private void setPayStatus(EndTripResponse.Data data) {
    	mPayDialog = new PayDialog(this, data);
    	mPayDialog.show();
    }

    /**
     * Resets the map panels to idle behind the dialog and stores the data before paying, so the
     * later comment step can read it.
     */
    private void setEndTripStatus(EndTripResponse.Data data) {
        setCanOrderStatus();
        mEndTripData = data;
        setPayStatus(data);
    }

    /**
     * Same reset and store as setEndTripStatus, but goes straight to the comment dialog without
     * payment.
     */
    private void setEndTripStatusForComment(EndTripResponse.Data data) {
        setCanOrderStatus();
        mEndTripData = data;
        setCommentStatus();
    }

    public interface  OnGetLocationListener{
    	public void getLocation(String location);
    }
    
	/*
	 * 地图
	 */

	private void initMap(Bundle savedInstanceState) {
		// Forwards the saved state to MapView, disables zoom controls, and registers for
		// map-loaded and camera events. The RouteTask listener added here is removed in onDestroy.
		// The method ends by putting the panels into the idle state.
		mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
      
        mAmap = mMapView.getMap();
        mAmap.getUiSettings().setZoomControlsEnabled(false);
        mAmap.setOnMapLoadedListener(this);
        mAmap.setOnCameraChangeListener(this);

        mRegeocodeTask = new RegeocodeTask(getApplicationContext());
        RouteTask.getInstance(getApplicationContext()).addRouteCalculateListener(this);
        
        setCanOrderStatus();
	}

	/**
	 * Enabling the location layer with this activity as its source lets the map call activate,
	 * which starts the location client. This is redone on every onResume because onPause's
	 * deactivate destroys the client.
	 */
	private void setUpMapLocation() {
		mAmap.setLocationSource(this);// 设置定位监听
		mAmap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		mAmap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		mAmap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	/**
	 * Each time the map settles, its centre, where the marker is pinned, becomes the start
	 * position. Nearby cars are queried around it and it is reverse-geocoded; onRegeocodeGet then
	 * stores it in RouteTask and runs a route search.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		mStartPosition = cameraPosition.target;
		mNearByCarManager.updateLoc(mStartPosition.longitude, mStartPosition.latitude);
		// 逆地理编码获取地址
		mRegeocodeTask.setOnLocationGetListener(this);
		mRegeocodeTask.search(mStartPosition.latitude, mStartPosition.longitude);

		if (mIsFirst) {
			if ( null != mPositionMark) {
				// 位置maker放在地图的最上层
				mPositionMark.setToTop();
			}
			
			mIsFirst = false;
		}
	}

	/**
	 * Set by resolveIntent and reset to true in onPause.
	 */
	private boolean isNeedToGetStartLocation = true; // 是否需要以当前定位作为出发地
	/**
	 * When the last intent asked not to use the current location, the camera moves to RouteTask's
	 * stored start point instead, and isToCenter stays false so fixes do not recentre it. The zoom
	 * is the maximum minus 5; if getMaxZoomLevel returns 19, the camera goes to 14. Setting
	 * CC.ISMAINACTIVITYSHOW opens the gate for nearby-car packets in mTcpListener.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		L.d(TAG, "onResume");
		isToCenter = isNeedToGetStartLocation;
		if(!isNeedToGetStartLocation){
			PositionEntity pe = RouteTask.getInstance(getApplicationContext()).getStartPoint();
			mStartPosition = new LatLng(pe.latitude, pe.longitude);
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mStartPosition, mAmap.getMaxZoomLevel() - 5);
			mAmap.animateCamera(cameraUpdate);
		}
		mMapView.onResume();
		setUpMapLocation();
		 if (null != mNearByCarManager) {
			 mNearByCarManager.startUpdate();
	        }
		 CC.ISMAINACTIVITYSHOW = true;
	}

    @Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		deactivate();
		if (null != mNearByCarManager) {
			mNearByCarManager.endUpdate();
		}
		CC.ISMAINACTIVITYSHOW = false;
		
		isNeedToGetStartLocation = true;
	}

    /**
     * MapView needs its own share of the saved state to restore the map.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * The location client may already be null after deactivate, hence the check.
     */
    protected void onMapDestroy(){
        mMapView.onDestroy();
        if(null != mlocationClient){
            mlocationClient.onDestroy();
        }
    }

	/**
	 * setPositionByPixels overrides the initial LatLng and fixes the marker to the view centre; a
	 * 1080x1920 map view puts it at pixel 540,960. That is the point onCameraChangeFinish reads as
	 * the camera target.
	 */
	@Override
	public void onMapLoaded() {
		// 设置地图标注位置
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.setFlat(true);
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.position(new LatLng(0, 0));
		markerOptions.icon(BitmapDescriptorFactory
				.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_location_marker)));
		mPositionMark = mAmap.addMarker(markerOptions);
		mPositionMark.setPositionByPixels(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
	}

	/**
	 * Fixes are ignored while deactivated (mListener null). A successful fix with isToCenter set
	 * is passed to the map's location layer, becomes the start address and the RouteTask start
	 * point, and moves the camera. isToCenter is then cleared, so later fixes arriving every 30000
	 * ms leave the camera alone. A non-zero error code shows a long toast with the code and info.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		L.d(TAG,"onLocationChanged ");
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				if(isToCenter){
				L.d(TAG,"onLocationChanged "+ isToCenter);
				mListener.onLocationChanged(amapLocation);
				PositionEntity entity = new PositionEntity();
				entity.latitude = amapLocation.getLatitude();
				entity.longitude = amapLocation.getLongitude();
				tvStartAddress.setText(amapLocation.getAddress());
				RouteTask.getInstance(getApplicationContext()).setStartPoint(entity);
				mStartPosition = new LatLng(entity.latitude, entity.longitude);
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mStartPosition, mAmap.getMaxZoomLevel() - 5);
				mAmap.animateCamera(cameraUpdate);
				
				isToCenter = false;
				}
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
				Toast.makeText(this,errText,Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The client is built only once per activation: high-accuracy mode, a 30000 ms interval, and
	 * this activity as its listener.
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			mLocationOption.setInterval(30000);
			// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}
    
	private View openView;
	/**
	 * Stops and destroys the client and nulls it, so the next activate builds a fresh one.
	 */
	@Override
	public void deactivate() {
		mListener = null;
        if(mlocationClient != null){
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
	}

	/**
	 * right_title passes mTaxiOrderId to CancelOrderActivity. location_image recentres on the
	 * client's last known fix and does nothing while there is no client or no fix. The start and
	 * end address fields open the origin and destination pickers.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_title: // 取消订单
			Intent cancelIntent = new Intent(this, CancelOrderActivity.class);
			cancelIntent.putExtra("INTENT_INFO_KEY",mTaxiOrderId);
			CC.startActivity(this, cancelIntent);
			break;
		case R.id.location_image:
			if (mlocationClient != null) {
				AMapLocation amapLocation = mlocationClient.getLastKnownLocation();
				if (amapLocation == null) {
					break;
				}
				PositionEntity entity = new PositionEntity();
				entity.latitude = amapLocation.getLatitude();
				entity.longitude = amapLocation.getLongitude();
				mStartPosition = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
				
				RouteTask.getInstance(getApplicationContext()).setStartPoint(entity);
				// 移动地图到当前定位点
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mStartPosition, mAmap.getMaxZoomLevel() - 5);
				
				mAmap.animateCamera(cameraUpdate);
			}

			break;
		
		case R.id.tv_start_time:
			//点击出发时间
			 showDialogDate();
			break;
		case R.id.tv_start_address: // 出发地
			Intent originIntent = new Intent(MainActivity.this,OriginActivity.class);
			startActivity(originIntent);
			break;
		case R.id.tv_end_address: //目的地
			Intent destinationIntent = new Intent(MainActivity.this,DestinationActivity.class);
		    startActivity(destinationIntent);
			break;
		case R.id.btn_use_car: //约车
			// A user state other than 2 shows the review dialog; a null CC.mUser passes this
			// check. Otherwise a missing time opens the time picker, an empty start address opens
			// the origin picker, and the destination picker opens last. onRouteCalculate later
			// replaces this listener.
			if ((CC.mUser != null) && (CC.mUser.state != 2)) {
				showTipsDialog();
			} else {
				Object obj = tv_start_time.getTag();
				if (obj == null) {
					showDialogDate();
					return;
				}
				if(TextUtils.isEmpty(tvStartAddress.getText().toString().trim())){
					Intent intent = new Intent(MainActivity.this, OriginActivity.class);
					startActivity(intent);
					return;
				}
				Intent intent = new Intent(MainActivity.this, DestinationActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Overwrites the geocoder's coordinates with mStartPosition, then saves the entity as the
	 * start point and starts a route search. Every settled map move therefore re-runs the route
	 * against the current end point.
	 */
	@Override
	public void onRegeocodeGet(PositionEntity entity) {
		tvStartAddress.setText(entity.address);
		entity.latitude = mStartPosition.latitude;
		entity.longitude = mStartPosition.longitude;
		RouteTask.getInstance(getApplicationContext()).setStartPoint(entity);
		RouteTask.getInstance(getApplicationContext()).search();
		
	}

	/**
	 * Only a successful result with at least one path is used. The first path's distance in metres
	 * is divided by 1000 and shown to one decimal (12345 m shows 12.3). Its duration in seconds is
	 * divided by 60 and truncated (754 s gives 12).
	 */
	@Override
	public void onRouteCalculate(DriveRouteResult driveRouteResult, int rCode) {
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
				if (driveRouteResult.getPaths().size() > 0) {
					final DrivePath path = driveRouteResult.getPaths().get(0);
					
					List<DrivePath> drivepaths = driveRouteResult.getPaths();
					float distance = 0.0f;
					int routeTimeDes= 0;
					if(drivepaths.size() > 0){
						DrivePath drivepath = drivepaths.get(0);
						distance = drivepath.getDistance() / 1000.0f;
						routeTimeDes = (int)(drivepath.getDuration()/60);
					}
					driveRouteResult.getTaxiCost();
					rlCostDistanceContainer.setVisibility(View.VISIBLE);
					mIsRouteSuccess = true;
                    // Addresses and coordinates are copied into finals, so the order sent later
                    // matches the route shown even if RouteTask's points change afterwards.
                    RouteTask rt = RouteTask.getInstance(getApplicationContext());
                    final String startAddress = rt.getStartPoint().address;
                    final String endAddress = rt.getEndPoint().address;
                    final double startLongitude = rt.getStartPoint().longitude;
                    final double startLatitude = rt.getStartPoint().latitude;
                    final double endLongitude = rt.getEndPoint().longitude;
                    final double endLatitude = rt.getEndPoint().latitude;
                    
                    tvStartAddress.setText(startAddress);
                    tvEndAddress.setText(endAddress);
                    tvCostDistance.setText(String.format("%.1f", distance));
                    
                    // Replaces the button's listener: pressing now sends SEND_ORDER over TCP with
                    // the origin, destination and time as JSON plus the pub info, and switches to
                    // waiting at once. The reply is handled in resolveIntent, where a failure
                    // resets to idle; setCanOrderStatus restores the default listener.
                    btnUseCar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        	if ((CC.mUser != null) && (CC.mUser.state != 2)) {
                        		showTipsDialog();
							} else {
								Object obj = tv_start_time.getTag();
	                        	if (obj == null) {
									showDialogDate();
								} else {
									// The tag holds the Long set by showDialogDate.
									long orderTime = (Long) obj;
									OrderInfo orderInfo = new OrderInfo();
									LocationPointInfo pointInfo = new LocationPointInfo();
									pointInfo.setLatitude(startLatitude);
									pointInfo.setLongitude(startLongitude);
									orderInfo.setOrigin(pointInfo);
									orderInfo.setPublishOrderTime(orderTime);
									LocationPointInfo endPointInfo = new LocationPointInfo();
									endPointInfo.setLatitude(endLatitude);
									endPointInfo.setLongitude(endLongitude);
									orderInfo.setDestination(endPointInfo);
									orderInfo.setOriginText(startAddress);
									orderInfo.setDestinationText(endAddress);
									
									DefaultHttpRequest defaultHttpRequest = new DefaultHttpRequest();
									defaultHttpRequest.setParam(new Gson().toJson(orderInfo));
									PubInfo pubInfo = CC.createPubInfo();
									defaultHttpRequest.setPub(new Gson().toJson(pubInfo));
									CC.sendTcpRequest(CC.SEND_ORDER_COMMAND, defaultHttpRequest, mTcpListener);
									setSendOrderedStatus();
								}
							}
                        	
                        }
                    });
				}
			}
		}
	}
	
	private LinearLayout mFromToContainer;
	/**
	 * On a success reply that contains a user, the profile and user are stored in CC. Errors and
	 * other replies are ignored.
	 */
	private void getMyProfile() {
		CC.get("https://api.taxi.example:8080/user/get_my_profile", CC.createDefaultUserHttpRequest(), new HttpCallBack<MyProfileResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }

            @Override
            public void onResponse(MyProfileResponse result) {
                if (MyProfileResponse.isResponseCodeSuccess(result) && result.data != null) {
                    if (result.data.user != null) {
                    	CC.sMyProfileData = result.data;
                        CC.putUser(result.data.user);
                    }
                }
            }
        }, MyProfileResponse.class);
	}
	
	/**
	 * Offers the update dialog only on a success reply whose data reports a new version; errors
	 * are ignored.
	 */
	private void checkUpdate() {
        CC.get("https://api.taxi.example:8080/update", CC.createHttpRequest(null, CC.createPubInfo()), new HttpCallBack<CheckUpdateResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }

            @Override
            public void onResponse(CheckUpdateResponse result) {
                if (CheckUpdateResponse.isResponseCodeSuccess(result) && result.data != null && result.data.hasNewVersion) {
                    showTipsDialog(result.data.updateDesc, result.data.url);
                }
            }
        }, CheckUpdateResponse.class);
    }
	
	/**
	 * 弹出日历控件，选择出发时间
	 */
	private void showDialogDate() {
		// The chosen time in milliseconds goes into the tag, and the formatted text into the
		// field. A non-null tag is what the order button checks before ordering.
		OrderTimeSelectDialog.getInstance().showDialogDate(this,
				new OrderTimeSelectDialog.TimeSelectListener() {

					@Override
					public void onTimeSelect(long time) {
						tv_start_time.setText(DateFormatUtil.getDateByPattern("MM月dd日 HH:mm", time));
						tv_start_time.setTag(time);
					}

				});
	}
	
	/**
	 * The positive button opens the given update url with ACTION_VIEW.
	 */
	private void showTipsDialog(String message, final String url) {
		new TipsDialog.Builder(this)
        .theme(R.style.prompt_progress_dialog_dimenabled)
        .title("有新版本")
        .content(message)
        .negativeText("取消")
        .positiveText("升级")
        .onPositive(new TipsDialog.SingleButtonCallback() {
           
			@Override
            public void onClick(@NonNull TipsDialog dialog) {
				Uri uri = Uri.parse(url);  
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
                startActivity(intent);  
            }
        })
        .show();
	} 
	
	/**
	 * Shown when the user's state is not 2; the positive button opens UserEditActivity.
	 */
	private void showTipsDialog() {
		new TipsDialog.Builder(this)
        .theme(R.style.prompt_progress_dialog_dimenabled)
        .title("温馨提示")
        .content("资料审核未通过，请修改后重新提交")
        .negativeText("取消")
        .positiveText("去修改")
        .onPositive(new TipsDialog.SingleButtonCallback() {
           
			@Override
            public void onClick(@NonNull TipsDialog dialog) {
				startActivity(new Intent(MainActivity.this, UserEditActivity.class));
            }
        })
        .show();
	}

}
