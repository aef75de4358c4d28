/*
 * Background job that only logs one line and reports success; it reads no input data and does no
 * other work.
 */
package com.misarel.hei.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.misarel.hei.android.utils.HeLog;

/**
 * 处理数据消息的后台任务（由 MyFirebaseMessagingService.scheduleJob 排入 WorkManager）
 */
public class MyWorker extends Worker {

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        HeLog.d("MyWorker" + " Performing long running task in scheduled job");
        // Returning success tells WorkManager the work is finished, so it is not retried.
        return Result.success();
    }
}
