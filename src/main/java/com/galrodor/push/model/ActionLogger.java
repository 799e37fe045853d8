package com.galrodor.push.model;

import com.mobile.log.Logger;

/**
 * Logs what is done with a push message.
 */
public final class ActionLogger {
    /**
     * Only logs; no state is kept between calls.
     */
    public final void log(String action, int messageId) {
        Logger.info("ActionLogger", action + " message id: " + messageId);
    }
}
