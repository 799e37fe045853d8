package com.mobile.onelocker.manager;

/**
 * Runs on the main looper and tells the registered listener, if it is still alive, to reload.
 */
final class SlideUpdateTask implements Runnable {
    private final SlideManager manager;

    SlideUpdateTask(SlideManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // This is null when no listener is alive any more; in that case nothing happens.
        Refreshable listener = (Refreshable) this.manager.listenerRef.get();
        if (listener != null) {
            listener.refresh();
        }
    }
}
