/*
 * Binds each Comment to a recycled list row: avatar, author sex, name and level, time, text, a
 * preview of the first reply, and reply and delete icons chosen by moduleId. The row's ViewHolder
 * is kept in the view's tag, so recycled rows skip the findViewById lookups. Each bind attaches
 * new click listeners that capture this adapter and the row's comment. Those listeners read
 * context, activity, moduleId and objectId from the adapter's package-visible fields. A row shows
 * delete when the session user matches the comment's userId, and report otherwise.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.model.Comment;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.DateUtils;

import java.util.List;

public class CommentListAdapter extends ArrayAdapter<Comment> {
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * context and activity hold the same Activity. Listeners use context for dialogs, broadcasts
	 * and startActivity, and activity where an Activity method such as startActivityForResult is
	 * needed.
	 */
	Context context;
	Activity activity;
	/**
	 * moduleId picks the icon set and theme colour for every row. Both moduleId and objectId are
	 * also copied into the intents that open the reply screens.
	 */
	int moduleId;
	int objectId;
	DisplayImageOptions options;
	
	public CommentListAdapter(Activity activity, List<Comment> comments, int moduleId, int objectId) {
      super(activity, 0, comments);
      this.inflater = activity.getLayoutInflater();
      this.context = activity;
      this.activity = activity;
      this.moduleId = moduleId;
      this.objectId = objectId;
        
		// The default avatar shows while loading and when the URI is empty. Images are cached in
		// memory and on disk. RGB_565 uses two bytes per pixel instead of ARGB_8888's four.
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
        // A null convertView means no row can be reused, so the layout is inflated and its child
        // views are looked up once into a new holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_comment_list_item, null);
            holder = new ViewHolder();
            holder.userInfoLayout = (LinearLayout)convertView.findViewById(R.id.comment_list_item_linearlayout_user_info);
            holder.avatarView = (ImageView)convertView.findViewById(R.id.comment_list_item_imageview_user_avatar);
            holder.sexView = (ImageView)convertView.findViewById(R.id.comment_list_item_imageview_user_sex);
            holder.userNameView = (TextView)convertView.findViewById(R.id.comment_list_item_textview_user_name);
            holder.levelView = (TextView)convertView.findViewById(R.id.user_level_view_textview_level);
            holder.addTimeView = (TextView)convertView.findViewById(R.id.comment_list_item_textview_add_time);
            holder.contentView = (TextView)convertView.findViewById(R.id.comment_list_item_textview_content);
            holder.replyTipLayout = (LinearLayout)convertView.findViewById(R.id.comment_single_reply_tip_view_linearlayout);
            holder.replyTipContentView = (TextView)convertView.findViewById(R.id.comment_single_reply_tip_view_textview_content);
            holder.replyTipTimeView = (TextView)convertView.findViewById(R.id.comment_single_reply_tip_view_textview_time);
            holder.replyTipCountView = (TextView)convertView.findViewById(R.id.comment_single_reply_tip_view_textview_replycount);
            
            holder.deleteLayout = (LinearLayout)convertView.findViewById(R.id.comment_bottom_handle_view_linearlayout_delete);
            holder.deleteIconView = (ImageView)convertView.findViewById(R.id.comment_bottom_handle_view_imageview_delete);
            holder.deleteTextView = (TextView)convertView.findViewById(R.id.comment_bottom_handle_view_textview_delete);
            holder.reportLayout = (LinearLayout)convertView.findViewById(R.id.comment_bottom_handle_view_linearlayout_report);
            holder.replyLayout = (LinearLayout)convertView.findViewById(R.id.comment_bottom_handle_view_linearlayout_reply);
            holder.replyIconView = (ImageView)convertView.findViewById(R.id.comment_bottom_handle_view_imageview_reply);
            holder.replyTextView = (TextView)convertView.findViewById(R.id.comment_bottom_handle_view_textview_reply);
            
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        final Comment comment = getItem(position);
		
		if (comment.getUser() != null && comment.getUser().getAvatar() != null && comment.getUser().getAvatar().length() > 0) {
			// The tag is set before displayImage so AvatarLoadListener can tell whether this row
			// still wants this URI when the load completes.
			holder.avatarView.setTag(comment.getUser().getAvatar());
			imageLoader.displayImage(comment.getUser().getAvatar(), holder.avatarView, options, new AvatarLoadListener(this, holder));
		}
		else {
			// Clearing the tag means a load still pending from a previous binding of this row will
			// not match, and the listener will show the default icon.
			holder.avatarView.setTag("");
			holder.avatarView.setImageResource(R.drawable.icon_user_avatar40b);
		}
		if (comment.getUser() != null) {
			// Any sex value above 0 selects icon_sex_1; 0 or a negative value selects icon_sex_0.
			holder.sexView.setImageResource(comment.getUser().getSex()>0?R.drawable.icon_sex_1:R.drawable.icon_sex_0);
			holder.userNameView.setText(comment.getUser().getUsername());
			holder.levelView.setText("Lv."+ AppHelper.getLevelForScore(comment.getUser().getScore()));
			holder.levelView.setBackgroundResource(AppHelper.getLevelColorRes(comment.getUser().getScore()));
		}
		else {
			holder.sexView.setImageResource(R.drawable.icon_sex_0);
			holder.userNameView.setText("");
			holder.levelView.setText("");
		}
		holder.addTimeView.setText(DateUtils.toMonthDayTime(comment.getAddTime()));
		holder.contentView.setText(comment.getContent());
		
		// Only the first element of getReplyComments is previewed. The count line uses
		// getReplyCount, not the size of that list.
		if (comment.getReplyComments() != null && comment.getReplyComments().size() > 0) {
			holder.replyTipLayout.setVisibility(View.VISIBLE);
			Comment replyComment = comment.getReplyComments().get(0); //只显示一条回复
			holder.replyTipTimeView.setText(DateUtils.toMonthDayTime(replyComment.getAddTime()));
			holder.replyTipCountView.setText("更多"+comment.getReplyCount()+"条回复...");
			String replyName = replyComment.getUser() != null ? replyComment.getUser().getUsername() : null;
			int usernameLength = 0;
			if (replyName != null) usernameLength = replyName.length();
			String replyTipContent = replyName + ": " + replyComment.getContent();
			holder.replyTipContentView.setText(replyTipContent);
			SpannableString spannableString = new SpannableString(replyTipContent);
			// The bold span covers the name plus the colon that follows it. For the name "Amy",
			// usernameLength is 3 and the span is 0..4, covering "Amy:". A null name leaves
			// usernameLength at 0.
			spannableString.setSpan(new TextAppearanceSpan(context, R.style.comment_reply_tip_username), 0, usernameLength+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.replyTipContentView.setText(spannableString, TextView.BufferType.SPANNABLE);
			// The listener is set only when the tip is visible; a hidden tip keeps its old
			// listener but cannot be clicked.
			holder.replyTipLayout.setOnClickListener(new OpenReplyListener(this, comment));
		}
		else {
			holder.replyTipLayout.setVisibility(View.GONE);
		}
		
		// moduleId is fixed for the adapter, so every row gets the same pair. Modules 1 and 2
		// share the shop icons, and 9 or any unlisted value falls to the official icons.
		switch (moduleId) {
		case 1:
		case 2:
			holder.replyIconView.setImageResource(R.drawable.replylight_icon_shop);
			holder.deleteIconView.setImageResource(R.drawable.deletelight_icon_shop);
			break;
		case 3:
			holder.replyIconView.setImageResource(R.drawable.replylight_icon_yp);
			holder.deleteIconView.setImageResource(R.drawable.deletelight_icon_yp);
			break;
		case 4:
			holder.replyIconView.setImageResource(R.drawable.replylight_icon_car);
			holder.deleteIconView.setImageResource(R.drawable.deletelight_icon_car);
			break;
		case 5:
			holder.replyIconView.setImageResource(R.drawable.replylight_icon_house);
			holder.deleteIconView.setImageResource(R.drawable.deletelight_icon_house);
			break;
		case 6:
			holder.replyIconView.setImageResource(R.drawable.replylight_icon_ug);
			holder.deleteIconView.setImageResource(R.drawable.deletelight_icon_ug);
			break;
		case 7:
			holder.replyIconView.setImageResource(R.drawable.replylight_icon_job);
			holder.deleteIconView.setImageResource(R.drawable.deletelight_icon_job);
			break;
		case 8:
			holder.replyIconView.setImageResource(R.drawable.replylight_icon_forum);
			holder.deleteIconView.setImageResource(R.drawable.deletelight_icon_forum);
			break;
		case 10:
			holder.replyIconView.setImageResource(R.drawable.replylight_icon_article);
			holder.deleteIconView.setImageResource(R.drawable.deletelight_icon_article);
			break;
			
		default:
			holder.replyIconView.setImageResource(R.drawable.replylight_icon_official);
			holder.deleteIconView.setImageResource(R.drawable.deletelight_icon_official);
			break;
		}
		
		int themeColor = AppHelper.getThemeColor(moduleId);
		holder.replyTextView.setTextColor(themeColor);
		// Exactly one of delete and report is visible on each row. The delete text takes the theme
		// colour only when it is shown.
		if (UserSession.getInstance().isUser(comment.getUserId())) {
			holder.deleteLayout.setVisibility(View.VISIBLE);
			holder.reportLayout.setVisibility(View.GONE);
			holder.deleteTextView.setTextColor(themeColor);
		}
		else {
			holder.deleteLayout.setVisibility(View.GONE);
			holder.reportLayout.setVisibility(View.VISIBLE);
		}
		
		// New listeners are created on every bind, so a recycled row acts on the comment it now
		// shows, not the one it showed before.
		holder.userInfoLayout.setOnClickListener(new OpenUserProfileListener(this, comment));
		holder.replyLayout.setOnClickListener(new ReplyClickListener(this, comment));
		holder.reportLayout.setOnClickListener(new ReportClickListener(this, comment));
		holder.deleteLayout.setOnClickListener(new DeleteClickListener(this, comment));
		
        return convertView;
    }
    
    /**
     * Caches a row's child views. The private constructor means only this adapter creates holders.
     */
    class ViewHolder {
    	LinearLayout userInfoLayout;
    	ImageView avatarView;
    	ImageView sexView;
    	TextView userNameView;
    	TextView levelView;
    	TextView addTimeView;
    	TextView contentView;
    	LinearLayout replyTipLayout;
    	TextView replyTipContentView;
    	TextView replyTipTimeView;
    	TextView replyTipCountView;
    	LinearLayout deleteLayout;
    	ImageView deleteIconView;
        TextView deleteTextView;
    	LinearLayout reportLayout;
    	LinearLayout replyLayout;
    	ImageView replyIconView;
        TextView replyTextView;

        private ViewHolder() {}
    }
}
