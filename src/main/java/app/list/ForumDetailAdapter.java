/*
 * Binds a list of ForumPost items to rows of listview_forum_detail_item and caches a view holder
 * in each row's tag. Each getView call fills in the avatar, author info, floor, time, content,
 * pictures, a preview of the first nested reply and the action buttons. It also attaches new
 * listeners that carry the row's post. Images load through the shared ImageLoader with the two
 * option sets built in the constructor. Each image view's tag records the URI it expects, so the
 * load listeners can spot stale results. mainForumUserId is read on every bind to decide whether
 * the owner tag shows.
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

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.model.ForumPost;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.DateUtils;

import java.util.List;

public class ForumDetailAdapter extends ArrayAdapter<ForumPost> {
	
	/**
	 * Keeps the looked-up child views of one row so a recycled row skips findViewById.
	 * pictureViews has eight fixed slots that match pic0 to pic7 in the layout.
	 */
	class ForumDetailViewHolder{
		LinearLayout userInfoLayout;
		ImageView avatarImage;
		ImageView sexImage;
		TextView userNameText;
		TextView levelText;
		TextView ownerTagText;
		TextView floorText;
		TextView addTimeText;
		TextView contentText;
		ImageView[] pictureViews = new ImageView[8];
		LinearLayout replyTipLayout;
		TextView replyTipContent;
		TextView replyTipTime;
		TextView replyCountText;
		LinearLayout deleteLayout;
		ImageView deleteIcon;
		TextView deleteText;
		LinearLayout reportLayout;
		LinearLayout replyLayout;
		ImageView replyIcon;
		TextView replyText;
	}
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	/**
	 * Avatar options show icon_user_avatar40b while loading and for an empty URI. Unlike
	 * pictureOptions, they set no image for a failed load.
	 */
	DisplayImageOptions avatarOptions;
	DisplayImageOptions pictureOptions;
	/**
	 * context and activity hold the same Activity. The listeners use context for dialogs and plain
	 * starts, and activity where startActivityForResult is needed.
	 */
	Context context;
	Activity activity;
	
	/**
	 * User id of the thread's main author. Rows whose post userId equals it show the owner tag,
	 * and ForumReplyClickListener passes it on. It stays 0 until a caller sets it.
	 */
	public int mainForumUserId;
	
	public ForumDetailAdapter(Activity activity, List<ForumPost> commentList) {
		super(activity, 0, commentList);
		inflater = activity.getLayoutInflater();
		context = activity;
		this.activity = activity;
		// RGB_565 uses half the memory per pixel of ARGB_8888 but drops alpha. EXACTLY scales the
		// decoded image to the target view's size.
		avatarOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_user_avatar40b)
			.showImageForEmptyUri(R.drawable.icon_user_avatar40b)
			.delayBeforeLoading(0)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.build();
		pictureOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_pic600400)
			.showImageForEmptyUri(R.drawable.default_pic600400)
			.showImageOnFail(R.drawable.default_pic600400)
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
		//1.复用convertView对象
		ForumDetailViewHolder viewHolder;
		ForumPost forumItem;
		
		// A null convertView means there is no row to recycle. A new row is inflated, every child
		// is looked up once, and the holder is stored in the row's tag for later reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_forum_detail_item, null);
			//通过findViewById这样的方法来获取控件
			viewHolder = new ForumDetailViewHolder();
			viewHolder.userInfoLayout = (LinearLayout) convertView.findViewById(R.id.forum_detail_item_linearlayout_user_info);
			viewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.forum_detail_item_imageview_user_avatar);
			viewHolder.sexImage = (ImageView) convertView.findViewById(R.id.forum_detail_item_imageview_user_sex);
			viewHolder.userNameText = (TextView) convertView.findViewById(R.id.forum_detail_item_textview_user_name);
			viewHolder.levelText = (TextView) convertView.findViewById(R.id.user_level_view_textview_level);
			viewHolder.ownerTagText = (TextView) convertView.findViewById(R.id.forum_detail_item_textview_is_mainforum_owner);
			viewHolder.floorText = (TextView) convertView.findViewById(R.id.forum_detail_item_textview_floor);
			viewHolder.addTimeText = (TextView) convertView.findViewById(R.id.forum_detail_item_textview_add_time);
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.forum_detail_item_textview_content);
			// 图片
			viewHolder.pictureViews[0] = (ImageView) convertView.findViewById(R.id.forum_detail_item_imageview_pic0);
			viewHolder.pictureViews[1] = (ImageView) convertView.findViewById(R.id.forum_detail_item_imageview_pic1);
			viewHolder.pictureViews[2] = (ImageView) convertView.findViewById(R.id.forum_detail_item_imageview_pic2);
			viewHolder.pictureViews[3] = (ImageView) convertView.findViewById(R.id.forum_detail_item_imageview_pic3);
			viewHolder.pictureViews[4] = (ImageView) convertView.findViewById(R.id.forum_detail_item_imageview_pic4);
			viewHolder.pictureViews[5] = (ImageView) convertView.findViewById(R.id.forum_detail_item_imageview_pic5);
			viewHolder.pictureViews[6] = (ImageView) convertView.findViewById(R.id.forum_detail_item_imageview_pic6);
			viewHolder.pictureViews[7] = (ImageView) convertView.findViewById(R.id.forum_detail_item_imageview_pic7);
			
			//回复信息
			viewHolder.replyTipLayout = (LinearLayout) convertView.findViewById(R.id.comment_single_reply_tip_view_linearlayout);
			viewHolder.replyTipContent = (TextView) convertView.findViewById(R.id.comment_single_reply_tip_view_textview_content);
			viewHolder.replyTipTime = (TextView) convertView.findViewById(R.id.comment_single_reply_tip_view_textview_time);
			viewHolder.replyCountText = (TextView) convertView.findViewById(R.id.comment_single_reply_tip_view_textview_replycount);
			
			//底部操作按钮
			viewHolder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.comment_bottom_handle_view_linearlayout_delete);
			viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.comment_bottom_handle_view_imageview_delete);
			viewHolder.deleteText = (TextView) convertView.findViewById(R.id.comment_bottom_handle_view_textview_delete);
			viewHolder.reportLayout = (LinearLayout) convertView.findViewById(R.id.comment_bottom_handle_view_linearlayout_report);
			viewHolder.replyLayout = (LinearLayout) convertView.findViewById(R.id.comment_bottom_handle_view_linearlayout_reply);
			viewHolder.replyIcon = (ImageView) convertView.findViewById(R.id.comment_bottom_handle_view_imageview_reply);
			viewHolder.replyText = (TextView) convertView.findViewById(R.id.comment_bottom_handle_view_textview_reply);
			//将viewHolder缓存 到 convertView里
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ForumDetailViewHolder) convertView.getTag(); 
		}
		forumItem = (ForumPost) this.getItem(position);
		// 设置头像
		if (forumItem.getUser() != null && forumItem.getUser().getAvatar() != null && forumItem.getUser().getAvatar().length() > 0) {
			// The tag is set before displayImage so ForumAvatarImageListener can compare the
			// finished URI with it. A null user or a null or empty avatar gets the static
			// placeholder and an empty tag.
			viewHolder.avatarImage.setTag(forumItem.getUser().getAvatar());
			imageLoader.displayImage(forumItem.getUser().getAvatar(), viewHolder.avatarImage,
					avatarOptions, new ForumAvatarImageListener(this, viewHolder));
		} else {
				viewHolder.avatarImage.setTag("");
				viewHolder.avatarImage.setImageResource(R.drawable.icon_user_avatar40b);
			
		}
		// 设置性别
		if (forumItem.getUser() != null) {
		viewHolder.sexImage.setImageResource(
				forumItem.getUser().getSex() > 0 ? R.drawable.icon_sex_1 : R.drawable.icon_sex_0);
		viewHolder.userNameText.setText(forumItem.getUser().getUsername());
		viewHolder.levelText.setText("Lv." + AppHelper.getLevelForScore(forumItem.getUser().getScore()));
		viewHolder.levelText.setBackgroundResource(
				AppHelper.getLevelColorRes(forumItem.getUser().getScore()));
		} else {
			viewHolder.sexImage.setImageResource(R.drawable.icon_sex_0);
			viewHolder.userNameText.setText("");
			viewHolder.levelText.setText("");
		}
		viewHolder.addTimeText.setText(DateUtils.toMonthDayTime(forumItem.getAddTime()));
		// Shown only when the post's author is mainForumUserId.
		viewHolder.ownerTagText.setVisibility(
				forumItem.getUserId() == mainForumUserId ? View.VISIBLE : View.GONE);
		// Adding "" turns the floor int into text. setText(int) would instead treat the number as
		// a string resource id.
		viewHolder.floorText.setText("" + forumItem.getFloor());
		viewHolder.contentText.setText(forumItem.getContent());
		//隐藏
		for (ImageView imageView : viewHolder.pictureViews) {
			imageView.setVisibility(View.GONE);
			imageView.setTag("");
		}
		//显示图片
		if (forumItem.getImages() != null && forumItem.getImages().length > 0) {
			// Slot i shows image i. For example, 3 images make slots 0 to 2 visible and leave 3 to
			// 7 hidden. Each visible slot gets its URL as its tag for ForumPictureImageListener,
			// and its click listener carries index i for the pager.
			for (int i = 0; i < forumItem.getImages().length; i++) {
				String tmpImageUrl = forumItem.getImages()[i];
				ImageView imageView = viewHolder.pictureViews[i];
				imageView.setVisibility(View.VISIBLE);
				imageView.setTag(tmpImageUrl);
				imageLoader.displayImage(tmpImageUrl,imageView,
						pictureOptions, new ForumPictureImageListener(this, imageView));
				imageView.setOnClickListener(new ForumPictureClickListener(this, forumItem, i));
			}
		}
		// The preview shows only the first nested reply, plus the total reply count from
		// getReplyCount.
		if (forumItem.getReplyForums() != null && forumItem.getReplyForums().size() > 0) {
			viewHolder.replyTipLayout.setVisibility(View.VISIBLE);
			ForumPost tmpForum = (ForumPost) forumItem.getReplyForums().get(0);
			viewHolder.replyTipTime.setText(DateUtils.toMonthDayTime(tmpForum.getAddTime()));
			viewHolder.replyCountText.setText("更多" + forumItem.getReplyCount() + "条回复...");
			// Without a user on the reply, replyName is null and usernameLength stays 0.
			String replyName = tmpForum.getUser() != null ? tmpForum.getUser().getUsername() : null;
			int usernameLength = 0;
			if (replyName != null) {
				usernameLength = replyName.length();
			}
			// The text is "name: content". The span from 0 to usernameLength + 1 styles the name
			// and its colon. For example, the name "Li" gives the span [0,3) over "Li:".
			String itemString = new StringBuilder()
				.append(replyName).append(": ")
				.append(tmpForum.getContent()).toString();
			viewHolder.replyTipContent.setText(itemString);
			//2个样式
			SpannableString ss = new SpannableString(itemString);
			ss.setSpan(
					new TextAppearanceSpan(context, R.style.comment_reply_tip_username),
					0,
					usernameLength + 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.replyTipContent.setText(ss, TextView.BufferType.SPANNABLE);
			
			// Not set in the else branch. Because the layout is then GONE, it cannot be tapped.
			viewHolder.replyTipLayout.setOnClickListener(new ForumReplyClickListener(this, forumItem));
		} else {
			viewHolder.replyTipLayout.setVisibility(View.GONE);
		}
		
		//操作按钮的主题色
		viewHolder.replyIcon.setImageResource(R.drawable.replylight_icon_forum);
		viewHolder.deleteIcon.setImageResource(R.drawable.deletelight_icon_forum);
		// themeColor always goes on the reply text, and on the delete text only for the user's own
		// posts.
		final int themeColor = AppHelper.getThemeColor(8);
		viewHolder.replyText.setTextColor(themeColor);
		//我的贴子显示“删除”，其他贴子显示“举报”
		if (UserSession.getInstance().isUser(forumItem.getUserId())) {
			viewHolder.deleteLayout.setVisibility(View.VISIBLE);
			viewHolder.reportLayout.setVisibility(View.GONE);
			viewHolder.deleteText.setTextColor(themeColor);
		} else {
			viewHolder.deleteLayout.setVisibility(View.GONE);
			viewHolder.reportLayout.setVisibility(View.VISIBLE);
		}
		
		// New listeners are made on every bind so each one captures this row's forumItem. Keeping
		// the old listeners on a recycled row would act on the post it showed before.
		viewHolder.userInfoLayout.setOnClickListener(new ForumUserClickListener(this, forumItem));
		viewHolder.replyLayout.setOnClickListener(new ForumCreateClickListener(this, forumItem));
		viewHolder.reportLayout.setOnClickListener(new ForumReportClickListener(this, forumItem));
		viewHolder.deleteLayout.setOnClickListener(new ForumDeleteClickListener(this, forumItem));
		return convertView;
		
	}
	
}
