/*
 * Turns MediaStore image changes into screenshot callbacks. The monitor forwards each change with
 * its listening start time, and handleMediaContentChange moves to the thread pool and queries the
 * newest image row. That row then has to pass a keyword match on the path, a 2-second per-path
 * debounce, a recency check against the listening start, and a size check against the cached real
 * screen size. A row that passes goes to handleScreenShot, which drops a repeat of the last
 * delivered path before calling the listener. Failures go through handleScreenShotFailed, which
 * allows at most one callback per second.
 */
package com.misarel.hei.android.func.screenshot;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.WindowManager;

import com.misarel.hei.android.log.Logger;
import com.misarel.hei.android.utils.ThreadPoolUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class HeScreenShotEventDispatcher implements Logger {
    /**
     * 获取截屏文件的最大耗时, 单位ms.
     * 截屏文件加入数据库的时间与当前时间差在此范围内, 才认为是一次截屏事件.
     */
    private static final int MAX_COST_TIME = 10000;
    /**
     * 查询的列
     */
    private static final String[] MEDIA_PROJECTIONS = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED
    };

    /**
     * Used from Android 10 (Q) on; it adds width and height so the size check can read them from
     * the row instead of decoding the image file.
     */
    private static final String[] MEDIA_PROJECTIONS_API_29 = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
    };

    /**
     * 根据关键字进行状态识别
     */
    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture",
            "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap",
            "screen-cap", "screen cap"
    };

    /**
     * 静态内部类实现单例式设计模式
     */
    private static class SingletonHolder {
        /**
         * Created when getInstance first touches the holder class, so the JVM's class
         * initialization makes creation lazy and happen once.
         */
        private static final HeScreenShotEventDispatcher INSTANCE = new HeScreenShotEventDispatcher();
    }

    public static HeScreenShotEventDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Real display size, filled on the first handled change and reused afterwards; it stays (0, 0)
     * if reading the display failed.
     */
    private Point screenRealSize = null;

    /**
     * While null, both the success and the failure callback paths return without doing anything.
     */
    private HeScreenShotListener screenShotConfigListener = null;

    /**
     * 上次失败回调的时间
     */
    private long lastFailedCallbackTime = 0L;

    /**
     * 上次回调的截屏路径
     */
    private String lastFilePath = "";

    /**
     * The helper calls this with the app listener on start and with null on stop.
     */
    public void setScreenShotListener(HeScreenShotListener screenShotListener) {
        screenShotConfigListener = screenShotListener;
    }

    /**
     * 媒体内容发生改变
     *
     * @param contentUri
     * @param context
     * @param startListenTime
     */
    public void handleMediaContentChange(final Uri contentUri, Context context, Long startListenTime) {
        debug(() -> "handleMediaContentChange: "+ contentUri + " startListenTime: " + startListenTime);

        // The query, file decoding and retry sleeps all run on the shared pool, so the caller (the
        // observer on the main-thread handler) returns at once.
        ThreadPoolUtils.getInstance().execute(() -> {
            if (context == null) {
                debug(() -> "context is null");
                return;
            }

            // Without read permission, a throttled failure is reported instead of querying.
            if (!HeScreenShotMonitor.getInstance().isHasPermission(context)) {
                handleScreenShotFailed("\u83b7\u53d6\u622a\u5c4f\u9700\u8981\u8bfb\u53d6\u5b58\u50a8\u6743\u9650");
                return;
            }

            // Cached once and not refreshed on rotation or display change; the size check accepts
            // either orientation to cope with that.
            if (null == screenRealSize) {
                screenRealSize = getRealScreenSize(context);
            }

            // try-with-resources closes the cursor on every exit, including the early returns
            // below.
            try (
                    // 数据改变时查询数据库中最后加入的一条数据
                    Cursor cursor = getContentResolverCursor(contentUri, context)
            ) {
                if (null == cursor || !cursor.moveToFirst()) {
                    debug(() -> "cannot move to first");
                    return;
                }

                // 获取各列的索引
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                int dateAddedIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
                // On the pre-Q projection WIDTH and HEIGHT are absent, so these indexes are -1 and
                // getFileSize falls back to decoding the file.
                int widthIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                int heightIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);

                // 获取行数据
                String filePath = cursor.getString(dataIndex);

                // 检查是否为截屏文件
                if ( !checkScreenshotFile(filePath)){
                    return;
                }

                // 检查是否在短时间内重复处理
                if (!shouldProcessFile(filePath)) {
                    debug(() -> "Ignoring duplicate notification for: " + filePath);
                    return;
                }

                // The debounce entry is stored before the time and size checks, so if either
                // rejects the file, another change for the same path within 2 s is dropped before
                // reaching them.
                debug(() -> "filePath: " + filePath);

                // DATE_ADDED is in seconds, hence the multiplication by 1000 before comparing with
                // millisecond times.
                long dateAdded = cursor.getLong(dateAddedIndex);

                // 对比数据库时间与监听开始的时间
                if (!isFileCreationTimeLegal(dateAdded * 1000, startListenTime)) {
                    return;
                }

                // 处理获取图片的宽高
                int[] size = getFileSize(cursor, filePath, widthIndex, heightIndex);
                // Both values come from an int array, so they are never null when they reach
                // isFileSizeLegal.
                Integer width = size[0];
                Integer height = size[1];

                // 图片大小不一致
                if (!isFileSizeLegal(width, height)) {
                    return;
                }

                // 截屏且进行回调
                handleScreenShot(filePath);
            } catch (Exception e) {
                // Query and cursor errors are only logged; the listener gets no failure callback
                // for them.
                warn(() -> "error: " + e.getMessage());
            }
        });
    }


    /**
     * 检查是否在短时间内重复处理
     * 处理重复通知问题
     */
    private final Map<String, Long> lastProcessedTimeMap = new HashMap<>();
    /**
     * Per-path debounce window; handleScreenShotFailed uses half of it (1 s) as its throttle.
     */
    private static final long DEBOUNCE_TIME = 2 * 1000; // 2 seconds in milliseconds

    /**
     * Example: a path accepted at t=10,000 ms is rejected at 11,500 (1,500 < 2,000) and accepted
     * again at 12,000, which also resets its timestamp. The map is locked because handlers run
     * concurrently on pool threads.
     */
    private boolean shouldProcessFile(String filePath) {
        long currentTime = System.currentTimeMillis();
        long currentTimeToCompare = currentTime - DEBOUNCE_TIME;

        synchronized (lastProcessedTimeMap) {
            // 清理过期的条目
            cleanupOldEntries(currentTimeToCompare);

            Long lastProcessedTime = lastProcessedTimeMap.get(filePath);
            if (lastProcessedTime == null || (currentTime - lastProcessedTime) >= DEBOUNCE_TIME) {
                // 更新处理时间
                lastProcessedTimeMap.put(filePath, currentTime);
                return true;
            }
            return false;
        }
    }

    /**
     * 清除 Map 中过期的条目
     * @param currentTimeToCompare
     */
    private void cleanupOldEntries(long currentTimeToCompare) {
       // Already held when called from shouldProcessFile; Java monitors are reentrant, so the
       // nested lock does not block. Dropping entries older than the window keeps the map from
       // growing with every path seen.
       synchronized (lastProcessedTimeMap){
           final Iterator<Map.Entry<String, Long>> iterator =
                   lastProcessedTimeMap.entrySet().iterator();

           while(iterator.hasNext()){
               if(iterator.next().getValue() < currentTimeToCompare ){
                   iterator.remove();
               }
           }
       }
    }

    /**
     * 检查是否为截屏文件, 不符合时等待重试
     * @param filePath
     * @return
     */
    private boolean checkScreenshotFile(String filePath){
        // For a non-matching path the loop runs with accumulated delay 0, 100, ..., 500 ms. That
        // is six sleeps, about 600 ms, before the final check returns false; a matching path
        // returns at once.
        int delay = 100; // 检查间隔
        int totalDelay = 500; // 总等待延迟
        int currentDelay = 0;
        while ( !isFilePathLegal(filePath) && currentDelay <= totalDelay) {
            currentDelay += delay;
            try {
                Thread.sleep(delay); // 等待一段时间再进行下一次检查
            } catch (InterruptedException e) {
                // An interrupt only ends the current sleep early; the loop keeps counting toward
                // the total.
                e.printStackTrace();
            }
        }
        return isFilePathLegal(filePath);
    }

    /**
     * The lastFilePath field keeps the last delivered path, so the same path,
     * compared without case, is never delivered twice in a row, however much time passes.
     */
    public void handleScreenShot(String filePath) {
        if (screenShotConfigListener == null) {
            return;
        }

        // An empty path is reported through the throttled failure callback rather than delivered.
        if (TextUtils.isEmpty(filePath)) {
            warn(() -> "error: path " + filePath);
            handleScreenShotFailed("\u83b7\u53d6\u622a\u5c4f\u56fe\u7247\u5f02\u5e38");
            return;
        }

        if(!TextUtils.isEmpty(this.lastFilePath) && this.lastFilePath.equalsIgnoreCase(filePath)){
            error(() -> "Ignoring duplicate failed notification for: " + "same image path");
            return;
        }

        // Recorded before the listener runs, so the path counts as delivered even if onShot
        // throws.
        this.lastFilePath=filePath;
        screenShotConfigListener.onShot(filePath);
    }

    public void handleScreenShotFailed(String message) {
        if (screenShotConfigListener == null) {
            return;
        }

        /**
         * 处理重复通知问题
         */
        long currentTime = System.currentTimeMillis();

        // Example: a failure at t=5,000 ms is delivered, one at 5,800 is dropped (800 < 1,000),
        // and one at 6,000 is delivered. The timestamp moves only on delivery, and its initial 0
        // lets the first failure through.
        if (currentTime - lastFailedCallbackTime < DEBOUNCE_TIME/2) {
            debug(() -> "Ignoring duplicate failed notification for: " + message);
            return;
        } else {
            screenShotConfigListener.onShotFailed(message);
            lastFailedCallbackTime = currentTime;
        }
    }

    /**
     * 判断是否是截屏文件
     *
     * @param data = MediaStore.Images.Media.DATA`
     */
    private boolean isFilePathLegal(String data) {
        // A null or empty path never counts as a screenshot.
        if (TextUtils.isEmpty(data)) {
            warn(() -> "error: path " + data);
            return false;
        }

        // 转换为小写
        String lowerCasePath = data.toLowerCase(Locale.getDefault());
        // 匹配默认截屏路径
        boolean isMatched = false;
        // Plain substring match, so a keyword anywhere in a folder or file name qualifies; a path
        // lowercased to ".../pictures/screenshots/a.png" matches "screenshot".
        for (String keyWork : KEYWORDS) {
            if (lowerCasePath.contains(keyWork)) {
                isMatched = true;
                break;
            }
        }

        return isMatched;
    }

    /**
     * 判断时间
     *
     * @param dateAdded 获取的截屏时间，单位是ms
     * @param startListenTime 开始监听时间
     */
    private boolean isFileCreationTimeLegal(Long dateAdded, Long startListenTime) {
        // Rejects rows added before the listening second or more than 10 s ago. The start check
        // compares whole seconds, so start 5,500 ms and dateAdded 5,000 ms give 5 vs 5 and pass,
        // matching DATE_ADDED's second precision.
        if (
                null == dateAdded || null == startListenTime
                || dateAdded / 1000 < startListenTime / 1000
                // 时间比较
                || System.currentTimeMillis() - dateAdded > MAX_COST_TIME
        ) {
            warn(() -> "error: time doesn't match\n"
                            + "  dateAdded: " + dateAdded + "\n"
                            + "  startListenTime: " + startListenTime + "\n");
            return false;
        }

        return true;
    }


    /**
     * 判断尺寸
     *
     * @param width
     * @param height
     */
    private boolean isFileSizeLegal(Integer width, Integer height) {
        // Null only if no change has been handled yet; a failed display read leaves (0, 0), which
        // rejects any image with a positive width.
        if (null == screenRealSize) {
            return false;
        }

        // 图片宽高不超过屏幕尺寸(允许横竖屏互换)
        if (null != width && null != height) {
            // With a 1080x2400 screen, a 2400x1080 image fails the first test and passes the
            // swapped one, while 1440x2560 fails both.
            if ((width <= screenRealSize.x && height <= screenRealSize.y)
                    || (height <= screenRealSize.x && width <= screenRealSize.y)) {
                return true;
            } else {
                warn(() -> "error: size");
            }
        }

        return false;
    }

    private Point getRealScreenSize(Context context) {
        Point point = new Point();
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // getRealSize reports the whole display without subtracting system decorations.
            wm.getDefaultDisplay().getRealSize(point);
        } catch (Exception e) {
            // 获取失败时保持为零尺寸
        }
        return point;
    }

    private Point getImageSize(String filePath) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the image header is read, so no bitmap is allocated; if decoding fails, Android
        // sets outWidth and outHeight to -1.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);
        return new Point(bounds.outWidth, bounds.outHeight);
    }

    private Cursor getContentResolverCursor(Uri contentUri, Context context) {
        // Both branches ask for the single newest row by DATE_MODIFIED. Q and later pass sort and
        // limit as query arguments, while older versions append the limit to the sort-order
        // string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Bundle queryArgs = new Bundle();
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS,
                    new String[]{ MediaStore.Files.FileColumns.DATE_MODIFIED});
            queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT,1);
            return context.getContentResolver().query(contentUri,
                    MEDIA_PROJECTIONS_API_29, queryArgs,null);
        }
        return context.getContentResolver().query(contentUri,
                MEDIA_PROJECTIONS, null,
                null, MediaStore.Files.FileColumns.DATE_MODIFIED + " desc limit 1");
    }

    private int[] getFileSize(Cursor cursor, String filePath, int widthIndex, int heightIndex) {
        int[] size = new int[2];
        // The indexes are -1 when the projection lacked these columns (pre-Q), so the file itself
        // is decoded instead.
        if (widthIndex >= 0 && heightIndex >= 0) {
            size = new int[]{
                    cursor.getInt(widthIndex),
                    cursor.getInt(heightIndex)
            };
        } else {
            Point imagePoint = getImageSize(filePath);
            size = new int[]{imagePoint.x, imagePoint.y};
        }
        return size;
    }

}
