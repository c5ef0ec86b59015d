package com.nq.sdk.scan.log;

/**
 * 一次恶意网址访问的记录: 网址, 黑名单详情, 访问时间 (finish 时记下).
 */
public final class UrlLogBean {
	private String url;
	public String detail;
	/** finish() 之前为 0 */
	public long time;

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getUrl() {
		return url;
	}

	/** 记录结束: 记下访问时间 */
	public final void finish() {
		time = System.currentTimeMillis();
	}
}
