/*
 * Renders each forum post of a comment-reply list as a single styled line in a recycled row.
 * getView builds the line in one of two formats: "name 回复 target: content    time" when the post
 * replies to a user other than the current one, otherwise "name: content    time". In both cases
 * the pieces are concatenated first and their lengths recorded. TextAppearanceSpan ranges are then
 * placed from those running lengths, giving the user names and the time their own styles. The
 * current user id passed to the constructor decides which format a post gets.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanlaren.huairen.R;

import app.model.ForumPost;
import app.util.DateUtils;

import java.util.List;

public class CommentReplyAdapter extends ArrayAdapter<ForumPost> {

	private LayoutInflater inflater;

	/**
	 * currentuserId is compared with each post's reply-to user id in getView, so it must use the
	 * same id space as ForumPost.getReplyToUserId().
	 */
	public CommentReplyAdapter(Activity activity, List<ForumPost> forums, int currentuserId) {
		super(activity, 0, forums);
		inflater = activity.getLayoutInflater();
		// Kept because every TextAppearanceSpan built in getView needs a Context to resolve its
		// style resource.
		context = activity;
		this.currentUserId = currentuserId;
	}

	private Context context;

	private int currentUserId = 0;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentReplyViewHolder holder;
		// Only a freshly inflated row looks up its TextView; a recycled row takes its holder back
		// from the view tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.listview_comment_reply_item, null);
			holder = new CommentReplyViewHolder();
			// 内容
			holder.contentView = (TextView) convertView
					.findViewById(R.id.comment_reply_item_textview_content);
			convertView.setTag(holder);
		} else {
			holder = (CommentReplyViewHolder) convertView.getTag();
		}

		ForumPost forum = getItem(position);

		boolean tipMe = true;
		
		// The reply format is used only when a reply-to user object exists, its id is positive and
		// it is not the viewer; a reply addressed to the viewer falls back to the plain format.
		if((forum.getReplyToUser() == null) || (forum.getReplyToUserId() <= 0) || (forum.getReplyToUserId() == currentUserId)){
			tipMe = false;
		}
		if (tipMe) {
			
			// The post's user is dereferenced directly, so it must be non-null; only a null
			// username is tolerated and becomes empty. The trailing space keeps the name apart
			// from 回复.
			String userName = (forum.getUser().getUsername() != null ? forum.getUser().getUsername() : "") + " ";
			String replyToUserName = (forum.getReplyToUser().getUsername() != null ? forum.getReplyToUser().getUsername() : "") + ": ";
			String contentString = forum.getContent() != null ? forum.getContent() : "";
			// The four leading spaces put a visual gap before the time and are counted in
			// addTimeLen, so they fall inside the time span.
			String addTime = "    "+DateUtils.toMonthDayTime(forum.getAddTime());
			
			// Offsets example: "Ann " is 4, 回复 is 2, "Bob: " is 5 and content "hi" is 2, so the
			// spans cover [0,4) and [6,11), and the time span starts at 13.
			int userNameLen = userName.length();
			int replyStringLen = "回复".length();
			int replyToUserNameLen = replyToUserName.length();
			int commentContentLen = contentString.length();
			int addTimeLen = addTime.length();
			
			String contentString2 =  userName + "回复" + replyToUserName + contentString + addTime;
			
			holder.contentView.setText(contentString2);
			
			Spannable sp = new SpannableString(contentString2);
		    sp.setSpan(new TextAppearanceSpan(context, R.style.comment_reply_tip_username),
		    		0, userNameLen,
		    		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    
		    // The second span starts after the name plus 回复, so 回复 itself keeps the TextView's
		    // default appearance.
		    sp.setSpan(new TextAppearanceSpan(context, R.style.comment_reply_tip_username),
		    		userNameLen+replyStringLen,
		    		userNameLen+replyStringLen+replyToUserNameLen,
		    		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    
		    // The content gets no span; the time span runs from the end of the content to the end
		    // of the string.
		    sp.setSpan(new TextAppearanceSpan(context, R.style.comment_reply_tip_add_time),
		    		userNameLen+replyStringLen+replyToUserNameLen+commentContentLen,
		    		userNameLen+replyStringLen+replyToUserNameLen+commentContentLen+addTimeLen,
		    		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    
		    holder.contentView.setText(sp, TextView.BufferType.SPANNABLE);
			
		} else {
			
			// In the plain format ": " follows the name and is covered by the name span, because
			// it is counted in userNameLen.
			String userName = (forum.getUser().getUsername() != null ? forum.getUser().getUsername() : "") + ": ";
			String commentContent = forum.getContent() != null ? forum.getContent() : "";
			String addTime = "    "+DateUtils.toMonthDayTime(forum.getAddTime());
			
			int userNameLen = userName.length();
			int commentContentLen = commentContent.length();
			int addTimeLen = addTime.length();
			
			commentContent = userName + commentContent + addTime;
			
			holder.contentView.setText(commentContent);
			
			Spannable sp = new SpannableString(commentContent);
		    sp.setSpan(new TextAppearanceSpan(context, R.style.comment_reply_tip_username),
		    		0, userNameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    
		    // Example: "Ann: " is 5 and content "ok" is 2, so the time span starts at index 7 and
		    // runs to the end.
		    sp.setSpan(new TextAppearanceSpan(context, R.style.comment_reply_tip_add_time),
		    		userNameLen+commentContentLen, userNameLen+commentContentLen+addTimeLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    
		    holder.contentView.setText(sp, TextView.BufferType.SPANNABLE); 
		}
		
		return convertView;
	}

	/**
	 * Caches the row's only TextView, so findViewById runs once per inflated row and not on every
	 * bind.
	 */
	private class CommentReplyViewHolder {

		TextView contentView;

	}

}
