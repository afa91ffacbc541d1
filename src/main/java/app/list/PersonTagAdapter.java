/*
 * Renders checkable tags as grid cells. A cell turns green with white text when its item's checked
 * value is positive, and white with black text otherwise. Cells are recycled through a holder
 * stored in the view's tag.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlaren.huairen.R;

import app.model.CheckableItem;

import java.util.List;

public class PersonTagAdapter extends ArrayAdapter<CheckableItem> {

    private LayoutInflater inflater;
    private Context context;

    public PersonTagAdapter(Activity activity, List<CheckableItem> items) {
        super(activity, 0, items);
        inflater = activity.getLayoutInflater();
        this.context = activity;
    }
    
    private class PersonTagHolder {
        LinearLayout container;
        TextView title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonTagHolder holder;
        // Only a new cell is inflated and has its views looked up; recycled cells reuse the stored
        // holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gridview_my_person_tag, null);

            holder = new PersonTagHolder();
            holder.container = convertView.findViewById(R.id.gridview_my_person_tag_main_linearlayout);
            holder.title = convertView.findViewById(R.id.gridview_my_person_tag_textview_title);
            convertView.setTag(holder);
        }
        else {
            holder = (PersonTagHolder) convertView.getTag();
        }

        // Any exception while binding is caught and dropped, so the cell is returned with whatever
        // colors and title it already had.
        try {
            CheckableItem item = getItem(position);

            // Any positive value counts as checked, e.g. 1 or 2; zero and negative values draw the
            // unchecked look.
            if (item.getChecked() > 0) {
                holder.title.setTextColor(context.getResources().getColor(R.color.white_color));
                holder.container.setBackgroundResource(R.color.flat_green_color);
            }
            else {
                holder.title.setTextColor(context.getResources().getColor(R.color.black_color));
                holder.container.setBackgroundResource(R.color.white_color);
            }

            holder.title.setText(item.getTitle());
        }
        catch (Exception e) {

        }

        return convertView;
    }

}
