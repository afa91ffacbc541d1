/*
 * Shows a list of plain strings, one per row, in the title text of the listview_my layout, reusing
 * recycled rows through a holder kept in the view's tag.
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

public class MyMenuAdapter extends ArrayAdapter<String> {

	private LayoutInflater inflater;
	
	public MyMenuAdapter(Activity activity, List<String> items) {
        super(activity, 0, items);
        inflater = activity.getLayoutInflater();
    }
	
	private class MyMenuHolder {
		TextView title;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyMenuHolder holder;
        // Only a fresh row is inflated; a recycled row's holder is taken from its tag, which must
        // be a MyMenuHolder.
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.listview_my, null);
    
			holder = new MyMenuHolder();
			holder.title = convertView.findViewById(R.id.listview_my_textview_title);
            convertView.setTag(holder);
        }
        else {
        	holder = (MyMenuHolder)convertView.getTag();
        }
        
        String s = getItem(position);
        holder.title.setText(s);
        
		return convertView;
	}

}
