/*
 * Binds favorite YellowPageItem records to phone-book rows. Each record is unwrapped to its
 * YellowPage, whose name, description, category name, comment count and top marker fill the cached
 * views. The phone area gets a TelClickListener holding this adapter and that entry. The listener
 * dials through the adapter's context field, which is therefore package-visible.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlaren.huairen.R;

import app.model.YellowPage;
import app.model.YellowPageItem;
import app.util.AppHelper;

import java.util.List;

// 电话黄页列表适配器
public class FavoriteYellowPageAdapter extends ArrayAdapter<YellowPageItem> {
	/**
	 * Taken from the Activity in the constructor and used only to inflate new rows.
	 */
	private LayoutInflater inflater;
	/**
	 * Holds the Activity. TelClickListener reads it to start the dialer.
	 */
	Context context;

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated; reused
	 * rows read it back from the view tag.
	 */
	class YellowPageViewHolder {
		TextView titleView;
		TextView descView;
		TextView typeView;
		TextView statusView;
		ImageView commentIcon;
		TextView commentCountView;
		RelativeLayout telLayout;
		TextView topView;
	}

	public FavoriteYellowPageAdapter(Activity activity, List<YellowPageItem> objects) {
		// Resource 0 is never inflated, because getView inflates listview_yellowpage_home itself.
		super(activity, 0, objects);
		inflater = activity.getLayoutInflater();
		this.context = activity;
	}

	/**
	 * Every entry-dependent text and visibility is set on each call, since a recycled row still
	 * carries the previous entry's state.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		YellowPageViewHolder holder;
		if (convertView == null) {
			// With a null root, the layout's own width and height attributes are not applied, and
			// the list supplies default layout params.
			convertView = inflater.inflate(
					R.layout.listview_yellowpage_home, null);
			holder = new YellowPageViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.listview_yellowpage_home_textview_title);
			holder.descView = (TextView) convertView
					.findViewById(R.id.listview_yellowpage_home_textview_desc);
			holder.typeView = (TextView) convertView
					.findViewById(R.id.listview_yellowpage_home_textview_type);
			holder.statusView = (TextView) convertView
					.findViewById(R.id.listview_yellowpage_home_textview_status);
			holder.commentIcon = (ImageView) convertView
					.findViewById(R.id.listview_yellowpage_home_imageview_commentcount);
			holder.commentCountView = (TextView) convertView
					.findViewById(R.id.listview_yellowpage_home_textview_commentcount);
			holder.telLayout = (RelativeLayout) convertView
					.findViewById(R.id.listview_yellowpage_home_relativelayout_tel);
			holder.topView = (TextView)convertView.findViewById(R.id.listview_yellowpage_home_textview_top);
			// Stored on the row so that a recycled convertView returns this same holder below.
			convertView.setTag(holder);
		} else {
			holder = (YellowPageViewHolder) convertView.getTag();
		}
		// The record must wrap a non-null YellowPage, since every line below reads it.
		YellowPageItem yellowPageItem = getItem(position);
		YellowPage yellowPage = yellowPageItem.getYellowPage();
		holder.titleView.setText(yellowPage.getName());
		String desc = "";
		// A null or empty description shows the placeholder text instead of a blank line.
		if (yellowPage.getDesc() != null && yellowPage.getDesc().length() > 0) {
			desc = yellowPage.getDesc();
		} else {
			desc = "暂无简介";
		}
		holder.descView.setText(desc);
		// The category id is turned into a display name by the AppHelper singleton on every bind.
		holder.typeView.setText(AppHelper.getInstance()
				.getYellowPageCategoryName(yellowPage.getCategoryId()));
		// The status view stays hidden for every entry.
		holder.statusView.setVisibility(View.GONE);
		// The comment icon and count show only when status is 1 and the count is above zero; e.g.
		// status 1 with 5 comments shows "5", while a zero count or any other status hides both.
		if (yellowPage.getStatus() == 1) {
			if (yellowPage.getCommentCount() > 0) {
				holder.commentIcon.setVisibility(View.VISIBLE);
				holder.commentCountView.setVisibility(View.VISIBLE);
				// Appending "" makes the count a String, because setText with an int would be
				// taken as a resource id.
				holder.commentCountView
						.setText(yellowPage.getCommentCount() + "");
			} else {
				holder.commentIcon.setVisibility(View.GONE);
				holder.commentCountView.setVisibility(View.GONE);
			}
		} else {
			holder.commentIcon.setVisibility(View.GONE);
			holder.commentCountView.setVisibility(View.GONE);
		}
		// The top marker shows only when power is above zero.
		holder.topView.setVisibility(yellowPage.getPower()>0?View.VISIBLE:View.GONE);
		// A new listener is set on each bind so a click on a recycled row acts on the entry it now
		// shows.
		holder.telLayout.setOnClickListener(new TelClickListener(this,yellowPage));
		// The same view object is returned whether it was newly inflated or recycled.
		return convertView;
	}
}
