/*
 * Binds club member records to rows of the shared user-item layout for a list view. Each row's
 * widgets are looked up once and cached in a holder kept in the view's tag, so recycled rows skip
 * the lookups. The member's user supplies the avatar, sex icon, name and level, and the member's
 * role picks an optional badge. Avatar loads go through the shared image loader with a listener
 * that checks the avatar view's tag against the finished address.
 */
package app.list;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import app.model.GroupMember;
import app.model.User2;
import app.util.AppHelper;

import java.util.List;

@SuppressLint("ViewConstructor")
public class ClubMemberAdapter extends ArrayAdapter<GroupMember> {
	private LayoutInflater inflater;
	/**
	 * ImageLoader.getInstance returns the library's single loader, so every adapter in this
	 * package shares one loader and its caches.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;

	public ClubMemberAdapter(Activity activity, List<GroupMember> objects) {
		super(activity, 0, objects);
		inflater = activity.getLayoutInflater();
		// One placeholder covers loading, an empty address and failure, so an avatar slot is never
		// blank; images are cached in memory and on disk and decoded as RGB_565, which takes two
		// bytes per pixel instead of four.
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
	 * Caches one inflated row's widgets; it is stored as the row's tag and also handed to the
	 * avatar load listener.
	 */
	class ClubMemberViewHolder {
		ImageView avatarView;
		TextView nameView;
		ImageView sexIcon;
		TextView levelView;
		TextView followView;
		TextView roleView;
		ImageView arrowIcon;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ClubMemberViewHolder holder = null;
		if (convertView == null) {
			// A row is inflated only when the list offers no recycled view; otherwise the holder
			// saved in the tag is reused.
			convertView = inflater.inflate(R.layout.listview_user_item, null);
			holder = new ClubMemberViewHolder();
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.listview_user_item_imageview_user_avatar);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.listview_user_item_textview_user_name);
			holder.sexIcon = (ImageView) convertView
					.findViewById(R.id.listview_user_item_imageview_user_sex);
			holder.levelView = (TextView) convertView
					.findViewById(R.id.user_level_view_textview_level);
			holder.followView = (TextView) convertView
					.findViewById(R.id.listview_user_item_textview_follow);
			holder.roleView = (TextView) convertView
					.findViewById(R.id.listview_user_item_textview_member_role);
			holder.arrowIcon = (ImageView)convertView.findViewById(R.id.listview_user_item_imageview_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ClubMemberViewHolder) convertView.getTag();
		}
		GroupMember member = getItem(position);
		User2 user = member.getUser();
		// A null user, or a null or zero-length avatar address, skips the loader and shows the
		// placeholder directly.
		if (user != null && user.getAvatar() != null
				&& user.getAvatar().length() > 0) {
			// The tag records the address this view last asked for, so the load listener can tell
			// whether the view was rebound while the load ran.
			holder.avatarView.setTag(user.getAvatar());
			imageLoader.displayImage(user.getAvatar(), holder.avatarView,
					displayOptions,
					new ClubMemberAvatarLoadListener(this, holder));
		} else {
			// With the tag cleared, any earlier load still pending for this view finds a mismatch
			// when it completes and puts the placeholder back.
			holder.avatarView.setTag("");
			holder.avatarView.setImageResource(R.drawable.icon_user_avatar40b);
		}
		// Any sex value above zero shows one icon; zero, negative values and a missing user show
		// the other.
		if (user != null && user.getSex() > 0) {
			holder.sexIcon.setImageResource(R.drawable.icon_sex_1);
		} else {
			holder.sexIcon.setImageResource(R.drawable.icon_sex_0);
		}
		if (user != null) {
			holder.nameView.setText(user.getUsername());
			// When AppHelper maps the score to 3, the text reads "Lv.3"; the badge colour is
			// derived from the same score.
			holder.levelView.setText("Lv."
					+ AppHelper.getLevelForScore(user.getScore()));
			holder.levelView.setBackgroundResource(AppHelper
					.getLevelColorRes(user.getScore()));
		} else {
			holder.nameView.setText("");
			holder.levelView.setText("");
		}
		// Follow and arrow are set on every bind, so each row looks the same whichever row it was
		// recycled from.
		holder.followView.setVisibility(View.GONE);
		holder.arrowIcon.setVisibility(View.VISIBLE);
		// Role 2 shows an administrator badge and role 3 a creator badge; any other role hides the
		// badge so a recycled row does not keep a stale one.
		switch (member.getRole()) {
		case 2:
			holder.roleView.setVisibility(View.VISIBLE);
			holder.roleView.setText("管理员");
			holder.roleView.setBackgroundResource(R.color.forum_level1_green_color);
			break;
		case 3:
			holder.roleView.setVisibility(View.VISIBLE);
			holder.roleView.setText("创建者");
			holder.roleView.setBackgroundResource(R.color.theme_club_color);
			break;
		default:
			holder.roleView.setVisibility(View.GONE);
			break;
		}
		return convertView;
	}
}
