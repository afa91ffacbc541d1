/*
 * Binds yellow-page entries to rows showing name, description, category name, an optional status
 * label, comment count, a top marker and a phone area. The showStatus flag, fixed at construction,
 * decides whether the status label is filled and shown at all. getView reuses recycled rows
 * through the ViewHolder in the tag, rebinds every field and attaches a fresh click listener for
 * the current entry to the phone area.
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
import app.util.AppHelper;

import java.util.List;

public class YellowPageAdapter extends ArrayAdapter<YellowPage> {

	private LayoutInflater inflater;
	private boolean showStatus = false;
	Context context;

	public YellowPageAdapter(Activity activity, List<YellowPage> yellowPageList,
			boolean showStatus) {
		super(activity, 0, yellowPageList);
		inflater = activity.getLayoutInflater();
		context = activity;
		this.showStatus = showStatus;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final YellowPage n;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.listview_yellowpage_home, null);

			holder = new ViewHolder();

			holder.titleText = (TextView) convertView
					.findViewById(R.id.listview_yellowpage_home_textview_title);
			holder.descText = (TextView) convertView
					.findViewById(R.id.listview_yellowpage_home_textview_desc);
			holder.typeText = (TextView) convertView
					.findViewById(R.id.listview_yellowpage_home_textview_type);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.listview_yellowpage_home_textview_status);
			holder.commentCountImage = (ImageView) convertView
					.findViewById(R.id.listview_yellowpage_home_imageview_commentcount);
			holder.commentCountText = (TextView) convertView
					.findViewById(R.id.listview_yellowpage_home_textview_commentcount);
			holder.telLayout = (RelativeLayout) convertView
					.findViewById(R.id.listview_yellowpage_home_relativelayout_tel);
			holder.topText = (TextView) convertView
					.findViewById(R.id.listview_yellowpage_home_textview_top);

			convertView.setTag(holder);

		}

		holder = (ViewHolder) convertView.getTag();

		// Bind Data..

		n = this.getItem(position);

		holder.titleText.setText(n.getName());
		// A missing or empty description falls back to a placeholder text.
		holder.descText
				.setText(n.getDesc() != null && n.getDesc().length() > 0 ? n.getDesc() : "暂无简介");
		holder.typeText.setText(AppHelper.getInstance().getYellowPageTypeName(n.getCategoryId()));

		if (showStatus) {
			holder.statusText.setText(AppHelper.getYellowPageStatusText(n.getStatus()));
			// Only the colour depends on the status here; status 1 and unknown values clear the
			// text, so labels appear only for 0, 2, 3 and 4, the last three in the same colour.
			switch (n.getStatus()) {
			case 0:
				holder.statusText.setTextColor(context.getResources().getColor(
						R.color.theme_map_color));
				break;
			case 1:
				holder.statusText.setTextColor(context.getResources().getColor(
						R.color.flat_green_color));
				holder.statusText.setText("");
				break;
			case 2:
				holder.statusText.setTextColor(context.getResources().getColor(
						R.color.theme_main_color));
				break;
			case 3:
				holder.statusText.setTextColor(context.getResources().getColor(
						R.color.theme_main_color));
				break;
			case 4:
				holder.statusText.setTextColor(context.getResources().getColor(
						R.color.theme_main_color));
				break;
			default:
				holder.statusText.setText("");
				break;
			}

		}

		// Applied whether or not a status was bound, so rows of an adapter built without
		// showStatus never show the label.
		holder.statusText.setVisibility(showStatus ? View.VISIBLE : View.GONE);

		// The comment count and its icon appear only for status 1 with at least one comment.
		if (n.getStatus() == 1
				&& n.getCommentCount() > 0) {
			holder.commentCountImage.setVisibility(View.VISIBLE);
			holder.commentCountText.setVisibility(View.VISIBLE);
			holder.commentCountText.setText("" + n.getCommentCount());

		} else {
			holder.commentCountImage.setVisibility(View.GONE);
			holder.commentCountText.setVisibility(View.GONE);
		}

		// Any positive power shows the top marker.
		holder.topText.setVisibility(n.getPower() > 0 ? View.VISIBLE : View.GONE);

		// A new listener on each bind replaces the one left on a recycled row, so a tap on the
		// phone area refers to the entry bound last.
		holder.telLayout.setOnClickListener(new YellowPageTelClickListener(this,n));

		return convertView;
	}

	class ViewHolder {
		TextView titleText;
		TextView descText;
		TextView typeText;
		TextView statusText;
		ImageView commentCountImage;
		TextView commentCountText;
		RelativeLayout telLayout;
		TextView topText;
	}

}
