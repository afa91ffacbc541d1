/*
 * Binds Post items into list rows showing the title, the add time formatted by DateUtils, and a
 * logo loaded through the shared ImageLoader. getView reuses row views by keeping a ViewHolder in
 * each row's tag. Before a load starts it writes the logo URI into the ImageView's own tag, so
 * ArticleListImageListener can compare the finished URI with what the row currently wants. Rows
 * without a logo get an empty tag and the default picture, with no load.
 */
package app.list;

import android.annotation.SuppressLint;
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
import app.model.Post;
import app.util.DateUtils;

@SuppressLint("ViewConstructor")
public class ArticleListAdapter extends ArrayAdapter<Post> {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;

	/**
	 * Built once per adapter: default_pic70 is shown while loading, for an empty URI and on
	 * failure, and images are cached in memory and on disc, scaled EXACTLY and decoded as RGB_565
	 * (2 bytes per pixel instead of 4 for ARGB_8888).
	 */
	DisplayImageOptions displayOptions;

	public ArticleListAdapter(Activity activity, List<Post> list) {
		// Resource id 0 is never used because getView is overridden and inflates its own layout.
		super(activity, 0, list);
		this.inflater = activity.getLayoutInflater();

		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_pic70)
				.showImageForEmptyUri(R.drawable.default_pic70)
				.showImageOnFail(R.drawable.default_pic70)
				.delayBeforeLoading(0).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means there is no recycled row, so the child views are looked up only
		// here, once per inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_article_list, null);
			holder = new ViewHolder();

			holder.title = (TextView) convertView
					.findViewById(R.id.listview_article_list_textview_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.listview_article_list_textview_time);
			holder.picture = (ImageView) convertView
					.findViewById(R.id.listview_article_list_imageview_pic);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Post article = getItem(position);

		holder.title.setText(article.getTitle());
		holder.time.setText(DateUtils.toChineseFullDate(article.getAddTime()));

		// A null logo and an empty logo both go to the else branch.
		if (article.getLogo() != null && article.getLogo().length() > 0) {
			// The tag is set before displayImage so the listener sees the URI this row is waiting
			// for.
			holder.picture.setTag(article.getLogo());
			imageLoader.displayImage(article.getLogo(), holder.picture,
					this.displayOptions, new ArticleListImageListener(this,
							holder));
		} else {
			// An empty tag marks that the row waits for no URI, so a load still finishing from
			// this row's earlier binding will not match it.
			holder.picture.setTag("");
			holder.picture.setImageResource(R.drawable.default_pic70);
		}

		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView time;
		ImageView picture;

		private ViewHolder() {
		}
	}

}
