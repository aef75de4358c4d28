/*
 * Checks the screenshot monitor end to end. Started without image permission it reports a failure;
 * started with READ_MEDIA_IMAGES it reports the path of an image inserted into the media store. A
 * small provider registered under the media store authority keeps the last inserted row and
 * notifies observers of the new row's URI. The monitor uses the shared thread pool and delivers on
 * the main looper, so the test waits on both.
 */
package com.misarel.hei.android.func.screenshot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.misarel.hei.android.utils.ThreadPoolUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HeScreenShotHelperTest {

    /** The device's media store: keeps inserted images and tells observers. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Only the latest insert is kept, so a query returns that one row or none.
         */
        private ContentValues last;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            last = values;
            // The new row's URI is the table URI with "1" appended, and observers watching the
            // images URI are told about it through notifyChange.
            Uri row = Uri.withAppendedPath(uri, "1");
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns follow the caller's projection: each value is looked up by column name in
            // the stored row, and ContentValues gives null for a missing column.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (last != null) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = last.get(projection[i]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A copy-on-write list lets the listener add events while the test polls its size.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Polls up to 100 rounds, idling the main looper and sleeping 50 ms each round. It gives up
     * after about 5 seconds without failing, and the assertion that follows reports any shortfall.
     */
    private void awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 100 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Queues a latch countdown on the pool and waits up to 5 seconds for it, giving work queued
     * earlier time to be picked up; the await result is not checked.
     */
    private static void awaitPool() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ThreadPoolUtils.getInstance().execute(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    @Test
    public void reportsAScreenshotSavedToTheMediaStoreOrTheMissingPermission() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Activity activity = Robolectric.setupActivity(Activity.class);
        HeScreenShotHelper.getInstance().setListener(new HeScreenShotListener() {
            @Override
            protected void onShot(String imagePath) {
                events.add("shot " + imagePath);
            }

            @Override
            protected void onShotFailed(String failedMsg) {
                events.add("failed " + failedMsg);
            }
        });
        // This first start, made before the permission is granted, yields the failure event; the
        // monitor is then stopped so it can be started again with the permission.
        HeScreenShotHelper.getInstance().startScreenShotMonitor(activity);
        awaitPool();
        HeScreenShotHelper.getInstance().stopScreenShotMonitor(activity);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        HeScreenShotHelper.getInstance().startScreenShotMonitor(activity);
        awaitPool();

        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.ImageColumns.DATA, "/sdcard/Pictures/Screenshots/Screenshot_1.png");
        // DATE_ADDED is given in seconds, hence the division of the millisecond clock by 1000.
        image.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        image.put(MediaStore.Images.ImageColumns.WIDTH, 320);
        image.put(MediaStore.Images.ImageColumns.HEIGHT, 470);
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        // Two events are expected: the earlier failure and the shot.
        awaitEvents(2);
        assertEquals("[failed 获取截屏需要读取存储权限, shot /sdcard/Pictures/Screenshots/Screenshot_1.png]", events.toString());
    }
}
