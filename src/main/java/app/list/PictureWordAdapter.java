/*
 * Lays out a sequence of picture-and-text entries, each row showing an optional picture sized to
 * the screen width and an optional text block. When an item has an image URL, getView sets the
 * picture's height from the item's height-to-width ratio and tags the view with the URL. It then
 * loads the image, with PictureLoadListener checking that tag, and attaches a PictureClickListener
 * that broadcasts the item. Without a URL the picture collapses.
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
import app.model.PictureWord;
import app.util.ScreenUtil;

import java.util.List;

public class PictureWordAdapter extends ArrayAdapter<PictureWord> {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions pictureOptions;
    private LayoutInflater inflater;

    public PictureWordAdapter(Activity activity, List<PictureWord> items) {
        super(activity, 0, items);
        inflater = activity.getLayoutInflater();

        // default_pic600400 covers loading, failure and empty URLs, and resetViewBeforeLoading
        // clears a recycled view before the new load starts.
        pictureOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_pic600400)
                .showImageOnFail(R.drawable.default_pic600400)
                .showImageForEmptyUri(R.drawable.default_pic600400)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
    }

    /**
     * Package-visible so PictureLoadListener can reach the picture view.
     */
    class PictureWordHolder {
        ImageView picture;
        TextView word;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PictureWordHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_picture_word_detail, null);
            holder = new PictureWordHolder();
            holder.picture = convertView.findViewById(R.id.listview_picture_word_detail_imageview_picture);
            holder.word = convertView.findViewById(R.id.listview_picture_word_detail_textview_word);
            convertView.setTag(holder);
        }
        else {
            holder = (PictureWordHolder)convertView.getTag();
        }

        PictureWord item = getItem(position);

        if (item.getImage() != null && item.getImage().length() > 0) {
            holder.picture.setVisibility(View.VISIBLE);

            int screenWidth = ScreenUtil.getScreenWidth();
            ViewGroup.LayoutParams para = holder.picture.getLayoutParams();
            // Height is (screen width minus 30dp) times the item's ratio, e.g. a 1080-pixel screen
            // with dpToPx(30) at 90 and ratio 0.75 gives 990 * 0.75 = 742.5, truncated to 742.
            para.height = (int) ((screenWidth - ScreenUtil.dpToPx(30)) * item.getHeightWidthRatio());
            holder.picture.setLayoutParams(para);

            holder.picture.setTag(item.getImage());
            imageLoader.displayImage(item.getImage(), holder.picture, pictureOptions, new PictureLoadListener(holder));

            holder.picture.setOnClickListener(new PictureClickListener(item));
        }
        else {
            // GONE removes the picture from layout; the emptied tag and the placeholder keep a
            // recycled row from showing the previous item's image.
            holder.picture.setVisibility(View.GONE);
            holder.picture.setTag("");
            holder.picture.setImageResource(R.drawable.default_pic600400);
        }

        // Content is checked through its toString, so any content with characters shows the text
        // view, while null or empty content hides it.
        if (item.getContent() != null && item.getContent().toString().length() > 0) {
            holder.word.setVisibility(View.VISIBLE);
            holder.word.setText(item.getContent());
        }
        else {
            holder.word.setVisibility(View.GONE);
        }

        return convertView;
    }

}
