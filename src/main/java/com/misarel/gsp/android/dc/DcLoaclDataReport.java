/*
 * Uploads leftover log files from the app's files directory, one file per call. loadLocalData
 * scans the directory and appends matching names to the static fileList. sendLocalData, when the
 * network is up, takes the head of that list and opens a DataQueue over that file, keeping it in
 * the static queue between calls. It posts batches through DataHelper until the queue empties or a
 * post throws, then drops the name, resets the queue and deletes the file. loadLocalData must run
 * first, or sendLocalData finds nothing to send.
 */
package com.misarel.gsp.android.dc;

import android.content.Context;

import com.misarel.gsp.android.dc.helper.DataHelper;
import com.misarel.gsp.android.dc.helper.DataQueue;
import com.misarel.gsp.android.dc.utils.HeLog;
import com.misarel.gsp.android.dc.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DcLoaclDataReport {
    private static final String TAG = "[DcOldReport] ";

    /**
     * Names still to upload, in directory listing order; the head is the file in progress. The
     * list is static and never cleared, so each loadLocalData call appends names again.
     */
    private static List<String> fileList = new ArrayList<>();
    /**
     * Queue over the current head file, kept across calls so a file stopped by a failed post
     * resumes from the records still queued; null means the next call opens the head file afresh.
     */
    private static DataQueue queue;

    /**
     * Collects every file whose name starts with "dc_log", except the two current names for this
     * day, compared ignoring case. For day "42" it skips "dc_log_42" and "dc_log_noid_42" but
     * keeps "dc_log_7".
     */
    public static void loadLocalData(Context context, String day) {
        // 获取应用的文件目录
        File directory = context.getFilesDir();
        String dc_log = "dc_log_" + day;
        String dc_log_noid = "dc_log_noid_" + day;
        if (directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isFile()) {
                        String name = file.getName();
                        HeLog.d(TAG + "文件名称: " + file.getName());
                        if (name.startsWith("dc_log")
                                && !name.equalsIgnoreCase(dc_log)
                                && !name.equalsIgnoreCase(dc_log_noid)) {
                            fileList.add(name);
                        }
                    }
                }
            } else {
                HeLog.d(TAG + "目录为空或者无法读取");
            }
        } else {
            HeLog.d(TAG + "指定的路径不是一个目录或者目录不存在");
        }
    }

    /**
     * Does nothing without a network connection or with an empty list; otherwise works only on
     * fileList.get(0).
     */
    public static void sendLocalData(Context context, String rootUrl) {
        //判断是否有网络链接
        if (NetworkUtils.isConnect(context)) {
            if (fileList != null && fileList.size() > 0) {
                String fileName = fileList.get(0);

                // Created only when null, so after a failed post the same in-memory queue is
                // reused instead of rereading the file.
                if (queue == null) {
                    queue = new DataQueue(context, fileName);
                }
                HeLog.d(TAG + " sendLocalData:" + fileName);
                // An exception from the post ends the loop; the next wake-up tries the batch again.
                while (queue.hasData()) {
                    try {
                        HeLog.d(TAG + " 当前本地缓存存在数据，正在上报");
                        DataHelper.respFromPostDeflate(rootUrl, queue, false);
                    } catch (Exception e) {
                        HeLog.e(TAG, "Unable to post loacl data to dc", e);
                        break;
                    }
                }
                // Still true after a break, so the file is kept for the next call; a file with no
                // lines skips the loop and is removed at once.
                if (!queue.hasData()) {
                    //数据从文件中读取完毕
                    HeLog.d(TAG + " 当前文件已上报完成，清除中：" + fileName);
                    // Removes by value, which drops the first matching name.
                    fileList.remove(fileName);
                    queue = null;
                    // The name has already left the list, so a failed delete is only logged and
                    // that file is not uploaded again in this process.
                    deleteFile(context, fileName);
                }
            }
        }
    }

    /**
     * Builds the same path DataQueue reads, getFilesDir() + "/" + name; every outcome, a missing
     * file included, is only logged.
     */
    private static void deleteFile(Context context, String fileName) {
        // 文件路径
        String filePath = context.getFilesDir() + "/" + fileName;

        // 创建文件对象
        File fileToDelete = new File(filePath);

        // 检查文件是否存在
        if (fileToDelete.exists()) {
            // 删除文件
            boolean isDeleted = fileToDelete.delete();

            if (isDeleted) {
                HeLog.d(TAG + "文件删除成功: " + filePath);
            } else {
                HeLog.d(TAG + "文件删除失败: " + filePath);
            }
        } else {
            HeLog.e(TAG + "文件不存在: " + filePath);
        }
    }
}
