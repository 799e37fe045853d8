/*
 * Pairs a task with its result for a handler message. postResult passes one value, which is read
 * back as data[0].
 */
package com.mobile.images;

final class ImageTaskResult {
    final ImageTask task;
    final Object[] data;

    ImageTaskResult(ImageTask task, Object... data) {
        this.task = task;
        this.data = data;
    }
}
