/*
 * Handles a tap on the delete button, which ForumDetailAdapter shows only on the current user's
 * own posts. After the rapid-tap, login and network checks, it asks for confirmation in an
 * AlertDialog. Nothing is deleted here: the positive button passes the post to
 * ForumDeleteConfirmListener, and the negative button only closes the dialog.
 */
package app.list;

import android.app.AlertDialog;
import android.view.View;

import com.lanlaren.huairen.WCApplication;

import app.model.ForumPost;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

class ForumDeleteClickListener implements View.OnClickListener {
	final ForumDetailAdapter adapter;
	private final ForumPost forumItem;
	
	/** 发布者删除 */
	ForumDeleteClickListener(ForumDetailAdapter adapter, ForumPost forumItem) {
		this.adapter = adapter;
		this.forumItem = forumItem;
	}
	
	@Override
	public void onClick(View v) {
		if (!FastClickUtils.isFastClick()) {
			if (!UserSession.getInstance().isLoggedIn()) {
				AppHelper.showLoginRequiredDialog(adapter.context);
			} else if (ScreenUtil.isNetworkUnavailable()) {
				WCApplication.showToast("请连接网络");
			} else {
				// adapter.context is the hosting Activity, which gives the dialog the activity
				// window it needs.
				new AlertDialog.Builder(adapter.context)
					.setTitle("温馨提示")
					.setMessage("您确定要删除此信息吗？")
					.setPositiveButton("确定", new ForumDeleteConfirmListener(this, forumItem))
					.setNegativeButton("取消", null)
					.show();
			}
		}
	}
}
