/*
 * Binds Shop items to rows with a rounded logo, name, brief and VIP badge. It reuses rows through
 * a ViewHolder in each row's tag and uses the same scheme of putting the URI in the tag: the logo
 * URI goes into the avatar's tag before a load, and ShopListImageListener compares against it on
 * completion. A shop whose status is not 1 is shown as closed: the title gets a prefix, the brief
 * is blanked, the badge is hidden, and the default picture is set without any load.
 */
package app.list;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaren.huairen.R;

import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import app.model.Shop;
import app.util.ScreenUtil;

public class ShopListAdapter extends ArrayAdapter<Shop> {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;

	DisplayImageOptions displayOptions;

	public ShopListAdapter(Activity activity, List<Shop> list) {
		super(activity, 0, list);
		this.inflater = activity.getLayoutInflater();

		// The rounded corners use a 3 dp radius converted to pixels by ScreenUtil. The other
		// options match the article adapter: default_pic70 for loading, empty URI and failure,
		// with memory and disc caching.
		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_pic70)
				.showImageForEmptyUri(R.drawable.default_pic70)
				.showImageOnFail(R.drawable.default_pic70)
				.delayBeforeLoading(0).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(ScreenUtil.dpToPx(3.0F)))
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_shops_list, null);
			holder = new ViewHolder();

			holder.avatar = (ImageView) convertView
					.findViewById(R.id.listview_shops_list_iv_pic);
			holder.title = (TextView) convertView
					.findViewById(R.id.listview_shops_list_tv_title);
			holder.subTitle = (TextView) convertView
					.findViewById(R.id.listview_shops_list_tv_sub_title);
			holder.vipBadge = (TextView) convertView
					.findViewById(R.id.listview_shops_list_tv_vip);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Shop shop = getItem(position);

		// Any status other than 1, such as 0 or 2, takes the closed branch.
		if (shop.getStatus() != 1) {

			holder.vipBadge.setVisibility(View.GONE);
			// The prefix is "店铺关门 - ", meaning the shop is closed.
			holder.title.setText("店铺关门 - " + shop.getName());
			// The subtitle is blanked so a recycled row does not keep the brief of the shop it
			// showed before.
			holder.subTitle.setText("");

			// An empty tag makes any load still pending from this row's earlier binding mismatch
			// in the listener.
			holder.avatar.setTag("");
			holder.avatar.setImageResource(R.drawable.default_pic70);
		} else {
			// Both branches set the badge's visibility because rows are recycled. Example: vip 0
			// hides it, and vip 1 or 2 shows it.
			holder.vipBadge.setVisibility(shop.getVip() >= 1 ? View.VISIBLE
					: View.GONE);
			holder.title.setText(shop.getName());
			holder.subTitle.setText(shop.getBrief());

			if (shop != null && shop.getLogo() != null
					&& shop.getLogo().length() > 0) {
				// The tag is set before displayImage so the listener sees the URI this row is
				// waiting for.
				holder.avatar.setTag(shop.getLogo());
				imageLoader.displayImage(shop.getLogo(), holder.avatar,
						this.displayOptions, new ShopListImageListener(this,
								holder));
			} else {
				holder.avatar.setTag("");
				holder.avatar.setImageResource(R.drawable.default_pic70);
			}
		}

		return convertView;
	}

	/**
	 * Package-private so ShopListImageListener can read avatar.
	 */
	class ViewHolder {
		ImageView avatar;
		TextView title;
		TextView subTitle;
		TextView vipBadge;
	}

}
