package com.mobile.images;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import com.mobile.log.Logger;

/**
 * Runs an ImageTask's worker; a task cancelled before its worker started still gets its result
 * (null) posted, so onCancelled runs.
 */
final class ImageTaskFuture extends FutureTask {
    private final ImageTask task;

    ImageTaskFuture(ImageTask task, ImageTaskWorker worker) {
        super(worker);
        this.task = task;
    }

    @Override
    protected final void done() {
        try {
            // done runs only after the worker has finished or was cancelled, so get returns
            // without waiting.
            ImageTask.postResultIfNotInvoked(task, get());
        } catch (InterruptedException e) {
            // An interrupt is only logged; no result is posted.
            Logger.log("ImageTask", e.toString());
        } catch (ExecutionException e) {
            // A worker failure is rethrown unchecked with its own cause, not passed on as a
            // result.
            throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
        } catch (CancellationException e) {
            ImageTask.postResultIfNotInvoked(task, null);
        }
    }
}
