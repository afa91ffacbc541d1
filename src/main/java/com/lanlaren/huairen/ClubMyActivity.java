/*
 * Builds the club-themed "我的" menu screen as a Fragment: it inflates the layout, sets up the
 * shared navigation bar and routes taps on four menu rows to other screens. Every click goes
 * through onClick, which switches on the view id. The first three rows pass the session user's id
 * as "userId". The two event rows open the same EventMyListActivity and differ only by
 * "createOrJoinType". The lifecycle overrides only call super.
 */
package com.lanlaren.huairen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.UserSession;
import app.util.FastClickUtils;
import app.util.Logger;

@SuppressLint("ValidFragment")
public class ClubMyActivity extends Fragment implements View.OnClickListener {

	/** debug标志. */
	private final String tag = "ClubMyActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.write(tag, "onCreateView()");

		// Inflated with a null root and attachToRoot false, so the view is not added here and the
		// framework attaches the returned view itself. With no parent, any layout params on the
		// layout's root element are not applied.
		View view = inflater.inflate(R.layout.activity_club_my, null, false);

		initViews(view);

		return view;
	}

	private void initViews(View view) {
		RelativeLayout navTitleRL = (RelativeLayout) view
				.findViewById(R.id.nav_title_rl);
		navTitleRL.setBackgroundResource(R.color.theme_club_color);

		ImageButton backBtn = (ImageButton) view
				.findViewById(R.id.nav_title_imagebtn_back);
		// The back button shows the home icon on this screen. The right button is hidden because
		// this menu has no right-hand action.
		backBtn.setImageResource(R.drawable.navi_btn_home);
		backBtn.setOnClickListener(this);

		TextView titleTV = (TextView) view
				.findViewById(R.id.nav_title_title_text);
		titleTV.setText("我的");

		Button rightBtn = (Button) view
				.findViewById(R.id.nav_title_btn_right);
		rightBtn.setVisibility(View.GONE);

		final RelativeLayout myClubListRL = (RelativeLayout) view
				.findViewById(R.id.club_my_relativelayout_my_club_list);
		myClubListRL.setOnClickListener(this);

		RelativeLayout myCreateEventRL = (RelativeLayout) view.findViewById(R.id.club_my_relativelayout_my_create_event);
		myCreateEventRL.setOnClickListener(this);

		RelativeLayout myJoinEventRL = (RelativeLayout) view.findViewById(R.id.club_my_relativelayout_my_join_event);
		myJoinEventRL.setOnClickListener(this);
		
		RelativeLayout myApplyRL = (RelativeLayout) view.findViewById(R.id.club_my_relativelayout_my_apply);
		myApplyRL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tap is acted on only when FastClickUtils.isFastClick() returns false; otherwise it has
		// no effect.
		if (!FastClickUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.nav_title_imagebtn_back:
				// Back finishes the whole host activity, not just this fragment.
				getActivity().finish();
				break;
			case R.id.club_my_relativelayout_my_club_list:
				Intent myClubListIntent = new Intent(getActivity(),
						ClubMyListActivity.class);
				// The id is read from UserSession at tap time, so it follows whoever is logged in
				// when the row is pressed.
				myClubListIntent.putExtra("userId", UserSession
						.getInstance().getUser().getId());
				getActivity().startActivity(myClubListIntent);
				break;
			case R.id.club_my_relativelayout_my_create_event:
				Intent myCreateActivityIntent = new Intent(getActivity(), EventMyListActivity.class);
				myCreateActivityIntent.putExtra("userId", UserSession
						.getInstance().getUser().getId());
				// This row and the join row open the same list screen and differ only in
				// createOrJoinType: 1 here, 2 for the join row.
				myCreateActivityIntent.putExtra("createOrJoinType", 1);
				getActivity().startActivity(myCreateActivityIntent);
				break;
			case R.id.club_my_relativelayout_my_join_event:
				Intent myJoinActivityIntent = new Intent(getActivity(), EventMyListActivity.class);
				myJoinActivityIntent.putExtra("userId", UserSession
						.getInstance().getUser().getId());
				myJoinActivityIntent.putExtra("createOrJoinType", 2);
				getActivity().startActivity(myJoinActivityIntent);
				break;
			case R.id.club_my_relativelayout_my_apply:
				// Unlike the other rows, the apply screen is started with no extras.
				Intent myApplyIntent = new Intent(getActivity(), ClubEventMyApplyForMemberActivity.class);
				getActivity().startActivity(myApplyIntent);
				break;
			default:
				break;
			}
		}
	}

}
