/*
 * Opens the report screen for a row's comment. A fast repeat tap is dropped. A logged-out user is
 * sent to the login dialog, and a user without a network gets a toast.
 */
package app.list;

import android.content.Intent;
import android.view.View;

import com.lanlaren.huairen.WCApplication;
import com.lanlaren.huairen.WCReportActivity;

import app.model.Comment;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

class ReportClickListener implements View.OnClickListener {
	final CommentListAdapter adapter;
	private final Comment comment;
	
	ReportClickListener(CommentListAdapter adapter, Comment comment) {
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
    		
			Intent intent = new Intent(adapter.context, WCReportActivity.class);
			// userId2 carries the comment author's id, objectId carries the comment's id rather
			// than the adapter's objectId, and kind is fixed at 11.
			intent.putExtra("userId2", comment.getUserId());
			intent.putExtra("objectId", comment.getCommentId());
			intent.putExtra("kind", 11);
	        adapter.context.startActivity(intent);
        }
	}
}
