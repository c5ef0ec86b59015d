/*
 * Singleton entry point that turns an intent's BlockCommand extra into starting BrowserUrlFilter
 * or stopping it when the user setting disables it, and announces the running state.
 */
package com.nq.sdk.scan.urlfilter;

import android.content.Context;
import android.content.Intent;

import com.nq.sdk.event.EventDispatcher;
import com.nq.sdk.event.EventType;

/**
 * 网址过滤控制器，负责启动webblock
 */
public final class WebBlockController {
	private Context context;
	private static WebBlockController instance;

	private WebBlockController(final Context context) {
		this.context = context;
	}

	public static synchronized WebBlockController getInstance(
			final Context context) {
		if (instance == null) {
			instance = new WebBlockController(context);
		}
		return instance;
	}

	public static void handleBlockCommand(final Context context, Intent intent) {
		// 启动 和关闭 webBlock 的分发：1 启动，2 按用户设置决定是否停止
		int WebBlockCommand = intent.getIntExtra("BlockCommand", 1);
		if (WebBlockCommand == 1) {
			getInstance(context).start();
		} else if (WebBlockCommand == 2) {
			// Passes the controller's stored context, so the first context given to getInstance is
			// used rather than this argument.
			BrowserUrlFilter.getInstance(getInstance(context).context).stopIfDisabled();
		}
	}

	public final void start() {
		BrowserUrlFilter.getInstance(context).start();
		EventDispatcher.notifyState(context, EventType.SAFE_BROWSING_RUNNING);
	}

}
