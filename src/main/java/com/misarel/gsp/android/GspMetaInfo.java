/*
 * Collects device, app, network and install metadata into one holder that event-reporting code
 * reads, and picks the URL events are sent to. The constructor gathers what must exist early:
 * versions, the saved session id, an install key (created and saved on first run), time zone,
 * channel fields parsed from the APK comment, GPU strings from an offscreen EGL context, and the
 * saved platform and sub-platform. initMetaUserInfo fills the remaining device fields later,
 * including memory, storage, proxy and the emulator flag. initDeviceId starts asynchronous ID
 * lookups whose callbacks write oaid, vaid and aaid back into fields and shared preferences.
 */
package com.misarel.gsp.android;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.dc.utils.NetworkUtils;
import com.misarel.gsp.android.dc.utils.PropertiesUtils;
import com.misarel.gsp.android.dc.utils.SysUtils;
import com.misarel.gsp.android.dc.utils.UDIDUtils;
import com.misarel.gsp.android.dc.utils.grafika.gles.EglCore;
import com.misarel.gsp.android.dc.utils.grafika.gles.OffscreenSurface;
import com.misarel.gsp.android.dc.utils.walle.ChannelReader;
import com.misarel.hei.android.MiitHelper;
import com.misarel.hei.android.kv.HeKV;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.snail.antifake.deviceid.emulator.EmuCheckUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("FieldCanBeLocal")
public class GspMetaInfo {

    private static final String TAG = "[GspMetaInfo] ";
    // 游戏版本
    private String game_version = "";
    // 游戏版本号
    private String game_versioncode = "";
    // 时区
    private int time_zone = -99;
    // 设备的Open Anonymous IDentifier
    private static String oaid = "";
    // 设备的AAID
    private String aaid = "";
    // 设备的VendorId
    private String vaid = "";
    // 设备的AdId
    private String gaid = "";
    // 设备的IMEI
    private String imei = "";
    // 设备的ANDROID ID
    private String androidId = "";
    // 设备CPU
    private String device_cpu = "";
    // 设备品牌
    private String device_brand = "";
    // 设备型号
    private String device_model = "";
    // 设备分辨率
    private String device_pixel = "";
    // 设备物理尺寸
    private String screen_size = "";
    // 设备操作系统版本
    private String os_version = "";
    // 设备是否越狱
    private boolean is_crack = false;
    // 游戏当前网络
    private String network_type = "";
    // 游戏当前运营商
    private String carrier = "";
    // 语言
    private String lang = "";
    // 用户地点
    private String user_location = "";
    // ip地址
    private String ip = "";
    // 客户端session
    private String usersession_id = "";
    // 事件上报session
    private String dcsession_id = "";
    // 获取事件上报的唯一序列
    private AtomicInteger dcseq_id = new AtomicInteger(0);
    // 是否是模拟器
    private boolean is_simulator = false;
    // 模拟器类型
    private String simulatorType = "";
    // Browser
    private String browser = "";
    // 判断是否是执行安装
    private int is_first_installkey = 0;
    // 判断是否是执行安装
    private String installKey = "";
    // 系统wall时钟
    private long bootTimeMillis = 0L;

    private String adChannel = null;

    /**
     * Raw comment read from the APK in the constructor; its separated fields go into
     * commentFields.
     */
    private String apkComment = null;

    /**
     * Decides the default URL in setDcUrl, where androidId comes from in the constructor, and
     * which ID lookups initDeviceId starts.
     */
    private DcServerNode dcServerNode;
    private String dcServerNodeUrl;
    private String channelID = null;
    private String track_id = null;
    private String localPlatform = null;
    private String localSubPlatform = null;
    private String subPlatform = null;
    /**
     * Index 0 is the channel id, 2 the sub-platform and 3 the track id; index 1 is not read here.
     * Holds an empty array when the comment is empty or splitting yields null.
     */
    private String[] commentFields;

    private GLSurfaceView mGlSurfaceView;

    /**
     * Static and null until initMetaUserInfo runs; getAvailRamInfo and getAvailRomInfo check them
     * and return cached values while they are null.
     */
    private static ActivityManager manager;
    private static ActivityManager.MemoryInfo info;
    private static StatFs statFs;

    private long availRAMSize = 0L;
    private long totalRAMSize = 0L;
    private long availROMSize = 0L;
    private long totalROMSize = 0L;

    /**
     * Decimal gigabytes: bytes divided by 1000 three times, not by 1024.
     */
    private double avail_ram = 0; //单位GB
    private double total_ram = 0; //单位GB
    private double avail_rom = 0; //单位GB
    private double total_rom = 0; //单位GB

    private static String gpu_renderer = "";
    private static String gpu_vendor = "";
    private static String gpu_version = "";

    private String cup_abi = "";
    private String package_name = "";
    private Context context;

    private boolean agreeAuth = false;
    private String proxyHost ="";
    private String proxyPort ="";

    /**
     * "0" means no hotfix version is known; getGameHotfixVersion then reloads it from preferences.
     */
    private String gameHotfixVersion = "0";

    public String getGameVersion() {
        return game_version;
    }

    public String getGameVersionCode() {
        return game_versioncode;
    }

    public int getTimeZone() {
        return time_zone;
    }

    /**
     * A non-empty override wins. Otherwise the URL comes from the node, and any node other than CN
     * or TEST, null included, falls through to OVERSEA.
     */
    public void setDcUrl(String overrideDcUrl) {
        if (!TextUtils.isEmpty(overrideDcUrl)) {
            this.dcServerNodeUrl = overrideDcUrl;
        } else {
            if (dcServerNode== DcServerNode.CN) {
                this.dcServerNodeUrl = DcServerNode.CN.getDcUrl();
            }else if (dcServerNode== DcServerNode.TEST){
                this.dcServerNodeUrl = DcServerNode.TEST.getDcUrl();
            }else{
                this.dcServerNodeUrl = DcServerNode.OVERSEA.getDcUrl();
            }
        }

        if (HeSharedPreferences.getBoolean(context, "he_request_dc")) {
            this.dcServerNodeUrl = dcServerNodeUrl.replace("https", "http");
            HeLog.d(TAG + "dcServerNodeUrl : " + this.dcServerNodeUrl);
        }
    }

    /**
     * Returns the instance held by BasicEnvironment rather than building a new one.
     */
    public static GspMetaInfo getInstance() {
        return BasicEnvironment.getInstance().getMetaInfo();
    }

    public GspMetaInfo(Context context, DcServerNode node, String dcPlatform) {
        // Holding the application context keeps this long-lived object from retaining an Activity.
        this.context = context.getApplicationContext();
        this.game_version = SysUtils.getVersionName(this.context);
        this.game_versioncode = SysUtils.getVersionCode(this.context) + "";

        this.dcsession_id = HeKV.getInstance().getString("session_id");

        // On first run the stored key is empty, so a random UUID is saved and the first-install
        // flag is set; later launches read the same key back.
        this.installKey = HeSharedPreferences.getString(this.context, "installKey");
        if (TextUtils.isEmpty(this.installKey)) {
            is_first_installkey = 1;
            this.installKey = UUID.randomUUID().toString();
            HeSharedPreferences.put(this.context, "installKey", this.installKey);
        }
        // Boot time is now minus the time elapsed since boot, e.g. now 1,000,000 ms and elapsed
        // 400,000 ms gives 600,000.
        this.bootTimeMillis = getBootTimesFromSystem();

        TimeZone timeZone = TimeZone.getDefault();
        // Raw offset in whole hours; integer division drops the fraction, so +5:30 gives
        // 19,800,000 / 3,600,000 = 5. The raw offset ignores daylight saving.
        this.time_zone = timeZone.getRawOffset() / 3600000;
        this.dcServerNode = node;

        // For CN the id comes from the value saved under "deviceAndid", which may be empty;
        // initMetaUserInfo later overwrites androidId for every node.
        if (dcServerNode!=DcServerNode.CN) {
            this.androidId = UDIDUtils.getAndroidId(this.context);
        } else {
            this.androidId = HeSharedPreferences.getString(this.context, "deviceAndid");
        }
        this.adChannel = ChannelReader.getBiliGameJson(this.context);

        // Catching Throwable means a failure while reading the APK leaves channelID, subPlatform
        // and track_id null and construction carries on.
        try {
            File base = ChannelReader.getBaseFile(this.context);

            this.apkComment = ChannelReader.getRaw(base);

            HeLog.d(String.format(TAG + "DC APP Extra Info MT V2 : %s", this.apkComment));

            if (!TextUtils.isEmpty(this.apkComment)) {
                commentFields = SysUtils.splitApkCommentFields(this.apkComment);
            }

            // Guarantees a non-null array so the length checks below can index it directly.
            if (commentFields == null) {
                commentFields = new String[0];
            }
            // channelId
            if (commentFields.length > 0) {
                this.channelID = commentFields[0];
            }
            // 子平台id
            if (commentFields.length > 2) {
                this.subPlatform = commentFields[2];
            }
            // 渠道跟踪id
            if (commentFields.length > 3) {
                this.track_id = commentFields[3];
            }

            String bytedanceRaw = "";
            // dcPlatform can match only one of these two names, so at most one raw value is
            // non-empty. Either one replaces the channel id taken from the comment.
            if ("he_tt".equalsIgnoreCase(dcPlatform)) {
                bytedanceRaw = ChannelReader.getByteDanceRaw(base);
            }

            String tencentRaw = "";
            if ("he_gdt".equalsIgnoreCase(dcPlatform)) {
                tencentRaw = ChannelReader.getTencentRaw(base);
            }

            if (!TextUtils.isEmpty(bytedanceRaw)) {
                this.channelID = bytedanceRaw;
            }

            if (!TextUtils.isEmpty(tencentRaw)) {
                this.channelID = tencentRaw;
            }

        } catch (Throwable e) {
            HeLog.e(TAG, "读取channelid出现异常", e);
        }

        this.package_name = SysUtils.getPackageName(context);

        // The GPU strings go into static fields; a failure is only logged and leaves them empty.
        gatherGlInfo();
        this.localPlatform = HeSharedPreferences.getString(this.context, "gsp_dc_plat");
        this.localSubPlatform = HeSharedPreferences.getString(this.context, "gsp_dc_subplat");
        // Keeps the sub-platform stable per platform. First run saves the current platform and the
        // comment's sub-platform. If the platform is unchanged, the saved sub-platform replaces
        // the comment's, e.g. saved "5" beats a comment value of "7". If it changed, the new pair
        // overwrites the saved one.
        String platform = BasicEnvironment.getInstance().getDcPlatform();
        if (TextUtils.isEmpty(this.localPlatform)) {
            //说明是第一次写入
            HeSharedPreferences.put(this.context, "gsp_dc_plat", platform);
            HeSharedPreferences.put(this.context, "gsp_dc_subplat", this.subPlatform);
        } else {
            if (platform.equals(this.localPlatform)) {
                //说明平台和子平台没变化,就用本地数据
                this.subPlatform = this.localSubPlatform;
            } else {
                //平台变化了，就用新数据
                HeSharedPreferences.put(this.context, "gsp_dc_plat", platform);
                HeSharedPreferences.put(this.context, "gsp_dc_subplat", this.subPlatform);
            }
        }
        this.gameHotfixVersion = HeSharedPreferences.getString(this.context, "gsp_game_hotfix_version", "0");
    }

    /**
     * A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe, across
     * threads. Locale.US keeps digits ASCII; the time is in the default time zone.
     */
    public String getClientTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(System.currentTimeMillis());
    }

    public String getNatureDayTime() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(System.currentTimeMillis());
    }

    /**
     * Ten digits: year, month, day and 24-hour hour, with no separators.
     */
    public String getNatureDayTime2() {
        return new SimpleDateFormat("yyyyMMddHH", Locale.US)
                .format(System.currentTimeMillis());
    }

    public String getOaid() {
        return oaid;
    }

    public String getAaid() {
        return aaid;
    }

    public String getVaid() {
        return vaid;
    }

    public String getGaid() {
        // Turns a null or empty id into "", so callers never get null here.
        if (TextUtils.isEmpty(gaid)) {
            return "";
        }
        return gaid;
    }

    public String getImei() {
        return imei;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getDeviceModel() {
        return device_model;
    }

    public String getDevicePixel() {
        return device_pixel;
    }

    public String getDeviceBrand() {
        return device_brand;
    }

    public String getScreenSize() {
        return screen_size;
    }

    public String getOsVersion() {
        return os_version;
    }

    public boolean isCrack() {
        return is_crack;
    }

    public String getNetworkType() {
        return network_type;
    }

    public void setNetworkType(String networkType) {
        this.network_type = networkType;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getLang() {
        return lang;
    }

    public String getUserLocation() {
        return user_location;
    }

    public String getSessionUuid() {
        return dcsession_id;
    }

    /**
     * Each call consumes one number; reading it twice gives two different values.
     */
    public int getSeq_id() {
        return dcseq_id.incrementAndGet();
    }

    public boolean isSimulator() {
        return is_simulator;
    }

    public String getBrowser() {
        return browser;
    }

    public String getApkCommentChannelId() {
        return channelID;
    }

    public String getApkCommentTrackId() {
        return track_id;
    }

    public String getApkCommentSubPlatform() {
        return subPlatform;
    }

    public String getInstallKey() {
        return installKey;
    }

    public DcServerNode getDcServerNode() {
        return dcServerNode;
    }

    public String getDcServerNodeUrl() {
        return dcServerNodeUrl;
    }

    public int getDcVersion() {
        return 3;
    }

    public String getUsersessionId() {
        return usersession_id;
    }

    /**
     * Each call makes a new random session id; before the first call the id is "".
     */
    public void setUsersessionId() {
        this.usersession_id = UUID.randomUUID().toString();
    }

    public String getIp() {
        return ip;
    }

    private long getBootTimesFromSystem() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    public long getBootTimeMillis() {
        return bootTimeMillis;
    }

    public int getIsFirstInstallkey() {
        return is_first_installkey;
    }

    /**
     * Needs the static manager, which initMetaUserInfo assigns just before calling this. E.g.
     * 8,000,000,000 bytes gives total_ram 8.0.
     */
    private void getRamInfo(Context context) {
        info = new ActivityManager.MemoryInfo();

        manager.getMemoryInfo(info);
        totalRAMSize = info.totalMem;

        total_ram = totalRAMSize / 1000.0 / 1000.0 / 1000.0;

    }

    /**
     * Re-queries available memory on every call once manager is set; before that it returns the
     * cached 0.
     */
    public double getAvailRamInfo() {

        if (manager != null) {
            info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            availRAMSize = info.availMem;
            avail_ram = availRAMSize / 1000.0 / 1000.0 / 1000.0;
        }
        return avail_ram;
    }

    /**
     * Total size of the data partition is block size times block count, e.g. 4096 × 1,000,000 =
     * 4,096,000,000 bytes, which is 4.096 here.
     */
    private void getRomInfo(Context context) {
        //内存存储
        statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long totalBlocks = statFs.getBlockCount();
        totalROMSize = blockSize * totalBlocks;
        total_rom = totalROMSize / 1000.0 / 1000.0 / 1000.0;
    }

    public double getAvailRomInfo() {
        if (statFs != null) {
            // restat refreshes the reused StatFs so the free-space figure is current rather than
            // the one from initMetaUserInfo.
            statFs.restat(Environment.getDataDirectory().getPath());
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            availROMSize = blockSize * availableBlocks;
            avail_rom = availROMSize / 1000.0 / 1000.0 / 1000.0;
        }
        return avail_rom;
    }


    /**
     * These byte counts are only as fresh as the last call to the matching fill method; they are 0
     * before it.
     */
    public long getAvailRAMSize() {
        return availRAMSize;
    }

    public long getTotalRAMSize() {
        return totalRAMSize;
    }

    public long getAvailROMSize() {
        return availROMSize;
    }

    public long getTotalROMSize() {
        return totalROMSize;
    }

    public double getAvailRam() {
        return avail_ram;
    }

    public double getTotalRam() {
        return total_ram;
    }

    public double getAvailRom() {
        return avail_rom;
    }

    public double getTotalRom() {
        return total_rom;
    }

    public String getDeviceCpu() {
        return device_cpu;
    }

    public String getPackageName() {
        return package_name;
    }

    public String getCupAbi() {
        return cup_abi;
    }

    public String getGpuVendor() {
        return gpu_vendor;
    }

    /**
     * Returns false unless the brand check passes, the class loads, and its class loader has no
     * parent; any exception or error while loading also gives false. Before initMetaUserInfo sets
     * device_brand the brand check fails.
     */
    public boolean isOhos(){
        if(!isHuawei()){
            return false;
        }
        boolean hmsPkg = false;
        try{
            Class<?> cls = Class.forName("ohos.aafwk.ability.Ability");
            ClassLoader classLoader = cls.getClassLoader();
            hmsPkg = (null != classLoader && null == classLoader.getParent()) ;
        }catch (Exception | Error ex){
            hmsPkg =  false;
        }
        return hmsPkg ;
    }

    /**
     * Creates an instance and calls getVersion reflectively; any failure, including a missing
     * class, returns "".
     */
    private String getOhOSVersion(){
        if(!isHuawei()){
            return "";
        }

        try{
            Class<?> systemVersionClass = Class.forName("ohos.system.version.SystemVersion");
            Method method = systemVersionClass.getDeclaredMethod("getVersion");
            Object instance = systemVersionClass.newInstance();
            Object versionObj = method.invoke(instance);
            return String.valueOf(versionObj);
        }
        catch (Exception | Error ex){
            return "";
        }
    }

    /**
     * CN starts only the OAID lookup, TEST starts both lookups, and every other node, null
     * included, starts only the ad-id lookup. Results arrive later through callbacks, not on
     * return.
     */
    public void initDeviceId() {
        if (dcServerNode == DcServerNode.CN) {
            initOaid(BasicEnvironment.getInstance().getApplication());
        }else if(dcServerNode==DcServerNode.TEST){
            UDIDUtils.getGAdIdInThread(context);
            initOaid(BasicEnvironment.getInstance().getApplication());
        }else{
            UDIDUtils.getGAdIdInThread(context);
        }
    }

    public String getGpuRenderer() {
        return gpu_renderer;
    }

    /**
     * 获取设备OAID
     */
    private void initOaid(Context context) {
        try {
            // Registers only on API 26 and above and when the helper class can be loaded;
            // otherwise it logs and leaves the IDs as they are.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasOaidSDK()) {
                // >= android 8.0
                MiitHelper miitHelper = new MiitHelper(new MiitHelper.DeviceIdsUpdater() {
                    @Override
                    public void OnOaidAvalid(String oaid) {
                        HeLog.d(TAG + "获取设备ID " + oaid);
                        // Each callback saves the id to preferences, which initMetaUserInfo reads
                        // back on later runs, then updates the field. oaid is stored before
                        // dcAdAttr is called.
                        HeSharedPreferences.put(context, "deviceOaid", oaid);
                        GspMetaInfo.oaid = oaid;
                        GspDcAgent.getInstance().dcAdAttr();
                    }

                    @Override
                    public void OnVaidAvalid(String vaid) {
                        HeSharedPreferences.put(context, "deviceVaid", vaid);
                        GspMetaInfo.this.vaid = vaid;
                    }

                    @Override
                    public void OnAaidAvalid(String aaid) {
                        HeSharedPreferences.put(context, "deviceAaid", aaid);
                        GspMetaInfo.this.aaid = aaid;
                    }
                });
                miitHelper.registerDeviceIds(context);
            } else {
                HeLog.d("未引入OAID SDK或者机型设备不支持");
            }
        } catch (Exception e) {
            HeLog.e(TAG, "initOAid error", e);
        }
    }

    /**
     * Detects the helper by loading it by name; a ClassNotFoundException means false.
     */
    private boolean hasOaidSDK() {
        try {
            Class.forName("com.misarel.hei.android.MiitHelper");
            return true;
        } catch (ClassNotFoundException e) {
        }
        return false;
    }

    /**
     * 准备工作
     */
    private void gatherGlInfo() {
        try {
            // glGetString needs a current EGL context, so a 1×1 offscreen surface on an OpenGL ES
            // 2 context is made current, read, then released.
            EglCore eglCore = new EglCore(null, 2);
            OffscreenSurface offscreenSurface = new OffscreenSurface(eglCore, 1, 1);
            offscreenSurface.makeCurrent();
            gpu_renderer = GLES20.glGetString(GLES20.GL_RENDERER);
            gpu_vendor = GLES20.glGetString(GLES20.GL_VENDOR);
            gpu_version = GLES20.glGetString(GLES20.GL_VERSION);
            offscreenSurface.release();
            eglCore.release();
        } catch (Exception e) {
            HeLog.e(TAG, "获取EGL异常", e);
        }

    }

    public String getGpuVersion() {
        return gpu_version;
    }

    /**
     * Reads all of /proc/cpuinfo but keeps only its last line. If that line contains "Hardware",
     * the text after the first colon and its following whitespace is returned, e.g. "Hardware\t:
     * XYZ" gives "XYZ"; the limit of 2 keeps later colons in the value. Otherwise, or on a read
     * error, Build.HARDWARE is returned.
     */
    public String getCpuName() {
        String cpuInfoPath = "/proc/cpuinfo";
        String lastLine = "";
        String[] cpuInfo = {""};
        String[] fields;
        try (FileReader fr = new FileReader(cpuInfoPath);
             BufferedReader reader = new BufferedReader(fr)) {
            String line;
            // 只保留最后一行
            while ((line = reader.readLine()) != null) {
                lastLine = line;
            }
            if (lastLine.contains("Hardware")) {
                fields = lastLine.split(":\\s+", 2);
                for (int i = 0; i < fields.length; i++) {
                    cpuInfo[0] = fields[1];
                }
                return cpuInfo[0];
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Build.HARDWARE;
    }

    /**
     * True when any supported ABI is exactly "arm64-v8a"; other 64-bit ABIs do not count.
     */
    public boolean isCPUInfo64() {
        String[] supportedAbis = Build.SUPPORTED_ABIS;
        for (int i = 0; i < supportedAbis.length; i++) {
            if (supportedAbis[i].equals("arm64-v8a")) return true;
        }
        return false;
    }

    public String getProxyPort(){
        return proxyPort;
    }

    public String getProxyHost(){
        return proxyHost;
    }
    /**
     * 初始化部分数据
     */
    public void initMetaUserInfo() {

        // Overwrites androidId for every node, including the CN value the constructor read from
        // preferences. Assigning oaid here sets the static field.
        this.androidId = UDIDUtils.getAndroidId(context);
        this.imei = UDIDUtils.getIMEI(context);
        this.oaid = HeSharedPreferences.getString(context, "deviceOaid");
        this.aaid = HeSharedPreferences.getString(context, "deviceAaid");
        this.vaid = HeSharedPreferences.getString(context, "deviceVaid");
        this.gaid = HeSharedPreferences.getString(context, "deviceGaid");

        this.device_model = android.os.Build.MODEL;
        this.device_brand = android.os.Build.BRAND;


        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int heightPixels = dm.heightPixels;
        int widthPixels = dm.widthPixels;
        int densityDpi = dm.densityDpi;
        // The larger dimension always comes first, so a 1080×2400 screen gives "2400*1080" in
        // either orientation.
        if (heightPixels >= widthPixels) {
            this.device_pixel = heightPixels + "*" + widthPixels;
        } else {
            this.device_pixel = widthPixels + "*" + heightPixels;
        }
        this.screen_size = SysUtils.getClientSizeFromSystem(widthPixels, heightPixels, densityDpi);
        this.cup_abi = android.os.Build.CPU_ABI;

        this.os_version = isOhos() ? getOhOSVersion() : SysUtils.getOsVersion();

        this.is_crack = SysUtils.isRoot();

        this.network_type = NetworkUtils.getNetworkType(context);

        this.carrier = NetworkUtils.getOperatorType(context).toUpperCase();

        this.lang = Locale.getDefault().getLanguage();

        this.user_location = Locale.getDefault().getCountry();

        this.ip = NetworkUtils.getIpAddress(context);

        this.device_cpu = getCpuName();

        this.browser = SysUtils.getBrowserUserAgent(context, this.cup_abi);

        // Must be assigned before getRamInfo, which calls it without a null check.
        manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        getRamInfo(context);
        getRomInfo(context);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getDefaultProxy is null when no proxy is set; host and port are then empty strings.
        ProxyInfo defaultProxy = connectivityManager.getDefaultProxy();
        this.proxyHost = defaultProxy!=null? defaultProxy.getHost():"";
        this.proxyPort =defaultProxy!=null? defaultProxy.getPort()+"":"";

        String simulatorSwitch = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_android_simulator_switch");
        // Only the exact value "false", in any case, turns detection off; a missing or other value
        // leaves it on.
        if ("false".equalsIgnoreCase(simulatorSwitch)) {
            HeLog.d(TAG + "判断模拟器开关关闭");
        } else {
            // Cache directories under this prefix skip detection, leaving is_simulator false.
            if (context.getApplicationContext().getCacheDir().getAbsolutePath().startsWith("/data/data/com.meta.box")) {
                HeLog.d(TAG + "沙盒环境不判断模拟器");
            } else {
                // Detection runs only when the primary ABI matches the device's 64-bit support:
                // arm64-v8a on a 64-bit device or armeabi-v7a on a 32-bit one. Any other pairing
                // logs and skips it.
                if ((isCPUInfo64() && "arm64-v8a".equals(this.cup_abi)) || (!isCPUInfo64() && "armeabi-v7a".equals(this.cup_abi))) {
                    // A saved "true" or "false" avoids running the check again. When nothing is
                    // saved, the check runs asynchronously and is_simulator stays false until its
                    // callback; on failure the current flag is saved, so the check is not repeated
                    // on later launches.
                    this.simulatorType = HeSharedPreferences.getString(context, "gsp_dc_simulator");
                    if (TextUtils.isEmpty(this.simulatorType)) {
                        EmuCheckUtil.checkEmulatorFromCache(context.getApplicationContext(), new EmuCheckUtil.CheckEmulatorCallBack() {
                            @Override
                            public void onCheckSuccess(boolean isEmulator) {
                                HeLog.d(TAG + "模拟器识别完成：" + isEmulator);
                                is_simulator = isEmulator;
                                HeSharedPreferences.put(context, "gsp_dc_simulator", is_simulator + "");
                            }

                            @Override
                            public void onCheckFaild() {
                                HeSharedPreferences.put(context, "gsp_dc_simulator", is_simulator + "");
                            }
                        });
                    } else {
                        if (!TextUtils.isEmpty(this.simulatorType) && "true".equals(this.simulatorType)) {
                            this.is_simulator = true;
                        }
                    }
                } else {
                    HeLog.d(TAG + "当前系统架构不统一");
                }
            }
        }
    }

    /**
     * Compares the lowercased brand with two fixed names; it is false while device_brand is still
     * empty.
     */
    public boolean isHuawei() {
        return !TextUtils.isEmpty(device_brand) && (device_brand.toLowerCase(Locale.US).equals("huawei") || device_brand.toLowerCase(Locale.US).equals("honor"));
    }

    /**
     * Re-reads preferences while the value is "0" or empty, so a version saved later through
     * preferences is still picked up.
     */
    public String getGameHotfixVersion() {
        if (TextUtils.isEmpty(gameHotfixVersion) || gameHotfixVersion.equals("0")) {
            gameHotfixVersion = HeSharedPreferences.getString(context, "gsp_game_hotfix_version", "0");
        }
        return gameHotfixVersion;
    }

    /**
     * A null or empty version is stored as "0" in both the field and preferences, which makes the
     * getter fall back to preferences.
     */
    public void setGameHotfixVersion(String gameHotfixVersion) {
        if (TextUtils.isEmpty(gameHotfixVersion)) {
            gameHotfixVersion = "0";
        }
        this.gameHotfixVersion = gameHotfixVersion;
        HeSharedPreferences.put(context, "gsp_game_hotfix_version", gameHotfixVersion);
    }

    public String getAdChannel() {
        return adChannel;
    }
}
