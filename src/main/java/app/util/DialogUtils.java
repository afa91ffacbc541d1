/*
 * Creates ProgressDialog instances for a given Context, with an empty message or a caller-supplied
 * one; both are returned without being shown.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 	对话框工具类
 * 
 *
 */
public class DialogUtils {
	
	/**
	 * 	构建无文字的进度框
	 * 
	 * @param context
	 * @return
	 */
	public static ProgressDialog createProgressDialog(Context context) {
		ProgressDialog pb = new ProgressDialog(context);
		// An empty string is set rather than leaving the message unset.
		pb.setMessage("");
		
		return pb;
	}
	
	/**
	 * 	构建带消息提示的进度框
	 * 
	 * @param context
	 * @param msg
	 * @return
	 */
	public static ProgressDialog createProgressDialogWithMessage(Context context, String msg) {
		ProgressDialog pb = new ProgressDialog(context);
		pb.setMessage(msg);
		
		return pb;
	}
}
