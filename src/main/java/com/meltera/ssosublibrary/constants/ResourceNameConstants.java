package com.meltera.ssosublibrary.constants;

/**
 * Resource names constants.
 */
public class ResourceNameConstants {

	/** Host default ids url. */
	public static final String STRING_BASE_URL = "sso_host_url_string";
}
