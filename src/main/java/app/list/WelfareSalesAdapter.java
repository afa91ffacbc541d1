/*
 * Shows goods in two row layouts: kind 1 gets a wide banner row with a state badge, time tip,
 * quantity line and view count, and every other kind gets a compact row with rating, price and
 * original price. Both layouts share one ViewHolder class, and only the fields of the inflated
 * layout are filled, so a non-null picImage marks a banner row. getView first makes sure the
 * recycled row has the layout the item needs, then binds the matching branch. Logos load
 * asynchronously with per-layout options and a matching completion listener that reads the URI
 * stored in the image's tag.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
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
import app.model.Goods;
import app.util.DateUtils;
import app.util.ScreenUtil;

import java.util.List;

public class WelfareSalesAdapter extends ArrayAdapter<Goods> {

	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	
	/**
	 * Options for banner rows; tuangouOptions serve the compact rows. Both use the same cache,
	 * scale and decode settings and differ only in the placeholder drawable.
	 */
	DisplayImageOptions salesOptions;
	DisplayImageOptions tuangouOptions;

	public WelfareSalesAdapter(Activity activity, List<Goods> goodsList) {
		super(activity, 0, goodsList);
		inflater = activity.getLayoutInflater();
		context = activity;
		tuangouOptions = 
				new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_pic100b)
				.showImageForEmptyUri(R.drawable.default_pic100b)
				.showImageOnFail(R.drawable.default_pic100b)
				.delayBeforeLoading(0)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.build();
		salesOptions = 
				new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.welfare_0yuansales_default_bg)
				.showImageForEmptyUri(R.drawable.welfare_0yuansales_default_bg)
				.showImageOnFail(R.drawable.welfare_0yuansales_default_bg)
				.delayBeforeLoading(0)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Goods g = this.getItem(position);
		// A recycled row is reused only when its layout matches the item's kind: banner rows have
		// a non-null picImage, compact rows do not. E.g. a compact row offered for a kind-1 item
		// gives true != false, so a new banner row is inflated. The cast expects every recycled
		// view to carry a ViewHolder in its tag.
		if (convertView == null
				|| (g.getKind() == 1) != (((ViewHolder) convertView.getTag()).picImage != null)) {

			holder = new ViewHolder();
			
			if (g.getKind() == 1) {
				// 0元抢购
				convertView = inflater.inflate(
						R.layout.listview_welfare_0yuansales, null);
				holder.picImage = (ImageView) convertView
						.findViewById(R.id.listview_welfare_0yuansales_imageview_pic);
				holder.statusImage = (ImageView) convertView
						.findViewById(R.id.listview_welfare_0yuansales_imageview_status);
				holder.timeStatusTipText = (TextView) convertView
						.findViewById(R.id.listview_welfare_0yuansales_textview_timestatustip);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.listview_welfare_0yuansales_textview_title);
				holder.totalNumberText = (TextView) convertView
						.findViewById(R.id.listview_welfare_0yuansales_textview_totalnumber);
				holder.viewCountText = (TextView) convertView
						.findViewById(R.id.listview_welfare_0yuansales_textview_viewcount);
				
				// 根据屏幕宽度动态调整图片显示高度
				ViewGroup.LayoutParams params = holder.picImage.getLayoutParams();
				// Height follows the screen width minus 20 dp at a 9:4 width-to-height ratio; e.g.
				// 1080 px wide with 20 dp as 60 px gives (1080 - 60) * 4 / 9 = 453 px, integer
				// division dropping the fraction.
				params.height =( ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(20.0F) ) * 4 / 9;
				holder.picImage.setLayoutParams(params);
				
			} else {
				// 团购
				convertView = inflater.inflate(
						R.layout.listview_welfare_tuangou, null);
				holder.tuangouPicImage = (ImageView) convertView
						.findViewById(R.id.listview_welfare_tuangou_imageview_pic);
				holder.tuangouStatusImage = (ImageView) convertView
						.findViewById(R.id.listview_welfare_tuangou_imageview_status);
				holder.tuangouTitleText = (TextView) convertView
						.findViewById(R.id.listview_welfare_tuangou_textview_title);
				holder.tuangouEvaluateScoreText = (TextView) convertView
						.findViewById(R.id.listview_welfare_tuangou_textview_evaluatescore);
				holder.tuangouPriceText = (TextView) convertView
						.findViewById(R.id.listview_welfare_tuangou_textview_price);
				holder.tuangouOriginPriceText = (TextView) convertView
						.findViewById(R.id.listview_welfare_tuangou_textview_originprice);
				// Set once at inflation; setFlags overwrites all paint flags, so anti-aliasing is
				// turned back on next.
				holder.tuangouOriginPriceText.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tuangouOriginPriceText.getPaint().setAntiAlias(true);
			}

			convertView.setTag(holder);

		}

		holder = (ViewHolder) convertView.getTag();
		
		// Bind Data -------------------------------------------------------

		if (g.getKind() == 1) {
			// 0元抢购
			if (g != null && g.getLogo() != null && g.getLogo().length() > 0) {
				// Tag first, so WelfareSalesImageListener can check that the row still wants this
				// URI when the load ends.
				holder.picImage.setTag(g.getLogo());
				imageLoader.displayImage(g.getLogo(),
						holder.picImage, salesOptions, new WelfareSalesImageListener(this,holder));
			} else {
				holder.picImage.setTag("");
				holder.picImage
						.setImageResource(R.drawable.welfare_0yuansales_default_bg);
			}

			holder.titleText.setText(g.getTitle());

			// Statuses 5 and 7 show only the total quantity; every other status also shows how
			// many were sold.
			if (g.getStatus() == 5 || g.getStatus() == 7) {
				holder.totalNumberText.setText("发放总量: " + g.getTotalCount() + "份");
			} else {
				holder.totalNumberText.setText(g.getSoldCount() + "人已抢购 (总量:"
						+ g.getTotalCount() + "份)");
			}
			
			// Statuses 5 and 7 show the start time, 6 shows the end time or, once the sold count
			// reaches the total, a sold-out tip, and 8 or any other status hides the tip. E.g.
			// total 100 with 100 sold gives the gray sold-out tip.
			boolean needShowTimeStatusText = true;
			if (g.getStatus() == 5 || g.getStatus() == 7) {
				holder.timeStatusTipText.setText("开始时间: "
						+ DateUtils.toChineseMonthDayTime(g.getOnLineTime()));
				holder.timeStatusTipText.setBackgroundColor(context
						.getResources().getColor(R.color.theme_map_color));
				holder.statusImage
						.setImageResource(R.drawable.welfare0yuansales_status_upcoming);
			} else if (g.getStatus() == 6) {
				if( g.getTotalCount() > g.getSoldCount()){// 未抢光计时
					holder.timeStatusTipText.setText("结束时间: "
							+ DateUtils.toChineseMonthDayTime(g.getOffLineTime()));
					holder.timeStatusTipText.setBackgroundColor(context
							.getResources().getColor(R.color.theme_main_navi_color));
				}else{// 已抢光不计时
					holder.timeStatusTipText.setText("已抢光");
					holder.timeStatusTipText.setBackgroundColor(context
							.getResources().getColor(R.color.flat_gray_color));
				}
				holder.statusImage
						.setImageResource(R.drawable.welfare0yuansales_status_doing);
			} else if (g.getStatus() == 8) {
				needShowTimeStatusText = false;
				holder.timeStatusTipText.setText("");
				holder.statusImage
						.setImageResource(R.drawable.welfare0yuansales_status_finish);
			} else {
				needShowTimeStatusText = false;
				holder.timeStatusTipText.setText("");
				holder.statusImage
						.setImageResource(R.drawable.welfare0yuansales_status_finish);
			}
			// Set on every banner bind, so a recycled row never keeps the tip visibility of its
			// previous item.
			holder.timeStatusTipText
					.setVisibility(needShowTimeStatusText ? View.VISIBLE
							: View.GONE);

			holder.viewCountText.setText("" + g.getViewCount());

		} else {
			// 团购
			if (g != null && g.getLogo() != null && g.getLogo().length() > 0) {
				holder.tuangouPicImage.setTag(g.getLogo());
				imageLoader.displayImage(g.getLogo(),
						holder.tuangouPicImage, tuangouOptions, new WelfareTuangouImageListener(this,holder));
			} else {
				holder.tuangouPicImage.setTag("");
				holder.tuangouPicImage
						.setImageResource(R.drawable.default_pic100b);
			}

			holder.tuangouTitleText.setText(g.getTitle());

			// Shown only with at least one evaluation and status 6 or 8, as the evaluate score
			// divided by the evaluate count, rounded to one decimal; e.g. 14 over 3 gives
			// round(46.67) = 47, shown as 4.7.
			if (g.getEvaluateCount() > 0 && (g.getStatus() == 6 || g.getStatus() == 8)) {
				holder.tuangouEvaluateScoreText
						.setText((Math
								.round(10.0f * g.getEvaluateScore() / g.getEvaluateCount()) / 10.0f)
								+ "分");
			} else {
				holder.tuangouEvaluateScoreText.setText("");
			}

			// Statuses 5 and 7 share the upcoming badge, 6 gets the doing badge, and 8 and every
			// other status get the finish badge.
			if (g.getStatus() == 5 || g.getStatus() == 7) {
				holder.tuangouStatusImage
						.setImageResource(R.drawable.welfare0yuansales_status_upcoming);
			} else if (g.getStatus() == 6) {
				holder.tuangouStatusImage
						.setImageResource(R.drawable.welfare0yuansales_status_doing);
			} else if (g.getStatus() == 8) {
				holder.tuangouStatusImage
						.setImageResource(R.drawable.welfare0yuansales_status_finish);
			} else {
				holder.tuangouStatusImage
						.setImageResource(R.drawable.welfare0yuansales_status_finish);
			}
			
			// Same price rules as the order list, without its kind check: with sold-count steps
			// the last comma-separated discount or price step is shown, otherwise the whole
			// discount string, the price or the original price.
			if( g.getSoldCountStep() != null && g.getSoldCountStep().length() > 0 ){ 
				if (g.getDiscountStep() != null && g.getDiscountStep().length() > 0) {
					String[] arr = g.getDiscountStep().split(",");
					holder.tuangouPriceText.setText("在怀仁价:最低"
							+ arr[arr.length - 1] + "折");
				} else if (g.getPriceStep() != null && g.getPriceStep().length() > 0) {
					String[] arr = g.getPriceStep().split(",");
					holder.tuangouPriceText.setText("在怀仁价:最低¥"
							+ arr[arr.length - 1]);
				} else {
					holder.tuangouPriceText.setText("在怀仁价:¥" + g.getOriginPrice());
				}
			}else{
				if (g.getDiscountStep() != null && g.getDiscountStep().length() > 0) {
					holder.tuangouPriceText.setText("在怀仁价:" + g.getDiscountStep() + "折");
				} else if (g.getPrice() != null && g.getPrice().length() > 0) {
					holder.tuangouPriceText.setText("在怀仁价:¥"+ g.getPrice());
				} else {
					holder.tuangouPriceText.setText("在怀仁价:¥" + g.getOriginPrice());
				}
			}
			
			// The original price is hidden when missing or empty.
			if (g.getOriginPrice() != null && g.getOriginPrice().length() > 0) {
				holder.tuangouOriginPriceText.setVisibility(View.VISIBLE);
				holder.tuangouOriginPriceText.setText("¥" + g.getOriginPrice());
			} else {
				holder.tuangouOriginPriceText.setVisibility(View.GONE);
			}
			
			
		}

		return convertView;
	}
	

	/**
	 * The first group is filled only in banner rows and the tuangou-prefixed group only in compact
	 * rows; the unused group stays null, which the layout check in getView relies on.
	 */
	class ViewHolder {
		ImageView picImage;
		ImageView statusImage;
		TextView timeStatusTipText;
		TextView titleText;
		TextView totalNumberText;
		TextView viewCountText;
		
		ImageView tuangouPicImage;
		TextView tuangouTitleText;
		ImageView tuangouStatusImage;
		TextView tuangouEvaluateScoreText;
		TextView tuangouPriceText;
		TextView tuangouOriginPriceText;
	}

}
