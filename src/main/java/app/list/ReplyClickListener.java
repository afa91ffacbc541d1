/*
 * Opens the comment composer to reply to a row's comment. A fast repeat tap is dropped. The user
 * must be logged in and have a network, or they get the login dialog or a toast instead.
 */
package app.list;

import android.content.Intent;
import android.view.View;

import com.lanlaren.huairen.WCApplication;
import com.lanlaren.huairen.WCCommentCreateActivity;

import app.model.Comment;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

class ReplyClickListener implements View.OnClickListener {
	final CommentListAdapter adapter;
	private final Comment comment;
	
	ReplyClickListener(CommentListAdapter adapter, Comment comment) {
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
    		
			Intent intent = new Intent(adapter.context, WCCommentCreateActivity.class);
			intent.putExtra("moduleId", adapter.moduleId);
			intent.putExtra("objectId", adapter.objectId);
			// The composer receives the module and object ids, the replied-to author's id, and the
			// comment itself.
			intent.putExtra("replyToUserId", comment.getUserId());
			intent.putExtra("replyToComment", comment);
	        // The result comes back to the hosting activity's onActivityResult with request code
	        // 1000.
	        adapter.activity.startActivityForResult(intent, 1000);
        }
	}
}
