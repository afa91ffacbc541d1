/*
 * Lists contact entries as one line of text per row, with the format chosen by the entry's kind.
 * Each row's text view is cached in a holder on the view tag so recycled rows skip the lookup.
 */
package app.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanlaren.huairen.R;

import java.util.List;

import app.model.ContactItem;

public class ContactUsAdapter extends ArrayAdapter<ContactItem> {
	private LayoutInflater inflater;

	public ContactUsAdapter(Activity activity, List<ContactItem> items) {
		super(activity, 0, items);

		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder;
		if (null == convertView) {
			// Inflated without a parent, because the ListView attaches the returned row itself.
			convertView = inflater.inflate(R.layout.listview_contact_us, null);
			holder = new ContactViewHolder();

			holder.text = (TextView) convertView.findViewById(R.id.listview_contact_us_textview_text);

			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}
		
		ContactItem ci = getItem(position);
		
		// Kind 1 shows "name (phone)", e.g. "Service (123)". Kind 2 shows the name alone, and
		// kinds 3 and 4 show "name: phone". Any other kind hides the row's text, and each case
		// resets visibility so recycled rows stay correct.
		switch (ci.getKind()) {
		    case 1:
		    	holder.text.setVisibility(View.VISIBLE);
			    holder.text.setText(new StringBuilder(String.valueOf(ci.getName())).append(" (").append(ci.getPhone()).append(")").toString());
		    	break;
		    case 2:
		    	holder.text.setVisibility(View.VISIBLE);
		    	holder.text.setText(ci.getName());
		    	break;
		    case 3:
		    	holder.text.setVisibility(View.VISIBLE);
		    	holder.text.setText(new StringBuilder(String.valueOf(ci.getName())).append(": ").append(ci.getPhone()).toString());
		    	break;
		    case 4:
		    	holder.text.setVisibility(View.VISIBLE);
		    	holder.text.setText(new StringBuilder(String.valueOf(ci.getName())).append(": ").append(ci.getPhone()).toString());
		    	break;
		    default:
		    	holder.text.setVisibility(View.GONE);
		    	break;
		}

		return convertView;
	}

	private class ContactViewHolder {
		TextView text;

	}

}
