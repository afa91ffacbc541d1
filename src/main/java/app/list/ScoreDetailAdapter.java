/*
 * Lists score records, each row showing the signed score change colored by direction, its title
 * and the time it was added. Rows are recycled through a holder kept in the view's tag.
 */
package app.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanlaren.huairen.R;

import app.model.ScoreRecord;

import java.util.List;

@SuppressLint("ViewConstructor")
public class ScoreDetailAdapter extends ArrayAdapter<ScoreRecord> {

    private LayoutInflater inflater;
    private Context context;

    public ScoreDetailAdapter(Activity activity, List<ScoreRecord> items) {
        super(activity, 0, items);
        inflater = activity.getLayoutInflater();
        this.context = activity;
    }
    
    private class ScoreDetailHolder {
        TextView score;
        TextView title;
        TextView time;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScoreDetailHolder holder;
        // Views are inflated and looked up only for fresh rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_my_score_detail, null);

            holder = new ScoreDetailHolder();
            holder.score = convertView.findViewById(R.id.listview_my_score_detail_textview_score);
            holder.title = convertView.findViewById(R.id.listview_my_score_detail_textview_title);
            holder.time = convertView.findViewById(R.id.listview_my_score_detail_textview_addtime);
            convertView.setTag(holder);
        }
        else {
            holder = (ScoreDetailHolder) convertView.getTag();
        }

        ScoreRecord item = getItem(position);

        // Negative scores are red and already carry their minus sign; zero and positive scores are
        // green with a "+" prefix, e.g. -5 shows "-5", 0 shows "+0" and 12 shows "+12".
        if (item.getScore() < 0) {
            holder.score.setTextColor(context.getResources().getColor(R.color.flat_red_color));
            holder.score.setText("" + item.getScore());
        }
        else {
            holder.score.setTextColor(context.getResources().getColor(R.color.flat_green_color));
            holder.score.setText("+" + item.getScore());
        }

        // Title and add time are shown as given, with no formatting.
        holder.title.setText(item.getTitle());
        holder.time.setText(item.getAddTime());
        
        return convertView;
    }

}
