/*
 * A thread named CheckThread that calls the service's checkMessages once, with the force flag
 * given at construction, then ends.
 */
package com.galrodor.push.service;

/**
 * Checks for messages off the main thread.
 */
final class CheckThread extends Thread {
    private final MessageService service;
    private final boolean force;

    CheckThread(MessageService service, boolean force) {
        super("CheckThread");
        this.service = service;
        this.force = force;
    }

    @Override
    public void run() {
        service.checkMessages(force);
    }
}
