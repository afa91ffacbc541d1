/*
 * Builds each row of a house-deal list from one shared layout, reusing recycled row views through
 * a holder kept in the row's tag. getView casts the item at the position to HouseDealItem and sets
 * every view of the row. For kinds other than 2 and 4 it starts an asynchronous load of the first
 * image. The image view's own tag holds the URL being loaded, and DealHouseImageListener compares
 * that tag with the finished URL, so the tag has to be written before displayImage is called.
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

import app.model.Deal;
import app.model.HouseDealItem;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.ScreenUtil;

import java.util.List;

@SuppressLint("ViewConstructor")
public class DealHouseAdapter extends BaseDealAdapter {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One placeholder drawable serves for loading, empty URI and failure, so a row never shows a
	 * stale bitmap while it waits. Images are cached in memory and on disk and decoded as RGB_565,
	 * which takes 2 bytes per pixel instead of 4. Corners are rounded by ScreenUtil.dpToPx(3.0F)
	 * pixels.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_pic70).showImageForEmptyUri(R.drawable.default_pic70).showImageOnFail(R.drawable.default_pic70)
			.delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(ScreenUtil.dpToPx(3.0F)))
			.build();
	public DealHouseAdapter(Activity context, List<Deal> mCarpoolList, boolean isResident) {
		super(context, mCarpoolList, isResident);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DealHouseHolder holder = null;
		if (convertView == null) {
			// Inflating with a null parent means the root element's layout_ attributes are
			// ignored, and the list view supplies the layout params instead.
			convertView = inflater.inflate(R.layout.listview_deal_house, null);
			holder = new DealHouseHolder();
			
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
			holder = (DealHouseHolder) convertView.getTag();
		}
		// The cast assumes every Deal in the list is a HouseDealItem; any other subtype throws
		// ClassCastException here.
		HouseDealItem houseDealItem = (HouseDealItem)this.getItem(position);
		
		// Every view is set on every call, in both branches below, because a recycled row still
		// carries the previous item's text, visibility and image.
		holder.topTextView.setVisibility(houseDealItem.getPower() > 0 ? View.VISIBLE : View.GONE);
		holder.typeTextView.setText(AppHelper.getInstance().getDealCategoryName(2, houseDealItem.getKind()));
		
		holder.titleTextView.setText(houseDealItem.getTitle());
		
		// Kinds 2 and 4 show no picture. The image tag is cleared, so a load still pending from
		// this row's earlier item ends on the placeholder. The description takes the place of area
		// and price.
		if (houseDealItem.getKind() == 2 || houseDealItem.getKind() == 4) {
			holder.picImageView.setTag("");
			holder.picImageView.setVisibility(View.GONE);
			holder.subtitleTextView.setText(houseDealItem.getDesc());
			holder.priceTextView.setText("");
		}
		else {
			holder.picImageView.setVisibility(View.VISIBLE);
			holder.subtitleTextView.setText(houseDealItem.getHouseArea() + "平米");
			holder.priceTextView.setText(houseDealItem.getPrice());
			
			if (houseDealItem.getImages() != null && houseDealItem.getImages().length > 0) {
				// The tag is set before the load so the listener can tell whether it still
				// applies. For example, with tag "u1", a completion for "u1" leaves the loaded
				// bitmap alone, while a late completion for an older "u0" resets the view to the
				// placeholder.
				holder.picImageView.setTag(houseDealItem.getImages()[0]);
				imageLoader.displayImage(houseDealItem.getImages()[0], holder.picImageView, displayOptions, new DealHouseImageListener(this, holder));
			}
			else {
				holder.picImageView.setTag("");
				holder.picImageView.setImageResource(R.drawable.default_pic70);
			}
		}
		
		holder.addTimeTextView.setText(DateUtils.toChineseMonthDayTimeFull(houseDealItem.getAddTime()));

		// Statuses 2 and 3 and the range 101 to 105 get the dimmed colour, and 4 and 5 get red.
		// Any other status, including 1, just empties the text.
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

		// The comment count appears only for status 1 with at least one comment. For example,
		// status 1 with 3 comments shows both views with "3", while status 2 with 3 comments hides
		// both.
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
	 * The holder is non-static and package-visible so DealHouseImageListener can name the type and
	 * read picImageView. Its private constructor is still callable from the enclosing adapter.
	 */
	class DealHouseHolder {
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

		private DealHouseHolder() {}
	}
}
