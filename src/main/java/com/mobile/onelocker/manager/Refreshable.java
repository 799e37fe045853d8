package com.mobile.onelocker.manager;

/**
 * Told by SlideManager, on the main thread, that the slide content changed.
 */
public interface Refreshable {
    /**
     * No content is passed; the listener reloads whatever it shows.
     */
    void refresh();
}
