/*
 * Builds a dialog for choosing one of four mask filter options and a paint transparency, prefilled
 * from a given element or, when it is null, from the global paint. The choice is reported through
 * OnPaintChangedListener when the positive button is clicked. The view is inflated and wired once
 * in the constructor; the dialog itself is created on the first show() and then reused. The seek
 * bar holds transparency rather than alpha: its progress is 255 minus the alpha, and the callback
 * converts it back.
 */
package com.huawei.dsm.mail.page.fingerpaint;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.element.ColoredElement;
import com.huawei.dsm.mail.util.CustomDialogBuilder;
import com.huawei.dsm.mail.util.PaintUtil;

/**
 * Paint mode setting.
 */
public class PaintModeSetting {

    private static final int ALPHA_MAX = 255;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private Dialog mPaintModeDialog;
    private View mPaintModeDialogView;
    private OnPaintChangedListener mCallback;
    private ColoredElement mElement;
    private RadioButton[] mMaskFilterRadioGroup;
    /**
     * Index of the checked button in mMaskFilterRadioGroup. It stays -1 until a button is checked,
     * which show() does before the dialog appears.
     */
    private int mMaskFilter = -1;
    private SeekBar mPaintAlphaSeekbar;
    private TextView mPaintAlphaPercent;
    private DialogInterface.OnDismissListener mListener;

    private SeekBar.OnSeekBarChangeListener mPaintAlphaListener
         = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // percent
            int percent = (int) ((progress / (float) ALPHA_MAX) * 100);
            mPaintAlphaPercent.setText(percent + "%");
        }
    };

    private View.OnClickListener mPositiveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (mCallback != null) {
                // Converts transparency back to alpha; e.g. progress 191 gives alpha 64.
                int alpha = ALPHA_MAX - mPaintAlphaSeekbar.getProgress();
                mCallback.onPaintChanged(mElement, mMaskFilter, alpha);
            }
        }
    };

    /**
     * The constructor. Also inflates the dialog view.
     * @param context
     * @param element
     * @param callback
     */
    public PaintModeSetting(Context context,
    		ColoredElement element, 
    		OnPaintChangedListener callback) {
    	this.mContext = context;
    	this.mElement = element;
    	mCallback = callback;
        // view settings
        mLayoutInflater = LayoutInflater.from(context);
        mPaintModeDialogView = mLayoutInflater.inflate(R.layout.paint_mode_setting, null);
        initMaskFilterRadioGroup();

        mPaintAlphaSeekbar = (SeekBar) mPaintModeDialogView.findViewById(R.id.paint_alpha_seekbar);
        mPaintAlphaSeekbar.setMax(ALPHA_MAX);
        mPaintAlphaSeekbar.setOnSeekBarChangeListener(mPaintAlphaListener);
        mPaintAlphaPercent = (TextView) mPaintModeDialogView.findViewById(R.id.paint_alpha_percent);
    }

    /**
     * Sets up the mask filter radio buttons and their check listeners.
     */
    private void initMaskFilterRadioGroup() {
        // The array order sets the index reported to the callback: normal 0, relife 1, fuzzy 2,
        // hollow 3.
        mMaskFilterRadioGroup = new RadioButton[4];
        mMaskFilterRadioGroup[0] = (RadioButton) mPaintModeDialogView.findViewById(R.id.maskfilter_normal);
        mMaskFilterRadioGroup[1] = (RadioButton) mPaintModeDialogView.findViewById(R.id.maskfilter_relife);
        mMaskFilterRadioGroup[2] = (RadioButton) mPaintModeDialogView.findViewById(R.id.maskfilter_fuzzy);
        mMaskFilterRadioGroup[3] = (RadioButton) mPaintModeDialogView.findViewById(R.id.maskfilter_hollow);

        // The buttons are kept exclusive by hand: checking one runs toggle, which unchecks the
        // rest and records the checked button's index.
        for (RadioButton btn : mMaskFilterRadioGroup) {
            btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        toggle(mMaskFilterRadioGroup, buttonView.getId());
                    }
                }
            });
        }

    }

    /**
     * Toggle mask filter.
     * @param radioGroup
     * @param viewId
     */
    private void toggle(RadioButton[] radioGroup, int viewId) {
        for (int i = 0; i < radioGroup.length; i++) {
            if (radioGroup[i].getId() != viewId) {
                radioGroup[i].setChecked(false);
            }else {
                mMaskFilter = i;
            }
        }
    }

    /**
     * Show the dialog.
     * If mElement is null, info taken from paint util as global paint.
     */
    public void show() {
        int alpha;
        if (mElement == null) {
            // The stored index must lie in 0 to 3. Checking that button fires toggle, which sets
            // mMaskFilter before the dialog is shown.
            mMaskFilterRadioGroup[PaintUtil.getMaskFilter()].setChecked(true);
            alpha = PaintUtil.globalPaint().getAlpha();
        }else{
            mMaskFilterRadioGroup[mElement.getMaskFilter()].setChecked(true);
            alpha = mElement.getAlpha();
        }
        // e.g. an opaque alpha of 255 gives progress 0, shown as 0%.
        alpha = ALPHA_MAX - alpha;
        mPaintAlphaSeekbar.setProgress(alpha);
        // percent
        int percent = (int) ((alpha / (float) ALPHA_MAX) * 100);
        mPaintAlphaPercent.setText(percent + "%");       
        
        if (mPaintModeDialog == null) {
            mPaintModeDialog =  new CustomDialogBuilder(mContext)
            .setTitle(R.string.paint_mode_setting_title)
            .setView(mPaintModeDialogView)
            .setPositiveButton(R.string.confirm, mPositiveListener)
            .setNegativeButton(R.string.cancel, null)
            .create();
        }
        // Set on every show, because the dialog may not have existed yet when setOnDismissListener
        // was called.
        mPaintModeDialog.setOnDismissListener(mListener);
        mPaintModeDialog.show();
    }

    /**
     * OnPaintChanged.
     */
    public interface OnPaintChangedListener {
        /**
         * Call back when paint changed.
         * @param element The Element whose paint is supposed to be changed or NULL.
         * @param maskfilter New mask filter after changed.
         * @param alpha New paint alpha after changed.
         */
        public void onPaintChanged(ColoredElement element, int maskfilter, int alpha);
    }
    
    /**
     * Set dismiss listener
     * @param listener
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
    	mListener = listener;
    	// If the dialog already exists, the listener takes effect now; otherwise show() applies it
    	// once the dialog is created.
    	if (mPaintModeDialog != null) {
    		mPaintModeDialog.setOnDismissListener(listener);
    	}
    }

}
