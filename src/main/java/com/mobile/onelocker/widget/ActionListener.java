/*
 * Single no-argument callback; LockerView implements it to hide the locker.
 */
package com.mobile.onelocker.widget;

public interface ActionListener {

    public void performAction();
}
