/*
 * Places a certificate file for OAID statistics in the app's files directory, named after the
 * package with a .cert.pem suffix. Both methods act only on the CN server node and on Android 8.0
 * or newer. copyOaid2File copies a bundled asset only when no file is there yet, while downOaidPem
 * fetches the file for this app id and package from a remote address and replaces any existing
 * copy once the download completes.
 */
package com.misarel.hei.android.config;

import android.app.Activity;
import android.os.Build;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.SysUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class OaidPemManager {

    private static final String TAG = "[OaidPemManager] ";

    /**
     * 动态获取证书文件
     */
    public static void downOaidPem(final Activity activity) {
        // getServerNode is compared by calling equals on it, so it must be non-null here.
        if (HeSDKBuilder.getInstance().getServerNode().equals("CN")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0+ 统计OAID依赖证书文件
                final String url = "https://sdkcdn.vendor.example/oaid/" + HeSDKBuilder.getInstance().getAppId() + "/" + SysUtils.getPackageName(activity) + ".cert.pem";
                HeLog.d(TAG + "downOaidPem url: " + url);
                // The download goes to a .tmp path first, so a partial or failed download never
                // overwrites the certificate already in place.
                final String srcPath = activity.getFilesDir().getAbsolutePath() + File.separator + SysUtils.getPackageName(activity) + ".cert.pem.tmp";
                final String resPath = activity.getFilesDir().getAbsolutePath() + File.separator + SysUtils.getPackageName(activity) + ".cert.pem";
                // start() queues the task with FileDownloader, and the file is moved into place
                // only in completed.
                FileDownloader.getImpl().create(url)
                        .setPath(srcPath).setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        HeLog.d(TAG + "completed");
                        // Copy with REPLACE_EXISTING overwrites the old certificate, then the temp
                        // file is removed; on IOException the delete is skipped and only the trace
                        // is printed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            try {
                                File srcFile = new File(srcPath);
                                File resFile = new File(resPath);
                                Files.copy(srcFile.toPath(), resFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                                srcFile.delete();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                    }

                    @Override
                    protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                    }
                }).start();
            }
        }
    }

    /**
     * 复制证书文件到本地
     * <p>
     * Android 8.0+ OAID获取方式的特殊判定
     *
     * @param context 上下文
     */
    public static void copyOaid2File(Activity context) {
        // Returns early when no builder instance exists, before getServerNode is called on it.
        if (HeSDKBuilder.getInstance() == null) {
            return;
        }
        if (HeSDKBuilder.getInstance().getServerNode().equals("CN")) {   //目前国服
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0+ 统计OAID依赖证书文件
                // The asset is chosen by dc platform but saved under the package name, e.g.
                // platform he_tt and package a.b read he_tt.cert.pem and write a.b.cert.pem.
                String assetFileName = HeSDKBuilder.getInstance().getDcPlatform() + ".cert.pem";
                String certFileName = SysUtils.getPackageName(context) + ".cert.pem";

                File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + certFileName);
                // An existing file, bundled or downloaded, is never replaced here, so this only
                // fills in the certificate when none exists.
                if (file.exists()) {
                    HeLog.d(TAG + "本地已存在证书，无需复制");
                    return;
                }
                try {
                    InputStream is = context.getAssets().open(assetFileName);
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    // read returns -1 at end of stream; each pass writes just the byteCount bytes
                    // read, so the last partial buffer is not padded.
                    while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                    }
                    fos.flush();//刷新缓冲区
                    is.close();
                    fos.close();
                    HeLog.d(TAG + "模型文件复制成功");
                } catch (Exception e) {
                    // A missing asset or a write failure is logged with the target name, and the
                    // method returns normally.
                    HeLog.e(TAG, "Assets文件异常：" + certFileName, e);
                }
            }
        }
    }
}
