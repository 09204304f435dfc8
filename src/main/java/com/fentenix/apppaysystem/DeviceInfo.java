/*
 * Collects device, storage, location, network and identity details through one lazily created
 * shared instance, which needs a Context from init or setContext before it can reach system
 * services; until then getService, getPackageName and similar return null. Many getters compute a
 * value once and keep it in a field, so later calls return the first result even if the device
 * changes. Network type, subscriber id and the MAC used in the device hash come from NetworkHelper
 * and WifiMac, which reach system services through this same instance.
 */
package com.fentenix.apppaysystem;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.fentenix.apppaysystem.crypto.Digest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {

	private static DeviceInfo instance;
	private Context context;
	private String logTag = "Global";
	private boolean debug = false;
	private JSONObject diskSpace;
	private String model;
	private String manufacturer;
	private String osVersion;
	private String deviceHash;

	private boolean initialized = false;
	private String deviceId;
	private String resolution;
	private String cpuInfo;
	/**
	 * Null until init runs; each init call replaces it with a new random value.
	 */
	private String uuid = null;
	/**
	 * Written by getLastLocation, which keeps the last fix it found, so a call that cannot read a
	 * new one returns the previous value.
	 */
	private Location location;

	/**
	 * True for both read-write and read-only mounts, since free space can be measured on either.
	 */
	public static boolean isSdCardMounted() {
		String status = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(status) 
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(status);
	}
	public String getDeviceType(){
		int screenLayout =
                context.getResources().getConfiguration().screenLayout;
        // SCREENLAYOUT_SIZE_MASK keeps only the size bits; LARGE and XLARGE count as "pad", so a
        // NORMAL (2) screen, below LARGE (3), reports "phone".
        boolean xlargeScreen =
                (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (xlargeScreen) {
        	return "pad";
        }else{
        	return "phone";
        }
	}
	
	/**
	 * Returns null unless both fine and coarse location permissions are granted; any failure,
	 * including a non-GSM cell location failing the cast or a missing context, is swallowed and
	 * also gives null.
	 */
	public GsmCellLocation getCellLocation2(){//area & cellid
		GsmCellLocation location=null;
		try{
			PackageManager pm = context.getPackageManager();
			boolean access_fine= pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED;
			boolean access_coarse= pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED;
			if(access_fine && access_coarse){
				TelephonyManager tm = (TelephonyManager)getService(Context.TELEPHONY_SERVICE);
				location = (GsmCellLocation)tm.getCellLocation();
			}
		}catch(Exception e){
		}
		return location;
	}
	
	/**
	 * Needs both location permissions; picks the best enabled provider for default Criteria and
	 * reads its cached fix without requesting a new one. When permissions are missing or a call
	 * throws, the previously stored fix (or null) is returned.
	 */
	public Location getLastLocation(){
		try{
			PackageManager pm = context.getPackageManager();
			boolean access_fine= pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED;
			boolean access_coarse= pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED;
			if(access_fine&&access_coarse){
				LocationManager locationManager = (LocationManager) getService(Context.LOCATION_SERVICE);
				String bestProvider = locationManager.getBestProvider(new Criteria(), true);
				location = locationManager.getLastKnownLocation(bestProvider);
			}
		}catch(Exception e){
		}
		return location;
	}
	
	/**
	 * The method is synchronized, so every caller on any thread gets the same lazily created
	 * object.
	 */
	public static synchronized DeviceInfo getInstance(){
		if(instance==null){
			synchronized (DeviceInfo.class) {
				if(instance==null)
					instance = new DeviceInfo();
			}
		}
		return instance;
	}

	/**
	 * 
	 * @param name
	 *            同 context.getSystemService(name)
	 * @return 返回对应的系统Service object
	 */
	public Object getService(String name) {
		// Null until a context is set; NetworkHelper.refreshNetwork relies on this null to stop
		// early on an uninitialized instance.
		if (context != null) {
			return context.getSystemService(name);
		}
		return null;
	}

	/**
	 * Must run before the getters can reach system services. Calling it again replaces the context
	 * and generates a new uuid, so the uuid marks one init call rather than the device.
	 */
	public void init(Context context) {
		this.setContext(context);
		this.setInitialized(true);
		uuid = UUID.randomUUID().toString();
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}


	public Context getContext() {
		if (context == null) {
			Log.e(logTag, "Global's Context is NULL");
		}
		return context;
	}

	public void setContext(Context context) {
		// Keeps the application context rather than the caller's, so the long-lived singleton does
		// not retain an Activity; a null argument throws here before anything is stored.
		this.context = context.getApplicationContext();
		try {
			// Debug mode follows the manifest's debuggable flag; if reading it fails, debug is
			// forced off.
			this.debug = 0 != (this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
			if (debug) {
				Log.w("Global", "HEY MAN!! DEBUG is ON");
			}
		} catch (Exception e) {
			this.debug = false;
		}
	}

	public void saveStatisticsTime(){
		if(context!=null){
			// Shares its preferences file and key with getStatisticsTime; MODE_MULTI_PROCESS lets
			// other processes of the app see the value, and commit writes synchronously.
			SharedPreferences sp = context.getSharedPreferences("statistics_soft_list_time", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("statistics_soft_list_time", System.currentTimeMillis());
			editor.commit();
		}
	}
	
	/**
	 * Returns 0 when no time was ever saved or no context is set.
	 */
	public long getStatisticsTime(){
		long time = 0;
		if(context!=null){
			SharedPreferences sp = context.getSharedPreferences("statistics_soft_list_time", Context.MODE_MULTI_PROCESS);
			time = sp.getLong("statistics_soft_list_time", 0);
		}
		return time;
	}

	public Looper getMainLooper() {
		if (context != null) {
			return context.getMainLooper();
		}
		return null;
	}

	public String getPackageName() {
		if (context != null) {
			return context.getPackageName();
		}
		return null;
	}

	public File getFilesDir() {
		if (context != null) {
			return context.getFilesDir();
		}
		return null;
	}

	public String getUuid() {
		return uuid;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * A null telephony manager or a denied permission throws inside the try and caches "N/A",
	 * which is never retried; a null result is not cached, so the next call asks again.
	 */
	public String getDeviceId() {
		if (deviceId != null) {
			return deviceId;

		}
		TelephonyManager tm = (TelephonyManager) getService(Context.TELEPHONY_SERVICE);
			try {
				deviceId = tm.getDeviceId();
			} catch (Exception e) {
				deviceId = "N/A";
			}
		return deviceId;
	}

	/**
	 * Returns the first interface, in enumeration order, that has a hardware address; before
	 * Gingerbread the address stays empty so every interface is skipped, and the result is an
	 * empty string, as on SocketException.
	 */
	public String getMacAddress() {

		try {

			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();

				byte[] mac = new byte[0];

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					mac = intf.getHardwareAddress();
				}

				if (mac == null || mac.length == 0)
					continue;

				StringBuilder buf = new StringBuilder();

				for (byte b : mac) {
					// %02X prints a byte as unsigned, so -1 becomes "FF"; each pair gets a
					// trailing colon and the last is removed below, e.g. {0x0A,0x1B} gives
					// "0A:1B".
					buf.append(String.format("%02X:", b));
				}

				if (buf.length() > 0)
					buf.deleteCharAt(buf.length() - 1);

				return buf.toString();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getCpuInfo() {

		if (cpuInfo != null) {
			return cpuInfo;
		}

		String[] cpuInfos = { "", "" };

		int i = 0;

		try (FileReader fr = new FileReader("/proc/cpuinfo");
				BufferedReader reader = new BufferedReader(fr, 8192)) {
			// Splits the first line on whitespace and joins the tokens after the first two, each
			// followed by a space, e.g. "Processor : ARMv7 rev 1" gives "ARMv7 rev 1 ".
			String[] fields = reader.readLine().split(
					"\\s+");

			for (; i < fields.length - 2; i++) {
				cpuInfos[0] += fields[i + 2] + " ";
			}
			fields = reader.readLine().split("\\s+");
			cpuInfos[1] += fields[2];

		} catch (IOException | RuntimeException ioe) {
			Log.e(logTag, "getCpuInfo fail");
		}

		// The cached value is at least the empty string, so even a failed read is kept and the
		// file is not read again.
		this.cpuInfo = cpuInfos[0];

		return this.cpuInfo;
	}

	/**
	 * 
	 * @return {"innernal":99999, "external":999999} 单位：字节
	 */
	public JSONObject getDiskSpace() {
		try {
			// Computed once and cached; on any exception the cache is cleared so the next call
			// retries, and null is returned.
			if (diskSpace != null) {
				return diskSpace;
			}
			diskSpace = new JSONObject();
			long inner;
			long ext;
			if (isSdCardMounted()) {
				ext = availableBytes(Environment
						.getExternalStorageDirectory());
			} else {
				// An unmounted or absent external card counts as zero bytes.
				ext = 0;
			}
			// A null files directory, as when no context is set, throws and lands in the catch.
			inner = availableBytes(DeviceInfo
					.getInstance().getFilesDir());
			diskSpace.put("external", ext);
			diskSpace.put("innernal", inner);
			return diskSpace;
		} catch (Exception ex) {
			Log.e(logTag, "get disk space fail");
			diskSpace = null;
			return null;
		}
	}

	private long availableBytes(File path) {
		StatFs stat = new StatFs(path.getAbsolutePath());
		// Both counts are widened to long before multiplying, so 1,000,000 blocks of 4096 bytes
		// give 4,096,000,000 instead of overflowing int.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	public String getModel() {

		if (model != null) {
			return model;

		} else {
			model = Build.MODEL;
			return model;
		}
	}

	public String getManufacturer() {

		if (manufacturer != null) {
			return manufacturer;

		} else {
			manufacturer = Build.MANUFACTURER;
			return manufacturer;
		}
	}

	/**
	 * @return "Android " + Build.VERSION.RELEASE
	 */
	public String getOsVersion() {

		if (osVersion != null) {
			return osVersion;

		} else {

			osVersion = "Android " + Build.VERSION.RELEASE;
			return osVersion;
		}
	}

	/**
	 * @return The build ID string meant for displaying to the user.
	 */

	public String getDisplayVersion() {

		return Build.DISPLAY;
	}

	/**
	 * 
	 * @return Time zone of device,eg.(GMT+8:00, GMT-7:00) Display Names
	 */

	public String getTimeZone() {

		// false asks for the standard-time name even during daylight saving; SHORT asks for the
		// abbreviated form.
		return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
	}

	/**
	 * 
	 * @return 返回带分辨率的字符串，格式： 1234*5678
	 * @category const 每次调用不产生额外开销，后续返回第一次调用的结果
	 */

	public String getResolution() {

		// Cached from the first call, so the width/height order reflects the orientation then,
		// e.g. "1080*1920" if first read in portrait; rotation does not update it.
		if (resolution != null) {
			return resolution;
		}

		WindowManager windowManager = (WindowManager) getService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);

		resolution = displayMetrics.widthPixels + "*" + displayMetrics.heightPixels;

		return resolution;
	}

	/**
	 * 
	 * @return name of the current network type
	 */

	public String getNetworkType() {
		// Reads the state from NetworkHelper's last refresh without refreshing it.
		return NetworkHelper.getNetworkState().getType().getName();
	}

	/**
	 * 
	 * @return such as EDGE etc
	 */

	public String getNetworkSubtype() {
        // Returns an empty string when there is no connectivity service or active network, or when
        // any Error or Exception is thrown.
        try{
            ConnectivityManager connectivityManager = (ConnectivityManager)DeviceInfo.getInstance().getService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager != null){
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if(networkInfo != null)
                    return networkInfo.getSubtypeName();
            }
        }catch(Error error1){
        }catch(Exception exception){
        }
        return "";
	}

	/**
	 * 需要ACCESS_WIFI_STATE权限，扫描结果为空时返回null
	 */
	public JSONArray getWifiScanResults() {
		// Returns results the WifiManager already holds without starting a scan; a JSONException
		// on one entry still adds the partly filled object.
		List<ScanResult> scanResults = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getScanResults();
		if (scanResults != null) {
			JSONArray wifiArray = new JSONArray();
			for (int i = 0; i < scanResults.size(); i++) {
				ScanResult result = scanResults.get(i);
				JSONObject object = new JSONObject();
				try {
					object.put("bssid", result.BSSID);
					object.put("rssi", result.level);
					object.put("ssid", result.SSID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				wifiArray.put(object);
			}
			return wifiArray;
		}
		return null;
	}

	/**
	 * 
	 * @return 返回String型imsi，即本地的subscriberId
	 */
	public String getSubscriberId() {
		// A null from NetworkHelper, from a missing telephony service or a failed call, becomes an
		// empty string.
		String subId = NetworkHelper.getSubscriberId2();
		if (subId == null) {
			subId = "";
		}
		return subId;
	}

	public String getDeviceHash() {
		if (deviceHash != null) {
			return deviceHash;
		}
		StringBuilder builder = new StringBuilder();
		// A null MAC from WifiMac is appended as the text "null". The hash is computed once and
		// cached, so later changes to these ids do not alter it.
		builder.append(getDeviceId()).append(getAndroidId()).append(WifiMac.getMacAddress());
		deviceHash = Digest.hash(builder.toString());

		return deviceHash;
	}

	/**
	 * @return ANDROID_ID of the device, empty string if unavailable.
	 */
	public String getAndroidId() {
		if (context != null) {
			String androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
			// Null becomes an empty string, so getDeviceHash never appends "null" for this part.
			if (androidId == null) {
				androidId = "";
			}
			return androidId;
		}
		return "";
	}
}
