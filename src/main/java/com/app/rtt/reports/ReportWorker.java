package com.app.rtt.reports;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The background job that writes report files, enqueued by ReportViewModel.createReportToWorker.
 * Only its class is here so far (issue 13 writes the files): the work ends as failed.
 */
public class ReportWorker extends Worker {

    public ReportWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.failure();
    }
}
