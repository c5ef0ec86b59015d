/*
 * Holds an RP token and an ID token as a pair, and converts them to and from JSON with Gson, using
 * the field names rpToken and idToken as keys.
 */
package com.meltera.ssosublibrary.data;

import com.google.gson.Gson;

/**
 * The request response named RPToken including RPToken and IdToken.
 */
public class RPToken {
	
	private String rpToken;
	
	private String idToken;

	public RPToken(String rpToken, String idToken) {
		this.rpToken = rpToken;
		this.idToken = idToken;
	}

	public String getIdToken() {
		return idToken;
	}

	public String getRpToken() {
		return rpToken;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
	
	public static RPToken fromJson(String josn) {
		return new Gson().fromJson(josn, RPToken.class);
	}

}
