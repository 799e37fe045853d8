package com.mobile.images;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Simplified copy of android.os.AsyncTask.
 */
public abstract class ImageTask {

    /**
     * {@link ThreadFactory} of {@link #THREAD_POOL_EXECUTOR}
     */
    private static final ThreadFactory sThreadFactory = new ImageThreadFactory();

    /**
     * Work queue of {@link #THREAD_POOL_EXECUTOR}
     */
    private static final BlockingQueue sPoolWorkQueue = new LinkedBlockingQueue(10);

    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    public static final Executor THREAD_POOL_EXECUTOR;

    static {
        // Five threads run first, and the next 10 tasks queue. Only a full queue adds threads, up
        // to 128, and extra threads expire after 1 s idle. Beyond that the oldest queued task is
        // dropped and never gets a callback.
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
                5, 128, 1, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory,
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /**
     * Default executor; runs tasks one at a time.
     */
    private static Executor sDefaultExecutor = com.android.volley.CommonUtils.hasHoneycomb()
            ? new SerialExecutor() : Executors.newSingleThreadExecutor(sThreadFactory);

    static {
        Executors.newFixedThreadPool(2, sThreadFactory);
    }

    /**
     * Binds to the looper of the thread that first loads this class, so that must be the main
     * thread.
     */
    private static final ImageTaskHandler sHandler = new ImageTaskHandler();
    /**
     * Both default executors run tasks one at a time.
     */
    private static volatile Executor sActiveExecutor = sDefaultExecutor;

    /**
     * Moves only from PENDING to RUNNING to FINISHED, so each task runs once.
     */
    volatile ImageTaskStatus status = ImageTaskStatus.PENDING;
    final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set when call() starts. Tells whether a result still has to be posted for this task.
     */
    final AtomicBoolean taskInvoked = new AtomicBoolean();

    private final ImageTaskWorker worker = new ImageTaskCallable(this);
    private final FutureTask future = new ImageTaskFuture(this, worker);

    /**
     * Does nothing.
     */
    protected static void onProgressUpdate() {
    }

    /**
     * Posts the result unless the worker has already been invoked.
     */
    static void postResultIfNotInvoked(ImageTask task, Object result) {
        // Posts only when call() never started, so a result is never delivered twice.
        if (!task.taskInvoked.get()) {
            task.postResult(result);
        }
    }

    final Object postResult(Object value) {
        // Sent through sHandler, so finish runs on the main thread.
        sHandler.obtainMessage(ImageTaskHandler.MESSAGE_POST_RESULT,
                new ImageTaskResult(this, value)).sendToTarget();
        return value;
    }

    /**
     * Delivers the result to {@link #onCancelled(Object)} or
     * {@link #onPostExecute(Object)} and marks the task finished.
     */
    static void finish(ImageTask task, Object result) {
        // The cancelled flag alone decides. After cancel(), onPostExecute never runs, even if
        // doInBackground completed.
        if (task.cancelled.get()) {
            task.onCancelled(result);
        } else {
            task.onPostExecute(result);
        }
        task.status = ImageTaskStatus.FINISHED;
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute}
     * by the caller of this task.
     *
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     */
    protected abstract Object doInBackground(Object... params);

    /**
     * Override this method to perform an action on the UI thread after a call to {@link #execute}
     * has completed. This method won't be invoked if task is cancelled.
     *
     * @param result The result of the operation.
     */
    protected void onPostExecute(Object result) {
    }

    /**
     * Starts task execution
     */
    public final ImageTask execute(Object... params) {
        Executor executor = sActiveExecutor;
        if (status != ImageTaskStatus.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
                default:
                    break;
            }
        }
        // RUNNING is set before queueing, so a second execute throws. params are stored before the
        // future is queued so call() sees them.
        status = ImageTaskStatus.RUNNING;
        worker.params = params;
        executor.execute(future);
        return this;
    }

    /**
     * <p>Runs on the UI thread after {@link #cancel} is invoked.</p>
     *
     * @param result The value returned by {@link #doInBackground}`
     */
    protected void onCancelled(Object result) {
    }

    /**
     * Returns <tt>true</tt> if this task was cancelled before it completed
     * normally.
     * @return <tt>true</tt> if this task was cancelled before it completed
     */
    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Attempts to cancel execution of this task, interrupting the running
     * thread if needed.
     * <p>
     * Calling this method will result in {@link #onCancelled(Object)}
     * invoked on the UI thread after doInBackground(Object[]) returns.
     * Calling this method guarantees that onPostExecute(Object) is never
     * invoked.
     *
     * @return <tt>false</tt> if the task could not be cancelled,
     * typically because it has already completed normally;
     * <tt>true</tt> otherwise
     */
    public final boolean cancel() {
        // The flag is set first, so the task reports cancelled even when the future has already
        // completed and this returns false.
        cancelled.set(true);
        return future.cancel(true);
    }
}
