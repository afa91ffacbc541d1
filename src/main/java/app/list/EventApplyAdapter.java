/*
 * Lists the current user's applications as rows with a title, a status badge and a subtitle, one
 * row per message item. The item's kind picks the title prefix, and its status picks the badge
 * colour, the label and which text fills the subtitle. Row widgets are cached in a holder kept in
 * the view's tag, so recycled rows skip the lookups.
 */
package app.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanlaren.huairen.R;

import app.model.MessageItem;
import app.util.IdUtils;

import java.util.List;

@SuppressLint("ViewConstructor")
public class EventApplyAdapter extends ArrayAdapter<MessageItem> {
	private LayoutInflater inflater;

	public EventApplyAdapter(Activity activity, List<MessageItem> objects) {
		super(activity, 0, objects);
		inflater = activity.getLayoutInflater();
	}

	/**
	 * Holds the three text widgets of one inflated row.
	 */
	private class ApplyViewHolder {
		TextView titleView;
		TextView statusView;
		TextView subtitleView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ApplyViewHolder holder = null;
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered; otherwise the holder saved
			// in the tag is reused.
			convertView = inflater.inflate(
					R.layout.listview_clubevent_myapply_formember, null);
			holder = new ApplyViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.listview_clubevent_myapply_formember_textview_title);
			holder.statusView = (TextView) convertView
					.findViewById(R.id.listview_clubevent_myapply_formember_textview_status);
			holder.subtitleView = (TextView) convertView
					.findViewById(R.id.listview_clubevent_myapply_formember_textview_subtitle);
			convertView.setTag(holder);
		} else {
			holder = (ApplyViewHolder) convertView.getTag();
		}
		MessageItem message = getItem(position);
		// Kind 1 prefixes the object title with "join club", kind 3 with "join event"; any other
		// kind shows the title alone.
		switch (message.getKind()) {
		case 1:
			holder.titleView.setText("加入俱乐部: "
					+ IdUtils.nullToEmpty(message.getObjectTitle()));
			break;
		case 3:
			holder.titleView.setText("参加活动: "
					+ IdUtils.nullToEmpty(message.getObjectTitle()));
			break;
		default:
			holder.titleView.setText(""
					+ IdUtils.nullToEmpty(message.getObjectTitle()));
			break;
		}
		// Status 1 shows a yellow awaiting-verification badge, 2 a green approved badge and 3 a
		// red rejected badge; any other status gets a clear, empty badge.
		switch (message.getStatus()) {
		case 1:
			holder.statusView
					.setBackgroundResource(R.color.status_yellow_color);
			holder.statusView.setText("等待验证");
			holder.subtitleView.setText(IdUtils.nullToEmpty(message
					.getMessage()));
			break;
		case 2:
			holder.statusView.setBackgroundResource(R.color.status_green_color);
			holder.statusView.setText("已同意");
			holder.subtitleView.setText(IdUtils.nullToEmpty(message
					.getMessage()));
			break;
		case 3:
			holder.statusView.setBackgroundResource(R.color.status_red_color);
			holder.statusView.setText("被拒绝");
			// Only a rejected application shows the rejection message; every other status shows
			// the application's own message.
			holder.subtitleView.setText(IdUtils.nullToEmpty(message
					.getRejectMsg()));
			break;
		 default:
			holder.statusView.setBackgroundResource(R.color.clear_color);
			holder.statusView.setText("");
			holder.subtitleView.setText(IdUtils.nullToEmpty(message
					.getMessage()));
			break;
		}
		return convertView;
	}
}
