/*
 * Offers five shapes (triangle, circle, rectangle, diamond, heart) as rows in a dialog and reports
 * the picked one as an IElement type code. The constructor builds the ListView with its adapter
 * and fills mShapes with icon and name resource ids. ShapeAdapter renders those entries. The click
 * listener turns the row position into a type code, closes the dialog and calls onShapeSelect. The
 * dialog is created on the first show() and reused after that.
 */
package com.huawei.dsm.mail.page.fingerpaint;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.element.IElement;
import com.huawei.dsm.mail.util.CustomDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class ShapeSelecter {

    private final Context mContext;

    private final onShapeSelectListener mListener;

    private final ListView mShapesListView;

    /**
     * Row data in display order; each map holds an icon id and a name resource id under the two
     * keys below. The click listener maps positions by this order, so adding or reordering entries
     * means changing its switch to match.
     */
    private final ArrayList<HashMap<String, Object>> mShapes = new ArrayList<HashMap<String, Object>>();

    private Dialog mShapeSelectDialog;

    private static final String ITEM_ICON_RES_ID = "item_icon_res_id";

    private static final String ITEM_NAME_RES_ID = "item_name_res_id";

    /**
     * Receives the IElement type code of the shape picked from the list.
     */
    public interface onShapeSelectListener {

        void onShapeSelect(final int shapeType);
    }

    public ShapeSelecter(final Context context, final onShapeSelectListener listener) {
        this.mContext = context;
        this.mListener = listener;

        mShapesListView = new ListView(context);
        mShapesListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A cache color hint of 0 is transparent, which keeps the white background from being
        // painted over with a solid color while the list scrolls.
        mShapesListView.setCacheColorHint(0);
        mShapesListView.setBackgroundColor(Color.WHITE);
        // The adapter is set before mShapes is filled. getCount reads the list only when the rows
        // are laid out, so all five rows still appear.
        mShapesListView.setAdapter(new ShapeAdapter());
        mShapesListView.setOnItemClickListener(mShapeClickListener);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(ITEM_ICON_RES_ID, R.drawable.triangle);
        map.put(ITEM_NAME_RES_ID, R.string.triangle);
        mShapes.add(map);

        map = new HashMap<String, Object>();
        map.put(ITEM_ICON_RES_ID, R.drawable.circle);
        map.put(ITEM_NAME_RES_ID, R.string.circle);
        mShapes.add(map);

        map = new HashMap<String, Object>();
        map.put(ITEM_ICON_RES_ID, R.drawable.rectangle);
        map.put(ITEM_NAME_RES_ID, R.string.rectangle);
        mShapes.add(map);

        map = new HashMap<String, Object>();
        map.put(ITEM_ICON_RES_ID, R.drawable.diamond);
        map.put(ITEM_NAME_RES_ID, R.string.diamond);
        mShapes.add(map);

        map = new HashMap<String, Object>();
        map.put(ITEM_ICON_RES_ID, R.drawable.heart);
        map.put(ITEM_NAME_RES_ID, R.string.heart);
        mShapes.add(map);
    }

    public void show() {
        // Created once and reused, because the list view can be the content of only one dialog.
        if (mShapeSelectDialog == null) {
            mShapeSelectDialog =
                    new CustomDialogBuilder(mContext)
                    .setTitle(R.string.shape_select_title)
                    .setView(mShapesListView)
                    .setNegativeButton(R.string.cancel, null).create();
        }
        mShapeSelectDialog.show();
    }

    private AdapterView.OnItemClickListener mShapeClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // maps the list position to the element's shape type code
            int elementType = IElement.TYPE_RECTANGLE;
            // Position 2 and any position other than 0 to 4 both produce TYPE_RECTANGLE, the first
            // through its case and the rest through the initial value.
            switch (position) {
                case 0:
                    elementType = IElement.TYPE_TRIANGLE;
                    break;
                case 1:
                    elementType = IElement.TYPE_CIRCLE;
                    break;
                case 2:
                    elementType = IElement.TYPE_RECTANGLE;
                    break;
                case 3:
                    elementType = IElement.TYPE_DIAMOND;
                    break;
                case 4:
                    elementType = IElement.TYPE_HEART;
                    break;
                default:
                    break;
            }
            // Dismissing first means the listener runs with the dialog already closed. A click can
            // only come from the shown list, so the dialog exists here.
            mShapeSelectDialog.dismiss();
            mListener.onShapeSelect(elementType);
        }
    };

    /**
     * Adapter over mShapes. An item's id equals its position, and each row shows the icon and name
     * resource ids stored at that position.
     */
    class ShapeAdapter extends BaseAdapter {
        private LayoutInflater mInflater = LayoutInflater.from(mContext);

        public ShapeAdapter() {
        }

        @Override
        public int getCount() {
            return mShapes.size();
        }

        @Override
        public Object getItem(final int i) {
            return mShapes.get(i);
        }

        @Override
        public long getItemId(final int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, final ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder in its tag, so findViewById runs only
            // when a new row is inflated.
            if (view == null) {
                view = mInflater.inflate(R.layout.shape_type_item, null);
                viewHolder = new ViewHolder();
                viewHolder.mItemIcon = (ImageView) view.findViewById(R.id.item_icon);
                viewHolder.mItemName = (TextView) view.findViewById(R.id.item_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The maps store values as Object, so each value is cast back to Integer to serve as a
            // resource id.
            viewHolder.mItemIcon.setImageResource((Integer) mShapes.get(i).get(ITEM_ICON_RES_ID));
            viewHolder.mItemName.setText((Integer) mShapes.get(i).get(ITEM_NAME_RES_ID));

            return view;
        }

        class ViewHolder {

            ImageView mItemIcon;
            TextView mItemName;
        }
    }
}
