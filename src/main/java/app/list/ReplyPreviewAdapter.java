/*
 * Builds one styled line per reply in a reply preview list. When the reply targets another user,
 * and that user is not currentUserId, the line reads "Name 回复 Target: content    time". Otherwise
 * it reads "Name: content    time". Names and the time get text-appearance spans whose offsets
 * come from the lengths of the parts joined in order.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanlaren.huairen.R;

import app.model.Comment;
import app.util.DateUtils;

import java.util.List;

public class ReplyPreviewAdapter extends ArrayAdapter<Comment> {
	private LayoutInflater inflater;
	private Context context;
	
	/**
	 * Replies aimed at this user id drop the target name and use the short "Name: " form.
	 */
	private int currentUserId;
	
	
	public ReplyPreviewAdapter(Activity activity, List<Comment> comments, int currentUserId) {
	    super(activity, 0, comments);
	    this.inflater = activity.getLayoutInflater();
	    this.context = activity;
	    this.currentUserId = currentUserId;
    }
	 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_comment_reply_item, null);
            holder = new ViewHolder();
            holder.contentView = (TextView)convertView.findViewById(R.id.comment_reply_item_textview_content);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Comment comment = getItem(position);
        
        // The long form needs a reply-to user object, a positive reply-to id, and an id different
        // from currentUserId. If any of these fails, the short form is used.
        boolean replyTo = (comment.getReplyToUser()!=null && comment.getReplyToUserId() > 0);
        if (replyTo) {
        	replyTo = (comment.getReplyToUserId() != currentUserId);
        }
        
		if (replyTo) {
			// A missing author or username becomes an empty name, so the span offsets still line
			// up.
			String tmpUserName = "";
			if (comment.getUser() != null && comment.getUser().getUsername() != null) {
			    tmpUserName = comment.getUser().getUsername();
			}
			tmpUserName += " ";
			String tmpReplyToUserName = "";
			if (comment.getReplyToUser().getUsername() != null) {
			    tmpReplyToUserName = comment.getReplyToUser().getUsername();
			}
			tmpReplyToUserName += ": ";
			String tmpContent;
			if (comment.getContent() != null) {
			    tmpContent = comment.getContent();
			}
			else {
			    tmpContent = "";
			}
			String tmpAddTime = "    " + DateUtils.toMonthDayTime(comment.getAddTime());
			
			int userNameLength = tmpUserName.length();
			int replyWordLength = "回复".length();
			int replyToNameLength = tmpReplyToUserName.length();
			int contentLength = tmpContent.length();
			int addTimeLength = tmpAddTime.length();
			
			// With author "Amy", target "Bob" and content "hi", the parts are "Amy " (4), "回复"
			// (2), "Bob: " (5), "hi" (2), then the time. The name span is 0..4, the target span is
			// 6..11, and the time span starts at 13.
			String contentTxt = tmpUserName +"回复"+ tmpReplyToUserName + tmpContent + tmpAddTime;
			
			holder.contentView.setText(contentTxt);
			SpannableString spannableString = new SpannableString(contentTxt);
			
			spannableString.setSpan(new TextAppearanceSpan(context, R.style.comment_reply_tip_username), 0, userNameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //用户昵称
			spannableString.setSpan(new TextAppearanceSpan(context, R.style.comment_reply_tip_username), userNameLength+replyWordLength, userNameLength+replyWordLength+replyToNameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //被回复用户昵称
			// The time span begins after the name, reply word, target and content lengths, and
			// runs to the end of the text.
			spannableString.setSpan(new TextAppearanceSpan(context, R.style.comment_reply_tip_add_time), userNameLength+replyWordLength+replyToNameLength+contentLength, userNameLength+replyWordLength+replyToNameLength+contentLength+addTimeLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //添加时间
			
			holder.contentView.setText(spannableString, TextView.BufferType.SPANNABLE);
		}
		else {
			String tmpUserName = "";
			if (comment.getUser() != null && comment.getUser().getUsername() != null) {
			    tmpUserName = comment.getUser().getUsername();
			}
			// With author "Amy", the prefix is "Amy: " (5 chars), so the name span is 0..5 and
			// includes the colon and space. The time span starts at 5 plus the content length.
			tmpUserName += ": ";
			String tmpContent;
			if (comment.getContent() != null) {
			    tmpContent = comment.getContent();
			}
			else {
			    tmpContent = "";
			}
			String tmpAddTime = "    " + DateUtils.toMonthDayTime(comment.getAddTime());
			
			int userNameLength = tmpUserName.length();
			int contentLength = tmpContent.length();
			int addTimeLength = tmpAddTime.length();
			
			String contentTxt = tmpUserName + tmpContent + tmpAddTime;
			
			holder.contentView.setText(contentTxt);
			SpannableString spannableString = new SpannableString(contentTxt);
			
			spannableString.setSpan(new TextAppearanceSpan(context, R.style.comment_reply_tip_username), 0, userNameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //用户昵称
			spannableString.setSpan(new TextAppearanceSpan(context, R.style.comment_reply_tip_add_time), userNameLength+contentLength, userNameLength+contentLength+addTimeLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //添加时间
			
			holder.contentView.setText(spannableString, TextView.BufferType.SPANNABLE);
		}
        
		return convertView;
	}

	private class ViewHolder {
	    TextView contentView;
	}
}
