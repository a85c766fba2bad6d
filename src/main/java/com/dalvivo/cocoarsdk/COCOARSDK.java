/*
 * Holds the SDK's process-wide state in static fields and sets it up through init. init checks age
 * and sex into UserInfo, stores the keys and app details, and builds the key file and three
 * working directories under dirPath or the app's files directory. It then either reports success
 * at once or runs InitTask to get the device id. Getters return these fields, so most are null
 * until init has run. setLocation keeps the latest Location and fills UserInfo's address fields
 * from a background Geocoder lookup, and one SharedPreferences file named after the class holds
 * the device id, log app name and end-user uuid.
 */
package com.dalvivo.cocoarsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.dalvivo.cocoarsdk.entity.UserInfo;
import com.dalvivo.cocoarsdk.task.InitTask;
import com.dalvivo.cocoarsdk.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class COCOARSDK {

    public static String app_name;
    public static String app_id;
    public static String app_version;
    public static String end_user_uuid;

    /**
     * Absolute paths filled in by init and null before it.
     */
    private static String ARO_DIR;
    private static String SNAPSHOT_DIR;
    private static String RECORD_VIDEO_DIR;
    private static File KEY_FILE; //授权文件

    private static String FARAccessId;
    private static String FARSecretKey;
    private static String COCOARSDKDeviceId;

    /**
     * Set to true only on a successful init path and never set back to false in this class.
     */
    private static boolean isInitialized; //是否初始化完成
    private static boolean mobileGpsOn = true;

    /**
     * Starts at the default; setAppNameForLog updates it and also saves it to preferences.
     */
    private static String appNameForLog = "arsdksample";
    /**
     * Reassigned by the end-user uuid accessors; init uses its own local instance.
     */
    public static SharedPreferences sp;

    /**
     * Saved by init; the end-user uuid accessors read preferences through it, so they need init to
     * have run first.
     */
    public  static Context context_sdk;

    /**
     * Created in init; while it is null, setLocation stores the location but skips the address
     * lookup.
     */
    private static Geocoder geocoder;

    /**
     * Last location passed to setLocation; null until then, and the coordinate getters read it
     * directly.
     */
    private static Location location;

    /**
     * init reports codes 1001 (bad age) and 1002 (bad sex) itself and forwards whatever code
     * InitTask gives to onFailure.
     */
    public interface COCOARSDKInitCallback {
        void onFailure(int msgResId);

        void onSuccess();
    }

    /**
     * A null callback is allowed. A bad age returns before any state is stored, but a bad sex
     * returns after the birth year is already in UserInfo.
     */
    public static void init(Context context, String FARAccessId, String FARSecretKey, int intAge,int intSex,String dirPath, final COCOARSDKInitCallback callback) {

        Log.i("COCOARSDK_CORE ","version "+BuildConfig.VERSION_NAME+" Environment "+BuildConfig.FLAVOR);

        // The year is approximate: age 30 gives the current year minus 30, whatever the month and
        // day of birth.
        int yearOfBirth = Calendar.getInstance().get(Calendar.YEAR) - intAge;//根据年龄计算出生年份
        String birth= String.valueOf(yearOfBirth);

        /**
         * Set年龄，设置年龄时需注意年龄在0～150岁之间
         */
        if (intAge < 0 || intAge > 150) {
            if (callback != null) {
                callback.onFailure(1001);
            }
            return;
        }else{
            UserInfo.getInstance().setBirth(birth);
        }
        /**
         * 设置性别，只允许输入的参数为0、1或9
         */
        if (intSex != 0 && intSex != 1 && intSex != 9) {
            if (callback != null) {
                callback.onFailure(1002);
            }
            return;
        }else {
            UserInfo.getInstance().setSex(intSex);
        }
        UserInfo.getInstance().setAllowUserInfo(true);

        COCOARSDK.FARAccessId = FARAccessId;
        COCOARSDK.FARSecretKey = FARSecretKey;
        File filesDir = context.getFilesDir();
        context_sdk=context;

        geocoder = new Geocoder(context_sdk);

        app_name =getAppName(context);
        app_id =getPackageName(context);
        app_version =getVersionName(context);


        // Empty dirPath selects internal storage; otherwise paths use dirPath as given, e.g.
        // dirPath /x yields /x/ARO, /x/SNAPSHOT, /x/VIDEO and key file /x/.lk.
        if (StringUtil.isEmpty(dirPath)) {
            //是否已经授权
            KEY_FILE = new File(filesDir.getAbsoluteFile() + File.separator + ".lk");
            ARO_DIR = filesDir.getAbsolutePath() + File.separator + "ARO";
            SNAPSHOT_DIR = filesDir.getAbsolutePath() + File.separator + "SNAPSHOT";
            RECORD_VIDEO_DIR = filesDir.getAbsolutePath() + File.separator + "VIDEO";
        }else {
            KEY_FILE = new File(dirPath + File.separator + ".lk");
            ARO_DIR = dirPath + File.separator + "ARO";
            SNAPSHOT_DIR = dirPath + File.separator + "SNAPSHOT";
            RECORD_VIDEO_DIR = dirPath + File.separator + "VIDEO";
        }
        File AROO_DIR = new File(ARO_DIR);
        File SNAPSHOT_DIR_File = new File(SNAPSHOT_DIR);
        File RECORD_VIDEO_DIR_File = new File(RECORD_VIDEO_DIR);


        // mkdirs also creates a missing dirPath folder.
        if (!AROO_DIR.exists()) {
            // The result of mkdirs is not checked; init goes on either way.
            AROO_DIR.mkdirs();
        }
        if (!SNAPSHOT_DIR_File.exists()) {
            SNAPSHOT_DIR_File.mkdirs();
        }
        if (!RECORD_VIDEO_DIR_File.exists()) {
            RECORD_VIDEO_DIR_File.mkdirs();
        }
        //从SharedPreferences读取COCOARSDKDeviceId
        final SharedPreferences sp = context.getSharedPreferences(COCOARSDK.class.getSimpleName(), Context.MODE_PRIVATE);
        COCOARSDKDeviceId = sp.getString("KEY_DEVICE_ID", null);
        // InitTask is skipped only when a device id is stored and the key file exists, is readable
        // and is non-empty; if any of these fails, InitTask runs again.
        if (TextUtils.isEmpty(COCOARSDKDeviceId) || !KEY_FILE.exists() || !KEY_FILE.canRead() || KEY_FILE.length() <= 0) {
            InitTask task = new InitTask(KEY_FILE, new COCOARSDKInitCallback() {
                @Override
                public void onSuccess() {
                    isInitialized = true;
                    // Reread after success, so a device id that InitTask saved in sp under
                    // KEY_DEVICE_ID becomes available through getDeviceId.
                    COCOARSDKDeviceId = sp.getString("KEY_DEVICE_ID", null);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(int msgResId) {
                    // A failure only forwards the code and leaves isInitialized unchanged.
                    if (callback != null) {
                        callback.onFailure(msgResId);
                    }
                }
            }, sp);
            // Arguments go in the order access id, then secret key.
            task.execute(FARAccessId, FARSecretKey);
        } else {
            // With cached credentials, success is reported synchronously, before init returns.
            isInitialized = true;
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

//    设置用户信息：传入受众年龄和性别
    public static void setUserInfo(int intAge, int intSex) {
        int yearOfBirth = Calendar.getInstance().get(Calendar.YEAR) - intAge;//根据年龄计算出生年份
        String birth= String.valueOf(yearOfBirth);

        /**
         * Set年龄，设置年龄时需注意年龄在0～150岁之间
         */
        if (intAge < 0 || intAge > 150) {
            Log.e("COCOAR-SDK","Age must be between 0~150!");
        }else{
            UserInfo.getInstance().setBirth(birth);
        }
        /**
         * 设置性别，只允许输入的参数为0或1
         */
        if (intSex != 0 && intSex != 1) {
            Log.e("COCOAR-SDK","Gender must be 0 or 1!");
        }else {
            UserInfo.getInstance().setSex(intSex);
        }
        UserInfo.getInstance().setAllowUserInfo(true);
    }

    public static String getFARAccessId() {
        return FARAccessId;
    }

    public static String getFARSecretKey() {
        return FARSecretKey;
    }

    public static String getAroPath() {
        return ARO_DIR;
    }

    public static String getSnapshotPath() {
        return SNAPSHOT_DIR;
    }


    public static boolean isMobileGpsOn() {
        return mobileGpsOn;
    }

    public static void setMobileGpsOn(boolean on) {
        mobileGpsOn = on;
    }

    /**
     * Needs setLocation to have been called first, because location is null before that.
     */
    public static double getLongitude() {
        return location.getLongitude();
    }

    public static double getLatitude() {
        return location.getLatitude();
    }

//    设置手机GPS位置信息
    public static void setLocation(final Location location) {
        // The field is stored before the geocoder check, so coordinates work even if init has not
        // run.
        COCOARSDK.location = location;
        if (geocoder == null) {
            return;
        }

        // The lookup blocks, so each call starts its own thread. Overlapping lookups can finish in
        // any order, and the last one to finish sets UserInfo.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks for at most one result. No list (no geocoding service) or an empty one
                    // leaves earlier UserInfo values unchanged.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        UserInfo u = UserInfo.getInstance();
                        Address address = addresses.get(0);
                        u.setCountry(StringUtil.nullStrToEmpty(address.getCountryName()));
                        u.setProvince(StringUtil.nullStrToEmpty(address.getAdminArea()));
                        u.setCity(StringUtil.nullStrToEmpty(address.getLocality()));
                        // Null parts become empty strings and are joined with no separator, e.g.
                        // null plus Main St gives Main St.
                        u.setAddress(StringUtil.nullStrToEmpty(address.getSubLocality()) + StringUtil.nullStrToEmpty(address.getThoroughfare()));
                    }
                } catch (IOException e) {
                    // The error is logged and swallowed, so UserInfo keeps its earlier values.
                    e.printStackTrace();
                    Log.e("wjh_address", "获取地理位置信息出错");
                }
            }
        }).start();


    }

    public static String getRecordVideoPath() {
        return RECORD_VIDEO_DIR;
    }


    /**
     * Null until a stored id is found in init or InitTask succeeds.
     */
    public static String getDeviceId() {
        return COCOARSDKDeviceId;
    }


    public static boolean isInitialized() {
        return isInitialized;
    }

    public static String getAppNameForLog() {
        return appNameForLog;
    }

    public static void setAppNameForLog(Context context, String appNameForLog) {
        SharedPreferences sp = context.getSharedPreferences(COCOARSDK.class.getSimpleName(), Context.MODE_PRIVATE);
        // Values longer than 50 characters keep only their first 50; null or empty values are
        // stored as given.
        if (!StringUtil.isEmpty(appNameForLog) && appNameForLog.length() > 50) {
            appNameForLog = appNameForLog.substring(0, 50);
        }
        // apply writes in the background while the field below updates at once.
        sp.edit().putString("appNameForLog", appNameForLog).apply();
        COCOARSDK.appNameForLog = appNameForLog;
    }

    /**
     * Returns null on any failure, including an app with no label resource, because getString
     * throws for id 0.
     */
    public synchronized static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            Resources resources =context.getResources();
            String appName = resources.getString(labelRes);

            return appName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public synchronized static String getPackageName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public synchronized static String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            String app_version = packageInfo.versionName;
            // Dots are removed, so 1.2.0 becomes 120; a null versionName throws here and the
            // method returns null.
            app_version=app_version.replace(".","");
            return app_version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Reads from preferences, not from the static field, and returns an empty string when nothing
     * is stored; context_sdk must already be set by init.
     */
    public static String getEnd_user_uuid() {
        sp = context_sdk.getSharedPreferences(COCOARSDK.class.getSimpleName(), Context.MODE_PRIVATE);
        return sp.getString("end_user_uuid", "");
    }

    /**
     * Saves with apply and also updates the public static field.
     */
    public static void setEnd_user_uuid(String end_user_uuid) {
        sp = context_sdk.getSharedPreferences(COCOARSDK.class.getSimpleName(), Context.MODE_PRIVATE);
        sp.edit().putString("end_user_uuid", end_user_uuid).apply();
        COCOARSDK.end_user_uuid = end_user_uuid;
    }

}
