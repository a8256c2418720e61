/*
 * Builds a row of page buttons as children of this LinearLayout. setSimpleAdapter stores the
 * adapter and rebuilds the children, making one view per adapter item. The list app records the
 * view shown as the current page, and changeImageState moves the current_page background onto a
 * newly chosen view. A click on an item reports its 1-based page number to the listener from
 * setOnItemClick and updates currentPage. The listener must be set before the adapter if page 1 is
 * to be reported while binding.
 */
package com.huawei.dsm.mail.advanced;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.dsm.mail.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PageList extends LinearLayout {
	/**
	 * Child views in adapter order, so index i holds page i + 1; rebuilt on each bind.
	 */
	final List<View> views = new ArrayList<View>();
	private Context context;
	private onItemClickListener itemClick;
	private SimpleAdapterForPageList simpleAdapter;
	/**
	 * Entries keyed "click" whose value is the view drawn as current; after a bind or a click it
	 * ends with the newly marked view.
	 */
	private List<HashMap<String, Object>> app = new ArrayList<HashMap<String, Object>>();

	/**
	 * 1-based page number, set to index + 1 only when a listener is present.
	 */
	int currentPage = 1;

	public List<View> getViews() {
		return views;
	}

	public List<HashMap<String, Object>> getApp() {
		return app;
	}

	public void setApp(List<HashMap<String, Object>> app) {
		this.app = app;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public PageList(Context context) {
		this(context, null);
	}

	public PageList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Resets to the plain page background the views recorded in list and takes their entries out.
	 * It then gives v the current_page background and appends a new entry for it, so the next call
	 * can undo that marking.
	 */
	public void changeImageState(View v,
			List<HashMap<String, Object>> list) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			View view = (View) list.get(i).get("click");
			TextView tv = (TextView) view.findViewById(R.id.itemText);
			tv.setBackgroundResource(R.drawable.background_page);

			list.remove(i);
		}

		TextView t1 = (TextView) v.findViewById(R.id.itemText);
		t1.setBackgroundResource(R.drawable.current_page);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("click", v);

		list.add(map);
	}

	/**
	 * Each adapter item becomes a child with a 3-pixel margin on both sides. For example, a count
	 * of 3 yields children for pages 1, 2 and 3, with the first drawn as current.
	 */
	private void bindLinearLayout() {
		int count = simpleAdapter.getCount();
		// The views of an earlier adapter give way to this one's.
		removeAllViews();
		views.clear();

		for (int i = 0; i < count; i++) {
			views.add(simpleAdapter.getView(i, null, null));
			final int index = i;
			// query the state and if it is the first one set it"s click state
			if (i == 0) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("click", views.get(i));
				app.clear();
				app.add(map);
				TextView tView = (TextView) views.get(i).findViewById(
						R.id.itemText);
				tView.setBackgroundResource(R.drawable.current_page);
				// Without a listener, item 0 is still drawn as current but currentPage keeps its
				// old value and no callback fires.
				if (itemClick != null) {
					itemClick.onItemClick(index + 1, views.get(index));
					currentPage =index + 1;
					changeImageState(views.get(index), app);
				}

			}

			// index is fixed per iteration, so the second child (i = 1) always reports page 2.
			views.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClick != null) {
						itemClick.onItemClick(index + 1, views.get(index));
						currentPage =index + 1;
						changeImageState(views.get(index), app);
					}
				}
			});
			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			parms.leftMargin = 3;
			parms.rightMargin = 3;
			addView(views.get(index), parms);
		}
	}

	/**
	 * set simple adapter to the linear layout
	 * 
	 * @param adapter
	 */
	public void setSimpleAdapter(SimpleAdapterForPageList adapter) {
		simpleAdapter = adapter;
		bindLinearLayout();
	}

	public SimpleAdapterForPageList getSimpleAdapterForPageList() {
		return this.simpleAdapter;
	}

	/**
	 * when one item clicked ,this item will become the current
	 * 
	 * 
	 */
	public interface onItemClickListener {
		/**
		 * 
		 * @param index
		 *            the location of item which been clicked
		 * @param v
		 *            the item which been clicked
		 */
		public void onItemClick(int index, View v);
	}

	/**
	 * A listener set after setSimpleAdapter affects only later clicks, not the report of page 1
	 * made during binding.
	 */
	public void setOnItemClick(onItemClickListener click) {
		itemClick = click;
	}

}
