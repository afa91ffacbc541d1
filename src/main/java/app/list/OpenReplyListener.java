/*
 * Opens the reply thread screen for a comment when its reply preview is tapped. It passes the
 * adapter's moduleId and objectId and the comment itself.
 */
package app.list;

import android.content.Intent;
import android.view.View;

import com.lanlaren.huairen.WCCommentReplyActivity;

import app.model.Comment;
import app.util.FastClickUtils;

class OpenReplyListener implements View.OnClickListener {
	final CommentListAdapter adapter;
	private final Comment comment;
    
	OpenReplyListener(CommentListAdapter adapter, Comment comment) {
		this.adapter = adapter;
        this.comment = comment;
    }
    
    @Override
    public void onClick(View view) {
        // Taps that FastClickUtils reports as too fast are dropped, so a double tap does not open
        // the screen twice.
        if (!FastClickUtils.isFastClick()) {
			Intent intent = new Intent(adapter.context, WCCommentReplyActivity.class);
			intent.putExtra("moduleId", adapter.moduleId);
			intent.putExtra("objectId", adapter.objectId);
			intent.putExtra("replyToComment", comment);
	        adapter.context.startActivity(intent);
        }
    }
}
