/*
 * Draws used-goods Deal lists by casting each item to DealCategory and filling a cached
 * UsedGoodsViewHolder. Each bind sets the top marker, title, picture or its absence, subtitle,
 * price, type label, time, status label and comment count. Picture loads run through the shared
 * ImageLoader with displayOptions and a fresh UsedGoodsImageCallback per bind, which compares the
 * finished URI with the holder's tag. The enabled flag is only passed on to BaseDealAdapter, and
 * getView never reads it.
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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import app.model.Deal;
import app.model.DealCategory;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.ScreenUtil;

import java.util.List;

/**
 * List adapter for used-goods deals: the same row as FavoriteUsedGoodsAdapter, but over Deal lists whose
 * items are each a DealCategory. Keep both adapters in step when changing the row. The picture's
 * tag holds the URL the row currently expects, and UsedGoodsImageCallback checks it when a load
 * finishes.
 */
@SuppressLint("ViewConstructor")
public class UsedGoodsAdapter extends BaseDealAdapter{
	/**
	 * Caches the row's child views in the convertView tag, so rebinding skips findViewById.
	 */
	static class UsedGoodsViewHolder{
		TextView topText;
		ImageView picImage;
		TextView titleText;
		TextView subtitleText;
		TextView priceText;
		TextView typeText;
		TextView statusText;
		TextView addTimeText;
		ImageView commentCountIcon;
		TextView commentCountText;
	}
	
	/**
	 * The process-wide loader instance, through which every row's picture request goes.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by all rows: default_pic70 placeholders, 3dp rounded corners, and RGB_565 at 2 bytes
	 * per pixel instead of 4 for ARGB_8888.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_pic70)
			.showImageForEmptyUri(R.drawable.default_pic70)
			.showImageOnFail(R.drawable.default_pic70)
			.delayBeforeLoading(0)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(ScreenUtil.dpToPx(3f)))
			.build();

	/**
	 * The Activity and list go to BaseDealAdapter, which stores the inflater and context used in
	 * getView.
	 */
	public UsedGoodsAdapter(Activity context, List<Deal> list, boolean enabled) {
		super(context, list, enabled);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UsedGoodsViewHolder viewHolder;
		if (convertView == null) {
			// With a null root, the layout's own width and height attributes are not applied, and
			// the list supplies default layout params.
			convertView = inflater.inflate(R.layout.listview_deal_usedgoods, null);
			viewHolder = new UsedGoodsViewHolder();
			viewHolder.topText = (TextView) convertView.findViewById(R.id.listview_deal_usedgoods_home_textview_top);
			viewHolder.picImage = (ImageView) convertView.findViewById(R.id.listview_deal_usedgoods_home_iv_pic);
		    viewHolder.titleText = (TextView) convertView.findViewById(R.id.listview_deal_usedgoods_home_textview_title);
		    viewHolder.subtitleText = (TextView) convertView.findViewById(R.id.listview_deal_usedgoods_home_textview_subtitle);
		    viewHolder.priceText = (TextView) convertView.findViewById(R.id.listview_deal_usedgoods_home_textview_price);
			viewHolder.typeText = (TextView) convertView.findViewById(R.id.listview_deal_usedgoods_home_textview_type);
			viewHolder.statusText = (TextView) convertView.findViewById(R.id.listview_deal_usedgoods_home_textview_status);
			viewHolder.addTimeText = (TextView) convertView.findViewById(R.id.listview_deal_usedgoods_home_textview_addtime);
			viewHolder.commentCountIcon = (ImageView) convertView.findViewById(R.id.listview_deal_usedgoods_home_imageview_commentcount);
			viewHolder.commentCountText = (TextView) convertView.findViewById(R.id.listview_deal_usedgoods_home_textview_commentcount);
			// Stored on the row so that a recycled convertView returns this same holder below.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (UsedGoodsViewHolder) convertView.getTag();
		}
		
		//设置内容
		// Every list element must be a DealCategory, or the cast throws ClassCastException.
		DealCategory dealCategory = (DealCategory) this.getItem(position);
		
		// For example, power 0 hides the top marker and power 3 shows it.
		viewHolder.topText.setVisibility(dealCategory.getPower() > 0 ? View.VISIBLE : View.GONE);
		viewHolder.titleText.setText(dealCategory.getTitle());
		// Type 2 is labelled 求购 and shows no picture. Clearing the tag makes any load still
		// pending from this row's previous item end on the placeholder.
		if(dealCategory.getSupplyOrDemand() == 2){
			viewHolder.picImage.setTag("");
			viewHolder.picImage.setVisibility(View.GONE);
			// The description fills the subtitle slot that a sale row uses for its kind name.
			viewHolder.subtitleText.setText(dealCategory.getDesc());
			viewHolder.priceText.setText("");
			viewHolder.typeText.setText("求购");
		} else {
			viewHolder.picImage.setVisibility(View.VISIBLE);
			// The kind name is looked up from the parent category id, not the item's own category.
			viewHolder.subtitleText.setText(AppHelper.getInstance().getUsedGoodsKindName(dealCategory.getParentCategoryId()));
			viewHolder.priceText.setText(dealCategory.getPrice());
			viewHolder.typeText.setText("出售");
			// Only the first image is shown. Its URL goes into the tag before the load starts, so
			// the listener can tell whether the row still wants it.
			if(dealCategory.getImages() != null && dealCategory.getImages().length > 0){
				viewHolder.picImage.setTag(dealCategory.getImages()[0]);
				// A new callback is created for every load and holds only this row's holder, whose
				// tag was just set to the requested URL.
				imageLoader.displayImage(dealCategory.getImages()[0], viewHolder.picImage,
						displayOptions, new UsedGoodsImageCallback(viewHolder));
			}
			else {
				// With no images the placeholder is set directly, and the empty tag voids any
				// earlier load still in flight.
				viewHolder.picImage.setTag("");
				viewHolder.picImage.setImageResource(R.drawable.default_pic70);
			}
		}
		
		// The add time is reformatted on every bind, so a recycled row never keeps its old time.
		viewHolder.addTimeText.setText(DateUtils.toChineseMonthDayTimeFull(dealCategory.getAddTime()));
		// Each labelled status also sets its colour. The default branch only clears the text,
		// since an empty label shows no colour.
		switch (dealCategory.getStatus()) {
		case 2:
			viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.black_alpha_03));
			viewHolder.statusText.setText("已取消");
			break;
		case 3:
			viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.black_alpha_03));
			viewHolder.statusText.setText("已结束");
			break;
		case 4:
			viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.flat_red_color));
			viewHolder.statusText.setText("审核被拒");
			break;
		case 5:
			viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.flat_red_color));
			viewHolder.statusText.setText("被举报");
			break;
		// Statuses 101 to 105 all fall through to the same expired label.
		case 101:;
		case 102:;
		case 103:;
		case 104:;
		case 105:
			viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.black_alpha_03));
			viewHolder.statusText.setText("已过期");
			break;
		// Any other status, including 1, shows no text.
		default:
			viewHolder.statusText.setText("");
			break;
		}
		// Set on every bind, so the label is visible whatever state the recycled row was in.
		viewHolder.statusText.setVisibility(View.VISIBLE);
		// The comment count appears only for status 1 with at least one comment. Otherwise both
		// views are hidden, so a recycled row drops the old count.
		if (dealCategory.getStatus() == 1 && dealCategory.getCommentCount() > 0) {
			viewHolder.commentCountIcon.setVisibility(View.VISIBLE);
			viewHolder.commentCountText.setVisibility(View.VISIBLE);
			// Prefixing an empty string makes the int count a String. For example, 7 becomes "7".
			// An int passed to setText would be read as a resource id.
			viewHolder.commentCountText.setText("" + dealCategory.getCommentCount());
		} else {
			viewHolder.commentCountIcon.setVisibility(View.GONE);
			viewHolder.commentCountText.setVisibility(View.GONE);
		}
		// The same view object is returned whether it was newly inflated or recycled.
		return convertView;
	}

	/**
	 * One callback per displayImage call. It keeps the row's holder so it can tell whether the
	 * recycled row still expects imageUri when the load ends.
	 */
	private static class UsedGoodsImageCallback extends SimpleImageLoadingListener{
		/**
		 * The holder of the row the load was started for. By the time the load completes, that row
		 * may show a different item.
		 */
		private final UsedGoodsViewHolder holder;

		UsedGoodsImageCallback(UsedGoodsViewHolder holder) {
			this.holder = holder;
		}

		/**
		 * Called by the image loader when a load finishes. For example, if the row was tagged
		 * a.jpg and then rebound to b.jpg, the late a.jpg result fails the tag check and the row
		 * gets default_pic70. A tag emptied by a 求购 bind or a no-image bind also fails the check.
		 */
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			// the row was rebound meanwhile; fall back to the placeholder
			if(!imageUri.equals(holder.picImage.getTag())){
				holder.picImage.setImageResource(R.drawable.default_pic70);
			}
			holder.picImage.setTag("");
		}
	}
}
