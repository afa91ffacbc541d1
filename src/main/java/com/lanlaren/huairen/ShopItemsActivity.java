/*
 * Lists a shop's items in a pull-to-refresh list and, for the shop's owner, offers a drag-sort
 * list in which rows can be reordered or deleted, with each change sent to the server. Both lists'
 * adapters are built over the list returned by the ItemCache's getItems() in initViews. onCreate
 * builds the cache and views, onResume binds HttpConnectionService, and each request goes through
 * that service with a callback that updates the cache, adapters and empty view. A request made
 * while the service is unbound only starts the binding. On finish, a changed list is returned to
 * the caller and its first eight items are copied into AppHelper.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.ItemCache;
import app.model.ShopItem;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FastClickUtils;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopItemsActivity extends Activity implements View.OnClickListener {

	private PullToRefreshListView refreshListView;
	private DragSortListView dragListView;
	private Button rightButton;
	private FrameLayout emptyLayout;
	private TextView emptyTipText;
	/**
	 * Set by a successful delete, reorder or edit result; finish reads it to decide whether to
	 * return a result.
	 */
	private boolean dataChanged = false;
	/**
	 * Tracks which list is meant to be shown; the right button flips it before acting, and a
	 * failed reorder upload sets it back to true.
	 */
	private boolean editMode = false;
	boolean isOwner = false;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions;

	ModifyItemListAdapter modifyAdapter;
	private ItemListAdapter itemAdapter;

	int shopId;
	int shopUserId;

	ItemCache itemsData;

	private ProgressDialog progressDialog;

	private HttpConnectionService httpService;
	private HttpServiceConnection serviceConnection;

	/**
	 * ItemsLoadCallback sets dirty true only after a parsed successful response, so an empty list
	 * then gets the no-data text, while a null response or a parse error gets the network-error
	 * text.
	 */
	private void updateEmptyView() {
		if (itemsData.getItems().size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			if (itemsData.dirty) {
				emptyTipText
						.setText(getResources().getString(
								R.string.listview_no_data_tip_text));
			} else {
				emptyTipText
						.setText(getResources().getString(
								R.string.network_error_no_data_tip_text));
			}
		} else
			emptyLayout.setVisibility(View.GONE);
	}

	/**
	 * Row chosen in the delete dialog, kept so DeleteItemCallback removes the same row once the
	 * server confirms.
	 */
	int deletePosition = 0;

	/**
	 * Positions outside the list are ignored. If the service is not bound yet, binding starts but
	 * the delete is not sent, and onServiceConnected does not resend it.
	 */
	void deleteItemAt(int position) {
		if (position < 0 || position >= itemsData.getItems().size())
			return;
		ShopItem item = itemsData.getItems().get(position);

		Bundle params = new Bundle();
		params.putInt("shopId", shopId);
		params.putInt("itemId", item.getItemId());

		if (httpService != null) {
			showProgress(true, "正在删除...");
			httpService.startRequest("item/deleteApi",
					HttpUtils.HttpMethod.POST, params, new DeleteItemCallback());
		} else {
			bindHttpService();
		}
	}

	private void setEditMode(boolean edit) {
		rightButton.setText(edit ? "完成" : "编辑");
		if (edit) {
			// The refreshable list's position for an item is one higher than the drag list's, so
			// the index is shifted by one each way: first visible 5 in the refresh list selects 4
			// in the drag list, and back again.
			int pos = ((ListView) refreshListView.getRefreshableView())
					.getFirstVisiblePosition() - 1;
			dragListView.setSelection(pos);
			dragListView.setVisibility(View.VISIBLE);
			refreshListView.setVisibility(View.GONE);
		} else {
			int pos = dragListView.getFirstVisiblePosition();
			((ListView) refreshListView.getRefreshableView())
					.setSelection(pos + 1);
			dragListView.setVisibility(View.GONE);
			refreshListView.setVisibility(View.VISIBLE);
		}
	}

	private void showProgress(boolean show, String message) {
		// Any open dialog is dismissed first, so at most one is held; show false only dismisses.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (show) {
			progressDialog = DialogUtils.createProgressDialogWithMessage(this,
					message);
			// Not cancelable, so the dialog stays until the callback hides it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		// Each call makes a new connection and keeps only the latest, which onDestroy unbinds.
		serviceConnection = new HttpServiceConnection();
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Id string taken when edit mode starts, compared on exit to skip an upload when the order is
	 * unchanged.
	 */
	private String savedItemIds;

	/**
	 * Joins item ids in list order with ";": ids 3, 7, 9 build ";3;7;9", and the leading separator
	 * is cut to give "3;7;9". A null or empty list gives "".
	 */
	private String collectItemIds() {
		String ids = "";
		if (itemsData != null && itemsData.getItems() != null
				&& itemsData.getItems().size() > 0) {
			for (ShopItem item : itemsData.getItems()) {
				ids += ";" + item.getItemId();
			}
			ids = ids.substring(1);
		}
		return ids;
	}

	private void saveItemOrder() {
		String ids = collectItemIds();

		// Unchanged order: leave edit mode without a request.
		if (ids.equals(savedItemIds)) {
			editMode = false;
			setEditMode(false);
			return;
		}

		Bundle params = new Bundle();
		params.putInt("shopId", shopId);
		params.putString("itemIds", ids);

		// editMode is already false here; ResetPositionCallback sets it true again on failure so
		// the next tap retries.
		if (httpService != null) {
			showProgress(true, "上传中...");
			httpService.startRequest("item/resetItemsPositionApi",
					HttpUtils.HttpMethod.POST, params, new ResetPositionCallback());
		} else {
			bindHttpService();
		}
	}

	public class HttpServiceConnection implements ServiceConnection {

		/**
		 * Only stores the service; requests made before this point are not replayed.
		 */
		@Override
		public void onServiceConnected(ComponentName cn, IBinder binder) {
			HttpConnectionService.LocalBinder service = (HttpConnectionService.LocalBinder) binder;
			httpService = service.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName cn) {
			// Cleared so onDestroy does not unbind a lost connection; httpService keeps its last
			// value.
			serviceConnection = null;
		}
	}

	final void refresh() {
		// The flag is set on the cache before requestItemList reads it to choose the page.
		itemsData.replaceOnLoad = true;
		requestItemList();
	}

	final void loadNextPage() {
		itemsData.replaceOnLoad = false;
		requestItemList();
	}

	private void requestItemList() {
		Bundle params = new Bundle();
		params.putInt("shopId", shopId);
		// A refresh asks for page 0; a next-page load asks for the cache's current page.
		params.putInt("curPage", itemsData.replaceOnLoad ? 0 : itemsData.getPage());

		if (httpService != null) {
			httpService.startRequest("item/indexMyApi",
					HttpUtils.HttpMethod.POST, params, new ItemsLoadCallback());
		} else {
			bindHttpService();
		}
	}

	class ResetPositionCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String t) {
			showProgress(false, null);

			try {
				JSONObject json = JsonUtils.parseResponse(
						ShopItemsActivity.this, t);
				// A state of 0 marks success; anything else, or a parse error, counts as failure.
				if (json != null && json.getInt("state") == 0) {
					dataChanged = true;
					itemsData.save();
					WCApplication.showToast("上传成功");
					// Only the browse adapter is notified because the drag list already shows the
					// new order.
					itemAdapter.notifyDataSetChanged();
					editMode = false;
					setEditMode(false);
				} else {
					WCApplication.showToast("上传失败");
					// Keeps the drag list up, so the next tap of the right button flips editMode
					// to false and uploads again.
					editMode = true;
				}
			} catch (JSONException e) {
				WCApplication.showToast("上传失败");
				editMode = true;
			}
		}
	}

	/**
	 * On success the row at deletePosition is removed from the drag list and the cache is saved. The
	 * removal is a call into DragSortListView.
	 */
	class DeleteItemCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String t) {
			showProgress(false, null);

			try {
				JSONObject json = JsonUtils.parseResponse(
						ShopItemsActivity.this, t);
				if (json != null && json.getInt("state") == 0) {
					dataChanged = true;
					dragListView.removeItem(deletePosition);
					itemsData.save();
					WCApplication.showToast("删除成功");
				} else {
					WCApplication.showToast("删除失败");
				}
			} catch (JSONException e) {
				WCApplication.showToast("删除失败");
			}
		}
	}

	class ItemsLoadCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String t) {
			// A null body is handled as a network failure: dirty is cleared so the empty view
			// shows the error text.
			if (t == null) {
				itemsData.dirty = false;
				updateEmptyView();
				refreshListView.onRefreshComplete();
				return;
			}

			try {
				JSONObject json = JsonUtils.parseResponse(
						ShopItemsActivity.this, t);
				// The cache is updated only when state is 0 and data is present; other states
				// leave the shown items unchanged.
				if (json != null && !json.isNull("state")
						&& json.getInt("state") == 0 && !json.isNull("data")) {
					itemsData.dirty = true;
					itemsData.updateFromJson(json.getJSONObject("data"));
					refreshAdapters();

					refreshListView
							.getLoadingLayoutProxy()
							.setLastUpdatedLabel(
									DateUtils
											.formatUpdateTime(itemsData.getUpdateTime()));
				}
				// Runs for any parsed response, even one with a non-zero state.
				rightButton.setVisibility(isOwner ? View.VISIBLE : View.GONE);
			} catch (JSONException e) {
				itemsData.dirty = false;
			} finally {
				updateEmptyView();
				refreshListView.onRefreshComplete();
				refreshListView.setMode(itemsData.hasPage() ? PullToRefreshBase.Mode.BOTH
						: PullToRefreshBase.Mode.PULL_FROM_START);
			}

		}
	}

	private void refreshAdapters() {
		// The drag list's adapter is not notified here.
		itemAdapter.notifyDataSetChanged();

		if (itemsData.getItems().size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Row adapter for browsing. Rows are recycled through ItemViewHolder, and each image view is
	 * tagged with the URL it should show.
	 */
	public class ItemListAdapter extends ArrayAdapter<ShopItem> {
		final ShopItemsActivity activity = ShopItemsActivity.this;

		private LayoutInflater inflater;

		public ItemListAdapter(Activity activity, List<ShopItem> list) {
			super(activity, 0, list);
			inflater = activity.getLayoutInflater();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ItemViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_shop_items_item, null);
				holder = new ItemViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.shop_items_item_iv_pic);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.shop_items_item_tv_title);
				holder.priceView = (TextView) convertView
						.findViewById(R.id.shop_items_item_tv_price);
				holder.originalPriceView = (TextView) convertView
						.findViewById(R.id.shop_items_item_tv_originprice);
				holder.modifyButton = (Button) convertView
						.findViewById(R.id.shop_items_item_btn_modify);
				holder.supportCountView = (TextView) convertView
						.findViewById(R.id.shop_items_item_tv_supportcount);
				holder.viewCountView = (TextView) convertView
						.findViewById(R.id.shop_items_item_tv_viewcount);

				// 添加原价的中线
				holder.originalPriceView.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				holder.originalPriceView.getPaint().setAntiAlias(true);

				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			final ShopItem item = getItem(position);

			if (item.getImages() != null && item.getImages().length > 0) {
				// A recycled row may still be loading an older URL; onLoadingComplete sets the
				// bitmap only when the view's tag still equals the loaded URI.
				holder.imageView.setTag(item.getImages()[0]);
				imageLoader.displayImage(item
						.getImages()[0],
						holder.imageView,
						displayOptions,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								holder.imageView
										.setImageResource(R.drawable.default_pic100b);

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								Bitmap loadBitmap = (Bitmap) loadedImage;
								if (view != null) {
									if (imageUri != null
											&& imageUri.equals(view.getTag())) {
										((ImageView) view)
												.setImageBitmap(loadBitmap);
									}
								}
							}
						});
			} else {
				// An empty tag makes any load still running for this recycled view fail the URL
				// check.
				holder.imageView.setTag("");
				holder.imageView.setImageResource(R.drawable.default_pic100b);
			}
			holder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageInfo image = new ImageInfo();
					image.icon = null;
					// Opens the first image, or passes a null URL when the item has none.
					image.url = item.getImages() == null || item.getImages().length == 0 ? null : item.getImages()[0];

					AppHelper
							.getInstance()
							.openImage((Activity) ShopItemsActivity.this, image);

				}
			});
			holder.titleView.setText(item.getTitle());
			// The stored price is divided by ten with one decimal: 1234 shows as ¥123.4, 1230 as
			// ¥123.0.
			holder.priceView.setText("¥" + Math.round(item.getPrice()) / 10.0f);
			// The struck-through original price appears only for sales from 1 to 99 with a
			// positive original price; the default of 100 from an edit result hides it.
			if (item.getSales() > 0 && item.getSales() < 100 && item.getOriginPrice() > 0) {
				holder.originalPriceView.setVisibility(View.VISIBLE);
				holder.originalPriceView.setText("¥"
						+ Math.round(item.getOriginPrice()) / 10.0f);
			} else {
				holder.originalPriceView.setVisibility(View.GONE);
			}
			holder.modifyButton.setVisibility(isOwner ? View.VISIBLE
					: View.GONE);
			// "修改" opens the item editor, as a tap on the owner's row does (row index + 1).
			final int row = position;
			holder.modifyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new ItemClickListener(ShopItemsActivity.this).onItemClick(null, v, row + 1, 0);
				}
			});
			holder.supportCountView.setText("" + item.getSupportCount());
			holder.viewCountView.setText("" + item.getViewCount());

			return convertView;
		}

		class ItemViewHolder {
			ImageView imageView;
			TextView titleView;
			TextView priceView;
			TextView originalPriceView;
			Button modifyButton;
			TextView supportCountView;
			TextView viewCountView;
		}

	}

	/**
	 * Row adapter for the drag-sort list, showing picture, title and price with the same URL-tag
	 * check as ItemListAdapter and no click handlers.
	 */
	public class ModifyItemListAdapter extends ArrayAdapter<ShopItem> {

		private LayoutInflater inflater;

		public ModifyItemListAdapter(Activity activity, List<ShopItem> list) {
			super(activity, 0, list);
			inflater = activity.getLayoutInflater();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ModifyItemViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_shop_items_item_modify, null);
				holder = new ModifyItemViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.shop_items_item_modify_iv_pic);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.shop_items_item_modify_tv_title);
				holder.priceView = (TextView) convertView
						.findViewById(R.id.shop_items_item_modify_tv_price);

				convertView.setTag(holder);
			} else {
				holder = (ModifyItemViewHolder) convertView.getTag();
			}

			ShopItem item = getItem(position);
			if (item.getImages() != null && item.getImages().length > 0) {
				holder.imageView.setTag(item.getImages()[0]);
				imageLoader.displayImage(item
						.getImages()[0],
						holder.imageView,
						displayOptions,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								holder.imageView
										.setImageResource(R.drawable.default_pic100b);

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								Bitmap loadBitmap = (Bitmap) loadedImage;
								if (view != null) {
									if (imageUri != null
											&& imageUri.equals(view.getTag())) {
										((ImageView) view)
												.setImageBitmap(loadBitmap);
									}
								}
							}
						});
			} else {
				holder.imageView.setTag("");
				holder.imageView.setImageResource(R.drawable.default_pic100b);
			}

			holder.titleView.setText(item.getTitle());
			holder.priceView.setText("¥" + Math.round(item.getPrice()) / 10.0f);

			return convertView;
		}

		class ModifyItemViewHolder {
			ImageView imageView;
			TextView titleView;
			TextView priceView;
		}
	}

	/**
	 * True only from onCreate until the first onResume, so the service is bound once per creation.
	 */
	private boolean needReload = false;

	private void initViews() {
		RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.nav_title_rl);
		titleRl.setBackgroundResource(R.color.theme_map_color);

		// 返回按钮
		ImageButton backBtn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		backBtn.setOnClickListener(this);

		// 标题
		TextView title = (TextView) findViewById(R.id.nav_title_title_text);
		title.setText(isOwner ? "管理店内商品" : "店内商品");

		// 右按钮
		rightButton = (Button) findViewById(R.id.nav_title_btn_right);
		rightButton.setOnClickListener(this);
		rightButton.setText("编辑");
		rightButton.setVisibility(View.GONE);

		emptyLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
		emptyTipText = (TextView) findViewById(R.id.listview_no_data_textview_tip);

		dragListView = (DragSortListView) findViewById(R.id.shop_items_dragsort_listview);

		// ItemDropListener handles reordering; the resulting order is what saveItemOrder later
		// uploads.
		dragListView.setDropListener(new ItemDropListener(this));

		DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
			@Override
			public void remove(int which) {
				// Removes from the list both adapters share, then refreshes both lists.
				itemsData.getItems().remove(which);
				modifyAdapter.notifyDataSetChanged();
				itemAdapter.notifyDataSetChanged();
			}
		};

		dragListView.setRemoveListener(removeListener);

		// Deletion is confirmed first; only the positive button stores the row and sends the
		// request.
		DragSortListView.RemoveAlertListener removeAlertListener = new DragSortListView.RemoveAlertListener() {

			@Override
			public void onRemoveAlert(final int which) {
				new AlertDialog.Builder(ShopItemsActivity.this)
						.setMessage("确认删除商品？")
						.setTitle("删除")
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int w) {

										deletePosition = which;
										deleteItemAt(deletePosition);
									}
								}).show();
			}
		};

		dragListView.setRemoveAlertListener(removeAlertListener);

		DragSortListView.DragScrollProfile dragScrollProfile = new DragSortListView.DragScrollProfile() {
			@Override
			public float getSpeed(float w, long t) {
				if (w > 0.8f) {
					return ((float) dragListView.getWidth()) / 1000f;
				} else {
					return 0.8f * w;
				}
			}
		};
		dragListView.setDragScrollProfile(dragScrollProfile);

		modifyAdapter = new ModifyItemListAdapter(this, itemsData.getItems());
		dragListView.setAdapter(modifyAdapter);

		refreshListView = (PullToRefreshListView) findViewById(R.id.shop_items_pulltorefresh_listview);
		refreshListView.setOnRefreshListener(new ItemsRefreshListener(this));

		// Owners open the item editor, visitors the item detail.
		refreshListView.setOnItemClickListener(new ItemClickListener(this));

		refreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Pull-from-end is offered only while more pages exist.
						if (itemsData.hasPage()) {
							refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				});

		ListView actualListView = refreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		itemAdapter = new ItemListAdapter(this, itemsData.getItems());

		actualListView.setAdapter(itemAdapter);

	}

	private void updateListState() {

		// Reloads when the cache has no update time, no items, or data at least 1800000 ms (30
		// minutes) old; otherwise the cached items stay and only the label and mode are set.
		if (itemsData.getUpdateTime() == null || itemsData.getItems().size() <= 0
				|| System.currentTimeMillis() - itemsData.getUpdateTime().getTime() >= 1800000) {
			refreshListView.setRefreshing();
		} else {
			rightButton.setVisibility(isOwner ? View.VISIBLE : View.GONE);
			refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
					DateUtils.formatUpdateTime(itemsData.getUpdateTime()));

			refreshListView
					.setMode(itemsData.hasPage() ? PullToRefreshBase.Mode.BOTH
							: PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	@Override
	public void finish() {
		// Returns a result only when something changed, so the caller reloads its items only then.
		if (dataChanged) {
			Intent data = new Intent();
			data.putExtra("shouldRefreshShopDetailItems", true);
			data.putExtra("shopItemsTotal",
					itemsData.getItems() == null ? 0 : itemsData.getItems().size());

			AppHelper.getInstance().clearItems();
			AppHelper.getInstance().cachedItems = new ArrayList<ShopItem>();
			// Copies at most the first eight items: twelve items copy eight, five copy all five.
			int size = Math.min(8, itemsData.getItems().size());
			for (int i = 0; i < size; i++) {
				ShopItem item = itemsData.getItems().get(i);
				AppHelper.getInstance().cachedItems.add(item);
			}

			setResult(Activity.RESULT_OK, data);
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1000 carries an edited item's fields.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1000:
				if (data != null && data.getExtras() != null) {
					// dataChanged is set even when the index or id checks below reject the result.
					dataChanged = true;
					int index = data.getExtras().getInt("item_origin_index", 0);
					if (index < 0 || index >= itemsData.getItems().size())
						break;

					ShopItem item = itemsData.getItems().get(index);
					// The item id must still match at that index, so an edit is never applied to a
					// different item after the list changed.
					if (data.getExtras().getInt("itemId", 0) != item.getItemId()) {
						break;
					}

					String title = data.getExtras().getString("item_title");
					String content = data.getExtras().getString("item_content");
					int price = data.getExtras().getInt("item_price", 0);
					int originPrice = data.getExtras().getInt(
							"item_origin_price", 0);
					// Missing extras fall back to a price of 0, sales of 100 (hiding the original
					// price) and no images (showing the placeholder).
					int sales = data.getExtras().getInt("item_sales", 100);
					String[] images = new String[] {};
					if (data.getExtras().containsKey("item_images")) {
						images = data.getExtras().getStringArray("item_images");
					}

					item.setTitle(title);
					item.setDesc(content);
					item.setPrice(price);
					item.setOriginPrice(originPrice);
					item.setSales(sales);
					item.setImages(images);
					itemAdapter.notifyDataSetChanged();
					modifyAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onBackPressed() {
		// Goes through finish so the back key returns the same result as the back button.
		finish();
	}

	@Override
	public void onClick(View v) {
		// Taps in quick succession are dropped so the edit toggle cannot run twice.
		if (FastClickUtils.isFastClick()) {
			return;
		}

		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back: {
			finish();
			break;
		}
		case R.id.nav_title_btn_right: {
			editMode = !editMode;
			if (editMode) {
				// Snapshots the current order so leaving edit mode can detect changes.
				savedItemIds = collectItemIds();
				setEditMode(true);
			} else {
				saveItemOrder();
			}
			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView; setFeatureInt then sets its
		// layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_shop_items);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

		Bundle bundle = getIntent().getExtras();
		// Without extras shopId stays 0 and onResume finishes the activity.
		if (bundle != null) {
			shopId = bundle.getInt("shopId");
			shopUserId = bundle.getInt("shopUserId");
			isOwner = bundle.getBoolean("isOwner", false);
		}

		displayOptions = new DisplayImageOptions.Builder()
				.delayBeforeLoading(0).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

		// Built before initViews, whose adapters and listeners read its item list.
		itemsData = new ItemCache(shopId);

		initViews();

		needReload = true;
		updateListState();
	}

	@Override
	protected void onDestroy() {
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this, "店铺里商品列表");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, "店铺里商品列表");

		// A missing shop id closes the screen; otherwise the service is bound only on the first
		// resume after creation.
		if (shopId <= 0) {
			finish();
		} else if (needReload) {
			bindHttpService();
		}
		needReload = false;
	}

}
