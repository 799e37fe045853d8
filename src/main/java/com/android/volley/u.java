package com.android.volley;

/**
 * Result listener: a(Object) receives the result of a request (LockerSettings takes the settings
 * reply through it).
 */
public interface u
{
    void a(Object result);
}
