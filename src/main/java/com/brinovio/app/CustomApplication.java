/*
 * Sets up process-wide services in onCreate and exposes them through static fields: the instance
 * and context, image display options built once in a static block, a cached image loader, a
 * background HandlerThread with its DatanAgentHandler, a location client, ShareSDK and JPush.
 * Accepted location fixes are saved through SpUserUtil and uploaded with GisUpTask for the stored
 * user. A place tree is parsed into placeList on its own thread. The static accessors read
 * instance, so they work only after onCreate has assigned it.
 */
package com.brinovio.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.o.listener.AnimateFirstDisplayListener;
import com.o.util.EmptyTask;
import com.brinovio.apps.R;
import com.brinovio.async.GisUpTask;
import com.brinovio.model.PlaceStruct;
import com.brinovio.sp.SpUserUtil;
import com.brinovio.util.JsonUtil;
import com.brinovio.util.UserUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomApplication extends Application {
    /**
     * Filled by getTelInfo and stays null until that method has run.
     */
    public static String SIMSERIAL = null;
    /**
     * Receives fixes from mLocationClient once initLocInfo has registered it.
     */
    public class LLocationListener implements BDLocationListener {
         
        @Override
        public void onReceiveLocation(BDLocation location){
            // 没有位置或定位失败(非GPS/网络定位结果): 不保存不上传, 继续定位
            if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
                    && location.getLocType() != BDLocation.TypeNetWorkLocation)) {
                return;
            }
            // The buffer only builds a log message; saving and uploading below use the location
            // object directly.
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append(location.getRadius());
            
            SpUserUtil.saveLoaction(location);
            // The task gets the id of the user read through UserUtil, then the latitude and the
            // longitude, in that order.
            GisUpTask task=new GisUpTask(null);
            task.execute(UserUtil.readUser().id,location.getLatitude(),location.getLongitude());
            if (location.getLocType() == BDLocation.TypeGpsLocation){
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
                sb.append("\ndirection : ");
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append(location.getDirection());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                //运营商信息
                sb.append("\noperationers : ");
                sb.append(location.getOperators());
            }
            Log.e("BaiduLocationApiDem", sb.toString());
            
            // The first fix with a latitude above zero stops the client, making the lookup
            // one-shot; a fix at -33.9, for example, keeps it running, and each further fix is
            // saved and uploaded again.
            if(location != null && location.getLatitude()>0) {
                mLocationClient.stop();
            }
        }
        
    }

	/**
	 * Bound to handlerThread's looper in onCreate, so anything posted to it runs on that
	 * background thread rather than the main thread.
	 */
	private DatanAgentHandler datanAgentHandler = null;

	private HandlerThread handlerThread = null;

	public LocationClient mLocationClient;
	private LLocationListener mMyLocationListener;

	public static Context mContext;

	public static String TAG = "CustomApplication";

	public static CustomApplication instance = null;

	private ImageLoader imageLoader = null;
	public static DisplayImageOptions optionsHead;
	public static DisplayImageOptions optionsBlack, optionsWhite;
	public static DisplayImageOptions optionsAblum,optionsCircleHead;
	public static DisplayImageOptions optionsCircleHead_naoni,optionsHead1, optionsAvBg;
	public static AnimateFirstDisplayListener afdListener;
	/**
	 * Set by placeRunnable on its own thread; it is null until parsing finishes and stays null if
	 * the JSON fails to parse.
	 */
	public static ArrayList<PlaceStruct> placeList;
	public boolean m_bKeyRight = true;
	public String strKey = "YOUR_BAIDU_API_KEY";
	public static boolean isNeedRefresh = false;
	static {
		// Built when the class loads, before any instance exists, and shared by every displayImage
		// call that names one of these option sets.
		optionsHead = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_head).showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head).cacheInMemory().cacheOnDisc().build();
		optionsBlack = new DisplayImageOptions.Builder().showStubImage(R.drawable.black_drawable).showImageForEmptyUri(R.drawable.black_drawable)
		    .showImageOnFail(R.drawable.black_drawable).cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheOnDisc().build();

		optionsWhite = new DisplayImageOptions.Builder().showStubImage(R.drawable.white_drawable).showImageForEmptyUri(R.drawable.white_drawable)
				.showImageOnFail(R.drawable.white_drawable).cacheInMemory().cacheOnDisc().build();

		optionsAblum = new DisplayImageOptions.Builder().showStubImage(R.drawable.black_drawable).showImageForEmptyUri(R.drawable.black_drawable)
				.showImageOnFail(R.drawable.black_drawable).cacheInMemory().cacheOnDisc().build();
		
		// A radius of 300 pixels makes a square bitmap up to 600 pixels wide come out as a circle.
		optionsCircleHead = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_head).showImageForEmptyUri(R.drawable.default_head)
		.showImageOnFail(R.drawable.default_head).displayer(new RoundedBitmapDisplayer(300)).cacheInMemory().cacheOnDisc().build();
		
		// Unlike the other option sets, this one never calls cacheInMemory, so these images are
		// cached only on disk.
		optionsCircleHead_naoni = new DisplayImageOptions.Builder().showStubImage(R.drawable.home_icon1_small).showImageForEmptyUri(R.drawable.home_icon1_small)
				.showImageOnFail(R.drawable.home_icon1_small).displayer(new RoundedBitmapDisplayer(100)).cacheOnDisc().build();
		
		optionsHead1 = new DisplayImageOptions.Builder().showStubImage(R.drawable.naoli_topbg).showImageForEmptyUri(R.drawable.naoli_topbg)
				.showImageOnFail(R.drawable.naoli_topbg).cacheInMemory().cacheOnDisc().build();
		optionsAvBg = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_av_bg).showImageForEmptyUri(R.drawable.default_av_bg)
				.showImageOnFail(R.drawable.default_av_bg).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory().cacheOnDisc().build();
		afdListener = new AnimateFirstDisplayListener();
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
		EmptyTask task=new EmptyTask();
		task.execute();
		// mContext and instance are set before initData starts placeRunnable, which reads
		// mContext, and before any static accessor can be used.
		mContext = getApplicationContext();
		instance = this;
		
		
		ShareSDK.initSDK(this);
		
		handlerThread = new HandlerThread("DatanAgentRunnable");
		handlerThread.start();
		datanAgentHandler = new DatanAgentHandler(handlerThread.getLooper());

		// An exception here is only printed, so data loading, location setup and push setup still
		// run even when the image loader is not configured.
		try{
			imageLoader = ImageLoader.getInstance();
			initImageLoader(getApplicationContext());
		}catch(Exception e){
			e.printStackTrace();
		}
		
		initData();
		initLocInfo();

		JPushInterface.setDebugMode(true); 	//设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		
	}

	 private void initLocInfo() {
		  // The client is created and the listener registered, but fixes arrive only once start is
		  // called on the public mLocationClient.
		  mLocationClient = new LocationClient(getApplicationContext());
	       
	       mMyLocationListener = new LLocationListener();
	       mLocationClient.registerLocationListener(mMyLocationListener);
	}
	public class DatanAgentHandler extends Handler {

		public DatanAgentHandler() {
		}

		public DatanAgentHandler(Looper looper) {
			super(looper);
		}

	}

	public HandlerThread getHandlerThread() {
		return handlerThread;
	}

	/**
	 * Reads through the static instance, so a call before onCreate throws a NullPointerException.
	 */
	public static DatanAgentHandler getDatanAgentHandler() {
		return instance.datanAgentHandler;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		ShareSDK.stopSDK(this);
	}

    /**
     * Not an Application lifecycle callback; handlerThread is quit only when code calls this
     * method directly.
     */
    public void onDestroy() {

        handlerThread.quit();

    }

	public static void initImageLoader(Context context) {
		// 20971520 bytes is 20 × 1024 × 1024, a 20 MB LRU memory cache holding one size per URI,
		// plus a 50 MB disk cache of at most 5000 files named by the MD5 of the URI; LIFO order
		// loads the most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3)
	    // 设置线程的优先级
	    .denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())// 将保存的时候的URI名称用MD5
	    // 加密
	    .tasksProcessingOrder(QueueProcessingType.LIFO)
	    .memoryCache(new LruMemoryCache(20971520)).memoryCacheSize(20971520).discCacheSize(50 * 1024 * 1024).discCacheFileCount(5000) // 缓存的文件数量
	    .build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void initData() {

		// Parsing runs on a plain thread so it does not block onCreate; readers of placeList must
		// allow for it still being null.
		new Thread(placeRunnable).start();

	}

	Runnable placeRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				placeList = JsonUtil.readPlaceTree(new JSONArray(mContext.getString(R.string.new_place_str)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	public static int getScreenWidth(Activity context) {

		// Fills a fresh DisplayMetrics from the activity's default display and returns its width
		// in pixels.
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();

		context.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		return mDisplayMetrics.widthPixels;

	}
	
	public static String getTelInfo() {
		// Returns the SIM serial, or the device id when the serial is null or empty, and stores
		// the result in SIMSERIAL; both TelephonyManager calls need the READ_PHONE_STATE
		// permission.
		TelephonyManager tm = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
	        SIMSERIAL = tm.getSimSerialNumber(); // 获取sim卡序列号  
	        if (null == SIMSERIAL || "".equals(SIMSERIAL)) {  
	            
	            SIMSERIAL = tm.getDeviceId();  
	        }  

		return SIMSERIAL;
	}
	  
}
