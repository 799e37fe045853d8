/*
 * Saves one Java-serialised object to a file path and loads it back, reporting failure through the
 * return value instead of exceptions.
 */
package com.mobile.network;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerialUtil {

	private static final String TAG = SerialUtil.class.getSimpleName();

	public static Object readObject(String filePath) {
		Object object = null;

		// Null covers an empty path, a missing or unreadable file and an unknown class alike; the
		// stack trace is printed and nothing is thrown.
		if (!TextUtils.isEmpty(filePath)) {
			FileInputStream fis = null;
			ObjectInputStream oi = null;
			try {
				fis = new FileInputStream(new File(filePath));
				oi = new ObjectInputStream(fis);
				object = oi.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
					if (oi != null) {
						oi.close();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

		return object;
	}

	public static boolean writeObject(Object object, String filePath) {
		boolean success = false;
		// A null object or empty path returns false without touching the file system; an existing
		// file is overwritten.
		if (object != null && !TextUtils.isEmpty(filePath)) {
			FileOutputStream fos = null;
			ObjectOutputStream oo = null;
			try {
				fos = new FileOutputStream(new File(filePath));
				oo = new ObjectOutputStream(fos);
				oo.writeObject(object);
				// Set only after writeObject returns; a close failure in finally does not reset
				// it.
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (oo != null) {
						oo.close();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

		return success;
	}

}
