/*
 * Opens WCReportActivity for a post written by someone else. It first applies the same rapid-tap,
 * login and network checks as the reply and delete buttons. The post author's id is passed as
 * userId2 and the post id as objectId, with kind set to 4.
 */
package app.list;

import android.content.Intent;
import android.view.View;

import com.lanlaren.huairen.WCApplication;
import com.lanlaren.huairen.WCReportActivity;

import app.model.ForumPost;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

class ForumReportClickListener implements View.OnClickListener {
	final ForumDetailAdapter adapter;
	private final ForumPost forumItem;

	ForumReportClickListener(ForumDetailAdapter adapter, ForumPost forumItem) {
		this.adapter = adapter;
		this.forumItem = forumItem;
	}
	
	@Override
	public void onClick(View v) {
		if (!FastClickUtils.isFastClick()) {
			// Each failed check shows feedback and stops. The report screen starts only when both
			// checks pass.
			if (!UserSession.getInstance().isLoggedIn()) {
				AppHelper.showLoginRequiredDialog(adapter.context);
			} else if(ScreenUtil.isNetworkUnavailable()){
				WCApplication.showToast("请连接网络");
			} else {
				Intent intent = new Intent(adapter.context, WCReportActivity.class);
				intent.putExtra("userId2", forumItem.getUserId());
				intent.putExtra("objectId", forumItem.getId());
				intent.putExtra("kind", 4);
				adapter.context.startActivity(intent);
			}
		}
	}
}
