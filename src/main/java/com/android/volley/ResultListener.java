package com.android.volley;

/**
 * Result listener: onResult(Object) receives the result of a request (LockerSettings takes the settings
 * reply through it).
 */
public interface ResultListener
{
    /**
     * The result is typed Object, so the receiver casts it.
     */
    void onResult(Object result);
}
