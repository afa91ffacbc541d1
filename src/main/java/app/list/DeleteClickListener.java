/*
 * Handles a tap on a row's delete action. A fast second tap is ignored. A logged-out user gets the
 * login dialog, and a user with no network gets a toast. Otherwise a confirmation dialog opens.
 */
package app.list;

import android.app.AlertDialog;
import android.view.View;

import com.lanlaren.huairen.WCApplication;

import app.model.Comment;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

class DeleteClickListener implements View.OnClickListener {
	final CommentListAdapter adapter;
	private final Comment comment;
	
	DeleteClickListener(CommentListAdapter adapter, Comment comment) {
		this.adapter = adapter;
        this.comment = comment;
    }

	@Override
	public void onClick(View view) {
        if (!FastClickUtils.isFastClick()) {
    		if (!UserSession.getInstance().isLoggedIn()) {
    			AppHelper.showLoginRequiredDialog(adapter.context);
    			return;
    		}
    		
    		if (ScreenUtil.isNetworkUnavailable()) {
    			WCApplication.showToast("请连接网络");
    			return;
    		}
    		
			new AlertDialog.Builder(adapter.context)
				.setTitle("温馨提示")
				.setMessage("您确定要删除此信息吗？")
				.setPositiveButton("确定", new DeleteConfirmListener(this, comment))
				.setNegativeButton("取消", null)
				.show();
        }
	}
}
