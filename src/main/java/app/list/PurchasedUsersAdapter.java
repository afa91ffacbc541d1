/*
 * Binds welfare orders to rows showing the buyer's avatar, name, sex icon, level badge and order
 * time. getView reuses a recycled row through the ViewHolder kept in its tag, then rewrites every
 * field so nothing from an earlier order survives. Avatars load asynchronously through the shared
 * ImageLoader, and the URI stored in the avatar's tag before each load is what
 * PurchasedUserImageListener compares against when the load ends.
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
import app.model.User2;
import app.model.WelfareOrder;
import app.util.AppHelper;
import app.util.DateUtils;

import java.util.List;

/**
 * 已购用户 Adapter
 */
@SuppressLint("ViewConstructor")
public class PurchasedUsersAdapter extends ArrayAdapter<WelfareOrder> {

	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * One placeholder covers loading, empty URI and failure; bitmaps are cached in memory and on
	 * disk, decoded as RGB_565 and scaled exactly to the view.
	 */
	private DisplayImageOptions avatarOptions;

	public PurchasedUsersAdapter(Activity activity, List<WelfareOrder> orderList) {
		super(activity, 0, orderList);
		inflater = activity.getLayoutInflater();
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_user_avatar40b)
				.showImageForEmptyUri(R.drawable.icon_user_avatar40b)
				.showImageOnFail(R.drawable.icon_user_avatar40b).delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A row is inflated only when no recycled view is offered; its child views are looked up
		// once and kept in a ViewHolder in the row's tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.listview_welfare_purchased_users, null);
			holder = new ViewHolder();

			holder.avatarImage = (ImageView) convertView
					.findViewById(R.id.listview_welfare_purchased_user_item_imageview_user_avatar);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.listview_welfare_purchased_user_item_textview_user_name);
			holder.sexImage = (ImageView) convertView
					.findViewById(R.id.listview_welfare_purchased_user_item_imageview_user_sex);
			holder.levelText = (TextView) convertView
					.findViewById(R.id.user_level_view_textview_level);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.listview_welfare_purchased_user_item_textview_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		WelfareOrder wo = this.getItem(position);
		User2 u = wo.getUser();

		// The tag must hold the URI before displayImage starts, since the completion listener
		// compares against it; rows without an avatar clear the tag and show the placeholder
		// directly.
		if (u != null && u.getAvatar() != null && u.getAvatar().length() > 0) {
			holder.avatarImage.setTag(u.getAvatar());
			imageLoader.displayImage(u.getAvatar(), holder.avatarImage,
					avatarOptions, new PurchasedUserImageListener(this,holder));
		} else {
			holder.avatarImage.setTag("");
			holder.avatarImage.setImageResource(R.drawable.icon_user_avatar40b);
		}

		if (u != null) {
			// Any sex value above zero picks icon_sex_1; zero or negative picks icon_sex_0.
			holder.sexImage.setImageResource(u.getSex() > 0 ? R.drawable.icon_sex_1
					: R.drawable.icon_sex_0);
			holder.nameText.setText(u.getUsername());
			holder.levelText.setText("Lv." + AppHelper.getLevelForScore(u.getScore()));
			holder.levelText.setBackgroundResource(AppHelper.getLevelColorRes(u.getScore()));
		} else {
			holder.sexImage.setImageResource(R.drawable.icon_sex_0);
			holder.nameText.setText("");
			holder.levelText.setText("");
			holder.levelText.setBackgroundResource(R.color.clear_color);
		}
		holder.timeText.setText(DateUtils.toMonthDayTime(wo.getAddTime()));

		return convertView;
	}

	class ViewHolder {
		ImageView avatarImage;
		TextView nameText;
		ImageView sexImage;
		TextView levelText;
		TextView timeText;

		/**
		 * Private, so holders are created only by the enclosing adapter.
		 */
		private ViewHolder() {
		}
	}

}
