/*
 * Downloads a JSON-described batch of files through the FileDownloader library, checks each
 * finished file against an optional MD5 and size, and moves it from the app's external cache to
 * its requested path. down() stores three values per tag in HeKV: the expected MD5 (or "default"
 * when none is given), the expected size and the final path. It then queues tasks whose progress,
 * pause, completion and error events arrive in the shared fileDownloadLargeFileListener. That
 * listener reads the HeKV entries back by tag and reports to the HeSDKDownloadListener most
 * recently passed to down(). The task id stored per tag when a task goes pending lets the per-tag
 * pause, clear and byte-count methods address one download, and setUp must configure the library
 * before down() runs.
 */
package com.misarel.hei.android.network;

import android.app.Application;
import android.text.TextUtils;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKDownloadListener;
import com.misarel.hei.android.kv.HeKV;
import com.misarel.hei.android.utils.FileUtils;
import com.misarel.hei.android.utils.HeLog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.exception.FileDownloadHttpException;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileDownload {
    private final String TAG = "[FileDownload]";
    /**
     * HeKV key prefix for the library task id of a tag, written in pending() and read by
     * pauseDownload, delefile, getSoFar and getTotal.
     */
    private final String DownTAG = "he_filedown_";
    /**
     * HeKV key prefix for the expected MD5 of a tag; the stored value "default" means no checksum
     * was supplied.
     */
    private final String Md5TAG = "he_filedownload_";
    /**
     * HeKV key prefix for the expected byte size of a tag; a stored 0 turns off the size
     * comparison in completed().
     */
    private final String SizeTAG = "he_filedownSize_";
    /**
     * HeKV key prefix for the destination path that the finished file is moved to.
     */
    private final String PathTAG = "he_filepath_";
    /**
     * Replaced on every down() call, so events from tasks of an earlier batch still running are
     * delivered to the newest listener.
     */
    private HeSDKDownloadListener downloadListener;
    /**
     * Null until down() first runs; before that every public control method does nothing or
     * returns 0.
     */
    private FileDownloader fileDownloader;
    /**
     * Tags accepted in the current down() batch; cleared at the start of each call, so duplicates
     * are detected only within one batch.
     */
    private static List<String> uniqueList = new ArrayList<>();
    public static FileDownload instance;

    public FileDownload() {

    }
    /**
     * Lazily creates the shared instance on first call; the public constructor still lets callers
     * build separate instances.
     */
    public static FileDownload getInstance() {
        if (instance == null) {
            instance = new FileDownload();
        }
        return instance;
    }

    private void onDownloadPause(long sofar, long total, String tag) {
        if (downloadListener != null) {
            downloadListener.onDownloadPause(sofar, total, tag);
        }
    }

    /**
     * Success is reported only after the file moves from the cache download path to the
     * destination; a failed move is reported as ErrorIO instead.
     */
    private void onDownloadSuccess(String tag, String srcPath, String dstPath) {
        if (FileUtils.moveFile(srcPath, dstPath)) {
            if (downloadListener != null) {
                downloadListener.onDownloadSuccess(tag);
            }
        } else {
            onDownloadFailed(tag, HeiDownErrorCode.ErrorIO, "remove file failed");
        }
    }

    /**
     * The error code reaches the listener as a decimal string; for example ErrorSize becomes
     * "102".
     */
    private void onDownloadFailed(String tag, HeiDownErrorCode heiDownErrorCode, String errmsg) {
        if (downloadListener != null) {
            downloadListener.onDownloadFailed(tag, heiDownErrorCode.getValue() + "", errmsg);
        }
    }

    /**
     * Shared by every task in every queue that down() builds; each callback identifies its file by
     * the task tag, which down() sets to the item's Tag string.
     */
    private final FileDownloadLargeFileListener fileDownloadLargeFileListener = new FileDownloadLargeFileListener() {
        @Override
        protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            HeLog.d(TAG + "pending：soFarBytes  " + soFarBytes + "   totalBytes：" + totalBytes);
            int taskId = task.getId();
            String currentTag = String.valueOf(task.getTag());
            // Records the tag-to-task-id mapping that the per-tag methods depend on; no mapping
            // exists until a task has reached pending.
            HeKV.getInstance().put(DownTAG + currentTag, taskId);
        }

        @Override
        protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            HeLog.d(TAG + "progress  " + " soFarBytes：" + soFarBytes + "   totalBytes：" + totalBytes + "   当前的任务ID：" + task.getTag());
            if (null != downloadListener) {
                String currentTag = String.valueOf(task.getTag());
                downloadListener.onDownloading(soFarBytes, totalBytes, currentTag);
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            HeLog.d(TAG + "paused  " + " soFarBytes：" + soFarBytes + "   totalBytes：" + totalBytes + "   当前的任务ID：" + task.getTag());
            String currentTag = String.valueOf(task.getTag());
            onDownloadPause(soFarBytes, totalBytes, currentTag);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            String currentTag = String.valueOf(task.getTag());
            String path = String.valueOf(task.getPath());
            // Both values were stored by down() under this tag: path is the cache location the
            // library wrote to, targetPath is where the caller asked the file to go.
            String targetPath = HeKV.getInstance().getString(PathTAG + currentTag);
            String fileMd5 = HeKV.getInstance().getString(Md5TAG + currentTag);
            // No checksum was supplied, so the file is moved without any MD5 or size check.
            if (fileMd5.equalsIgnoreCase("default")) {
                onDownloadSuccess(currentTag, path, targetPath);
            } else {
                String md5 = FileMD5Calculator.calculateFileMD5(path);
                HeLog.d(TAG + "下载完成，开始校验   当前的任务ID：" + currentTag);
                // An empty result means the MD5 could not be computed, because calculateFileMD5
                // returns "" on any exception.
                if (TextUtils.isEmpty(md5)) {
                    delefile(currentTag, path);
                    onDownloadFailed(currentTag, HeiDownErrorCode.MD5Invalid, "MD5 read failed");
                } else if (!TextUtils.isEmpty(fileMd5) && !TextUtils.isEmpty(md5) && fileMd5.equalsIgnoreCase(md5)) {
                    File tmpfile = new File(path);
                    long filesize = tmpfile.length();
                    long expectedSize = HeKV.getInstance().getLong(SizeTAG + currentTag);
                    // The size check runs only after the MD5 matched, and only when both sizes are
                    // nonzero: expected 2048 with 2000 on disk fails, while an expected size of 0
                    // is always accepted.
                    if (expectedSize != 0 && filesize != 0 && expectedSize != filesize) {
                        // The stored expected size is reset to 0 before the task and file are
                        // cleared.
                        HeKV.getInstance().put(SizeTAG + currentTag, 0);
                        delefile(currentTag, path);
                        onDownloadFailed(currentTag, HeiDownErrorCode.ErrorSize, "Size mismatch");
                    } else {
                        onDownloadSuccess(currentTag, path, targetPath);
                    }
                } else {
                    delefile(currentTag, path);
                    onDownloadFailed(currentTag, HeiDownErrorCode.MD5Invalid, "MD5 verification failed");
                }
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            HeLog.e(TAG, "文件下载失败：", e);
            String currentTag = String.valueOf(task.getTag());
            // HTTP status maps to a code: 404 gives FileNotFound, any other 4xx such as 403 gives
            // BadRequest, 5xx gives InternalServerError, and any other status also falls back to
            // InternalServerError with a generic message.
            if (e instanceof FileDownloadHttpException) {
                int status = ((FileDownloadHttpException) e).getCode();
                HeLog.e(TAG, "文件下载失败 stateCode：" + status);
                if (status == 404) {
                    onDownloadFailed(currentTag, HeiDownErrorCode.FileNotFound, "The file does not exist on the server , response code:" + status);
                } else if (status != 404 && status >= 400 && status < 500) {
                    onDownloadFailed(currentTag, HeiDownErrorCode.BadRequest, "The download URL is illegal and cannot be accessed , response code:" + status);
                } else if (status >= 500 && status < 600) {
                    onDownloadFailed(currentTag, HeiDownErrorCode.InternalServerError, "The server encountered an error while processing the request , response code:" + status);
                } else {
                    onDownloadFailed(currentTag, HeiDownErrorCode.InternalServerError, "unknow http error , response code:" + status);
                }
            } else if (e instanceof FileDownloadOutOfSpaceException) {
                onDownloadFailed(currentTag, HeiDownErrorCode.InsufficientStorage, e.getMessage());
            } else if (e instanceof SocketTimeoutException) {
                onDownloadFailed(currentTag, HeiDownErrorCode.Timeout, e.getMessage());
            } else {
                // Any other throwable, including connection failures that are not timeouts,
                // becomes ErrorUnknown with the exception's message.
                onDownloadFailed(currentTag, HeiDownErrorCode.ErrorUnknown, e.getMessage());
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };

    /**
     * for downloader engine config
     *
     * @param context
     * @param connectionTimeout
     * @param readTimeout
     */
    public void setUp(Application context, final int connectionTimeout, final int readTimeout) {
        /**
         * init it in application
         */

        FileDownloader.setupOnApplicationOnCreate(context)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(connectionTimeout)
                        .readTimeout(readTimeout)))
                .commit();
    }


    /**
     * 通过FileDownloader提供的封装队列任务下载
     */

    public void down(String downmessage, boolean isserial, boolean wifi, final int maxthrad, final int interval, HeSDKDownloadListener downloadListener) {
        // The listener and downloader are assigned before parsing, so the empty-list and exception
        // reports below also reach this call's listener.
        this.downloadListener = downloadListener;
        fileDownloader = FileDownloader.getImpl();
        // The limit applies to the shared downloader instance, so it also affects tasks started by
        // earlier calls.
        fileDownloader.setMaxNetworkThreadCount(maxthrad);
        // Keeps first-seen order, so queued tasks follow the order of the input array.
        LinkedHashSet<JSONObject> filemessagelist = new LinkedHashSet<>();
        uniqueList.clear();
        try {
            // Expects a JSON array of objects with Url, Tag and Path, plus optional InterceptMD5
            // and Size; a malformed string or a non-object element throws and is reported from the
            // catch block.
            JSONArray jsonArray = new JSONArray(downmessage);
            int total = jsonArray.length();
            // An empty array is reported through onDownloadFailed with TaskNoError (code "0") and
            // tag "0", and nothing is queued.
            if (total == 0) {
                // 下载列表为空，以 TaskNoError 回调后直接返回
                onDownloadFailed("0", HeiDownErrorCode.TaskNoError, "dwonload list is empty");
                return;
            }

            for (int index = 0; index < total; index++) {
                JSONObject item = jsonArray.getJSONObject(index);
                String tag = item.optString("Tag");
                // The first item with a given tag is kept and later ones are reported as
                // ErrorTagduplicate and skipped; items without a Tag all share the empty tag, so
                // only the first of them survives.
                if (uniqueList.contains(tag)) {
                    HeLog.e(TAG, "待下载数据存在重复，重复TAG： " + tag);
                    String errmsg = "待下载数据存在重复，重复TAG： " + tag;
                    onDownloadFailed(tag, HeiDownErrorCode.ErrorTagduplicate, errmsg);
                } else {
                    uniqueList.add(tag);
                    filemessagelist.add(item);
                }
            }

            final FileDownloadQueueSet downloadqueue = new FileDownloadQueueSet(fileDownloadLargeFileListener);

            List<BaseDownloadTask> tasks = new ArrayList<>();
            for (JSONObject item : filemessagelist) {
                String url = item.optString("Url");
                String tag = item.optString("Tag");
                String path = item.optString("Path");
                String md5 = item.optString("InterceptMD5");
                long filesize = item.optLong("Size");
                // A missing or empty InterceptMD5 is stored as "default", which completed() treats
                // as a request to skip verification.
                if (TextUtils.isEmpty(md5)) {
                    md5 = "default";
                }
                HeKV.getInstance().put(Md5TAG + tag, md5);
                HeKV.getInstance().put(SizeTAG + tag, filesize);
                HeKV.getInstance().put(PathTAG + tag, path);
                // Each download goes to the external cache directory under the destination's file
                // name; for example Path "/a/b/data.zip" is fetched into the cache as "data.zip"
                // and moved to Path on completion.
                String fileName = path.substring(path.lastIndexOf("/") + 1);
                String saveFilePath = HeSDKBuilder.getInstance().getActivity().getExternalCacheDir().getAbsolutePath() + File.separator + fileName;
                // An existing file at the destination decides whether to download again: a size or
                // MD5 mismatch clears it and queues a new task, while a matching MD5, or no MD5
                // and no size conflict, reports success at once without queuing anything.
                File savefile = new File(path);
                if (savefile.exists()) {
                    String savemd5 = FileMD5Calculator.calculateFileMD5(path);
                    long savesize = savefile.length();
                    // A Size of 0 means no expected size, so only a nonzero size that differs from
                    // the file forces a fresh download.
                    if (filesize != 0 && filesize != savesize) {
                        delefile(tag, path);
                        // Allows up to 2000 progress callbacks for the task, spaced at least
                        // interval milliseconds apart.
                        tasks.add(fileDownloader.create(url)
                                .setTag(tag)
                                .setPath(saveFilePath)
                                .setCallbackProgressMinInterval(interval)
                                .setCallbackProgressTimes(2000));
                    } else if (!md5.equalsIgnoreCase("default")) {
                        if (md5.equalsIgnoreCase(savemd5)) {
                            // Reported directly rather than through onDownloadSuccess, because the
                            // file is already at its destination and needs no move.
                            if (this.downloadListener != null) {
                                this.downloadListener.onDownloadSuccess(tag);
                            }
                        } else {
                            delefile(tag, path);
                            tasks.add(fileDownloader.create(url)
                                    .setTag(tag)
                                    .setPath(saveFilePath)
                                    .setCallbackProgressMinInterval(interval)
                                    .setCallbackProgressTimes(2000));
                        }
                    } else {
                        if (this.downloadListener != null) {
                            this.downloadListener.onDownloadSuccess(tag);
                        }
                    }
                } else {
                    tasks.add(fileDownloader.create(url)
                            .setTag(tag)
                            .setPath(saveFilePath)
                            .setCallbackProgressMinInterval(interval)
                            .setCallbackProgressTimes(2000));
                }
            }
            // The queue applies these settings to every task when start() runs, so they must be
            // set after tasks are added and before start(); each failing task gets one automatic
            // retry.
            downloadqueue.setAutoRetryTimes(1);
            // isserial downloads one task at a time in list order; otherwise the tasks run in
            // parallel, limited by maxthrad network threads.
            if (isserial) {
                downloadqueue.downloadSequentially(tasks);
            } else {
                downloadqueue.downloadTogether(tasks);
            }
            downloadqueue.setWifiRequired(wifi);
            downloadqueue.setCallbackProgressTimes(2000);
            downloadqueue.setCallbackProgressMinInterval(interval);
            downloadqueue.start();
        } catch (Exception e) {
            // Any exception before start(), such as bad JSON or a null external cache directory,
            // is reported once under tag "0" as ErrorUnknown, and no task of the batch starts.
            onDownloadFailed("0", HeiDownErrorCode.ErrorUnknown, e.getMessage());
        }
    }

    /**
     * 暂停所有下载
     */
    public void pauseAllDownload() {
        if (fileDownloader != null) {
            // Pauses every task the shared downloader is running, not only those from the last
            // down() call.
            fileDownloader.pauseAll();
        }
    }

    /**
     * 暂停单个下载
     */
    public void pauseDownload(String currentTag) {
        if (fileDownloader != null) {
            // Uses the task id recorded in pending(); a tag whose task never went pending has no
            // stored id.
            int taskId = HeKV.getInstance().getInt(DownTAG + currentTag);
            fileDownloader.pause(taskId);
        }
    }

    /**
     * Clears every task record the library keeps, not only those of the current batch.
     */
    public void deleallfile() {
        if (fileDownloader != null) {
            fileDownloader.clearAllTaskData();
        }
    }

    /**
     * Used by callers and internally to discard a rejected or stale file together with the task
     * stored under the tag's id.
     */
    public void delefile(String currentTag, String path) {
        if (fileDownloader != null) {
            int taskId = HeKV.getInstance().getInt(DownTAG + currentTag);
            fileDownloader.clear(taskId, path);
        }
    }

    /**
     * Returns 0 until down() has created the downloader, otherwise the downloaded byte count the
     * library reports for the tag's stored task id.
     */
    public long getSoFar(String currentTag) {
        int taskId = HeKV.getInstance().getInt(DownTAG + currentTag);
        long bytes = 0L;
        if (fileDownloader != null) {
            bytes = fileDownloader.getSoFar(taskId);
        }
        return bytes;
    }

    /**
     * Same lookup as getSoFar, but logs the task id when the downloader does not exist yet.
     */
    public long getTotal(String currentTag) {
        int taskId = HeKV.getInstance().getInt(DownTAG + currentTag);
        long bytes = 0L;
        if (fileDownloader != null) {
            bytes = fileDownloader.getTotal(taskId);
        } else {
            HeLog.d(TAG + "getTotal：failed, fileDownloader null " + taskId);
        }
        return bytes;
    }
}
