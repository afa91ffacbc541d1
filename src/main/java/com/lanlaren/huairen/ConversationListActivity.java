/*
 * Hosts the io.rong ConversationListFragment declared in the layout and sets it up through a URI.
 * The URI lists private, group and system conversations without aggregation. The nav bar's back
 * button finishes the activity, and its right button opens the session user's home page.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.UserSession;
import app.util.FastClickUtils;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

/**
 * "勾搭"列表页面
 */
public class ConversationListActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * 初始化 View 控件.
	 */
	private void initViews() {
		RelativeLayout navRl = (RelativeLayout) findViewById(R.id.nav_title_rl);
		navRl.setBackgroundResource(R.color.theme_main_color);

		ImageButton back = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		// The back button shows the home icon.
		back.setImageResource(R.drawable.navi_btn_home);
		back.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.nav_title_title_text);
		title.setText("勾搭");

		Button rightBtn = (Button) findViewById(R.id.nav_title_btn_right);
		rightBtn.setText("我的主页");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
	}

	/** 初始化会话列表. */
	private void showConversationList() {
		ConversationListFragment listFragment = (ConversationListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.conversationlist);

		// Each conversation type's getName() becomes a query key with the value "false", the
		// library's switch for showing that type unaggregated.
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName)
				.buildUpon().appendPath("conversationlist")
				.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") // 设置私聊会话非聚合显示
				.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")// 设置群组会话非聚合显示
				.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")// 设置系统会话非聚合显示
				.build();

		listFragment.setUri(uri);
	}

	@Override
	public void onClick(View v) {
		if (!FastClickUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.nav_title_imagebtn_back:
				finish();
				break;
			case R.id.nav_title_btn_right:
				// The user id and username are read from UserSession at tap time.
				Intent intent = new Intent(this, MyHomePageActivity.class);
				intent.putExtra("userId", UserSession
						.getInstance().getUser().getId());
				intent.putExtra("username", UserSession
						.getInstance().getUser().getUsername());
				startActivity(intent);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title is requested before setContentView and configured after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.conversation_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);

		initViews();

		// Runs after setContentView, since the fragment is looked up from the inflated layout.
		showConversationList();
	}
}
