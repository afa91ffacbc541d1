/*
 * Renders job-deal rows from a text-only layout, recycling views through a DealJobHolder kept in
 * the row tag. Each item is cast to JobInfo. The supply-or-demand value chooses what fills the
 * subtitle and salary views and also keys the category label. The status picks the status label
 * and controls whether the comment count is shown.
 */
package app.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaren.huairen.R;

import app.model.Deal;
import app.model.JobInfo;
import app.util.AppHelper;
import app.util.DateUtils;

import java.util.List;

@SuppressLint("ViewConstructor")
public class DealJobAdapter extends BaseDealAdapter {

	public DealJobAdapter(Activity context, List<Deal> mCarpoolList, boolean isResident) {
		super(context, mCarpoolList, isResident);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DealJobHolder holder = null;
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered; otherwise the holder stored
			// in the tag is reused.
			convertView = inflater.inflate(R.layout.listview_deal_job, null);
			holder = new DealJobHolder();
			
			holder.topTextView = (TextView) convertView.findViewById(R.id.listview_deal_job_home_textview_top);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.listview_deal_job_home_textview_title);
			holder.subtitleTextView = (TextView) convertView.findViewById(R.id.listview_deal_job_home_textview_subtitle);
			holder.salaryTextView = (TextView) convertView.findViewById(R.id.listview_deal_job_home_textview_salary);
			holder.typeTextView = (TextView) convertView.findViewById(R.id.listview_deal_job_home_textview_type);
			holder.statusTextView = (TextView) convertView.findViewById(R.id.listview_deal_job_home_textview_status);
			holder.addTimeTextView = (TextView) convertView.findViewById(R.id.listview_deal_job_home_textview_addtime);
			holder.commentIconImageView = (ImageView) convertView.findViewById(R.id.listview_deal_job_home_imageview_commentcount);
			holder.commentCountTextView = (TextView) convertView.findViewById(R.id.listview_deal_job_home_textview_commentcount);
			
			convertView.setTag(holder);
		} else {
			holder = (DealJobHolder) convertView.getTag();
		}

		// Every element of the list must be a JobInfo, or this cast throws ClassCastException.
		JobInfo jobInfo = (JobInfo)this.getItem(position);
		
		// Each view is reset on every call because a recycled row keeps the previous item's state.
		holder.topTextView.setVisibility(jobInfo.getPower() > 0 ? View.VISIBLE : View.GONE);
		holder.titleTextView.setText(jobInfo.getKind());

		holder.addTimeTextView.setText(DateUtils.toChineseMonthDayTimeFull(jobInfo.getAddTime()));
		
		// Value 1 shows the company and the salary. Value 2 shows the description with the salary
		// emptied. Any other value writes neither view.
		switch (jobInfo.getSupplyOrDemand()) {
			case 1:
				holder.subtitleTextView.setText(jobInfo.getCompany());
				holder.salaryTextView.setText(jobInfo.getSalary());
				break;
				
			case 2:
				holder.subtitleTextView.setText(jobInfo.getDesc());
				holder.salaryTextView.setText("");
				break;
				
			default:
				break;
		}
		
		// Unlike the house adapters, the category label is looked up with 3 and the
		// supply-or-demand value rather than a kind.
		holder.typeTextView.setText(AppHelper.getInstance().getDealCategoryName(3, jobInfo.getSupplyOrDemand()));
		
		// Statuses 2 and 3 and the range 101 to 105 are dimmed, and 4 and 5 are red. Other
		// statuses get an empty label.
		switch (jobInfo.getStatus()) {
			case 2:
				holder.statusTextView.setTextColor(context.getResources().getColor(R.color.black_alpha_03));
				holder.statusTextView.setText("已取消");
				break;
			case 3:
				holder.statusTextView.setTextColor(context.getResources().getColor(R.color.black_alpha_03));
				holder.statusTextView.setText("已结束");
				break;
			case 4:
				holder.statusTextView.setTextColor(context.getResources().getColor(R.color.flat_red_color));
				holder.statusTextView.setText("审核被拒");
				break;
			case 5:
				holder.statusTextView.setTextColor(context.getResources().getColor(R.color.flat_red_color));
				holder.statusTextView.setText("被举报");
				break;
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
				holder.statusTextView.setTextColor(context.getResources().getColor(R.color.black_alpha_03));
				holder.statusTextView.setText("已过期");
				break;
			default:
				holder.statusTextView.setText("");
				break;
		}
		
		holder.statusTextView.setVisibility(View.VISIBLE);
		
		// Comments show only for status 1 with a positive count. For example, 2 comments displays
		// "2", while status 3 hides both views whatever the count.
		if (jobInfo.getStatus() == 1 && jobInfo.getCommentCount() > 0) {
			holder.commentIconImageView.setVisibility(View.VISIBLE);
			holder.commentCountTextView.setVisibility(View.VISIBLE);
			holder.commentCountTextView.setText("" + jobInfo.getCommentCount());
		}
		else {
			holder.commentIconImageView.setVisibility(View.GONE);
			holder.commentCountTextView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * This holder is private because no listener outside the adapter reads it, and it has no
	 * picture view since job rows load no images.
	 */
	private class DealJobHolder {
		TextView topTextView;
		TextView titleTextView;
		TextView subtitleTextView;
		TextView salaryTextView;
		TextView typeTextView;
		TextView statusTextView;
		
		TextView addTimeTextView;
		
		ImageView commentIconImageView;
		TextView commentCountTextView;
	}
}
