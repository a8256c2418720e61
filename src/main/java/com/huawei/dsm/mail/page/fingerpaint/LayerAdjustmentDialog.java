/*
 * Shows a dialog for reordering, merging and deleting drawing layers, laid out as a grid of
 * bitmaps where position 0 is the bottom layer and the last position is the top. The grid edits
 * the caller's own list in place. A copy of the starting order, together with mLayerMap, ties each
 * grid position back to the layer's original index. Taps on grid cells toggle a selection of grid
 * positions. The buttons check the selection size, then either reorder the grid and rebuild the
 * map, or report original indexes through OnAdjustLayers and close the dialog. show must run
 * before merge or delete, since it creates the dialog they dismiss.
 */
package com.huawei.dsm.mail.page.fingerpaint;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.util.CustomDialogBuilder;
import com.huawei.dsm.mail.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用于图层调整的dialog
 */
public class LayerAdjustmentDialog implements View.OnClickListener {
    private Context mContext;

    private Dialog mDialog;

    // 图层调整的回调接口
    private OnAdjustLayers mCallback;

    // Layers in original order
    private ArrayList<Bitmap> mLayerBitmapsBak;

    /**
     * Layer thumbnails
     */
    private ArrayList<Bitmap> mGridViewData;

    /**
     * Maps each current grid position to that layer's index in mLayerBitmapsBak; it is rebuilt
     * after every move so merge, delete and confirm can report original indexes.
     */
    private HashMap<Integer, Integer> mLayerMap;

    /**
     * Grid positions in the order they were tapped, not sorted; merge and delete pass them on in
     * this order.
     */
    private ArrayList<Integer> mSelectedlayerIndexs = new ArrayList<Integer>();

    private View mCustomView;

    private LayerGridAdapter mGridAdapter;

    public LayerAdjustmentDialog(Context context,
                    ArrayList<Bitmap> layerBitmaps, OnAdjustLayers callback) {
        mContext = context;
        mLayerMap = new HashMap<Integer, Integer>();
        // The copy keeps the starting order, while mGridViewData is the caller's list itself, so
        // moves made here reorder that list too.
        mLayerBitmapsBak = new ArrayList<Bitmap>(layerBitmaps);
        mGridViewData = layerBitmaps;
        mCallback = callback;

        init();
    }

    private void init() {
        // if layer num is 1, select it by default
        if (mGridViewData.size() == 1) {
            mSelectedlayerIndexs.add(0);
        }

        // Builds the identity map before any move, so confirming with no changes reports 0, 1, 2
        // and so on.
        updateLayerMap();

        // Initiate custom view
        mCustomView = LayoutInflater.from(mContext).inflate(
                        R.layout.layer_adjustment, null);

        GridView layerGridView = (GridView) mCustomView
                        .findViewById(R.id.layer_grid);
        layerGridView.setOnItemClickListener(mGridClickListener);
        mGridAdapter = new LayerGridAdapter();
        layerGridView.setAdapter(mGridAdapter);

        mCustomView.findViewById(R.id.move_to_top).setOnClickListener(this);
        mCustomView.findViewById(R.id.move_to_bottom).setOnClickListener(this);
        mCustomView.findViewById(R.id.move_up).setOnClickListener(this);
        mCustomView.findViewById(R.id.move_down).setOnClickListener(this);
        mCustomView.findViewById(R.id.merge_layers).setOnClickListener(this);
        mCustomView.findViewById(R.id.delete_layers).setOnClickListener(this);
    }

    public void show(DialogInterface.OnDismissListener listener) {
        mDialog = new CustomDialogBuilder(mContext)
                        .setTitle(R.string.layer_adjustment_dialog_title)
                        .setPositiveButton(R.string.confirm,
                                        new DialogPositiveClickListener())
                        .setNegativeButton(R.string.cancel, null)
                        .setView(mCustomView).show(listener);
    }

    @Override
    public void onClick(View v) {
        // Every button needs at least one selected layer; each action then applies its own count
        // rule: moves need exactly one, merge needs two or more, and delete takes any number.
        int selectedLayerNum = mSelectedlayerIndexs.size();

        if (selectedLayerNum == 0) {
            Toast.makeText(mContext, R.string.at_least_1_layer,
                            Toast.LENGTH_SHORT).show();
            return;
        }

        switch (v.getId()) {
        case R.id.move_to_top:
            actionMoveToTop(selectedLayerNum);
            break;

        case R.id.move_to_bottom:
            actionMoveToBottom(selectedLayerNum);
            break;

        case R.id.move_up:
            actionMoveUp(selectedLayerNum);
            break;

        case R.id.move_down:
            actionMoveDown(selectedLayerNum);
            break;

        case R.id.merge_layers:
            actionMergeLayers(selectedLayerNum);
            break;

        case R.id.delete_layers:
            actionDeleteLayers(selectedLayerNum);
            break;

        default:
            break;
        }
    }

    /**
     * Delete selected layers
     */
    private void actionDeleteLayers(int selectedLayerNum) {
        ArrayList<Integer> mergedLayerIndexs = new ArrayList<Integer>();
        for (int i = 0; i < selectedLayerNum; i++) {
            // Selected grid positions are turned into original indexes: after moving A to the top
            // of A, B, C, the grid is B, C, A and grid position 2 maps to index 0.
            mergedLayerIndexs.add(mLayerMap.get(mSelectedlayerIndexs.get(i)));
        }

        // These indexes refer to the starting order kept in mLayerBitmapsBak, even if moves have
        // already reordered the caller's list.
        mCallback.adjustLayers(mergedLayerIndexs, DELETE_LAYERS);
        mDialog.dismiss();
    }

    /**
     * Action for merge layers
     */
    private void actionMergeLayers(int selectedLayerNum) {
        if (selectedLayerNum < 2) {
            Toast.makeText(mContext, R.string.merge_layers_toast,
                            Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<Integer> mergedLayerIndexs = new ArrayList<Integer>();
        for (int i = 0; i < selectedLayerNum; i++) {
            mergedLayerIndexs.add(mLayerMap.get(mSelectedlayerIndexs.get(i)));
        }

        // Dismissing goes through mDialog, which exists only after show has run.
        mCallback.adjustLayers(mergedLayerIndexs, MERGE_LAYERS);
        mDialog.dismiss();
    }

    /**
     * Move selected layer down
     */
    private void actionMoveDown(int selectedLayerNum) {
        if (1 != selectedLayerNum) {
            Toast.makeText(mContext, R.string.only_one_layer_supported,
                            Toast.LENGTH_SHORT).show();
            return;
        }

        Integer selectedIndex = mSelectedlayerIndexs.get(0);
        if (selectedIndex.intValue() == 0) {
            Toast.makeText(mContext, R.string.already_on_bottom,
                            Toast.LENGTH_SHORT).show();
            return;
        }

        // Removing and then reinserting one slot lower swaps the layer with the one beneath it;
        // the selection follows the layer to its new position.
        Bitmap selectedBitmap = mGridViewData.remove(selectedIndex.intValue());
        mGridViewData.add(selectedIndex.intValue() - 1, selectedBitmap);
        mSelectedlayerIndexs.clear();
        mSelectedlayerIndexs.add(selectedIndex.intValue() - 1);
        // The map is rebuilt before notifying, so a later merge, delete or confirm sees the new
        // order.
        updateLayerMap();
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Move selected layer up
     */
    private void actionMoveUp(int selectedLayerNum) {
        if (1 != selectedLayerNum) {
            Toast.makeText(mContext, R.string.only_one_layer_supported,
                            Toast.LENGTH_SHORT).show();
            return;
        }

        Integer selectedIndex = mSelectedlayerIndexs.get(0);
        // The top layer is the last grid position, so moving it up is refused.
        if (mGridViewData.size() - 1 == selectedIndex.intValue()) {
            Toast.makeText(mContext, R.string.already_on_top,
                            Toast.LENGTH_SHORT).show();
            return;
        }

        Bitmap selectedBitmap = mGridViewData.remove(selectedIndex.intValue());
        mGridViewData.add(selectedIndex.intValue() + 1, selectedBitmap);
        mSelectedlayerIndexs.clear();
        mSelectedlayerIndexs.add(selectedIndex.intValue() + 1);
        updateLayerMap();
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Move selected layer to bottom
     */
    private void actionMoveToBottom(int selectedLayerNum) {
        if (1 != selectedLayerNum) {
            Toast.makeText(mContext, R.string.only_one_layer_supported,
                            Toast.LENGTH_SHORT).show();
            return;
        }

        Integer selectedIndex = mSelectedlayerIndexs.get(0);
        if (selectedIndex.intValue() == 0) {
            Toast.makeText(mContext, R.string.already_on_bottom,
                            Toast.LENGTH_SHORT).show();
            return;
        }

        Bitmap selectedBitmap = mGridViewData.remove(selectedIndex.intValue());
        // Inserting at 0 shifts every layer that was below it up by one: for A, B, C with C
        // selected, the grid becomes C, A, B.
        mGridViewData.add(0, selectedBitmap);
        mSelectedlayerIndexs.clear();
        mSelectedlayerIndexs.add(0);
        updateLayerMap();
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Move selected layer to top
     */
    private void actionMoveToTop(int selectedLayerNum) {
        if (1 != selectedLayerNum) {
            Toast.makeText(mContext, R.string.only_one_layer_supported,
                            Toast.LENGTH_SHORT).show();
            return;
        }

        Integer selectedIndex = mSelectedlayerIndexs.get(0);
        if (selectedIndex.intValue() == mGridViewData.size() - 1) {
            Toast.makeText(mContext, R.string.already_on_top,
                            Toast.LENGTH_SHORT).show();
            return;
        }

        Bitmap selectedBitmap = mGridViewData.remove(selectedIndex.intValue());
        // Appending puts the layer in the last position, which is the top, and the selection is
        // set to that position.
        mGridViewData.add(selectedBitmap);
        mSelectedlayerIndexs.clear();
        mSelectedlayerIndexs.add(mGridViewData.size() - 1);
        updateLayerMap();
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Reads mGridViewData directly, so after notifyDataSetChanged the grid shows the current
     * order.
     */
    class LayerGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mGridViewData.size();
        }

        @Override
        public Object getItem(int position) {
            return mGridViewData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;

            if (convertView == null) {
                imageView = new ImageView(mContext);

                float scale = mContext.getResources().getDisplayMetrics().density;
                // The cell is 82 x 108 dp converted to pixels with rounding, and center-crop fills
                // it whatever the layer's aspect ratio.
                int pxWidth = (int) (82 * scale + 0.5f);
                int pxheight = (int) (108 * scale + 0.5f);
                imageView.setLayoutParams(new GridView.LayoutParams(pxWidth,
                                pxheight));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(8, 8, 8, 8);
            } else {
                imageView = (ImageView) convertView;
            }

            imageView.setImageBitmap(mGridViewData.get(position));

            // The background is set or cleared on every bind, because a recycled view keeps the
            // previous cell's selection frame.
            if (mSelectedlayerIndexs.contains(position)) {
                imageView.setBackgroundResource(R.drawable.layer_select);
            } else {
                imageView.setBackgroundDrawable(null);
            }

            return imageView;
        }
    }

    /**
     * Update mLayerMap
     */
    private void updateLayerMap() {
        // Uses indexOf, so each grid bitmap maps to its first matching entry in the starting
        // order: grid C, A, B built from A, B, C gives 0 to 2, 1 to 0 and 2 to 1. Moves only
        // reorder, so both lists keep the same length.
        for (int i = 0; i < mLayerBitmapsBak.size(); i++) {
            mLayerMap.put(i, mLayerBitmapsBak.indexOf(mGridViewData.get(i)));
        }
    }

    private AdapterView.OnItemClickListener mGridClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
            Util.log("Grid view item clicked position: " + position);

            // A tap toggles the position and restyles the tapped view directly, without notifying
            // the adapter.
            if (mSelectedlayerIndexs.contains(position)) {
                view.setBackgroundDrawable(null);
                // Removing by Integer.valueOf removes the stored position value; passing the int
                // would remove by list index instead.
                mSelectedlayerIndexs.remove(Integer.valueOf(position));
            } else {
                view.setBackgroundResource(R.drawable.layer_select);
                mSelectedlayerIndexs.add(position);
            }
        }
    };

    /**
     * 对话框确定按钮监听器
     */
    class DialogPositiveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Reports the full current order, bottom to top, as original indexes: for grid C, A, B
            // built from A, B, C the list is 2, 0, 1.
            ArrayList<Integer> sortedLayerIndexs = new ArrayList<Integer>();
            for (int i = 0, size = mGridViewData.size(); i < size; i++) {
                sortedLayerIndexs.add(mLayerMap.get(i));
            }

            mCallback.adjustLayers(sortedLayerIndexs, SORT_LAYERS);
        }
    }

    /*
     * Below are callback api for changing layers
     */
    public final static int SORT_LAYERS = 1;

    /**
     * These three values are the only ones this dialog passes as actionParam.
     */
    public final static int MERGE_LAYERS = 2;

    public final static int DELETE_LAYERS = 3;

    /**
     * With SORT_LAYERS the list holds every original layer index in the new bottom-to-top order;
     * with MERGE_LAYERS or DELETE_LAYERS it holds only the selected layers' original indexes, in
     * tap order.
     */
    public interface OnAdjustLayers {
        /**
         * Action for dialog
         * 
         * @param sortedLayerIndexs
         *            order of the layers
         * @param actionParam
         *            see above
         */
        public void adjustLayers(ArrayList<Integer> sortedLayerIndexs,
                        int actionParam);
    }
}
