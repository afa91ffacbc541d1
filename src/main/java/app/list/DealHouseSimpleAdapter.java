/*
 * Renders the same house-deal row layout as DealHouseAdapter, but for a list of DealRecord entries
 * where each row's item is a HouseDeal wrapping the HouseDealItem that is shown. getView recycles
 * row views through a holder in the row tag, unwraps the item and sets every view. For kinds with
 * pictures it starts an asynchronous load of the first image. DealHouseSimpleImageListener checks
 * each completion against the URL stored in the image view's tag, so that tag is written before
 * each load and set to an empty string when no load applies.
 */
package app.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaren.huairen.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import app.model.DealRecord;
import app.model.HouseDeal;
import app.model.HouseDealItem;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.ScreenUtil;

import java.util.List;

@SuppressLint("ViewConstructor")
public class DealHouseSimpleAdapter extends BaseListAdapter {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * These options match DealHouseAdapter's: one placeholder for loading, empty URI and failure,
	 * caching in memory and on disk, RGB_565 decoding and 3dp rounded corners.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_pic70).showImageForEmptyUri(R.drawable.default_pic70).showImageOnFail(R.drawable.default_pic70)
			.delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(ScreenUtil.dpToPx(3.0F)))
			.build();
	public DealHouseSimpleAdapter(Activity context, List<DealRecord> mCarpoolList) {
		super(context, mCarpoolList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DealHouseSimpleHolder holder = null;
		if (convertView == null) {
			// Inflation happens only when no recycled view is offered. Passing a null parent drops
			// the root's layout_ attributes.
			convertView = inflater.inflate(R.layout.listview_deal_house, null);
			holder = new DealHouseSimpleHolder();
			
			holder.topTextView = (TextView) convertView.findViewById(R.id.listview_deal_house_home_textview_top);
			holder.picImageView = (ImageView) convertView.findViewById(R.id.listview_deal_house_home_iv_pic);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.listview_deal_house_home_textview_title);
			holder.subtitleTextView = (TextView) convertView.findViewById(R.id.listview_deal_house_home_textview_subtitle);
			holder.priceTextView = (TextView) convertView.findViewById(R.id.listview_deal_house_home_textview_price);
			holder.typeTextView = (TextView) convertView.findViewById(R.id.listview_deal_house_home_textview_type);
			holder.statusTextView = (TextView) convertView.findViewById(R.id.listview_deal_house_home_textview_status);
			holder.addTimeTextView = (TextView) convertView.findViewById(R.id.listview_deal_house_home_textview_addtime);
			holder.commentIconImageView = (ImageView) convertView.findViewById(R.id.listview_deal_house_home_imageview_commentcount);
			holder.commentCountTextView = (TextView) convertView.findViewById(R.id.listview_deal_house_home_textview_commentcount);
			
			convertView.setTag(holder);
		} else {
			holder = (DealHouseSimpleHolder) convertView.getTag();
		}
		
		// Each list element must be a HouseDeal whose getItem() is non-null; otherwise the cast
		// throws or the later calls fail with a NullPointerException.
		HouseDeal houseDeal = (HouseDeal)this.getItem(position);
		HouseDealItem houseDealItem = houseDeal.getItem();
		
		// Every field is written on every call because a recycled row still holds the previous
		// item's values.
		holder.topTextView.setVisibility(houseDealItem.getPower() > 0 ? View.VISIBLE : View.GONE);
		holder.typeTextView.setText(AppHelper.getInstance().getDealCategoryName(2, houseDealItem.getKind()));
		
		holder.titleTextView.setText(houseDealItem.getTitle());
		
		// Kinds 2 and 4 hide the picture and show the description with an empty price. Clearing
		// the tag makes any load still pending for this row fall back to the placeholder.
		if (houseDealItem.getKind() == 2 || houseDealItem.getKind() == 4) {
			holder.picImageView.setTag("");
			holder.picImageView.setVisibility(View.GONE);
			holder.subtitleTextView.setText(houseDealItem.getDesc());
			holder.priceTextView.setText("");
		}
		else {
			holder.picImageView.setVisibility(View.VISIBLE);
			// Other kinds show the area followed by a square-metre suffix, plus the price as
			// given. For example, an area of 80 reads "80平米".
			holder.subtitleTextView.setText(houseDealItem.getHouseArea() + "平米");
			holder.priceTextView.setText(houseDealItem.getPrice());
			
			// Only the first image URL is used. A null or empty array shows the placeholder
			// without starting a load.
			if (houseDealItem.getImages() != null && houseDealItem.getImages().length > 0) {
				// The tag must hold this URL before displayImage runs, because the listener
				// compares the completed URI against it.
				holder.picImageView.setTag(houseDealItem.getImages()[0]);
				imageLoader.displayImage(houseDealItem.getImages()[0], holder.picImageView, displayOptions, new DealHouseSimpleImageListener(this, holder));
			}
			else {
				holder.picImageView.setTag("");
				holder.picImageView.setImageResource(R.drawable.default_pic70);
			}
		}
		
		holder.addTimeTextView.setText(DateUtils.toChineseMonthDayTimeFull(houseDealItem.getAddTime()));

		// Codes 101 to 105 share one expired label. The default case, which includes status 1,
		// only blanks the text.
		switch (houseDealItem.getStatus()) {
			case 2:
				holder.statusTextView.setTextColor(context.getResources().getColor(R.color.black_alpha_03));
				holder.statusTextView.setText("已取消");
				break;
			case 3:
				holder.statusTextView.setTextColor(context.getResources().getColor(R.color.black_alpha_03));
				holder.statusTextView.setText("已结束");
				break;
			case 4:
				holder.statusTextView.setTextColor(context.getResources().getColor(R.color.flat_red_color));
				holder.statusTextView.setText("审核被拒");
				break;
			case 5:
				holder.statusTextView.setTextColor(context.getResources().getColor(R.color.flat_red_color));
				holder.statusTextView.setText("被举报");
				break;
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
				holder.statusTextView.setTextColor(context.getResources().getColor(R.color.black_alpha_03));
				holder.statusTextView.setText("已过期");
				break;
			default:
				holder.statusTextView.setText("");
				break;
		}
		
		holder.statusTextView.setVisibility(View.VISIBLE);

		// Both comment views appear only when the status is 1 and the count is above 0. For
		// example, 5 comments shows "5", while 0 comments hides both views.
		if (houseDealItem.getStatus() == 1 && houseDealItem.getCommentCount() > 0) {
			holder.commentIconImageView.setVisibility(View.VISIBLE);
			holder.commentCountTextView.setVisibility(View.VISIBLE);
			holder.commentCountTextView.setText("" + houseDealItem.getCommentCount());
		}
		else {
			holder.commentIconImageView.setVisibility(View.GONE);
			holder.commentCountTextView.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	
	/**
	 * Package-visible so DealHouseSimpleImageListener can reach picImageView; the private
	 * constructor remains usable from the enclosing adapter.
	 */
	class DealHouseSimpleHolder {
		TextView topTextView;
		ImageView picImageView;
		TextView titleTextView;
		TextView subtitleTextView;
		TextView priceTextView;
		TextView typeTextView;
		TextView statusTextView;
		
		TextView addTimeTextView;
		
		ImageView commentIconImageView;
		TextView commentCountTextView;

		private DealHouseSimpleHolder() {}
	}
}
