package com.mobile.onelocker.widget;

/**
 * This enum defines the supported directions in which a swipe can occur.
 */
public enum SwipeDirection {
    RIGHT, 
    
    LEFT;
}
