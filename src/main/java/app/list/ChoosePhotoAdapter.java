/*
 * Shows locally chosen photos, one ImageView per PhotoItem, set straight from the item's path
 * parsed as a Uri. It extends BaseAdapter over the caller's list, which it keeps by reference, so
 * changes to that list show after notifyDataSetChanged. Rows are reused through a ViewHolder
 * stored in each row's tag.
 */
package app.list;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanlaren.huairen.R;

import java.util.List;

public class ChoosePhotoAdapter extends BaseAdapter {
	private List<PhotoItem> photos;
	private LayoutInflater inflater;

	public ChoosePhotoAdapter(Context context, List<PhotoItem> list) {
		this.photos = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows. getItem and getView index the list directly and are only
		// reached when the count is above zero.
		return photos != null ? photos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.deal_create_module_choosephoto_item, null);

			holder = new ViewHolder();
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.deal_create_choosephoto_module_imageview_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PhotoItem item = photos.get(position);
		// setImageURI decodes the file on every bind, with no caching or scaling.
		holder.thumbnail.setImageURI(Uri.parse(item.getPath()));

		return convertView;
	}

	private class ViewHolder {
		public ImageView thumbnail;
	}

}
