/*
 * Builds each row of a carpool deal list from a recycled or newly inflated row view. The view
 * lookups are cached once in a holder stored as the row's tag. Each call then reads the
 * CarDealItem at the position and fills in places, times, price or wanted seats, status and
 * comment count. Two switches on the status code run in order: the first decides the seat or
 * status label and whether the row is shown as active, and the second sets the separate status
 * label. Because rows are reused, every view touched is reset on every call, so no previous row's
 * text, colour or visibility carries over.
 */
package app.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaren.huairen.R;

import java.util.List;

import app.model.CarDealItem;
import app.model.Deal;
import app.util.DateUtils;

@SuppressLint("ViewConstructor")
public class CarpoolDealAdapter extends BaseDealAdapter {

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated, not on
     * every scroll.
     */
    private class CarpoolViewHolder {
        TextView topText;
        
        TextView supplyPrice;
        TextView supplyPriceHeader;
        TextView supplyRemainingSeatNum;

        TextView demandSeatNum;

        TextView startTime;
        TextView startPlace;

        TextView endPlace;
        
        TextView type;
        TextView status;
        
        TextView addTime;
        ImageView commentIcon;
        TextView commentCount;
    }

    /**
     * The activity, list and flag go straight to BaseDealAdapter, which supplies the inflater, the
     * context and getItem used below.
     */
    public CarpoolDealAdapter(Activity activity, List<Deal> posts, boolean enabled) {
        super(activity, posts, enabled);
    }

    /**
     * Returns the row for a position; the ListView passes back an earlier row as convertView when
     * it can recycle one.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarpoolViewHolder holder;
        // A null convertView means no row is available to reuse, so the layout is inflated and its
        // views looked up once.
        if (null == convertView) {

            // Inflates without a parent, so the row is not attached here; the ListView attaches
            // the returned view itself.
            convertView = inflater.inflate(R.layout.listview_deal_carpool, null);
            holder = new CarpoolViewHolder();

            holder.topText = (TextView) convertView
                    .findViewById(R.id.listview_deal_carpool_home_textview_top);
            
            holder.supplyPrice = (TextView) convertView
                    .findViewById(R.id.listview_deal_carpool_home_textview_supply_price);
            holder.supplyPriceHeader = (TextView) convertView
                    .findViewById(R.id.listview_deal_carpool_home_textview_supply_price_header);
            holder.supplyRemainingSeatNum = (TextView) convertView
                    .findViewById(R.id.listview_deal_carpool_home_textview_supply_remainingseatnum);

            holder.demandSeatNum = (TextView) convertView
                    .findViewById(R.id.listview_deal_carpool_home_textview_demand_seatnum);
            holder.startTime = (TextView) convertView
                    .findViewById(R.id.listview_deal_carpool_home_textview_starttime);
            holder.startPlace = (TextView) convertView
                    .findViewById(R.id.listview_deal_carpool_home_textview_startplace);
            holder.endPlace = (TextView) convertView
                    .findViewById(R.id.listview_deal_carpool_home_textview_endplace);
            holder.type = (TextView) convertView
                    .findViewById(R.id.listview_deal_carpool_home_textview_type);
            holder.status = (TextView) convertView
                    .findViewById(R.id.listview_deal_carpool_home_textview_status);

            holder.addTime = (TextView) convertView
                    .findViewById(R.id.listview_deal_carpool_home_textview_addtime);
            holder.commentIcon = (ImageView) convertView
                    .findViewById(R.id.listview_deal_carpool_home_imageview_commentcount);
            holder.commentCount = (TextView) convertView
                    .findViewById(R.id.listview_deal_carpool_home_textview_commentcount);

            // Storing the holder as the tag is what lets the else branch get the cached views back
            // from a recycled row.
            convertView.setTag(holder);
        } else {
            // This cast holds only because every row this adapter returns was tagged with a
            // CarpoolViewHolder above.
            holder = (CarpoolViewHolder) convertView.getTag();
        }

        // The list is typed as Deal, but each element is expected to be a CarDealItem; any other
        // Deal subclass would throw ClassCastException here.
        CarDealItem pi = (CarDealItem) getItem(position);

        // The top marker shows only for a positive power value; 0 or a negative value hides it
        // without leaving space.
        holder.topText.setVisibility(pi.getPower() > 0 ? View.VISIBLE : View.GONE);

        holder.addTime.setText(DateUtils.toChineseMonthDayTimeFull(pi.getAddTime()));
        // Start text is the fixed prefix, the spaced month-day date, then the item's own time
        // message appended with no separator.
        holder.startTime.setText("出发时间: " + DateUtils.toChineseMonthDaySpaced(pi.getStartTime())
                + pi.getStartTimeMessage());
        holder.startPlace.setText(pi.getStartPlace());
        holder.endPlace.setText(pi.getEndPlace());

        // A supplyOrDemand of 2 is a seat request ("求拼车"); any other value, not only 1, is treated
        // as an offer looking for passengers ("找乘客").
        if (pi.getSupplyOrDemand() == 2) {
            // 求广告
            holder.type.setText("求拼车");

            // Requests hide all three supply views and show the wanted seat count instead, e.g. 3
            // seats gives "求3座".
            holder.supplyPrice.setVisibility(View.GONE);
            holder.supplyPriceHeader.setVisibility(View.GONE);
            holder.supplyRemainingSeatNum.setVisibility(View.GONE);

            holder.demandSeatNum.setVisibility(View.VISIBLE);
            holder.demandSeatNum.setText("求" + pi.getRemainingSeatNum() + "座");
        } else {
            // Offers show the price views and hide the demand count; the remaining-seat view is
            // made visible here but its text and colour are set by the status switch below.
            holder.type.setText("找乘客");

            holder.supplyPrice.setVisibility(View.VISIBLE);
            holder.supplyPriceHeader.setVisibility(View.VISIBLE);
            holder.supplyRemainingSeatNum.setVisibility(View.VISIBLE);

            holder.demandSeatNum.setVisibility(View.GONE);

            // Concatenating with "" turns the price into a string, so it goes to
            // setText(CharSequence) rather than being taken as a resource id.
            holder.supplyPrice.setText("" + pi.getPrice());
        }
        
        // 2=已取消, 3=已结束, 4=审核被拒, 5=被举报, 101-105=已过期
        boolean enabled = false;
        // Runs after the supply/demand block and may override the visibility it set on the
        // remaining-seat view. For a request with status 3, the block above hides that view, but
        // case 3 shows it again with "已结束".
        switch (pi.getStatus()) {
            // Only status 1 counts as active. A request hides the remaining-seat view; an offer
            // shows it in the theme colour, e.g. 2 seats left gives "余2座".
            case 1:
                enabled = true;

                // 显示剩余信息
                if (pi.getSupplyOrDemand() == 2) {
                    // 求拼车不显示剩余
                    holder.supplyRemainingSeatNum.setVisibility(View.GONE);
                } else {
                    holder.supplyRemainingSeatNum.setVisibility(View.VISIBLE);
                    holder.supplyRemainingSeatNum.setTextColor(context.getResources().getColor(
                            R.color.theme_carpool_color));
                    holder.supplyRemainingSeatNum.setText("余" + pi.getRemainingSeatNum() + "座");
                }

                break;
            // Each non-active status reuses the remaining-seat view as a status label, shown even
            // on request rows, in grey for cancelled, ended and expired and in red for rejected
            // and reported.
            case 2:
                enabled = false;
                holder.supplyRemainingSeatNum.setVisibility(View.VISIBLE);
                holder.supplyRemainingSeatNum.setTextColor(context.getResources().getColor(
                        R.color.status_gray_color));
                holder.supplyRemainingSeatNum.setText("已取消");
                break;
            case 3:
                enabled = false;
                holder.supplyRemainingSeatNum.setVisibility(View.VISIBLE);
                holder.supplyRemainingSeatNum.setTextColor(context.getResources().getColor(
                        R.color.status_gray_color));
                holder.supplyRemainingSeatNum.setText("已结束");
                break;
            case 4:
                enabled = false;
                holder.supplyRemainingSeatNum.setVisibility(View.VISIBLE);
                holder.supplyRemainingSeatNum.setTextColor(context.getResources().getColor(
                        R.color.flat_red_color));
                holder.supplyRemainingSeatNum.setText("审核被拒");
                break;
            case 5:
                enabled = false;
                holder.supplyRemainingSeatNum.setVisibility(View.VISIBLE);
                holder.supplyRemainingSeatNum.setTextColor(context.getResources().getColor(
                        R.color.flat_red_color));
                holder.supplyRemainingSeatNum.setText("被举报");
                break;
            // The five codes 101 to 105 fall through together and all show the same expired label.
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
                enabled = false;
                holder.supplyRemainingSeatNum.setVisibility(View.VISIBLE);
                holder.supplyRemainingSeatNum.setTextColor(context.getResources().getColor(
                        R.color.status_gray_color));
                holder.supplyRemainingSeatNum.setText("已过期");
                break;
            // Any unlisted code, such as 0 or 6, hides the remaining-seat view and leaves enabled
            // false.
            default:
                holder.supplyRemainingSeatNum.setVisibility(View.GONE);
        }

        // Only status 1 sets enabled, so the price, its header and the wanted seat count use the
        // theme colour only then and grey for every other code.
        if (enabled) {
            holder.demandSeatNum.setTextColor(context.getResources().getColor(
                    R.color.theme_carpool_color));
            holder.supplyPrice.setTextColor(context.getResources().getColor(
                    R.color.theme_carpool_color));
            holder.supplyPriceHeader.setTextColor(context.getResources().getColor(
                    R.color.theme_carpool_color));
        } else {
            holder.demandSeatNum.setTextColor(context.getResources().getColor(
                    R.color.status_gray_color));
            holder.supplyPrice.setTextColor(context.getResources().getColor(
                    R.color.status_gray_color));
            holder.supplyPriceHeader.setTextColor(context.getResources().getColor(
                    R.color.status_gray_color));
        }
        
        // 2=已取消, 3=已结束, 4=审核被拒, 5=被举报, 101-105=已过期
        switch (pi.getStatus()) {
        // The status label gets its own text and colour. For status 1 it falls to default, so
        // active rows show no status text.
        case 2:
            holder.status.setTextColor(context.getResources().getColor(R.color.black_alpha_03));
            holder.status.setText("已取消");
            break;
        case 3:
            holder.status.setTextColor(context.getResources().getColor(R.color.black_alpha_03));
            holder.status.setText("已结束");
            break;
        case 4:
            holder.status.setTextColor(context.getResources().getColor(R.color.flat_red_color));
            holder.status.setText("审核被拒");
            break;
        case 5:
            holder.status.setTextColor(context.getResources().getColor(R.color.flat_red_color));
            holder.status.setText("被举报");
            break;
        case 101:
        case 102:
        case 103:
        case 104:
        case 105:
            holder.status.setTextColor(context.getResources().getColor(R.color.black_alpha_03));
            holder.status.setText("已过期");
            break;
        // Clearing the text is needed because a recycled row may still hold a label such as "已取消"
        // from its previous item.
        default:
            holder.status.setText("");
        }
        
        // The label stays visible even when empty, so it keeps its place in the layout.
        holder.status.setVisibility(View.VISIBLE);

        // The comment icon and count show only for an active item with at least one comment;
        // status 3 with 5 comments still hides both.
        if (pi.getStatus() != 1 || pi.getCommentCount() <= 0) {
            holder.commentIcon.setVisibility(View.GONE);
            holder.commentCount.setVisibility(View.GONE);
        } else {
            holder.commentIcon.setVisibility(View.VISIBLE);
            holder.commentCount.setVisibility(View.VISIBLE);
            holder.commentCount.setText("" + pi.getCommentCount());
        }

        return convertView;
    }

}
