/*
 * Runs an in-game full-package update. gameUpdate either opens the URL or downloads the APK with
 * FileDownloader, and the inner listener relays progress, pause, completion and errors to the
 * game's HeSDKDownloadListener. The last update URL is stored in shared preferences, and the APK
 * file name is derived from that URL. This lets checkVersion, cleanDownLoad and installApk find
 * the same file later without being given the URL. An install goes ahead only when the archive's
 * versionCode is higher than the running app's, unless forced.
 */
package com.misarel.hei.android.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.misarel.hei.android.callback.HeSDKDownloadListener;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.SysUtils;

import java.io.File;

/**
 * 游戏整包更新：下载新版本安装包（可暂停、续传、清除），校验版本后交给系统安装
 */
public class ApkUpdateUtils {
    private static final String TAG = "[ApkUpdate] ";
    private static final String KEY_URL = "he_update_apk_url";

    /**
     * Created on the first call to getInstance.
     */
    private static ApkUpdateUtils instance;

    /**
     * Set by gameUpdate and cleared by destoryDownload; each callback checks for null, so reports
     * stop after that.
     */
    private HeSDKDownloadListener listener;
    /**
     * The current download, kept so that pause and resume can reach it. It is null before
     * gameUpdate and after destoryDownload or cleanDownLoad.
     */
    private BaseDownloadTask task;

    private ApkUpdateUtils() {
    }

    public static ApkUpdateUtils getInstance() {
        if (instance == null) {
            instance = new ApkUpdateUtils();
        }
        return instance;
    }

    /**
     * The large-file variant reports byte counts as long, so sizes above the int range are
     * reported correctly. pending and warn are ignored.
     */
    private final FileDownloadLargeFileListener fileDownloadListener = new FileDownloadLargeFileListener() {
        @Override
        protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        }

        @Override
        protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            if (listener != null) {
                listener.onDownloading(soFarBytes, totalBytes, task.getTargetFilePath());
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            HeLog.d(TAG + "paused " + soFarBytes + "/" + totalBytes);
            if (listener != null) {
                listener.onDownloadPause(soFarBytes, totalBytes, task.getTargetFilePath());
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            HeLog.d(TAG + "completed " + task.getTargetFilePath());
            if (listener != null) {
                listener.onDownloadSuccess(task.getTargetFilePath());
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            HeLog.e(TAG, "下载失败", e);
            if (listener != null) {
                listener.onDownloadFailed(task.getUrl(), task.getTargetFilePath(), e.getMessage());
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }
    };

    /**
     * 启动时检查上次下载的安装包：版本不比正在运行的游戏新（已经装过或已过期）就删除
     */
    public void checkVersion(Activity activity) {
        // An empty value means no direct update was started, or the last one was cleared.
        String url = HeSharedPreferences.getString(activity, KEY_URL);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        File apk = getApkFile(activity, url);
        // If the file is missing, nothing happens and the stored URL is kept. An archive the
        // package manager cannot parse also counts as not newer, so a broken file is deleted too.
        if (apk.exists() && !isNewerVersion(activity, apk)) {
            HeLog.d(TAG + "安装包已过期，删除 " + apk);
            apk.delete();
            HeSharedPreferences.put(activity, KEY_URL, "");
        }
    }

    /**
     * 游戏更新
     *
     * @param isCanDirectUpdate       true 在游戏内下载安装包；false 打开 url（商店或网页）
     * @param url                     安装包地址或商店地址
     * @param isSupportResumeDownload false 时丢弃上次未下完的部分，从头下载
     * @param listener                下载进度与结果
     */
    public void gameUpdate(Activity activity, boolean isCanDirectUpdate, String url, boolean isSupportResumeDownload,
                           HeSDKDownloadListener listener) {
        HeLog.d(TAG + "gameUpdate " + isCanDirectUpdate + " " + url + " " + isSupportResumeDownload);
        if (!isCanDirectUpdate) {
            // A non-direct update only hands the URL to whichever app handles ACTION_VIEW; nothing
            // is stored or downloaded.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return;
        }
        this.listener = listener;
        // The URL is stored before the download starts, so checkVersion and cleanDownLoad can
        // locate this file after a restart midway.
        HeSharedPreferences.put(activity, KEY_URL, url);
        String path = getApkFile(activity, url).getPath();
        if (!isSupportResumeDownload) {
            // Clearing the task record and partial file under the same id and path the new task
            // will use makes it download from the start.
            FileDownloader.getImpl().clear(FileDownloadUtils.generateId(url, path), path);
        }
        task = FileDownloader.getImpl().create(url)
                .setPath(path)
                .setAutoRetryTimes(1)
                .setListener(fileDownloadListener);
        task.start();
    }

    /**
     * 暂停更新下载（游戏调用，或游戏进入后台）
     */
    public void pauseDownload() {
        if (task != null) {
            task.pause();
        }
    }

    /**
     * 游戏回到前台：继续被暂停的更新下载
     */
    public void rusmeDownload() {
        // Only a paused task is restarted; reuse resets the task so that start can run it again.
        if (task != null && task.getStatus() == FileDownloadStatus.paused) {
            task.reuse();
            task.start();
        }
    }

    /**
     * 页面销毁：暂停下载并不再回调
     */
    public void destoryDownload() {
        pauseDownload();
        // After the references are dropped, rusmeDownload and pauseDownload do nothing until
        // gameUpdate runs again.
        task = null;
        listener = null;
    }

    /**
     * 清除更新下载：任务记录、未下完的临时文件和安装包
     */
    public void cleanDownLoad(Context context) {
        String url = HeSharedPreferences.getString(context, KEY_URL);
        // The stored URL identifies the file, so this clears the download of the most recent
        // gameUpdate.
        task = null;
        if (!TextUtils.isEmpty(url)) {
            String path = getApkFile(context, url).getPath();
            FileDownloader.getImpl().clear(FileDownloadUtils.generateId(url, path), path);
            HeSharedPreferences.put(context, KEY_URL, "");
        }
    }

    /**
     * url 的安装包是否已下载完成（下载中的内容写在临时文件里，完成后才改名为安装包）
     */
    public boolean isDownLoad(Context context, String url) {
        // A null or empty url returns false without touching the disk.
        return !TextUtils.isEmpty(url) && getApkFile(context, url).exists();
    }

    /**
     * 安装
     *
     * @param force   true 时不比较版本
     * @param apkPath 安装包路径，空时安装最近一次更新下载的安装包
     * @return 是否已交给系统安装
     */
    public boolean installApk(Activity activity, boolean force, String apkPath) {
        // With no apkPath, the stored URL rebuilds the path of the last update download.
        File apk = TextUtils.isEmpty(apkPath)
                ? getApkFile(activity, HeSharedPreferences.getString(activity, KEY_URL)) : new File(apkPath);
        if (!apk.exists() || (!force && !isNewerVersion(activity, apk))) {
            HeLog.d(TAG + "installApk 无可安装的新版本 " + apk);
            return false;
        }
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK starts the installer in its own task, and the read grant lets it open the
        // content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
        return true;
    }

    private File getApkFile(Context context, String url) {
        // The name comes from the MD5 of the URL, so each update URL maps to one stable file in
        // the external cache directory. String.valueOf turns a null URL into "null" before
        // hashing.
        return new File(context.getExternalCacheDir(), "he_update_" + FileDownloadUtils.md5(String.valueOf(url)) + ".apk");
    }

    private boolean isNewerVersion(Context context, File apk) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        // getPackageArchiveInfo returns null for an unreadable archive, which counts as not newer,
        // as does an equal version code.
        return info != null && info.versionCode > SysUtils.getVersionCode(context);
    }
}
