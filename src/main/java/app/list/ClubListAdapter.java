/*
 * Shows a list of clubs, one Post2 per row, each with a rounded logo loaded by Universal Image
 * Loader plus member count, title, area and a line of text. Rows are recycled through a holder
 * kept in the view tag. Before each load the logo view's tag is set to the logo URI, and
 * ClubLogoLoadListener compares against that tag when a load finishes. An optional role badge
 * appears for rank 2 or 3 when the adapter is built with showRole.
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import app.model.Post2;
import app.util.ScreenUtil;

@SuppressLint("ViewConstructor")
public class ClubListAdapter extends ArrayAdapter<Post2> {

	/**
	 * Taken from the activity in the constructor and used to inflate each new row.
	 */
	protected LayoutInflater inflater;

	/**
	 * When false, the role badge is hidden on every row whatever the rank.
	 */
	protected boolean showRole = false;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Uses the same circle placeholder while loading, for an empty URI and on failure. Images are
	 * cached in memory and on disk, decoded as RGB_565 to use two bytes per pixel, and drawn with
	 * a 30 dp corner radius.
	 */
	private DisplayImageOptions displayOptions;

	public ClubListAdapter(Activity context, List<Post2> clubs, boolean showRole) {
		// Passes 0 as the layout resource because getView below inflates its own layout.
		super(context, 0, clubs);

		inflater = context.getLayoutInflater();
		this.showRole = showRole;

		// display options for the club logos
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_pic100b_circle)
				.showImageForEmptyUri(R.drawable.default_pic100b_circle)
				.showImageOnFail(R.drawable.default_pic100b_circle).delayBeforeLoading(0)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(ScreenUtil.dpToPx(30.0F)))
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClubViewHolder holder;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.listview_club_item, null);
			holder = new ClubViewHolder();

			holder.logo = (ImageView) convertView.findViewById(R.id.listview_club_item_iv_logo);

			holder.memberCount = (TextView) convertView
					.findViewById(R.id.listview_club_item_textview_membercount);
			holder.title = (TextView) convertView
					.findViewById(R.id.listview_club_item_textview_title);
			holder.location = (TextView) convertView
					.findViewById(R.id.listview_club_item_textview_location);
			holder.desc = (TextView) convertView
					.findViewById(R.id.listview_club_item_textview_desc);
			holder.memberRole = (TextView) convertView
					.findViewById(R.id.listview_club_item_textview_memberrole);

			convertView.setTag(holder);
		} else {
			holder = (ClubViewHolder) convertView.getTag();
		}

		Post2 pi = getItem(position);

		// The content field serves as the logo URI; it is loaded only when present and non-empty.
		if (null != pi && null != pi.getContent() && pi.getContent().length() > 0) {
			// Tagging the view with the URI records which image the row now expects, so a late
			// result for a row's earlier item can be told apart.
			holder.logo.setTag(pi.getContent());
			imageLoader.displayImage(pi.getContent(), holder.logo, displayOptions,
					new ClubLogoLoadListener(this, holder));
		} else {
			// Clears the tag and shows the placeholder directly, so no pending load is taken as
			// belonging to this row.
			holder.logo.setTag("");
			holder.logo.setImageResource(R.drawable.default_pic100b_circle);
		}

		// Appends "人" (people) to the vote count, e.g. 25 gives "25人".
		holder.memberCount.setText(new StringBuilder(String.valueOf(pi.getVote())).append("人")
				.toString());
		holder.title.setText(pi.getTitle());
		holder.location.setText("区域: " + pi.getLocation());
		holder.desc.setText("口号: " + pi.getCreateTime());

		if (showRole) {
			// Rank 2 shows a green "管理" (admin) badge and rank 3 a club-coloured "创建" (creator)
			// badge; any other rank hides it.
			switch (pi.getRank()) {
			case 2:
				holder.memberRole.setVisibility(View.VISIBLE);
				holder.memberRole.setText("管理");
				holder.memberRole.setBackgroundResource(R.color.forum_level1_green_color);
				break;
			case 3:
				holder.memberRole.setVisibility(View.VISIBLE);
				holder.memberRole.setText("创建");
				holder.memberRole.setBackgroundResource(R.color.theme_club_color);
				break;
			default:
				holder.memberRole.setVisibility(View.GONE);
			}
		} else {
			holder.memberRole.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ClubViewHolder {
		ImageView logo;

		TextView memberCount;
		TextView title;
		TextView location;

		TextView desc;

		TextView memberRole;

		private ClubViewHolder() {
		}
	}

}
