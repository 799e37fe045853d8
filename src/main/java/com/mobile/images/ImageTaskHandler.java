/*
 * Delivers ImageTask results on the thread whose looper created the handler. A result message
 * unwraps data[0] and calls ImageTask.finish; a progress message calls a no-op. msg.obj is cast
 * before the switch, so every message must carry an ImageTaskResult.
 */
package com.mobile.images;

import android.os.Handler;
import android.os.Message;

final class ImageTaskHandler extends Handler {
    static final int MESSAGE_POST_RESULT = 0x1;
    static final int MESSAGE_POST_PROGRESS = 0x2;

    /**
     * {@inheritDoc}
     */
    public final void handleMessage(Message msg) {
        ImageTaskResult result = (ImageTaskResult) msg.obj;
        switch (msg.what) {
            case MESSAGE_POST_RESULT:
                // There is only one result
                ImageTask.finish(result.task, result.data[0]);
                break;
            case MESSAGE_POST_PROGRESS:
                ImageTask.onProgressUpdate();
                break;
        }
    }
}
