package com.meltera.ssosublibrary.interfaces;

/**
 * Constants Interface, records all publish constants used.
 */
public interface Constants {

	/** Rp broadcast token received action. */
	public static final String ACTION_RECEIVE_TOKEN = "com.meltera.ACTION_RECEIVE_TOKEN";

	/** Rp broadcast token request action. */
	public static final String ACTION_REQUEST_TOKEN = "com.meltera.ACTION_REQUEST_TOKEN";
	
	/** Receive token permission. */
	public static final String PERMISSION_RECEIVE_TOKEN = "com.meltera.RECEIVE_TOKEN_PERMISSION";
	
	/** Request token permission. */
	public static final String PERMISSION_REQUEST_TOKEN = "com.meltera.REQUEST_TOKEN_PERMISSION";
	
	/** SLO permission */
	public static final String PERMISSION_SLO = "com.meltera.SLO_PERMISSION";

	/** ACTION_SLO action of single logout. */
	public static final String ACTION_RP_SLO = "com.meltera.rp.ACTION_SLO";

	/** RPTokenReceived action. */
	public static final String ACTION_RP_TOKEN_RECEIVED = "com.meltera.rp.ACTION_TOKEN_RECEIVED";

	/** RP intent extra token key. */
	public static final String TOKEN_KEY = "token";

	/** RP intent extra error key. */
	public static final String ERROR_KEY = "error";

	/** Rp username key. */
	public static final String RP_USERNAME_KEY = "username";
	
	/** tenant id key. */
	public static final String TENANT_ID_KEY = "tenant_id";

	/**used to awake IDS management.*/
	public static final String ACTION_AWAKE = "com.meltera.ACTION_AWAKE";
	
	/** facet id key. */
	public static final String FACET_ID_KEY = "facet_id";
	
	/** app name key. */
	public static final String APP_NAME_KEY = "app_name";
}
