/*
 * Shows the users held in UserRecord entries, with avatar, sex icon, name, level badge and a
 * follow button whose label and colours follow the user's follow kind. getView reuses a cached
 * ViewHolder and loads the avatar through the shared ImageLoader with a UserListImageListener
 * holding the adapter and holder. Each follow button gets a UserFollowClickListener that carries
 * the user and the row position. The session user's own row, and rows with no user, show no follow
 * button.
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

import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.model.User2;
import app.model.UserRecord;
import app.model.UserSession;
import app.util.AppHelper;

@SuppressLint("ViewConstructor")
public class FollowUserListAdapter extends ArrayAdapter<UserRecord> {

	/**
	 * The process-wide loader instance, through which every avatar request goes.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;

	Context context;

	/**
	 * Read only in getView. Together with the session-user check, it decides whether a follow
	 * button appears.
	 */
	private boolean followEnabled;

	/**
	 * Built once in the constructor and shared by every row's avatar load.
	 */
	DisplayImageOptions displayOptions;

	public FollowUserListAdapter(Activity activity, List<UserRecord> list) {
		super(activity, 0, list);
		this.inflater = activity.getLayoutInflater();

		this.context = activity;

		// This is never changed after construction, so follow buttons show for every user except
		// the session user.
		this.followEnabled = true;

		// icon_user_avatar40b stands in while loading, for an empty URL and on failure. Avatars
		// are cached in memory and on disk and decoded as RGB_565.
		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_user_avatar40b)
				.showImageForEmptyUri(R.drawable.icon_user_avatar40b)
				.showImageOnFail(R.drawable.icon_user_avatar40b)
				.delayBeforeLoading(0).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// With a null root, the layout's own width and height attributes are not applied, and
			// the list supplies default layout params.
			convertView = inflater.inflate(R.layout.listview_user_item, null);
			holder = new ViewHolder();

			holder.avatar = (ImageView) convertView
					.findViewById(R.id.listview_user_item_imageview_user_avatar);
			holder.name = (TextView) convertView
					.findViewById(R.id.listview_user_item_textview_user_name);
			holder.sexIcon = (ImageView) convertView
					.findViewById(R.id.listview_user_item_imageview_user_sex);
			holder.levelBadge = (TextView) convertView
					.findViewById(R.id.user_level_view_textview_level);
			holder.followButton = (TextView) convertView
					.findViewById(R.id.listview_user_item_textview_follow);
			holder.roleLabel = (TextView) convertView
					.findViewById(R.id.listview_user_item_textview_member_role);
			holder.arrow = (ImageView) convertView
					.findViewById(R.id.listview_user_item_imageview_arrow);

			// Stored on the row so that a recycled convertView returns this same holder below.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The record itself must be non-null. The user it wraps may be null, and that case is
		// handled below.
		final User2 user = getItem(position).getUser();

		// The avatar tag is set on both branches, so it always reflects this bind and never the
		// recycled row's previous user.
		if (user != null && user.getAvatar() != null
				&& user.getAvatar().length() > 0) {
			holder.avatar.setTag(user.getAvatar());
			// The listener receives this adapter and the holder whose avatar tag was just set.
			imageLoader.displayImage(user.getAvatar(), holder.avatar,
					this.displayOptions, new UserListImageListener(this, holder));
		} else {
			holder.avatar.setTag("");
			holder.avatar.setImageResource(R.drawable.icon_user_avatar40b);
		}
		// A null user gets blank texts and hidden controls, so the recycled row shows nothing of
		// its previous user.
		if (user == null) {
			holder.name.setText("");
			holder.levelBadge.setText("");
			holder.followButton.setVisibility(View.GONE);
			holder.roleLabel.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.GONE);
			return convertView;
		}
		// A sex value above 0 uses icon_sex_1. Zero or below uses icon_sex_0.
		holder.sexIcon.setImageResource(user.getSex() > 0 ? R.drawable.icon_sex_1
				: R.drawable.icon_sex_0);
		holder.name.setText(user.getUsername());

		// The level number and the badge colour are both derived from the same score.
		holder.levelBadge.setText("Lv."
				+ AppHelper.getLevelForScore(user.getScore()));
		holder.levelBadge.setBackgroundResource(AppHelper
				.getLevelColorRes(user.getScore()));

		// The session user's own row gets no follow button.
		if (followEnabled && !UserSession.getInstance().isUser(user.getId())) {
			// Visibility is restored here because a recycled row may have had the button hidden by
			// an earlier bind.
			holder.followButton.setVisibility(View.VISIBLE);
			// Kind 1 shows "followed" and 2 shows "mutual". Any other value shows the follow
			// prompt.
			switch (user.getFollowKind()) {
			case 1:
				holder.followButton.setText("已关注");
				holder.followButton
						.setBackgroundResource(R.drawable.border_corner2_status_yellowcolor);
				holder.followButton.setTextColor(context.getResources()
						.getColor(R.color.status_yellow_color));
				break;
			case 2:
				holder.followButton.setText("相互关注");
				holder.followButton
						.setBackgroundResource(R.drawable.border_corner2_graycolor);
				holder.followButton.setTextColor(context.getResources()
						.getColor(R.color.wc_light_gray_text_color));
				break;
			default:
				holder.followButton.setText("关注");
				holder.followButton
						.setBackgroundResource(R.drawable.border_corner2_flat_green);
				holder.followButton.setTextColor(context.getResources()
						.getColor(R.color.status_green_color));
				break;
			}

			// The position is captured so that the receiver of the broadcast can find the row to
			// update.
			holder.followButton.setOnClickListener(new UserFollowClickListener(
					this, user, position));
		} else {
			// Hidden when following is off or when the row shows the session user.
			holder.followButton.setVisibility(View.GONE);
		}

		// These are hidden on every bind, since this list shows neither roles nor a detail arrow.
		holder.roleLabel.setVisibility(View.GONE);
		holder.arrow.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * One holder is created per inflated row and kept as that row's tag. The private constructor
	 * is still callable from the enclosing adapter.
	 */
	class ViewHolder {
		ImageView avatar;
		TextView name;
		ImageView sexIcon;
		TextView levelBadge;
		TextView followButton;
		TextView roleLabel;
		ImageView arrow;

		private ViewHolder() {
		}
	}

}
