/*
 * Binds comments to rows in a list of the user's replies: avatar via the shared image loader,
 * author sex, name and level, time, a category label and the content. Holders are cached in each
 * row's tag for reuse. Unlike the comment list, rows carry no click actions, and the category
 * comes from each comment's own moduleId rather than one adapter-wide value.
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
import app.model.Comment;
import app.util.AppHelper;
import app.util.DateUtils;

import java.util.List;

public class MyReplyListAdapter extends ArrayAdapter<Comment> {
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	public MyReplyListAdapter(Activity activity, List<Comment> comments) {
      super(activity, 0, comments);
      this.inflater = activity.getLayoutInflater();
        
  		// The default avatar shows while loading and for an empty URI. Images are cached in memory
  		// and on disk and decoded as RGB_565 to halve pixel memory.
  		options = new DisplayImageOptions.Builder()
  			.showImageOnLoading(R.drawable.icon_user_avatar40b)
  			.showImageForEmptyUri(R.drawable.icon_user_avatar40b)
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
        // A new row is inflated and its views are looked up only when there is nothing to recycle.
        // Otherwise the holder comes back from the row's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_comment_my_reply, null);
            holder = new ViewHolder();
            holder.avatarView = (ImageView)convertView.findViewById(R.id.comment_my_reply_item_imageview_user_avatar);
            holder.sexView = (ImageView)convertView.findViewById(R.id.comment_my_reply_item_imageview_user_sex);
            holder.userNameView = (TextView)convertView.findViewById(R.id.comment_my_reply_item_textview_user_name);
            holder.levelView = (TextView)convertView.findViewById(R.id.user_level_view_textview_level);
            holder.typeView = (TextView)convertView.findViewById(R.id.comment_my_reply_item_textview_type);
            holder.addTimeView = (TextView)convertView.findViewById(R.id.comment_my_reply_item_textview_add_time);
            holder.contentView = (TextView)convertView.findViewById(R.id.comment_my_reply_item_textview_content);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        final Comment comment = getItem(position);
		
		if (comment.getUser() != null && comment.getUser().getAvatar() != null && comment.getUser().getAvatar().length() > 0) {
			// The avatar URI goes into the tag before loading so MyReplyAvatarListener can detect
			// a row that has been rebound.
			holder.avatarView.setTag(comment.getUser().getAvatar());
			imageLoader.displayImage(comment.getUser().getAvatar(), holder.avatarView, options, new MyReplyAvatarListener(this, holder));
		}
		else {
			// An empty tag makes any load still pending for this row's old comment mismatch, so
			// that load falls back to the default icon.
			holder.avatarView.setTag("");
			holder.avatarView.setImageResource(R.drawable.icon_user_avatar40b);
		}
		if (comment.getUser() != null) {
			holder.sexView.setImageResource(comment.getUser().getSex()>0?R.drawable.icon_sex_1:R.drawable.icon_sex_0);
			holder.userNameView.setText(comment.getUser().getUsername());
			holder.levelView.setText("Lv."+ AppHelper.getLevelForScore(comment.getUser().getScore()));
			holder.levelView.setBackgroundResource(AppHelper.getLevelColorRes(comment.getUser().getScore()));
		}
		else {
			holder.sexView.setImageDrawable(null);
			holder.userNameView.setText("");
			holder.levelView.setText("");
			holder.levelView.setBackgroundResource(0);
		}
		holder.addTimeView.setText(DateUtils.toMonthDayTime(comment.getAddTime()));
		
		// The label is shown only when getCategoryName returns non-empty text for the comment's
		// moduleId. Its background colour also comes from that moduleId.
		holder.typeView.setText(AppHelper.getCategoryName(comment.getModuleId()));
		if (holder.typeView.getText().length() > 0) {
			holder.typeView.setVisibility(View.VISIBLE);
			holder.typeView.setBackgroundResource(AppHelper.getCategoryColorRes(comment.getModuleId()));
		}
		else {
			holder.typeView.setVisibility(View.GONE);
		}

		holder.contentView.setText(comment.getContent());
		
        return convertView;
    }
    
    class ViewHolder {
    	ImageView avatarView;
    	ImageView sexView;
    	TextView userNameView;
    	TextView levelView;
    	TextView typeView;
    	TextView addTimeView;
    	TextView contentView;

    	private ViewHolder() {}
    }
}
