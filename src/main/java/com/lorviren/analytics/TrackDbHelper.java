package com.lorviren.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.mobile.log.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Sqlite database helper
 */
class TrackDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME         = "ztrack.db";
	private static final int    DATABASE_VERSION      = 2;
	private static final String TABLE_NAME_TRACKS     = "tracks";
	private static volatile TrackDbHelper instance = null;

	private TrackDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Double-checked lazy singleton; the volatile field makes the published instance visible to
	 * all threads. Only the first caller's context is kept.
	 */
	public static TrackDbHelper getInstance(Context context) {
		if (instance == null) {
			synchronized(TrackDbHelper.class) {
				if (instance == null) {
					instance = new TrackDbHelper(context);
				}
			}
		}

		return instance;
	}


	private static String formatSql(String fmt, Object... args) {
		// An empty locale keeps String.format output independent of the device locale.
		return String.format(new Locale("", ""), fmt, args);
	}

	/**
	 * Get track count
	 * @return tracks count
	 */
	final synchronized int getTrackCount() {
		Cursor cursor = null;
		int count = 0;
		try {
			// Counts by reading every _id row; returns 0 when the query fails.
			cursor = getReadableDatabase().query(TABLE_NAME_TRACKS, new String[] { "_id" }, null, null, null, null, null, null);
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			Logger.error("TrackDbHelper", e.getMessage());
		} finally {
			if (null != cursor) cursor.close();
		}

		return count;
	}

	/**
	 * Delete a track by id
	 * @param id Track id
	 * @return >0 if successful, 0 failed.
	 */
	final synchronized int deleteTrack(String id) {
		int result = 0;

		if (!TextUtils.isEmpty(id)) {
			Logger.debug("TrackDbHelper", "delete row id: " + id);
			try {
				// The extra "is not null" check means a null id never matches.
				result = getWritableDatabase().delete(TABLE_NAME_TRACKS,
						formatSql("%s=? AND %s is not null", "_id", "_id"),
						new String[] { id });
			} catch (Exception e) {
				Logger.warn("TrackDbHelper", e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Get tracks for one app
	 * @param appId App id, or empty for tracks of all apps
	 * @param number Max number of tracks
	 * @return Cursor, null on error
	 */
	final synchronized Cursor queryTracks(String appId, int number) {
		Cursor cursor = null;
		try {
			String where = null;
			String[] whereArgs = null;
			if (!TextUtils.isEmpty(appId)) {
				where = formatSql("%s=?", "appid");
				whereArgs = new String[] { appId };
			}

			cursor = getReadableDatabase()
					.query(TABLE_NAME_TRACKS, null, where, whereArgs, null, null, null, Integer.toString(number));

		} catch (Exception e) {
			Logger.warn("TrackDbHelper", e.getMessage());
		}

		return cursor;
	}

	/**
	 * Trim tracks, deleting up to 200 of them
	 * @param count Not used
	 */
	final synchronized void trimTracks(int count) {
		try {
			// Removes the first 200 rows the subquery returns, regardless of the count argument.
			String sql = "delete from tracks where _id in (select _id from tracks limit 200)";
			getWritableDatabase().execSQL(sql);
		} catch (Exception e) {
			Logger.warn("TrackDbHelper", e.getMessage());
		}
	}

	/**
	 * Deletes one row per record; a failure on one row is logged inside deleteTrack and the loop
	 * continues.
	 */
	final synchronized void deleteTracks(List tracks) {
		try {
			Iterator i = tracks.iterator();
			while(i.hasNext()) {
				TrackRecord t = (TrackRecord) i.next();
				deleteTrack(t.getId());
			}
		} catch (Exception e) {
			Logger.warn("TrackDbHelper", e.getMessage());
		}
	}

	/**
	 * Insert a track
	 * @param values Content values
	 * @return True if a row was inserted
	 */
	final synchronized boolean insertTrack(ContentValues values) {
		Logger.debug("TrackDbHelper", "insert ...");
		long rowId = -1;
		if (values != null && values.size() > 0) {
			try {
				rowId = getWritableDatabase().insert(TABLE_NAME_TRACKS, null, values);
			} catch (Exception e) {
				Logger.error("TrackDbHelper", e.getMessage());
			}
			Logger.debug("TrackDbHelper", "new row id: " + rowId);
		}

		// SQLite insert returns -1 on failure, which also stays the value when values is null or
		// empty.
		return rowId != -1;
	}

	/**
	 * Judge if no track left
	 * @param appId App id, or empty for tracks of all apps
	 * @return True if no track left
	 */
	final synchronized boolean hasNoTrack(String appId) {
		boolean hasNoTrack = true;
		// A limit of 1 is enough to tell whether any row exists.
		Cursor cursor = queryTracks(appId, 1);
		try {
			if (cursor != null) {
				hasNoTrack = cursor.getCount() == 0;
			} else {
				Logger.warn("TrackDbHelper", "cursor is null");
			}
		} catch (Exception e) {
			Logger.error("TrackDbHelper", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return hasNoTrack;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " +
				TABLE_NAME_TRACKS + " (_id TEXT PRIMARY KEY, type TEXT, content TEXT, recordtime TEXT, appid TEXT );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_TRACKS);
		onCreate(db);
	}
}
