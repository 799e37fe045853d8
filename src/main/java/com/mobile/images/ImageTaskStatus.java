/*
 * Lifecycle of an ImageTask: execute moves PENDING to RUNNING and refuses the other states, and
 * finish sets FINISHED.
 */
package com.mobile.images;

public enum ImageTaskStatus {
    PENDING,
    RUNNING,
    FINISHED
}
