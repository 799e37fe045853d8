/*
 * Callable base that holds the params ImageTask.execute stores before it submits the future.
 */
package com.mobile.images;

import java.util.concurrent.Callable;

abstract class ImageTaskWorker implements Callable {
    Object[] params;
    ImageTaskWorker(){}
}
