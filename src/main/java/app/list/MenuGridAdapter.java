/*
 * Binds each MenuItem to a grid cell with an icon and a title, reusing cells through
 * MenuGridViewHolder. The icon's tag holds the URL the cell expects. The load runs through the
 * shared ImageLoader with iconOptions, and a MenuIconCallback given the adapter and holder
 * receives the result. Items with no URL get an empty tag and menu2_default directly.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import app.model.MenuItem;

import java.util.List;

/**
 * Cells of a home menu grid: an icon loaded from the menu's image URL and its title. The list is
 * HomeConfig's own, so notifyDataSetChanged shows a refreshed configuration.
 */
public class MenuGridAdapter extends ArrayAdapter<MenuItem> {

	/**
	 * Taken from the Activity in the constructor and used only to inflate new cells.
	 */
	private LayoutInflater inflater;
	/**
	 * The process-wide loader instance, through which every cell's icon request goes.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * menu2_default is shown while loading, for an empty URL and on failure.
	 */
	DisplayImageOptions iconOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.menu2_default)
			.showImageForEmptyUri(R.drawable.menu2_default)
			.showImageOnFail(R.drawable.menu2_default)
			.delayBeforeLoading(0)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.build();

	public MenuGridAdapter(Activity activity, List<MenuItem> menus) {
		// Resource 0 is never inflated, because getView inflates banner_home_menu itself.
		super(activity, 0, menus);
		inflater = activity.getLayoutInflater();
	}

	/**
	 * One holder is created per inflated cell and kept as that cell's tag.
	 */
	class MenuGridViewHolder {
		ImageView iconView;
		TextView titleView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuGridViewHolder holder;
		if (convertView == null) {
			// With a null root, the layout's own width and height attributes are not applied, and
			// the grid supplies default layout params.
			convertView = inflater.inflate(R.layout.banner_home_menu, null);
			holder = new MenuGridViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.banner_home_menu_imageview_icon);
			holder.titleView = (TextView) convertView.findViewById(R.id.banner_home_menu_textview_title);
			convertView.setTag(holder);
		} else {
			holder = (MenuGridViewHolder) convertView.getTag();
		}

		MenuItem menu = getItem(position);
		holder.titleView.setText(menu.getTitle());
		// The tag records the URL this cell now expects; MenuIconCallback checks it when the load
		// ends, since the cell may have been rebound meanwhile.
		if (menu.getImageUrl() != null && menu.getImageUrl().length() > 0) {
			holder.iconView.setTag(menu.getImageUrl());
			imageLoader.displayImage(menu.getImageUrl(), holder.iconView, iconOptions, new MenuIconCallback(this, holder));
		} else {
			// The empty tag replaces the previous item's URL, so a late result for that URL no
			// longer matches the cell.
			holder.iconView.setTag("");
			holder.iconView.setImageResource(R.drawable.menu2_default);
		}
		// The same view object is returned whether it was newly inflated or recycled.
		return convertView;
	}

}
