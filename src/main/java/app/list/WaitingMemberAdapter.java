/*
 * Binds message items for applicants awaiting a decision to rows showing the applicant's avatar,
 * sex, level and name, a status badge and the application message. Row widgets are found once per
 * inflated row and kept in a holder stored as the view's tag. Avatar loads go through the shared
 * image loader with a listener that compares the finished address against the avatar view's tag,
 * so a rebound row does not keep another applicant's picture.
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
import app.model.MessageItem;
import app.model.User2;
import app.util.AppHelper;
import app.util.IdUtils;

import java.util.List;

@SuppressLint("ViewConstructor")
public class WaitingMemberAdapter extends ArrayAdapter<MessageItem> {
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions;
	public WaitingMemberAdapter(Activity activity, List<MessageItem> objects) {
		super(activity, 0, objects);
		inflater = activity.getLayoutInflater();
		// Built once and reused for every avatar request; one placeholder covers loading, an empty
		// address and failure, with memory and disk caching and RGB_565 decoding.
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
	 * Caches one inflated row's widgets; it is kept in the row's tag and handed to the avatar
	 * listener.
	 */
	class WaitingMemberViewHolder {
		ImageView avatarView;
		ImageView sexIcon;
		TextView levelView;
		TextView nameView;
		TextView statusView;
		TextView subtitleView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		WaitingMemberViewHolder holder = null;
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered; otherwise the holder comes
			// from the tag.
			convertView = inflater.inflate(
					R.layout.listview_clubevent_waiting_for_pass_member_item,
					null);
			holder = new WaitingMemberViewHolder();
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.listview_clubevent_waitingforpass_member_item_imageview_user_avatar);
			holder.sexIcon = (ImageView) convertView
					.findViewById(R.id.listview_clubevent_waitingforpass_member_item_imageview_user_sex);
			holder.levelView = (TextView) convertView
					.findViewById(R.id.listview_clubevent_waitingforpass_member_item_textview_level);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.listview_clubevent_waitingforpass_member_item_textview_user_name);
			holder.statusView = (TextView) convertView
					.findViewById(R.id.listview_clubevent_waitingforpass_member_item_textview_status);
			holder.subtitleView = (TextView) convertView
					.findViewById(R.id.listview_clubevent_waitingforpass_member_item_textview_subtitle);
			convertView.setTag(holder);
		} else {
			holder = (WaitingMemberViewHolder) convertView.getTag();
		}
		MessageItem waitingMember = getItem(position);
		User2 user = waitingMember.getUser();
		// A null applicant, or a null or zero-length avatar address, shows the placeholder without
		// starting a load.
		if (user != null && user.getAvatar() != null
				&& user.getAvatar().length() > 0) {
			// The tag stores the requested address so the load listener can detect that the view
			// was rebound meanwhile.
			holder.avatarView.setTag(user.getAvatar());
			imageLoader.displayImage(user.getAvatar(), holder.avatarView,
					displayOptions,
					new WaitingMemberAvatarLoadListener(this, holder));
		} else {
			// With the tag cleared, any earlier load still pending for this view mismatches on
			// completion and restores the placeholder.
			holder.avatarView.setTag("");
			holder.avatarView.setImageResource(R.drawable.icon_user_avatar40b);
		}
		// A sex value above zero shows one icon; zero, negatives and a missing applicant show the
		// other.
		if (user != null && user.getSex() > 0) {
			holder.sexIcon.setImageResource(R.drawable.icon_sex_1);
		} else {
			holder.sexIcon.setImageResource(R.drawable.icon_sex_0);
		}
		// A score that AppHelper maps to 3 reads "Lv.3"; with no applicant, the clear colour and
		// empty text keep a recycled row from showing the previous applicant's level.
		if (user != null) {
			holder.levelView.setText("Lv."
					+ AppHelper.getLevelForScore(user.getScore()));
			holder.levelView.setBackgroundResource(AppHelper
					.getLevelColorRes(user.getScore()));
			holder.nameView.setText(user.getUsername());
		} else {
			holder.levelView.setText("");
			holder.levelView.setBackgroundResource(R.color.clear_color);
			holder.nameView.setText("");
		}
		// Status 1 gives a yellow awaiting-verification badge, 2 a green approved badge and 3 a
		// red rejected badge; any other status gives a clear, empty badge.
		switch (waitingMember.getStatus()) {
		case 2:
			holder.statusView.setBackgroundResource(R.color.status_green_color);
			holder.statusView.setText("已同意");
			break;
		case 1:
			holder.statusView
					.setBackgroundResource(R.color.status_yellow_color);
			holder.statusView.setText("等待验证");
			break;
		case 3:
			holder.statusView.setBackgroundResource(R.color.status_red_color);
			holder.statusView.setText("被拒绝");
			break;
		default:
			holder.statusView.setBackgroundResource(R.color.clear_color);
			holder.statusView.setText("");
			break;
		}
		// Unlike EventApplyAdapter, the subtitle shows the application message for every status,
		// rejected included.
		holder.subtitleView.setText(IdUtils.nullToEmpty(waitingMember
				.getMessage()));
		return convertView;
	}
}
