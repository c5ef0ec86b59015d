package com.meltera.ssosublibrary.constants;

import android.net.Uri;

/**
 * Internal constants.
 */
public interface InternalConstants {
	/** Host content provider authority. */
	String AUTHORITY = "com.meltera.ssohostlibrary.provider";

	/** Host provider content uri. */
	Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	/** Host token path. */
	String HOST_TOKEN_PATH = "host_token";

	/** Host token column key. */
	String HOST_TOKEN_KEY = "token";

	/** Host token content uri. */
	Uri HOST_TOKEN_CONTENT_URI = CONTENT_URI.buildUpon().appendPath(HOST_TOKEN_PATH).build();
}
