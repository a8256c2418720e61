/*
 * Shows a dialog for choosing a stroke width from 1 to 22 and reports the choice through
 * PaintSizePickerCallBack. The constructor inflates the picker layout once and wires the seek bar.
 * show() seeds the preview bar, number and seek bar from the element's stroke width, or from the
 * global paint when no element was given, then builds the dialog on first use and reuses it.
 * Moving the seek bar resizes the preview, updates the label and records mPaintSize. The confirm
 * button passes mPaintSize and the element to the callback.
 */
package com.huawei.dsm.mail.page.fingerpaint;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.element.ColoredElement;
import com.huawei.dsm.mail.util.CustomDialogBuilder;
import com.huawei.dsm.mail.util.PaintUtil;
import com.huawei.dsm.mail.util.Util;

public class PaintWidthSetting {
    /**
     * the minimum paint width.
     */
    public static final int PAINT_SIZE_MIN = 1;

    /**
     * the maximum paint width.
     */
    public static final int PAINT_SIZE_MAX = 22;

    private Context mContext;

    private LayoutInflater mLayoutInflater;

    /**
     * the paint current width.
     */
    private int mPaintSize;

    private Dialog mPaintSizeDialog;

    private ColoredElement mElement;

    /**
     * the display paint width.
     */
    private TextView mPaintSizeNum;

    /**
     * the image of paint width.
     */
    private ImageView mPaintSizeShow;

    /**
     * the seekbar of paint width.
     */
    private SeekBar mPaintSeekBar;

    /**
     * Layout params of the preview image, held so that each update only changes their height; the
     * preview bar is as many pixels tall as the chosen width.
     */
    private ViewGroup.LayoutParams mLayoutParams;

    private PaintSizePickerCallBack mSizePickerCallback;

    /**
     * Picker content, inflated once in the constructor and used as the view of the single dialog
     * built in show().
     */
    private View mPaintSizePickerView;

    /**
     * @param context : Context
     * @param element : ColoredElement
     * @param sizePickerCallback : PaintSizePickerCallBack
     */
    public PaintWidthSetting(final Context context, final ColoredElement element,
            final PaintSizePickerCallBack sizePickerCallback) {
        this.mContext = context;
        this.mElement = element;
        this.mSizePickerCallback = sizePickerCallback;
        mLayoutInflater = LayoutInflater.from(context);
        mPaintSizePickerView = mLayoutInflater.inflate(R.layout.paint_width_setting, null);

        mPaintSizeNum = (TextView) mPaintSizePickerView.findViewById(R.id.paint_size_num_show);
        mPaintSizeShow = (ImageView) mPaintSizePickerView.findViewById(R.id.paint_size_show);
        // Fetched once, so later height changes edit this same params object, which is then set
        // back on the view to trigger a relayout.
        mLayoutParams = mPaintSizeShow.getLayoutParams();

        mPaintSeekBar = (SeekBar) mPaintSizePickerView.findViewById(R.id.paint_size_picker);
        mPaintSeekBar.setOnSeekBarChangeListener(mPaintSizeListener);
        // Progress runs from 0 to 22. The listener shows 0 as 1, but mPaintSize keeps the raw
        // value.
        mPaintSeekBar.setMax(PAINT_SIZE_MAX);

    }

    /**
     * show the paint width dialog.
     */
    public void show() {
        float strokeWidth;
        if (mElement == null) {
            strokeWidth = PaintUtil.globalPaint().getStrokeWidth();
        } else {
            strokeWidth = mElement.getStrokeWidth();
        }

        // Widths below 1 display as 1, and fractions are cut off: 3.7 shows as 3, and 0.5 shows as
        // 1.
        int paintSize = strokeWidth < PAINT_SIZE_MIN ? PAINT_SIZE_MIN : (int) strokeWidth;

        mLayoutParams.height = paintSize;
        mPaintSizeShow.setLayoutParams(mLayoutParams);
        mPaintSizeNum.setText(String.valueOf(paintSize));
        // The seek bar gets the truncated width without the lower bound. SeekBar pins a value
        // above 22 to its maximum while the label still shows the larger number. When the value
        // changes, setProgress fires onProgressChanged, which updates mPaintSize.
        mPaintSeekBar.setProgress((int) strokeWidth);

        // The dialog is built on the first show and reused afterwards, since the picker view can
        // belong to only one parent.
        if (mPaintSizeDialog == null) {
            mPaintSizeDialog =
                    new CustomDialogBuilder(mContext)
                    .setTitle(R.string.paint_width_setting_title)
                    .setPositiveButton(R.string.confirm, mSaveListener)
                    .setNegativeButton(R.string.cancel, null)
                    .setView(mPaintSizePickerView)
                    .create();
        }
        mPaintSizeDialog.show();
    }

    /**
     * Updates the width preview while the seek bar moves.
     */
    private SeekBar.OnSeekBarChangeListener mPaintSizeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            Util.log("onProgressChanged progress: " + progress);
            // Keeps the raw progress, including 0, as the value that the confirm button reports.
            mPaintSize = progress;
            // Only the preview and label are clamped to at least 1: progress 0 shows a 1 px bar
            // and the text "1".
            int paintSize= progress < PAINT_SIZE_MIN ? PAINT_SIZE_MIN : progress;
            mLayoutParams.height = paintSize;
            mPaintSizeShow.setLayoutParams(mLayoutParams);
            mPaintSizeNum.setText(String.valueOf(paintSize));
        }
    };

    /**
     * Confirm handler: passes the constructor's element and the last recorded progress to the
     * callback. The element is null when show() read the global paint.
     */
    View.OnClickListener mSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            mSizePickerCallback.onSet(mElement, mPaintSize);
        }
    };

    /**
     * This interface is used for callback.
     */
    public interface PaintSizePickerCallBack {

        /**
         * Callback, when set the paint width.
         * @param element : ColoredElement
         * @param paintSize : int
         */
        void onSet(final ColoredElement element, final int paintSize);
    }
}
