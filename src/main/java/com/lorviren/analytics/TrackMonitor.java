package com.lorviren.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.lorviren.analytics.net.HttpRequester;
import com.lorviren.analytics.net.Request;
import com.mobile.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The real track monitor
 */
public final class TrackMonitor {
	/**
	 * Flags are volatile because start/stop run under this lock while posting runs on the
	 * handler's thread.
	 */
	volatile boolean running = false;  // If posting worker is running
	volatile boolean posting = false; // If it's posting

	int intervalMillis;                 // Delay in milliseconds before posting log data to server
	Handler handler;                    // Handler on the main looper
	TaskQueue taskQueue = null;         // A queue for task to consume
	LocalParams localParams = null;     // Local parameters
	TrackDbHelper dbHelper = null;

	static String postUrl;              // The post url cache value

	/**
	 * Column indexes are resolved from the first cursor only and shared by every instance, relying
	 * on all cursors having the same table layout.
	 */
	private static boolean columnsResolved = false;
	private static int idColumn;
	private static int typeColumn;
	private static int contentColumn;
	private static int recordTimeColumn;
	private static int appIdColumn;

	private static Header[] gzipHeaders = new Header[] {
		new BasicHeader("Content-Encoding", "gzip")};

	final static String[] httpsHosts = new String[] {
		"https://cns.tracker.example",
		"https://ens.tracker.example"};

	final static String[] httpHosts = new String[]{
		"http://cn.tracker.example",
		"http://en.tracker.example"};

	/**
	 *
	 * @param timeSessionPostInterval Delay in milliseconds before track data is sent to the server
	 */
	public TrackMonitor(Context context, int timeSessionPostInterval, String appId) {
		this.intervalMillis = timeSessionPostInterval;
		this.localParams = new LocalParams(context, appId);
		this.dbHelper = TrackDbHelper.getInstance(context);
		this.taskQueue = new TaskQueue();
	}

	/**
	 * Replace tabs with spaces and line breaks with "&lt;br&gt;", drop other control characters
	 * @param text An input string maybe containing control characters
	 * @return A trimmed string without control characters
	 */
	private static String sanitize(String text) {
		if (!TextUtils.isEmpty(text)) {
			// Order matters: tabs and line breaks are replaced first, so the later strip of
			// \x00-\x1F only removes the remaining control characters. Example: "a\tb\nc" becomes
			// "a b<br>c".
			text = text.replaceAll("\\t", " ")
					.replaceAll("[\\n\\f\\r]", "<br>")
					.replaceAll("[\\x00-\\x1F]", "")
					.trim();
		}

		return text;
	}

	private static ArrayList readTracks(Cursor cursor) {
		if (!columnsResolved) {
			columnsResolved = true;
			idColumn = cursor.getColumnIndex("_id");
			typeColumn = cursor.getColumnIndex("type");
			contentColumn = cursor.getColumnIndex("content");
			recordTimeColumn = cursor.getColumnIndex("recordtime");
			appIdColumn = cursor.getColumnIndex("appid");
		}

		// Rewinds to before the first row so moveToNext reads every row.
		cursor.moveToPosition(-1);

		ArrayList records = new ArrayList();
		while (cursor.moveToNext()) {
			String id = cursor.getString(idColumn);
			String type = cursor.getString(typeColumn);
			String content = cursor.getString(contentColumn);
			String recordtime = cursor.getString(recordTimeColumn);
			String appid = cursor.getString(appIdColumn);

			// A missing or unparsable record time falls back to the current time.
			long ts = 0;
			try {
				ts = Long.parseLong(recordtime);
			} catch (Exception e) {
				ts = System.currentTimeMillis();
			}

			TrackRecord r = new TrackRecord(id, type, content, ts, appid);
			records.add(r);
		}

		return records;
	}

	synchronized void saveTrack(ContentValues values) {
		int trackCount = this.dbHelper.getTrackCount();
		// Keeps the table bounded: at 2000 rows, 200 are removed before the new insert.
		if (trackCount >= 2000) {
			this.dbHelper.trimTracks(200);
		}
		this.dbHelper.insertTrack(values);
	}

	/**
	 * Post stored tracks of this app to the server, deleting them once the server accepted them
	 */
	void postTrack() {
		// Only one post runs at a time; posting is cleared when the post ends, whatever it read.
		if (!this.posting) {
			Logger.debug("TrackMonitor", "[postTrack] is posting track: " + this.posting);
			this.posting = true;
			Cursor cursor = null;
			ArrayList records = new ArrayList();
			try {
				// At most 100 tracks of this app are sent per post.
				cursor = this.dbHelper.queryTracks(this.localParams.getAppId(), 100);
				if (cursor == null) {
					this.posting = false;
					return;
				}
				records = readTracks(cursor);
			} catch (Exception e) {
				Logger.error("TrackMonitor", e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// The url is computed once and cached in a static field for all instances; an
			// out-of-range host type falls back to index 0.
			if (TextUtils.isEmpty(postUrl)) {
				int hostType = LorviRenAnalytics.getHostType();
				int hostCount = Math.min(httpHosts.length, httpsHosts.length);
				if (hostType < 0 || hostType >= hostCount) {
					hostType = 0;
				}
				if (LorviRenAnalytics.canUseHttpsProtocol()) {
					postUrl = httpsHosts[hostType] + "/track/1/logs";
				} else {
					postUrl = httpHosts[hostType] + "/track/1/logs";
				}
			}
			String url = postUrl;

			JSONArray body = new JSONArray();
			try {
				for (TrackRecord record : (ArrayList<TrackRecord>) records) {
					TrackEvent ev = TrackEvent.fromJson(record.getContent());
					if (ev == null) {
						// Unreadable track content, drop it
						this.dbHelper.deleteTrack(record.getId());
						continue;
					}
					body.put(ev.toJson());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (body.length() > 0) {
				JSONObject header = this.localParams.toJsonObject();
				Logger.debug("TrackMonitor", "[postTrack] post track local params: " + header.toString());
				JSONObject payload = new JSONObject();
				try {
					payload.put("header", header);
					payload.put("body", body);
					Logger.debug("TrackMonitor",
							"[postTrack] post self define track content: " + payload.toString());
					if (postToUri(url, payload.toString())) {
						Logger.debug("TrackMonitor", "[postTrack] post track content succeed.");
						// Rows are deleted only after the server confirms success; on failure they
						// stay for the next post. The delete also covers rows already removed
						// above.
						this.dbHelper.deleteTracks(records);
					}
				} catch (JSONException e) {
					Logger.warn("TrackMonitor", e.getMessage());
				}
			}
			this.posting = false;
		}
	}

	private void recordEvent(String category, String action, String label, int value, String trackType, long trackTs, boolean persistNow) {
		JSONObject eventJson = null;
		TrackEvent ev = TrackEvent.create(TrackMonitor.sanitize(category), TrackMonitor.sanitize(action));
		if (ev != null) {
			ev.setLabel(TrackMonitor.sanitize(label));
			ev.setValue(value);
			ev.setTime(trackTs);
			eventJson = ev.toJson();

			String v = eventJson == null ? null : eventJson.toString();

			Logger.debug("TrackMonitor", "track event: " + v);
			ContentValues values = new ContentValues();
			// A random UUID gives each stored track a unique text primary key.
			values.put("_id", String.valueOf(UUID.randomUUID()));
			values.put("type", trackType);
			values.put("content", v);
			values.put("recordtime", String.valueOf(trackTs));
			values.put("appid", this.localParams.getAppId());

			// persistNow writes on the calling thread; otherwise the insert runs later on the task
			// queue's worker.
			if (persistNow) {
				saveTrack(values);
			} else {
				InsertTask task = new InsertTask(this, values);
				taskQueue.enqueue(task);
			}
		}
	}

	/**
	 * Post json object to a server address
	 * @param uri Server url
	 * @param jsonStr Json string
	 * @return True if the server answered 200 with a successful result status
	 */
	final boolean postToUri(String uri, String jsonStr) {
		boolean isOk = false;
		try {
			Logger.debug("TrackMonitor", "[postToUri] post to url: " + uri);
			ByteArrayEntity entity = new ByteArrayEntity(TrackMonitor.gzip(jsonStr));
			Request request = new HttpRequester.Builder(uri).setEntity(entity)
					.setHeaders(TrackMonitor.gzipHeaders).setMethod("POST")
					.setFollowRedirects(false).build().setParseResult(true);

			HttpRequester.execute(request);
			HttpRequester.release(request.getResponse());
			if (request != null) {
				StatusLine statusLine = request.getStatusLine();
				if (statusLine != null) {
					int responseCode = statusLine.getStatusCode();
					Logger.debug("TrackMonitor", "[request] responseCode: " + responseCode);

					RequestResult result = request.getResult();
					Logger.debug("TrackMonitor", "[request] result status: " + result.getStatus());
					Logger.debug("TrackMonitor", "[request] result data: " + result.getData());

					// Success needs both HTTP 200 and a result status of 0.
					if (responseCode == HttpStatus.SC_OK && result.getStatus() == 0) {
						isOk = true;
					}
				}
			}
		} catch (Exception e) {
			Logger.error("TrackMonitor", e.getMessage());
		}

		return isOk;
	}

	/**
	 * Convert a string to gzipped byte array
	 * @param data Source string
	 * @return Gzipped byte array
	 * @throws IOException
	 */
	private static byte[] gzip(String data) throws IOException {
		// Returns null if compression fails; both streams are closed in all cases.
		byte[] b = null;
		ByteArrayOutputStream baos = null;
		GZIPOutputStream gzout = null;
		try {
			baos = new ByteArrayOutputStream();
			gzout = new GZIPOutputStream(baos);
			gzout.write(data.getBytes("UTF-8"));
			gzout.finish();
			b = baos.toByteArray();
		} catch (Exception e) {
			b = null;
			e.printStackTrace();
		} finally {
			if (gzout != null) {
				gzout.close();
			}
			if(baos != null) {
				baos.close();
			}
		}
		return b;
	}

	/**
	 * Get appid
	 * @return App id string
	 */
	public final String getAppId() {
		return this.localParams.getAppId();
	}

	/**
	 * Trigger post stat data to server
	 */
	public synchronized final void triggerPost() {
		// Removing first keeps at most one pending post from repeated triggers. The handler exists
		// only after start, so calling this earlier fails.
		handler.removeCallbacks(this.postRunnable);
		handler.post(this.postRunnable);
	}

	/**
	 * Track a user action
	 * @param category User action type, required
	 * @param action User action name, required
	 * @param label Track label, optional
	 * @param value Track value, optional
	 * @param trackType Track type, optional
	 */
	public final void track(final String category, final String action, final String label,
			final int value, final String trackType) {
		this.trackAt(category, action, label, value, trackType, System.currentTimeMillis());
	}

	/**
	 * Track a user action at specific time
	 * @param category User action type, required
	 * @param action User action name, required
	 * @param label Track label, optional
	 * @param value Track value, optional
	 * @param trackType Track type, optional
	 * @param time Time unix timestamp, unit millisecond, optional
	 */
	public final void trackAt(final String category,
			final String action,
			final String label,
			final int value,  final String trackType, final long time) {
		this.recordEvent(category, action, label, value, trackType, time, false);
	}

	/**
	 * Starts the insert worker and schedules the first post after intervalMillis on the main
	 * looper.
	 */
	public final synchronized void start() {
		if (!this.running) {
			Logger.debug("TrackMonitor", "start ...");
			if (this.taskQueue != null) {
				this.taskQueue.start();
			}
			this.running = true;
			this.posting = false;
			this.handler = new Handler(Looper.getMainLooper());
			this.handler.postDelayed(this.postRunnable, this.intervalMillis);
		}
	}

	/**
	 * Track a user action, with data persisted immediately
	 * @param category User action type, required
	 * @param action User action name, required
	 * @param label Track label, optional
	 * @param value Track value, optional
	 * @param trackType Track type, optional
	 */
	public final void trackNow(final String category, final String action, final String label,
			final int value, final String trackType) {
		this.recordEvent(category, action, label, value, trackType, System.currentTimeMillis(), true);
	}

	/**
	 * Pending queued inserts are not run by stop; they stay queued.
	 */
	public final synchronized void stop() {
		if (this.running) {
			Logger.debug("TrackMonitor", "stop ...");
			if (this.taskQueue != null) {
				this.taskQueue.stop();
			}
			this.handler.removeCallbacks(this.postRunnable);
			this.running = false;
			this.posting = false;
		}
	}

	/**
	 * Field initializer runs before the constructor body, so the task holds this monitor from the
	 * start.
	 */
	private Runnable postRunnable = new PostTrackTask(this);
}
