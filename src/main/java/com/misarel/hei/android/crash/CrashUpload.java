/*
 * Collects crash and error-log files in a report directory and posts them to a crash-report or
 * log-service endpoint. init picks the endpoints, reads the stored device ID and starts xCrash on
 * a background thread. xCrash's callbacks and ErrorLogHelper store each new file's upload
 * parameters in HeKV under the file name. logService flushes in-memory logs and, on every fourth
 * run, uploadCrashFile and uploadCrashFile2 read the files, build a URL with getUrl, POST the
 * bytes, and delete the file and its HeKV entry after a 2xx reply. init must run first, since the
 * other methods read the context and endpoints it sets.
 */
package com.misarel.hei.android.crash;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.misarel.hei.android.HeSDKBaseInfo;
import com.misarel.hei.android.kv.HeKV;
import com.misarel.hei.android.utils.DateUtils;
import com.misarel.hei.android.utils.FileUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.HttpUtils;
import com.misarel.hei.android.utils.JsonUtils;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.ThreadPoolUtils;
import com.misarel.hei.android.utils.UDIDUtils;
import xcrash.ICrashCallback;
import xcrash.XCrash;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志上传工具类
 */
public class CrashUpload {

    private static final String TAG = "[CrashUpload] ";

    private static final String CRASH_ROPORT_OVERSEA = "https://log-global.example/crashreport.php";
    private static final String CRASH_ROPORT_CN = "https://log-cn.example/crashreport.php";
    private static final String CRASH_ROPORT_TEST = "http://203.0.113.10/crashreport.php";

    private static final String LOG_SERVICE_OVERSEA = "https://log-global.example/logservice.php";
    private static final String LOG_SERVICE_CN = "https://log-cn.example/logservice.php";
    private static final String LOG_SERVICE_TEST = "http://203.0.113.10/logservice.php";

    /**
     * These are the active endpoints, empty until init assigns them. getUrl sends .log files to
     * LOG_SERVICE and every other file to CRASH_ROPORT.
     */
    private static String LOG_SERVICE = "";
    private static String CRASH_ROPORT = "";

    /**
     * These device and build values are cached for getUpParams. Each one is filled on first use
     * while empty, and udid is read again as long as it still holds the default placeholder.
     */
    private static String udid = "";
    private static String cpuabi = "";
    private static String bundle_name = "";
    private static String lang = "";
    private static String hardwareModel = "";
    private static String osVersion = "";

    private static String version = "";
    private static String versionCode = "";
    private String gsp_dc_serverNode;

    /**
     * This is the report directory taken from CrashConfig in init. logService queues nothing while
     * it is empty.
     */
    private static String cachePath = "";

    private String game_version = "";

    /**
     * Counts logService runs that finished without an exception. Uploads happen when the count is
     * a multiple of 4.
     */
    private static int index = 0;
    private static String tombstonePath = "";

    private Context context;

    private CrashUpload() {
    }

    /**
     * The holder class is loaded on the first getInstance call, so JVM class initialization
     * creates the single instance lazily and without explicit locking.
     */
    private static class CrashUploadHolder {
        private static final CrashUpload INSTANCE = new CrashUpload();
    }

    public static CrashUpload getInstance() {
        return CrashUploadHolder.INSTANCE;
    }


    /**
     * Registered for Java, native and ANR logs. When the log file exists, it records the current
     * upload parameters under the file's name, so getUrl later sends the values from crash time
     * rather than from upload time.
     */
    ICrashCallback callback = new ICrashCallback() {
        @Override
        public void onCrash(String logPath, String emergency) {
            HeLog.d(TAG + "log path: " + (logPath != null ? logPath : "(null)"));
            if (FileUtils.cacheIsExists(logPath)) {
                File file = new File(logPath);
                ErrorLogHelper.getInstance().writeLogTemp(file.getName());
            }
        }
    };

    /**
     * Does the same recording as callback, but is registered for xCrash's fast ANR path.
     */
    ICrashCallback anrFastCallback = new ICrashCallback() {
        @Override
        public void onCrash(String logPath, String emergency) throws Exception {
            HeLog.d(TAG + "anrFastCallback is called");
            if (FileUtils.cacheIsExists(logPath)) {
                File file = new File(logPath);
                ErrorLogHelper.getInstance().writeLogTemp(file.getName());
            }
        }
    };

    public Context getContext() {
        return context;
    }

    /**
     * SDK 初始化
     *
     * @param context context
     */
    public void init(Context context) {
        this.context = context;

        // Joins versionName and versionCode with "&", e.g. 1.2&34. The result is passed to xCrash
        // as the app version.
        this.game_version = SysUtils.getVersionName(context) + "&" + SysUtils.getVersionCode(context);
        gsp_dc_serverNode = HeSDKBaseInfo.getInstance().getServerNode();
        // Only a server node exactly equal to "CN" selects the CN endpoints. An empty value or any
        // other value, such as "cn", selects the overseas ones, and test mode then overrides
        // either choice.
        if (TextUtils.isEmpty(gsp_dc_serverNode) || !gsp_dc_serverNode.equals("CN")) {
            CRASH_ROPORT = CRASH_ROPORT_OVERSEA;
            LOG_SERVICE = LOG_SERVICE_OVERSEA;
        } else {
            CRASH_ROPORT = CRASH_ROPORT_CN;
            LOG_SERVICE = LOG_SERVICE_CN;
        }
        if (HeSDKBaseInfo.getInstance().isTestModule()) {
            CRASH_ROPORT = CRASH_ROPORT_TEST;
            LOG_SERVICE = LOG_SERVICE_TEST;
        }
        // A gsp_log_host value in the assets config overrides both.
        String logHost = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_log_host");
        if (!TextUtils.isEmpty(logHost)) {
            CRASH_ROPORT = logHost + "crashreport.php";
            LOG_SERVICE = logHost + "logservice.php";
        }

        cachePath = CrashConfig.getReportPath();
        // Falls back to a fixed placeholder when no ID is stored. getUpParams compares against
        // that placeholder to decide whether to look the ID up again.
        udid = HeSharedPreferences.getString(context, "deviceAndid", "00000000000");
        HeLog.d(TAG + "default udid:" + udid);

        // The rethrow flags pass Java, native and ANR crashes on after logging. The count limits
        // cap how many log files of each kind xCrash keeps in cachePath, and the whitelists pick
        // which other threads' stacks are dumped.
        XCrash.InitParameters initParameters = new XCrash.InitParameters()
                .setAppVersion(game_version)
                .setJavaRethrow(true)
                .setJavaLogCountMax(10)
                .setJavaDumpAllThreadsWhiteList(new String[]{"^main$", "^Binder:.*", ".*Finalizer.*"})
                .setJavaDumpAllThreadsCountMax(10)
                .setJavaCallback(callback)
                .setNativeRethrow(true)
                .setNativeLogCountMax(50)
                .setNativeDumpAllThreadsWhiteList(new String[]{"^Signal Catcher$", "^Jit thread pool$", ".*(R|r)ender.*", ".*Chrome.*"})
                .setNativeDumpAllThreadsCountMax(3)
                .setNativeCallback(callback)
                .setAnrRethrow(true)
                .setAnrLogCountMax(50)
                .setAnrCallback(callback)
                .setAnrFastCallback(anrFastCallback)
                .setPlaceholderCountMax(3)
                .setPlaceholderSizeKb(128)
                .setLogDir(cachePath)
                .setLogFileMaintainDelayMs(10)
        ;

        // XCrash.init runs on a new thread, so init returns without waiting for the crash handlers
        // to be installed.
        Thread initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                HeLog.d(TAG + "xCrash SDK init: start" + CrashConfig.getReportPath());
                XCrash.init(context, initParameters);
                HeLog.d(TAG + "xCrash SDK init: end");
            }
        });
        initThread.start();
    }

    /**
     * 上报参数
     *
     * @return map
     */
    public Map<String, String> getUpParams() {
        // Once udid holds any value other than the placeholder, this block is skipped and the ID
        // stays fixed for the process.
        if (TextUtils.equals(udid, "00000000000")) {// 未同意隐私政策不获取真实AndroidId，保留初始udid值
            udid = HeSharedPreferences.getString(context, "deviceAndid", "00000000000");
            if (HeSDKBaseInfo.getInstance().isAgreePrivacyPolicy()) {// 同意隐私政策
                udid = UDIDUtils.getAndroidId(context);// 同意后不再取缓存值
            }
        }
        // The remaining values are read once and cached in static fields. A value that comes back
        // empty is fetched again on the next call.
        if (TextUtils.isEmpty(bundle_name)) {
            bundle_name = SysUtils.getPackageName(context);
        }
        if (TextUtils.isEmpty(cpuabi)) {
            cpuabi = Build.CPU_ABI;
        }
        if (TextUtils.isEmpty(lang)) {
            lang = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        }
        if (TextUtils.isEmpty(hardwareModel)) {
            hardwareModel = SysUtils.getPhoneVersion();
        }
        if (TextUtils.isEmpty(osVersion)) {
            osVersion = SysUtils.getOsVersion();
        }
        if (TextUtils.isEmpty(version)) {
            version = SysUtils.getVersionName(context);
        }
        if (TextUtils.isEmpty(versionCode)) {
            versionCode = String.valueOf(SysUtils.getVersionCode(context));
        }
        // A new HashMap is built on each call, so the order of parameters in the query that getUrl
        // builds is not fixed.
        Map<String, String> params = new HashMap<>();
        params.put("bundle_name", bundle_name);
        params.put("cpuabi", cpuabi);
        params.put("lang", lang);
        params.put("udid", udid);
        // 同意隐私政策才拿IP且服务端没拿到IP的情况下传
        if (HeSDKBaseInfo.getInstance().isAgreePrivacyPolicy()
                && TextUtils.isEmpty(HeSDKBaseInfo.getInstance().getIpAddress()) && NetworkUtils.isConnect(context)) {
            params.put("ip", NetworkUtils.getIpAddress(context));
        }
        params.put("hardwareModel", hardwareModel);
        params.put("osVersion", osVersion);
        params.put("os", "android");
        params.put("platform", HeSDKBaseInfo.getInstance().getDcPlatform());
        params.put("uid", HeSDKBaseInfo.getInstance().getUserId());
        params.put("version", version);
        params.put("gameHotfixVersion", HeSDKBaseInfo.getInstance().getGameHotfixVersion(context));
        params.put("versionCode", versionCode);
        params.put("sessionId", HeKV.getInstance().getString("session_id"));
        // "other" carries a JSON object holding client_time. If building that object fails, the
        // key is left out.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client_time", DateUtils.getClientTime());
            params.put("other", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 获取crash文件中的参数
     */
    public Map<String, String> getUpParamsByKV(String key) {
        // Returns the parameters that writeLogTemp recorded for a file. It returns null when
        // nothing is stored or the JSON cannot be parsed, and getUrl then falls back to
        // getUpParams.
        String upParamsStr = HeKV.getInstance().getString(key);
        boolean isExists = !TextUtils.isEmpty(upParamsStr);
        HeLog.d(TAG + " getUpParamsByKV ： " + key + "  isExists: " + isExists);
        if (!isExists) {
            return null;
        } else {
            try {
                Map<String, String> map = JsonUtils.fromJson(upParamsStr, new TypeToken<Map<String, Object>>() {
                }.getType());
                HeLog.d(TAG + " getUpParamsByKV ： Key:" + key + ", value: " + upParamsStr);
                return map;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * 选取第一个文件上传，成功后再上传其余文件
     *
     * @param path 缓存path
     */
    public synchronized void uploadCrashFile(String path) {
        // Uploads the first eligible file on its own. The rest go through sendDate only after that
        // upload gets a 2xx reply and the file is deleted, so a failing server costs one request
        // per call. Being synchronized with uploadCrashFile2 on the same instance keeps the two
        // upload runs from overlapping.
        if (TextUtils.isEmpty(path)) {
            HeLog.d(TAG + " uploadCrashFile  PATH is null");
            return;
        }
        boolean connect = NetworkUtils.isConnect(CrashUpload.getInstance().getContext());
        if (!connect) {
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            HeLog.d(TAG + " 上传文件夹不存在");
            return;
        }

        // listFiles returns null when the path is not a readable directory. The empty array used
        // instead leads to the no-file return below.
        File[] files = (file.listFiles() != null) ? file.listFiles() : new File[]{};
        List<File> files_list = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            // clean.xcrash and temp files are never uploaded and stay in the directory.
            if (name.endsWith("clean.xcrash") || name.endsWith("temp")) {
                continue;
            }
            HeLog.d(TAG + "准备上传的文件 uploadCrashFile ： " + name);
            files_list.add(files[i]);
        }
        if (files_list.size() == 0) {
            HeLog.d(TAG + "当前无待上传文件 ");
            return;
        }
        HeLog.d(TAG + "开始上传文件   待上传文件数量 ： " + files_list.size());
        if (files_list.size() > 0) {
            File myFile = files_list.get(0);
            String fileName = myFile.getName();
            HeLog.d(TAG + "fileName： " + fileName);
            String url = getUrl(fileName);
            try {
                byte[] bytes = FileUtils.readFileToBytes(myFile);
                if (bytes != null) {
                    int resCode = HttpUtils.byteFromPost(url, bytes);
                    // Any reply outside 200–299 keeps the file for a later run.
                    if (resCode >= 200 && resCode < 300) {
                        boolean isdelete = myFile.delete();
                        if (isdelete) {
                            // The HeKV entry is removed only after the file is gone, so a file
                            // that could not be deleted keeps its recorded parameters for a retry.
                            deleteTempKv(fileName);
                            HeLog.d(TAG + fileName + " 第一条上报成功 文件已被删除！");
                            if (files_list.size() > 1) {
                                for (int i = 1; i < files_list.size(); i++) {
                                    HeLog.d(TAG + "开始上传文件 uploadCrashFile 待上传文件 ： " + files_list.get(i).getName());
                                    sendDate(files_list.get(i));
                                }
                            }
                        } else {
                            HeLog.d(fileName + " 文件删除失败！");
                        }
                    }
                } else {
                    HeLog.d(fileName + " 文件不存在！");
                }
            } catch (Exception e) {
                e.printStackTrace();
                HeLog.e(TAG, e.getMessage(), e);
            }


        }
    }

    public synchronized void uploadCrashFile2() {
        // Scans the app's external files directory, which is null when external storage is
        // unavailable, for names starting with "tombstone". Each file is sent on its own, so one
        // failed upload does not stop the rest.
        File file = getInstance().getContext().getExternalFilesDir(null);
        boolean connect = NetworkUtils.isConnect(CrashUpload.getInstance().getContext());
        if (!connect) {
            return;
        }
        if (file == null || !file.exists()) {
            HeLog.d(TAG + " getExternalFilesDir 上传文件夹不存在");
            return;
        }
        File[] files = (file.listFiles() != null) ? file.listFiles() : new File[]{};

        List<File> files_list = new ArrayList<File>();
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            if (name.startsWith("tombstone")) {
                files_list.add(files[i]);
            }
        }
        if (files_list.size() == 0) {
            HeLog.d(TAG + "当前无待上传文件 getExternalFilesDir");
            return;
        }
        HeLog.d(TAG + "开始上传文件   getExternalFilesDir 待上传文件数量 ： " + files_list.size());
        for (int i = 0; i < files_list.size(); i++) {
            HeLog.d(TAG + "开始上传文件 " + "uploadCrashFile2" + " 待上传文件 ： " + files_list.get(i).getName());
            sendDate(files_list.get(i));
        }

    }

    /**
     * 将内存中的日志写入缓存文件，每四次调用上传一次缓存文件
     */
    public void logService() {
        // An empty cachePath means init has not run, so no task is queued.
        if (!TextUtils.isEmpty(cachePath)) {
            ThreadPoolUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    HeLog.d(TAG + " startLogService  " + index);
                    try {
                        ErrorLogHelper.getInstance().writeCache();
                        // index starts at 0, so uploads happen on the 1st, 5th, 9th… completed
                        // run. An exception skips the increment, so the next run retries with the
                        // same index.
                        if (index % 4 == 0) {
                            CrashUpload.getInstance().uploadCrashFile(CrashConfig.getReportPath());
                            CrashUpload.getInstance().uploadCrashFile2();
                        }
                        index++;
                    } catch (Exception e) {
                        HeLog.e(TAG, e.getMessage(), e);
                    }
                }
            });
        }
    }


    /**
     * 上传文件数据
     *
     * @param myFile file
     */
    private void sendDate(File myFile) {
        // Follows the same upload-then-delete steps as the first file in uploadCrashFile. An
        // exception is printed and the file is kept for a later run.
        String fileName = myFile.getName();
        String url = getUrl(fileName);
        try {
            byte[] bytes = FileUtils.readFileToBytes(myFile);
            if (bytes != null) {
                int resCode = HttpUtils.byteFromPost(url, bytes);
                if (resCode >= 200 && resCode < 300) {
                    boolean isdelete = myFile.delete();
                    if (isdelete) {
                        deleteTempKv(fileName);
                        HeLog.d(fileName + " 上传成功,文件已被删除！");
                    } else {
                        HeLog.d(fileName + " 文件删除失败！");
                    }

                }
            } else {
                HeLog.d(fileName + " 文件不存在！");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }


    }


    /**
     * 获取 url 上传地址
     */
    private String getUrl(String fileName) {
        // Chooses the endpoint and the "file" query value from the name's suffix. A .log file goes
        // to LOG_SERVICE under its own name. A name ending in "crash" goes to CRASH_ROPORT under a
        // rewritten name. Any other name is sent as ANDROID_CC_<current millis>.crash.
        String requestUrl = CRASH_ROPORT;
        String currentTimeStr = String.valueOf(System.currentTimeMillis());
        String fn = "";
        if (fileName.endsWith(".log")) {
            requestUrl = LOG_SERVICE;
            fn = fileName;
        } else if (fileName.endsWith("crash")) {
            String[] fileName_arr = fileName.split("_");
            if (fileName.endsWith(".game.crash")) {
                try {
                    String fileNameIn = fileName.replace(".game.crash", "");
                    String[] fileNameInArr = fileNameIn.split("_");
                    // Names from ErrorLogHelper.saveCrashMsg end in a millisecond time, and values
                    // above 10^12 are divided by 1000. E.g. ANDROID_3_1234567890123.game.crash
                    // becomes ANDROID_3_1234567890.crash. If the last field is not a number, only
                    // ".game" is stripped.
                    long lastParam = Long.parseLong(fileNameInArr[fileNameInArr.length - 1]);
                    long targetParam;
                    if (lastParam > 1000000000000L) {
                        targetParam = lastParam / 1000L;
                    } else {
                        targetParam = lastParam;
                    }
                    fileNameInArr[fileNameInArr.length - 1] = String.valueOf(targetParam);
                    fn = String.join("_", fileNameInArr) + ".crash";
                } catch (Exception e) {
                    fn = fileName.replace(".game", "");
                }
            } else if (fileName.endsWith(".java.xcrash")) {
                // Uses the second underscore-separated field of the name, e.g. a_123_b.java.xcrash
                // becomes ANDROID_JAVA_123.crash. Native and ANR logs get the ANDROID_CC_ prefix
                // in the same way.
                fn = "ANDROID_JAVA_" + fileName_arr[1] + ".crash";
            } else if (fileName.endsWith(".native.xcrash") || fileName.endsWith(".anr.xcrash")) {
                fn = "ANDROID_CC_" + fileName_arr[1] + ".crash";
            } else {
                // Any other name ending in "crash", e.g. x.crash, gets an empty file value.
                fn = "";
            }
        } else {
            fn = "ANDROID_CC_" + currentTimeStr + ".crash";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // Parameters recorded when the file was written take priority. The current ones are used
        // only when none are stored.
        Map<String, String> upParams = getUpParamsByKV(fileName);
        if (upParams == null) {
            HeLog.d(TAG + " getUpParams file: " + fileName);
            upParams = getUpParams();
        }
        for (Map.Entry<String, String> entry : upParams.entrySet()) {
            // Entries with empty or null values are dropped. Values are URL-encoded as UTF-8 but
            // keys are not, e.g. lang en_US and os android give lang=en_US&os=android, in map
            // order.
            if (!TextUtils.isEmpty(entry.getValue())) {
                if (!first) {
                    sb.append("&");
                }

                try {
                    sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                first = false;
            }
        }
        // The "&" after fn is always added, so an empty parameter set leaves the URL ending in
        // "&".
        String url = requestUrl + "?file=" + fn + "&" + sb.toString();
        HeLog.d(TAG + " 上传文件url ： " + url);
        return url;
    }

    /**
     * Removes the parameters stored for an uploaded file. It does nothing for an empty name or a
     * key that is not present.
     */
    private void deleteTempKv(String fileName) {
        if (!TextUtils.isEmpty(fileName) && HeKV.getInstance().contains(fileName)) {
            HeKV.getInstance().remove(fileName);
        }
    }
}
