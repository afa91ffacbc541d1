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

import app.util.FastClickUtils;
import app.util.IdUtils;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

public class ConversationActivity extends FragmentActivity implements
		View.OnClickListener {

	/** 当前会话界面activity的激活状态 */
	public static int activeCount = 0;

	private String targetId;
	private String targetIds;
	private Conversation.ConversationType conversationType;
	String title;

	/**
	 * 初始化 View 控件.
	 */
	private void initViews() {
		RelativeLayout navRl = (RelativeLayout) findViewById(R.id.nav_title_rl);
		navRl.setBackgroundResource(R.color.theme_main_color);

		ImageButton back = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		back.setOnClickListener(this);

		TextView title2 = (TextView) findViewById(R.id.nav_title_title_text);
		// Falls back to "微聊" when the URI has no title.
		title2.setText(IdUtils.isNotEmpty(title) ? title : "微聊");

		Button rightBtn = (Button) findViewById(R.id.nav_title_btn_right);
		rightBtn.setVisibility(View.VISIBLE);
		if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
			// In a private chat, the profile action is attached only when the parsed user id is
			// positive.
			int userId = IdUtils.parseUserId(targetId);
			if (userId > 0) {
				rightBtn.setText("TA的主页");
				rightBtn.setOnClickListener(new ConversationUserClickListener(
						ConversationActivity.this, userId));
			}
		} else if (conversationType.equals(Conversation.ConversationType.DISCUSSION)
				|| conversationType.equals(Conversation.ConversationType.GROUP)
				|| conversationType.equals(Conversation.ConversationType.CHATROOM)) {
			if (IdUtils.isNotEmpty(targetId)) {
				// A positive class id takes precedence over the event id, so the event action
				// applies only when the class id is not positive.
				int classId = IdUtils.parseClassId(targetId);
				int eventId = IdUtils.parseEventId(targetId);
				if (classId > 0) {
					rightBtn.setText("俱乐部");
					rightBtn.setOnClickListener(new ConversationClubClickListener(
							ConversationActivity.this, classId));
				} else if (eventId > 0) {
					rightBtn.setText("活动");
					rightBtn.setOnClickListener(new ConversationEventClickListener(
							ConversationActivity.this, eventId));
				}
			}
		}

	}

	private void parseIntent(Intent intent) {

		Uri uri = intent.getData();

		this.title = uri.getQueryParameter("title");
		this.targetId = uri.getQueryParameter("targetId");
		this.targetIds = uri.getQueryParameter("targetIds");
		// Upper-casing with Locale.US maps a segment such as "private" to the enum constant
		// PRIVATE regardless of the device language. An unknown segment makes valueOf throw.
		this.conversationType = Conversation.ConversationType.valueOf(intent.getData()
				.getLastPathSegment().toUpperCase(Locale.US));

		showConversation(this.conversationType, this.targetId);

	}

	private void showConversation(Conversation.ConversationType type, String targetId) {
		ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager()
				.findFragmentById(R.id.conversation);

		// The type name is lower-cased for the path, the reverse of the upper-casing used in
		// parseIntent.
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName)
				.buildUpon().appendPath("conversation")
				.appendPath(type.getName().toLowerCase())
				.appendQueryParameter("targetId", targetId).build();

		fragment.setUri(uri);
	}

	@Override
	public void finish() {
		// Cleared whenever this screen finishes.
		activeCount = 0;

		super.finish();
	}

	@Override
	public void onClick(View v) {
		if (!FastClickUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.nav_title_imagebtn_back:
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.conversation);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);

		parseIntent(getIntent());

		initViews();

	}

}
