/*
 * Binds club event records to list rows: the host's avatar, sex, name and level, then the event's
 * title, start time, address, status note and member and view counts. Widgets are found once per
 * inflated row and cached in a holder stored in the view's tag. Avatar loads go through the shared
 * image loader with a listener that checks the avatar's tag. Taps on the avatar or name open the
 * host's home page through listeners that start activities from this adapter's context.
 */
package app.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.model.ClubActivity;
import app.model.User2;
import app.util.AppHelper;
import app.util.DateUtils;

import java.util.List;

@SuppressLint("ViewConstructor")
public class EventAdapter extends ArrayAdapter<ClubActivity> {
	protected LayoutInflater inflater;
	/**
	 * Read by the avatar and name click listeners to start activities, and by getView to look up
	 * status text colours.
	 */
	protected Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions;

	public EventAdapter(Activity activity, List<ClubActivity> objects) {
		super(activity, 0, objects);
		inflater = activity.getLayoutInflater();
		this.context = activity;
		// Built once here and reused for every avatar request of this adapter; one placeholder
		// covers loading, an empty address and failure, and bitmaps are decoded as RGB_565.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_user_avatar40b)
				.showImageForEmptyUri(R.drawable.icon_user_avatar40b)
				.showImageOnFail(R.drawable.icon_user_avatar40b)
				.delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).build();
	}

	/**
	 * Caches one inflated event row's widgets; it is kept in the row's tag and passed to the
	 * avatar load listener.
	 */
	class EventViewHolder {
		ImageView avatarView;
		ImageView sexIcon;
		TextView nameView;
		TextView levelView;
		TextView titleView;
		TextView startTimeView;
		TextView statusTipView;
		TextView locationView;
		TextView memberCountView;
		TextView viewCountView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		EventViewHolder holder = null;
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered; otherwise the cached holder
			// is taken from the tag.
			convertView = inflater.inflate(R.layout.listview_event_item, null);
			holder = new EventViewHolder();
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.listview_event_item_imageview_user_avatar);
			holder.sexIcon = (ImageView) convertView
					.findViewById(R.id.listview_event_item_imageview_user_sex);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.listview_event_item_textview_user_name);
			holder.levelView = (TextView) convertView
					.findViewById(R.id.user_level_view_textview_level);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.listview_event_item_textview_title);
			holder.startTimeView = (TextView) convertView
					.findViewById(R.id.listview_event_item_textview_starttime);
			holder.statusTipView = (TextView) convertView
					.findViewById(R.id.listview_event_item_textview_statustip);
			holder.locationView = (TextView) convertView
					.findViewById(R.id.listview_event_item_textview_location);
			holder.memberCountView = (TextView) convertView
					.findViewById(R.id.listview_event_item_textview_membercount);
			holder.viewCountView = (TextView) convertView
					.findViewById(R.id.listview_event_item_textview_viewcount);
			convertView.setTag(holder);
		} else {
			holder = (EventViewHolder) convertView.getTag();
		}
		ClubActivity clubEvent = getItem(position);
		// The host user's avatar, sex, name and score fill the same widgets a member row
		// uses.
		User2 user = clubEvent.getUser();
		// A null host, or a null or zero-length avatar address, shows the placeholder without
		// starting a load.
		if (user != null && user.getAvatar() != null
				&& user.getAvatar().length() > 0) {
			// The tag stores the requested address so the load listener can detect that this view
			// was rebound before the load finished.
			holder.avatarView.setTag(user.getAvatar());
			imageLoader.displayImage(user.getAvatar(), holder.avatarView,
					displayOptions,
					new EventAvatarLoadListener(this, holder));
		} else {
			// An empty tag makes any still-pending earlier load for this view mismatch when it
			// completes, so it restores the placeholder.
			holder.avatarView.setTag("");
			holder.avatarView.setImageResource(R.drawable.icon_user_avatar40b);
		}
		// Sex values above zero select one icon; zero, negatives and a missing host select the
		// other.
		if (user != null && user.getSex() > 0) {
			holder.sexIcon.setImageResource(R.drawable.icon_sex_1);
		} else {
			holder.sexIcon.setImageResource(R.drawable.icon_sex_0);
		}
		holder.nameView.setText(user != null ? user.getUsername() : "");
		if (user != null) {
			// When AppHelper maps the score to 3, the badge reads "Lv.3", coloured by the resource
			// AppHelper picks for the same score.
			holder.levelView.setText("Lv."
					+ AppHelper.getLevelForScore(user.getScore()));
			holder.levelView.setBackgroundResource(AppHelper
					.getLevelColorRes(user.getScore()));
		} else {
			holder.levelView.setText("");
			// Resource id zero removes the background, so a recycled row shows no leftover badge
			// colour.
			holder.levelView.setBackgroundResource(0);
		}

		holder.titleView.setText(clubEvent.getTitle());
		holder.startTimeView.setText(DateUtils.toSmartDateTime(clubEvent
				.getStartTime()));
		holder.locationView.setText(clubEvent.getAddress());
		// Status 3 shows sign-up closed, 4 event over, 5 awaiting review, 6 review rejected, 7
		// cancelled and 8 reported, each with grey, yellow or red text.
		switch (clubEvent.getStatus()) {
		case 3:
			holder.statusTipView.setTextColor(context.getResources().getColor(
					R.color.wc_light_gray_text_color));
			holder.statusTipView.setText("(报名已结束)");
			break;
		case 4:
			holder.statusTipView.setTextColor(context.getResources().getColor(
					R.color.wc_light_gray_text_color));
			holder.statusTipView.setText("(活动已结束)");
			break;
		case 5:
			holder.statusTipView.setTextColor(context.getResources().getColor(
					R.color.status_yellow_color));
			holder.statusTipView.setText("(等待审核)");
			break;
		case 6:
			holder.statusTipView.setTextColor(context.getResources().getColor(
					R.color.status_red_color));
			holder.statusTipView.setText("(审核被拒)");
			break;
		case 7:
			holder.statusTipView.setTextColor(context.getResources().getColor(
					R.color.wc_light_gray_text_color));
			holder.statusTipView.setText("(已取消)");
			break;
		case 8:
			holder.statusTipView.setTextColor(context.getResources().getColor(
					R.color.status_red_color));
			holder.statusTipView.setText("(被举报)");
			break;

		default:
			// Only the text is cleared; any colour left from an earlier binding stays but has
			// nothing to colour.
			holder.statusTipView.setText("");
			break;
		}
		// Concatenating with "" yields a String, so setText never gets a bare number it would read
		// as a string resource id.
		holder.memberCountView.setText(clubEvent.getMemberCount() + "");
		holder.viewCountView.setText(clubEvent.getViewCount() + "");

		// New listeners are attached on every bind, so a recycled row opens the user it now shows
		// rather than the one it was built for.
		holder.avatarView.setOnClickListener(new AvatarClickListener(this, user));
		holder.nameView.setOnClickListener(new NameClickListener(this, user));

		return convertView;
	}
}
