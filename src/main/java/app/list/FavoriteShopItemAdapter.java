/*
 * Binds each favorited ItemRecord to a recycled row. A cached holder keeps the row's views, and
 * getView sets the title and its colour from the wrapped item's status, attaches an unfollow
 * listener for that record, and starts a logo load. The logo's tag carries the URL the row
 * expects, and the image callback is handed the same holder. Rows without a loadable logo get an
 * empty tag and the placeholder directly.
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

import app.model.ItemRecord;
import app.model.ShopItem;
import app.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * List of favorited shop items. Each row has a logo, a name and an unfollow control.
 */
public class FavoriteShopItemAdapter extends ArrayAdapter<ItemRecord> {

	/**
	 * Taken from the Activity in the constructor and used only to inflate new rows.
	 */
	private LayoutInflater inflater;

	public FavoriteShopItemAdapter(Activity activity, List<ItemRecord> items) {
		super(activity, 0, items);
		inflater = activity.getLayoutInflater();
		context = activity;
		
		// Built once per adapter and shared by every row. default_pic100b covers loading, empty
		// URLs and failures, images are cached in memory and on disk, and corners are rounded by
		// 3dp converted to pixels.
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_pic100b)
        .showImageForEmptyUri(R.drawable.default_pic100b)
        .showImageOnFail(R.drawable.default_pic100b)
        .delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
        .displayer(new RoundedBitmapDisplayer(ScreenUtil.dpToPx(3.0F)))
        .build();
	}

	/**
	 * The Activity from the constructor, used in getView to look up title colours.
	 */
	Context context;

	/**
	 * The process-wide loader instance, through which every row's logo request goes.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	DisplayImageOptions options;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FavoriteViewHolder holder;
		if (convertView == null) {
			// With a null root, the row layout's own width and height attributes are not applied,
			// and the list gives the row default layout params.
			convertView = inflater.inflate(
					R.layout.listview_item_my_favorite, null);
			holder = new FavoriteViewHolder();
			holder.logoView = (ImageView) convertView
					.findViewById(R.id.listview_item_my_favorite_imageview_logo);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.listview_item_my_favorite_textview_name);
			
			holder.favoritedIconLayout = (LinearLayout) convertView
					.findViewById(R.id.listview_item_my_favorite_linearlayout_favorited_icon);
			

			// Stored on the row so that a recycled convertView returns this same holder below.
			convertView.setTag(holder);
		} else {
			holder = (FavoriteViewHolder) convertView.getTag();
		}

		// fav must be non-null. Its wrapped ShopItem may be null, and both branches below handle
		// that.
		ItemRecord fav = getItem(position);
		
		ShopItem shop = fav.getItem();
		
		
	    // The listener is recreated on every bind so it carries this row's record, not the one the
	    // recycled view first showed.
	    holder.favoritedIconLayout.setOnClickListener(new FavoriteUnfollowClickListener(this,fav));

	    // Any non-zero status shows the title in red with the "暂时下线" prefix.
	    if(shop != null && shop.getStatus() != 0){
	    	
	    	holder.nameView.setTextColor(context.getResources().getColor(R.color.status_red_color));
	    	// fav.getItem() here is the same non-null shop checked above.
	    	holder.nameView.setText("暂时下线 - [" + fav.getItem().getTitle() + "]");
	    } else{
	    	
	    	holder.nameView.setTextColor(context.getResources().getColor(R.color.black_color));
	    	// A null shop leaves an empty title in black.
	    	holder.nameView.setText(shop != null ? shop.getTitle() : "");
	    }
	    
	    // The logo loads only for status 0 with at least one image. Otherwise the tag is cleared
	    // and the placeholder is shown.
	    if(fav.getItem() != null && fav.getItem().getStatus() == 0 && fav.getItem().getImages() != null && fav.getItem().getImages().length >0 ){
			// Only the first URL is used. For example, with three images, images[0] is both tagged
			// and loaded.
			holder.logoView.setTag(fav.getItem().getImages()[0]);
			// The callback is handed this adapter and the holder whose logo tag was just set.
			imageLoader.displayImage(fav.getItem().getImages()[0],
					holder.logoView, options,
					new  FavoriteImageCallback(this,holder));
		} else{
			// The empty tag replaces the URL of whatever item this recycled row showed before.
			holder.logoView.setTag("");
			holder.logoView.setImageResource(R.drawable.default_pic100b);
		}

		return convertView;
	}

	/**
	 * One holder is created per inflated row and kept as that row's tag.
	 */
	class FavoriteViewHolder {

		// 商品图片
		ImageView logoView;
		
		//名字
		TextView nameView;

		//关注的布局
		LinearLayout favoritedIconLayout;
	}

}
