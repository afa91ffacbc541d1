/*
 * Binds favourite-shop records to list rows showing a logo, the shop name and an unfollow icon.
 * getView reuses recycled rows through a ViewHolder stored in the view tag. It attaches a fresh
 * unfollow listener for the current record and sets the name text and colour by shop status. The
 * logo is loaded with Universal Image Loader only for an active shop with a non-empty logo URI,
 * which is also stored as the view tag before the load starts.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlaren.huairen.R;

import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import app.model.Shop;
import app.model.ShopRecord;
import app.util.ScreenUtil;

public class FavoriteShopAdapter extends ArrayAdapter<ShopRecord> {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;

	Context context;
	DisplayImageOptions displayOptions;

	public FavoriteShopAdapter(Activity activity, List<ShopRecord> list) {
		super(activity, 0, list);
		this.inflater = activity.getLayoutInflater();
		this.context = activity;

		// Logo options: the same small placeholder for loading, an empty URI and failure, memory
		// and disk caching, RGB_565 bitmaps (2 bytes per pixel instead of 4) and corners rounded
		// by 3 dp.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.listview_shop_my_favorite, null);
			holder = new ViewHolder();

			holder.logo = (ImageView) convertView
					.findViewById(R.id.listview_shop_my_favorite_imageview_logo);
			holder.name = (TextView) convertView
					.findViewById(R.id.listview_shop_my_favorite_textview_name);
			holder.favoriteIcon = (LinearLayout) convertView
					.findViewById(R.id.listview_shop_my_favorite_linearlayout_favorited_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ShopRecord shopRecord = getItem(position);
		Shop shop = shopRecord.getShop();

		// A new listener is attached on every bind so it captures this position's record, not the
		// one a recycled row showed before.
		holder.favoriteIcon
				.setOnClickListener(new FavoriteShopUnfollowClickListener(this,
						shopRecord));

		// A null shop only blanks the text and leaves the colour from the previous bind. A status
		// other than 1 shows red text prefixed with "暂时下线 - [" and wrapped in brackets. Status 1
		// shows the plain name in black.
		if (shop == null) {
			holder.name.setText("");
		} else if (shop.getStatus() != 1) {
			holder.name.setTextColor(context.getResources().getColor(
					R.color.status_red_color));
			holder.name.setText("暂时下线 - [" + shopRecord.getShop().getName()
					+ "]");
		} else {
			holder.name.setTextColor(context.getResources().getColor(
					R.color.black_color));
			holder.name.setText(shopRecord.getShop().getName());
		}

		// The logo is requested only when the shop exists, has status 1 and has a non-empty logo
		// URI; any other record gets the placeholder directly.
		if (shopRecord.getShop() != null
				&& shopRecord.getShop().getStatus() == 1
				&& shopRecord.getShop().getLogo() != null
				&& shopRecord.getShop().getLogo().length() > 0) {
			// The requested URI is kept as the tag so the load listener can compare it with the
			// URI that actually finished.
			holder.logo.setTag(shopRecord.getShop().getLogo());
			imageLoader.displayImage(shopRecord.getShop().getLogo(),
					holder.logo, this.displayOptions,
					new FavoriteShopImageListener(this, holder));
		} else {
			// Clearing the tag and setting the placeholder here stops a recycled row from still
			// showing the previous shop's logo.
			holder.logo.setTag("");
			holder.logo.setImageResource(R.drawable.default_pic70);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView logo;
		TextView name;
		LinearLayout favoriteIcon;
	}

}
