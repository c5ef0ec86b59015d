/*
 * One row of the URL lists: normalized URL, type 0 or 1 as set by checkUrl, and the cloud detail
 * text, null for white entries.
 */
package com.nq.sdk.scan.urlfilter;

import java.io.Serializable;

/**
 * 黑白名单网址Entity
 */
public class UrlRecord implements Serializable {
	private String url;

	/**
	 * '0':white-listed;'1':black-listed
	 */
	private int type;

	private String detail;

	public UrlRecord() {
	}

	public final String getDetail() {
		return detail;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final void setDetail(String detail) {
		this.detail = detail;
	}
}
