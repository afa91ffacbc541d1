/*
 * Binds the user's welfare orders to rows showing the goods logo, a status label, a price line, a
 * struck-through original price and the order date. Status and date come from the order itself,
 * while title, logo and prices come from its goods, so missing goods blank those parts only.
 * getView reuses recycled rows through the ViewHolder in the tag, and each asynchronous logo load
 * is paired with WelfareMyImageListener through the URI stored in the image's tag.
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
import app.model.WelfareOrder;
import app.util.DateUtils;

import java.util.List;

/** 我的福利 Adapter */
public class WelfareMyAdapter extends ArrayAdapter<WelfareOrder> {

	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Used to look up status text colours while binding.
	 */
	private Context context;
	
	DisplayImageOptions picOptions;

	public WelfareMyAdapter(Activity activity,
			List<WelfareOrder> welfareOrderList) {
		super(activity, 0, welfareOrderList);
		inflater = activity.getLayoutInflater();
		context = activity;
		picOptions = 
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
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.listview_welfare_my,
					null);
			holder.picImage = (ImageView) convertView
					.findViewById(R.id.listview_welfare_my_imageview_pic);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.listview_welfare_my_textview_title);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.listview_welfare_my_textview_status);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.listview_welfare_my_textview_price);
			holder.originPriceText = (TextView) convertView
					.findViewById(R.id.listview_welfare_my_textview_originprice);
			holder.addTimeText = (TextView) convertView
					.findViewById(R.id.listview_welfare_my_textview_addtime);

			// Paint.setFlags replaces the whole flag set, so anti-aliasing is switched back on
			// right after; this runs once per inflated row, and recycled rows keep their paint.
			holder.originPriceText.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			holder.originPriceText.getPaint().setAntiAlias(true);

			convertView.setTag(holder);

		}

		// Read back in both cases, so fresh and recycled rows go through the same binding path.
		holder = (ViewHolder) convertView.getTag();

		// Bind Data..

		final WelfareOrder wo = this.getItem(position);
		final Goods g = wo.getWelfare();

		if (g != null && g.getLogo() != null && g.getLogo().length() > 0) {
			// The URI goes into the tag first so WelfareMyImageListener can tell whether the row
			// still wants this image when the load ends.
			holder.picImage.setTag(g.getLogo());
			imageLoader.displayImage(g.getLogo(),holder.picImage, picOptions, new WelfareMyImageListener(this,holder));
		} else {
			holder.picImage.setTag("");
			holder.picImage
					.setImageResource(R.drawable.default_pic100b);
		}

		// Statuses 1 to 4 each set a label and colour, 3 and 4 sharing the gray; any other value
		// only blanks the label and leaves the colour as it was.
		switch (wo.getStatus()) {
		case 1:// 未消费
			holder.statusText.setText("未消费");
			holder.statusText.setTextColor(context.getResources().getColor(
					R.color.theme_main_navi_color));
			break;
		case 2:// 待评价
			holder.statusText.setText("待评价");
			holder.statusText.setTextColor(context.getResources().getColor(
					R.color.theme_map_color));
			break;
		case 3:// 已消费
			holder.statusText.setText("已消费");
			holder.statusText.setTextColor(context.getResources().getColor(
					R.color.welfare_status_gray_color));
			break;
		case 4:// 已过期
			holder.statusText.setText("已过期");
			holder.statusText.setTextColor(context.getResources().getColor(
					R.color.welfare_status_gray_color));
			break;
		default:
			holder.statusText.setText("");
			break;
		}

		holder.titleText.setText(g == null ? "" : g.getTitle());

		// 0元抢购不显示在怀仁价,统一显示: ¥0
		if( wo.getKind() == 1){
			holder.priceText.setText("在怀仁价: ¥0");
		}else if (g == null) {
			holder.priceText.setText("");
		}else{
			// With a sold-count step present, only the last comma-separated entry of the discount
			// steps, or else of the price steps, is shown; e.g. "9,8,7" gives 7 with the discount
			// suffix. String.split drops trailing empty entries, so "9,8," gives 8.
			if( g.getSoldCountStep() != null && g.getSoldCountStep().length() > 0 ){ 
				if (g.getDiscountStep() != null && g.getDiscountStep().length() > 0) {
					String[] arr = g.getDiscountStep().split(",");
					holder.priceText.setText("在怀仁价:最低"
							+ arr[arr.length - 1] + "折");
				} else if (g.getPriceStep() != null && g.getPriceStep().length() > 0) {
					String[] arr = g.getPriceStep().split(",");
					holder.priceText.setText("在怀仁价:最低¥"
							+ arr[arr.length - 1]);
				} else {
					holder.priceText.setText("在怀仁价:¥" + g.getOriginPrice());
				}
			}else{
				if (g.getDiscountStep() != null && g.getDiscountStep().length() > 0) {
					holder.priceText.setText("在怀仁价:" + g.getDiscountStep() + "折");
				} else if (g.getPrice() != null && g.getPrice().length() > 0) {
					holder.priceText.setText("在怀仁价:¥"+ g.getPrice());
				} else {
					holder.priceText.setText("在怀仁价:¥" + g.getOriginPrice());
				}
			}
		}
		
		// The struck-through original price is hidden when the goods or their original price are
		// missing or empty.
		if (g != null && g.getOriginPrice() != null && g.getOriginPrice().length() > 0) {
			holder.originPriceText.setVisibility(View.VISIBLE);
			
			holder.originPriceText.setText("¥" + g.getOriginPrice());
			
		} else {
			holder.originPriceText.setVisibility(View.GONE);
		}
		
		holder.addTimeText.setText(DateUtils.toDotDateFromDateTime(wo.getAddTime()));
		
		
		return convertView;
	}
	

	class ViewHolder {
		ImageView picImage;
		TextView titleText;
		TextView statusText;
		TextView priceText;
		TextView originPriceText;
		TextView addTimeText;
		
	}

}
