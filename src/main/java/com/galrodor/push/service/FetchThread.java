package com.galrodor.push.service;

/**
 * Arms the alarm that starts the message service again for the next check.
 */
final class FetchThread extends Thread {
    private final MessageService service;

    FetchThread(MessageService service) {
        super("FetchThread");
        this.service = service;
    }

    @Override
    public void run() {
        // Only arms the alarm; no messages are read on this thread.
        service.alarmScheduler.setAlarm();
    }
}
