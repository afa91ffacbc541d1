/*
 * Binds shop staff inquiries to list rows showing a name, a role label with the username, a
 * rounded avatar, and two tap areas whose listeners receive this adapter and the row's item.
 * getView reuses rows through EmployeeHolder and tags the avatar with its URL. It then hands the
 * holder to EmployeeAvatarListener, which makes the avatar visible only if that URL is still the
 * current one.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import app.model.ShopInquiry;
import app.util.ScreenUtil;

import java.util.List;

public class EmployeeAdapter extends ArrayAdapter<ShopInquiry> {

	Context context;
	private LayoutInflater inflater;
    DisplayImageOptions avatarOptions;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public EmployeeAdapter(Activity activity, List<ShopInquiry> items) {
        super(activity, 0, items);
        inflater = activity.getLayoutInflater();
        context = activity;

        // No placeholder images are set, and the avatar is clipped to rounded corners of
        // dpToPx(30) pixels.
        avatarOptions = new DisplayImageOptions.Builder()
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(ScreenUtil.dpToPx(30)))
                .build();
	    
    }
	
	/**
	 * Package-visible so EmployeeAvatarListener can reach the avatar view after an asynchronous
	 * load.
	 */
	class EmployeeHolder {
	    LinearLayout deleteLayout;
	    ImageView avatar;
        TextView name;
        TextView content;
        LinearLayout telLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmployeeHolder holder;
        if (convertView == null) {
        	// A row is inflated only when no recycled view is offered; the holder spares repeated
        	// findViewById lookups and rides on the view's tag.
        	convertView = inflater.inflate(R.layout.listview_shop_manage_employee, null);
    
			holder = new EmployeeHolder();
			holder.deleteLayout = convertView.findViewById(R.id.listview_shop_manage_employee_ll_delete);
			holder.avatar = convertView.findViewById(R.id.listview_shop_manage_employee_iv_user_avatar);
			holder.name = convertView.findViewById(R.id.listview_shop_manage_employee_tv_name);
            holder.content = convertView.findViewById(R.id.listview_shop_manage_employee_tv_content);
			holder.telLayout = convertView.findViewById(R.id.listview_shop_manage_employee_ll_tel);
            convertView.setTag(holder);
        }
        else {
        	holder = (EmployeeHolder)convertView.getTag();
        }
        
        ShopInquiry item = getItem(position);
        holder.name.setText(item.getName());

        // Kind 3 gets the first label and any other kind gets the second. A null user shows the
        // label alone.
        if (item.getKind() == 3) {
            holder.content.setText("[老板] " + (item.getUser() != null ? item.getUser().getUsername() : ""));
        }
        else {
            holder.content.setText("[员工] " + (item.getUser() != null ? item.getUser().getUsername() : ""));
        }

        // Without a URL the avatar is hidden and its tag emptied. With a URL the avatar keeps
        // whatever visibility the row last had until the listener shows or hides it.
        if (item != null && item.getUser() != null && item.getUser().getAvatar() != null && item.getUser().getAvatar().length() > 0) {
            holder.avatar.setTag(item.getUser().getAvatar());
            imageLoader.displayImage(item.getUser().getAvatar(), holder.avatar, avatarOptions, new EmployeeAvatarListener(holder));
        }
        else {
            holder.avatar.setTag("");
            holder.avatar.setVisibility(View.INVISIBLE);
        }

        // New listeners bound to the current item are set on each bind, replacing those from the
        // row's previous use.
        holder.deleteLayout.setOnClickListener(new EmployeeDeleteClickListener(this, item));

        holder.telLayout.setOnClickListener(new EmployeeTelListener(this, item));
        
		return convertView;
        
	}

}
