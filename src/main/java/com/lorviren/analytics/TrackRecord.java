package com.lorviren.analytics;

/**
 * One stored track row, as read back for a post.
 */
final class TrackRecord {
	private String id;        // Row id
	private String type;      // Track type
	private String content;   // Track event json
	private long   time;      // Record time, unix timestamp in milliseconds
	private String appId;     // App id

	/**
	 * Only id and content are read back; type, time and appId have no getter.
	 */
	TrackRecord(String id, String type, String content, long time, String appId) {
		this.id = id;
		this.type = type;
		this.content = content;
		this.time = time;
		this.appId = appId;
	}

	final String getId() {
		return this.id;
	}

	final String getContent() {
		return this.content;
	}
}
