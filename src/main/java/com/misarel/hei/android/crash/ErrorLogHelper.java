/*
 * Buffers error-log entries in memory and writes them, along with crash stack traces, as files in
 * the report directory for CrashUpload to upload. saveErrorLog queues one line per entry and
 * flushes once ten are queued. writeCache and saveCrashMsg write the files, then writeLogTemp
 * records the current upload parameters in HeKV under each file name for CrashUpload.getUrl to
 * reuse.
 */
package com.misarel.hei.android.crash;

import android.text.TextUtils;
import android.util.Log;

import com.misarel.hei.android.kv.HeKV;
import com.misarel.hei.android.utils.FileUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.JsonUtils;

import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLogHelper {
    private static final String TAG = "[ErrorLogHelper] ";


    /**
     * This is the shared queue of finished entries. Each entry is one line ending in a NUL
     * character, which separates entries once they are concatenated into a file.
     */
    private static Vector<StringBuffer> pendingLogs = new Vector<StringBuffer>();

    private ErrorLogHelper() {
    }

    private static class ErrorLogHandler {
        private static ErrorLogHelper instance = new ErrorLogHelper();
    }

    public static ErrorLogHelper getInstance() {
        return ErrorLogHelper.ErrorLogHandler.instance;
    }

    /**
     * 日志缓存至本地
     *
     * @param content   body内容
     * @param throwable 异常
     */
    public void saveErrorLog(String content, Throwable throwable) {
        // A null throwable gives an empty stacktrace. The log type is "java", and the next
        // overload sets the level to ERROR.
        saveErrorLog(
                content,
                null != throwable ? Log.getStackTraceString(throwable) : "",
                "java");
    }

    public void saveErrorLog(String content, String stacktrace, String logType) {
        saveErrorLog(content, stacktrace, logType, "ERROR");
    }

    public void saveErrorLog(String content, String stacktrace, String logType, String logLevel) {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("content", content);
            jsonObject.put("stacktrace", stacktrace);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Builds a line such as 1234567890123 [java|ERROR]:{"content":…,"stacktrace":…}. The level
        // is upper-cased with Locale.US, so the result does not depend on the device language.
        StringBuffer sb = new StringBuffer();
        // 时间戳
        sb.append(System.currentTimeMillis());
        // 固定字符
        sb.append(" [" + logType + "|" + logLevel.toUpperCase(Locale.US) + "]:");
        // body内容
        sb.append(jsonObject.toString());

        HeLog.d(TAG + " 当前body信息：" + sb.toString());

        StringBuffer stringBuffer = new StringBuffer()
                .append(sb.toString())
                .append('\0');
        pendingLogs.add(stringBuffer);
        // 错误日志达到10条，启动写缓存
        if (pendingLogs.size() > 9) {
            writeCache();
        }
    }

    /**
     * 写缓存
     */
    public synchronized void writeCache() {
        // region 地址为空直接返回
        if (TextUtils.isEmpty(CrashConfig.getReportPath())) {
            return;
        }
        // endregion
        // region pendingLogs无元素
        if (pendingLogs == null || pendingLogs.size() == 0) {
            HeLog.d(TAG + " 内存中暂无 errorLog");
            return;
        }
        // endregion
        String fileName = System.currentTimeMillis() / 1000 + ".log";
        HeLog.d(TAG + " fileName：" + fileName);
        String filePath = CrashConfig.getReportPath() + "/" + fileName;
        StringBuffer stringBuffer = new StringBuffer();
        // Holding the Vector's own lock keeps a saveErrorLog add out until the list is cleared.
        synchronized (pendingLogs) {
            for (int i = 0; i < pendingLogs.size(); i++) {
                stringBuffer.append(pendingLogs.get(i));
            }
            pendingLogs.clear();
        }
        FileUtils.writeFilesToCache(stringBuffer.toString(), filePath);
        // Upload parameters are recorded only after the file has been written.
        writeLogTemp(fileName);
    }

    public synchronized void writeLogTemp(String fileName) {
        Map<String, String> params = CrashUpload.getInstance().getUpParams();
        HeLog.d(TAG + " writeLogTemp 将缓存 ： " + fileName + "  params : " + JsonUtils.toJson(params));
        HeKV.getInstance().put(fileName, JsonUtils.toJson(params));
    }


    /**
     * Flushes queued logs first, so they land in a .log file before the crash file is written. The
     * crash file's name carries crashNum and a millisecond time, which getUrl later shortens to
     * seconds.
     */
    public void saveCrashMsg(String stacktrace, String crashNum) {
        // region 地址为空直接返回
        if (TextUtils.isEmpty(CrashConfig.getReportPath())) {
            return;
        }
        //endregion

        ErrorLogHelper.getInstance().writeCache();
        String name = "ANDROID_" + crashNum + "_" + System.currentTimeMillis() + ".game.crash";
        String filePath = CrashConfig.getReportPath() + "/" + name;
        HeLog.d(TAG + " CrashMsg 将缓存到 ： " + filePath);
        FileUtils.writeFilesToCache(stacktrace, filePath);
        writeLogTemp(name);
    }
}
