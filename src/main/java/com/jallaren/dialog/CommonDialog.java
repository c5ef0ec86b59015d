package com.jallaren.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;

/**
 * 显示AlertDialog和Progress Dialog公共类
 */
public class CommonDialog {
	/**
	 * Only one progress dialog is kept at a time; showLoading creates it and dismissLoading is the
	 * only place that clears it.
	 */
	private static ProgressDialog mProgressDialog;
	
	/**
	 * 隐藏进度条
	 */
	public static void dismissLoading() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Clearing the field lets the next showLoading build a fresh dialog instead of reusing
			// a dismissed one.
			mProgressDialog = null;
		}
	}
	
	/**
	 * Every dialog in this class starts from this builder, whose key listener swallows the search
	 * key while the dialog is up.
	 */
	public static AlertDialog.Builder getAlertDialogBuilderDisableSearch(
			Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes the search key; all other keys, including Back, fall
				// through to their default handling.
				if (keyCode == KeyEvent.KEYCODE_SEARCH) { // disable search
					return true;
				}
				return false;
			}

		});

		return builder;
	}

	public static AlertDialog getAlertMessageDialog(final Context context,
			int messageId, int titleId, int okBtnId) {
		AlertDialog.Builder builder = getAlertDialogBuilderDisableSearch(context);
		builder.setTitle(titleId);
		builder.setMessage(messageId);
		// A null listener still closes the dialog when the button is clicked.
		builder.setPositiveButton(okBtnId, null);

		// Created but not shown; the caller must call show() itself.
		return builder.create();
	}

	/**
	 * @param context
	 * @param message  msg
	 * @param title string id
	 * @param positiveStrID
	 * @param negativeStrID
	 * @param positiveListener
	 * @param negativeListener
	 */
	public static void messageDialogAssignButtonName(Context context,
			String message, int title, int positiveStrID, int negativeStrID,
			OnClickListener positiveListener,
			OnClickListener negativeListener) {
		// Shows the dialog without returning it; messageDialogAssignButtonNameEx returns the shown
		// dialog instead.
		msgDlgOKCancel(context, message, title, positiveStrID, negativeStrID, positiveListener,
				negativeListener);
	}
	
	/**
	 * @param context
	 * @param message  msg
	 * @param title string id
	 * @param positiveStrID
	 * @param negativeStrID
	 * @param positiveListener
	 * @param negativeListener
	 */
	public static AlertDialog messageDialogAssignButtonNameEx(Context context,
			String message, int title, int positiveStrID, int negativeStrID,
			OnClickListener positiveListener,
			OnClickListener negativeListener) {
		return msgDlgOKCancelEx(context, message, title, positiveStrID, negativeStrID, positiveListener,
				negativeListener);
	}

	/**
	 * 显示一个带OK按键的对话框
	 * 
	 * @param context
	 * @param msgId
	 *            显示内容ID
	 * @param title
	 *            对话框标题
	 * @param okButtonId
	 *            显示信息按钮文字
	 */
	public static void messageDialogOK(Context context, int msgId, int title,
			int okButtonId) {
		// The message id is resolved to text here because msgDlgOK takes a CharSequence message;
		// the title stays a resource id.
		msgDlgOK(context, context.getString(msgId), title, okButtonId, null, null);
	}

	/**
	 * 显示一个带OK按键的对话框
	 * 
	 * @param context
	 * @param msgId
	 *            显示内容ID
	 * @param title
	 *            对话框标题
	 * @param okButtonId
	 *            显示信息按钮文字
	 *            @param listener
	 *            点击OK按钮后执行的命令
	 *            @param keyListener
	 *            按键监听器，用于取消按键的默认操作
	 * 
	 */
	public static void messageDialogOK(Context context, int msgId, int title,
			int okButtonId, 
			OnClickListener listener, OnKeyListener keyListener) {
		msgDlgOK(context, context.getString(msgId), title, okButtonId, listener, keyListener);
	}

	/**
	 * 显示一个带OK按键的对话框
	 * 
	 * @param context
	 * @param msg
	 *            显示内容
	 * @param title
	 *            对话框标题
	 * @param okButtonId
	 *            显示信息按钮文字
	 */
	public static void messageDialogOK(Context context, CharSequence msg,
			int title, int okButtonId) {
		msgDlgOK(context, msg, title, okButtonId, null, null);
	}
	
	/**
	 * 显示一个带OK按键的对话框
	 * 
	 * @param context
	 * @param msg
	 *            显示内容
	 * @param title
	 *            对话框标题
	 * @param okButtonId
	 *            显示信息按钮文字
	 * @param listener
	 *            点击OK按钮后执行的命令
	 * @param keyListener
	 *            按键监听器，用于取消按键的默认操作
	 */
	public static void messageDialogOK(Context context, CharSequence msg,
			int title, int okButtonId,
			OnClickListener listener, 
			OnKeyListener keyListener) {
		msgDlgOK(context, msg, title, okButtonId, listener, keyListener);
	}
	
	/**
	 * 显示一个带OK按键的对话框
	 * 
	 * @param context
	 * @param msg
	 *            显示内容
	 * @param title
	 *            对话框标题
	 * @param okButtonId
	 *            显示信息按钮文字
	 * @param listener
	 *            点击OK按钮后执行的命令
	 */
	public static void messageDialogOK(Context context, String msg,
			int title, int okButtonId,
			OnClickListener listener) {
		msgDlgOK(context, msg, title, okButtonId, listener, null);
	}
	
	/**
	 * 显示一个带OK按键的对话框
	 * 
	 * @param context
	 * @param msg
	 *            显示内容
	 * @param title
	 *            对话框标题
	 * @param okButtonId
	 *            显示信息按钮文字
	 * @param listener
	 *            点击OK按钮后执行的命令
	 */
	public static void messageDialogOK(Context context, String msg,
			String title, int okButtonId,
			OnClickListener listener) {
		// A String title selects the msgDlgOK overload that takes title text rather than a
		// resource id.
		msgDlgOK(context, msg, title, okButtonId, listener, null);
	}

	/**
	 * 显示一个带OK,CANCEL按键的对话框
	 * 
	 * @param context
	 * @param msgId
	 *            显示内容ID
	 * @param title
	 *            对话框标题
	 * @param okButtonId
	 *            显示OK按键信息ID
	 * @param cancelButtonId
	 *            显示CANCEL按键信息ID
	 * @param okListener
	 *            自定义OK按键监听器
	 * @param cancelListener
	 *            自定义CANCEL按键监听器
	 */
	public static void messageDialogOKCancel(Context context, int msgId,
			int title, int okButtonId, int cancelButtonId,
			OnClickListener okListener,
			OnClickListener cancelListener) {
		msgDlgOKCancel(context, context.getString(msgId), title, okButtonId, cancelButtonId, okListener,
				cancelListener);
	}
	
	/**
	 * 显示一个带OK,CANCEL按键的对话框
	 * 
	 * @param context
	 * @param msg
	 *            显示内容
	 * @param title
	 *            对话框标题
	 * @param okButtonId
	 *            显示OK按键信息ID
	 * @param cancelButtonId
	 *            显示CANCEL按键信息ID
	 * @param okListener
	 *            自定义OK按键监听器
	 * @param cancelListener
	 *            自定义CANCEL按键监听器
	 */
	public static void messageDialogOKCancel(Context context, CharSequence msg,
			int title, int okButtonId, int cancelButtonId,
			OnClickListener okListener,
			OnClickListener cancelListener) {
		msgDlgOKCancel(context, msg, title, okButtonId, cancelButtonId, okListener, cancelListener);
	}
	
	/**
	 * Creates and shows a dialog with an OK button.
	 * 
	 * @param context  
	 *            The Context the Dialog is to run in.
	 * @param msg
	 *            The text to be displayed in the Dialog.
	 * @param title
	 *            The title of the Dialog.
	 * @param okButtonId
	 *            The id of the text to display for the Dialog's OK button.
	 */
	private static void msgDlgOK(Context context,
			final CharSequence msg, int title, int okButtonId,
			OnClickListener okListener, OnKeyListener keyListener) {
		AlertDialog.Builder builder = getAlertDialogBuilderDisableSearch(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(okButtonId, okListener);
		// The builder holds a single key listener, so a given one replaces the search-blocking
		// one; a null keyListener keeps it.
		if (keyListener != null) {
			builder.setOnKeyListener(keyListener);
		}
		builder.show();
	}
	
	/**
	 * @param context
	 * @param msg
	 * @param title
	 * @param okButtonId
	 * @param okListener
	 * @param keyListener
	 */
	private static void msgDlgOK(Context context,
			final CharSequence msg, final CharSequence title, int okButtonId,
			OnClickListener okListener, OnKeyListener keyListener) {
		AlertDialog.Builder builder = getAlertDialogBuilderDisableSearch(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(okButtonId, okListener);
		if (keyListener != null) {
			builder.setOnKeyListener(keyListener);
		}
		builder.show();
	}

	/**
	 * Creates and shows a dialog with "OK" and "Cancel" buttons.
	 * 
	 * @param context
	 *            The Context this Dialog is to run in.
	 * @param msg
	 *            The text to be displayed in the Dialog.
	 * @param title
	 *            The title of the Dialog.
	 * @param okButtonId
	 *            The id of the text to display for the Dialog's OK button.
	 * @param okListener
	 *            The listener to be called when the OK button is clicked.
	 * @param cancelListener
	 *            The listener to be called when the cancel button is clicked.
	 */
	private static void msgDlgOKCancel(Context context,
			final CharSequence msg, int title, int okButtonId, int cancelButtonId,
			OnClickListener okListener,
			OnClickListener cancelListener) {
		AlertDialog.Builder builder = getAlertDialogBuilderDisableSearch(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(okButtonId, okListener);
		builder.setNegativeButton(cancelButtonId, cancelListener);
		// The shown dialog is not returned; msgDlgOKCancelEx is the variant for callers that need
		// it.
		builder.show();
	}
	
	/**
	 * @param context
	 * @param msg
	 * @param title
	 * @param okButtonId
	 * @param cancelButtonId
	 * @param okListener
	 * @param cancelListener
	 */
	private static AlertDialog msgDlgOKCancelEx(Context context,
			final CharSequence msg, int title, int okButtonId, int cancelButtonId,
			OnClickListener okListener,
			OnClickListener cancelListener) {
		AlertDialog.Builder builder = getAlertDialogBuilderDisableSearch(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(okButtonId, okListener);
		builder.setNegativeButton(cancelButtonId, cancelListener);
		// Unlike msgDlgOKCancel, returns the shown dialog so the caller can dismiss or inspect it
		// later.
		return builder.show();
	}
	
	
	/**
	 * @Description 显示进度条
	 * @param context
	 *            Activity context
	 */
	public static void showLoading(Activity context, String title, String message) {
	    // A call while a dialog is still held is ignored, so a new title and message do not appear
	    // until dismissLoading has run.
	    if (mProgressDialog == null) {
	        // The final true makes the progress indeterminate; the dialog is shown at once.
	        mProgressDialog = ProgressDialog.show(context, title, message, true);
			// Lets the Back key dismiss the dialog.
			mProgressDialog.setCancelable(true);
		}
	}
}
