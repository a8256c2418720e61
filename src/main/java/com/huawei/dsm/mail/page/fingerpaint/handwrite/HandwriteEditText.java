/*
 * An EditText for the handwritten content of a Text element. The content is plain text in which
 * each handwritten word is a token [IMG]relative path[/IMG], and each token is drawn as an
 * ImageSpan of that word's bitmap. A TextWatcher copies every text change into the element, and
 * sync() pushes the element's text, color, size and bounds back into the view. Word insertion and
 * cursor moves arrive as Handler messages and run on the handler's thread. Decoded bitmaps are
 * cached by token. The view ignores touches and draws a dashed border while enabled.
 */
package com.huawei.dsm.mail.page.fingerpaint.handwrite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.element.Text;
import com.huawei.dsm.mail.page.fingerpaint.FingerpaintActivity;
import com.huawei.dsm.mail.util.PaintUtil;
import com.huawei.dsm.mail.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HandwriteEditText extends EditText {
    private static final String TAG = "HandwriteEditText";

    /**
     * The lazy match stops at the first closing tag, so two adjacent tokens match separately
     * rather than as one run from the first [IMG] to the last [/IMG]. [\s\S] lets a match cross
     * line breaks.
     */
    private static final Pattern IMG_PATTERN = Pattern.compile("\\[IMG\\][\\s\\S]*?\\[/IMG\\]");

    private static final String TAG_IMG_BEGIN = "[IMG]";

    private static final String TAG_IMG_END = "[/IMG]";

    private static final String KEY_WORD_TEXT = "word_text";

    private static final String KEY_WORD_BITMAP = "word_bitmap";

    private static final int INSERT_WORD = 1;

    private static final int ADJUST_CURSOR = 2;

    private boolean mLocked;

    private Paint mTextBoundsPaint;

    /**
     * Word history: undo moves the top entry to mUndoBeans, and redo moves it back.
     */
    private Stack<WordSpanBean> mBeans = new Stack<WordSpanBean>();

    private Stack<WordSpanBean> mUndoBeans = new Stack<WordSpanBean>();

    private Text mText;

    private boolean mWriting;

    /**
     * Bitmaps keyed by the whole token, filled by insertWord and by successful decodes in
     * setHandwriteContent, so a token that has decoded once is not read from disk again.
     */
    private HashMap<String, Bitmap> mWordCache = new HashMap<String, Bitmap>();

    public HandwriteEditText(final Context context, final Text text) {
        super(context);
        this.setDrawingCacheEnabled(true);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);

        mTextBoundsPaint = new Paint();
        mTextBoundsPaint.setAntiAlias(true);
        mTextBoundsPaint.setDither(true);
        mTextBoundsPaint.setStyle(Paint.Style.STROKE);
        mTextBoundsPaint.setStrokeWidth(4.0f);
        // Dashes are 4 px drawn and 4 px blank, with the pattern shifted by 8 px, one full period.
        mTextBoundsPaint.setPathEffect(new DashPathEffect(new float[] { 4, 4 }, 8));
        this.setBackgroundDrawable(null);
        this.setGravity(Gravity.TOP);
        this.setPadding(0, 0, 0, 0);
        this.setLineSpacing(0f, 1.2f);
        this.setHint(R.string.hand_write_default_content);
        // The view starts disabled. setWriting(true) or setLocked(false) enables it, which also
        // turns on the dashed border in dispatchDraw.
        this.setEnabled(false);

        addTextChangedListener(mTextWatcher);

        this.mText = text;
        // mText must be assigned before sync(), which reads every displayed property from it.
        sync();
    }

    /**
     * Sync data.
     */
    public void sync() {
        String text = mText.getText();
        // Content is rebuilt only when the element's text differs from the view's, so existing
        // spans are kept otherwise. A null text always reaches setHandwriteContent and clears the
        // view.
        if (text == null || !(text.equals(getText().toString()))) {
            setHandwriteContent(text);
        }
        this.setTextColor(mText.getColor());
        this.setTypeface(Typeface.SERIF);
        this.getPaint().setMaskFilter(PaintUtil.getMaskFilter(mText.getMaskFilter()));
        updateTextSize();
        updateLayoutParams();
    }

    /**
     * Applies the element's text size in pixels.
     */
    public void updateTextSize() {
        // The size is applied in raw pixels, not scaled sp.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText.getTextSize());
    }

    /**
     * Sizes and positions the view to the element's bounds.
     */
    public void updateLayoutParams() {
        int width = (int) mText.getWidth();
        int height = (int) mText.getHeight();
        // The casts below require any params already on the view to be MarginLayoutParams; when
        // none are set, new ones of that type are created.
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.MarginLayoutParams(width, height);
        }
        lp.width = width;
        lp.height = height;
        ((ViewGroup.MarginLayoutParams) lp).leftMargin = (int) mText.getLeft();
        ((ViewGroup.MarginLayoutParams) lp).topMargin = (int) mText.getTop();
        this.setLayoutParams(lp);
        this.setMaxWidth(width);
        this.setMaxHeight(height);
    }

    /**
     * Writing mode turns editing and focus on or off together. Entering it focuses the view and
     * puts the cursor after the last character.
     */
    public void setWriting(final boolean writing) {
        this.mWriting = writing;
        this.setEnabled(writing);
        this.setFocusable(writing);
        this.setFocusableInTouchMode(writing);
        if (writing) {
            this.requestFocus();
            this.setSelection(this.getText().length());
        }
    }

    public boolean isWriting() {
        return mWriting;
    }

    /**
     * Locking disables the view, which hides the dashed border; unlocking enables it even when not
     * in writing mode.
     */
    public void setLocked(final boolean locked) {
        this.mLocked = locked;
        setEnabled(!locked);
    }

    public boolean isLocked() {
        return this.mLocked;
    }

    /**
     * Every touch is refused here, so a tap never moves the cursor. Code such as adjustCursor
     * places it instead.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return false;
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);
        // The border is drawn after the content, along the canvas clip bounds, and only while the
        // view is enabled.
        if (this.isEnabled()) {
            Rect rect = canvas.getClipBounds();
            canvas.drawRect(rect, mTextBoundsPaint);
        }
    }

    private final TextWatcher mTextWatcher = new TextWatcher() {

        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            // do nothing
        }

        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            Util.log(TAG, "mTextWatcher#onTextChanged");
            // Every change, including setText calls and span rebuilds in this class, writes the
            // whole string back to the element, tokens included.
            mText.setText(s.toString());
        }

        public void afterTextChanged(final Editable s) {

        }
    };

    public void setHandwriteContent(final String strText) {
        Util.log("setHandwriteContent, text: " + strText);
        // The literal string "null" is treated like an empty one.
        if (TextUtils.isEmpty(strText) || "null".equals(strText)) {
            setText("");
            return;
        }
        SpannableString spannableString = new SpannableString(strText);
        Matcher m = IMG_PATTERN.matcher(strText);
        while (m.find()) {
            String key = m.group();
            // Strips the tags: for [IMG]a/b.png[/IMG] the path is a/b.png, which is appended to
            // the store path to locate the file.
            String text = key.substring(TAG_IMG_BEGIN.length(), key.indexOf(TAG_IMG_END));
            String pathname = FingerpaintActivity.mFingerPaintStorePath + text;
            Bitmap searchWordBitmap = mWordCache.get(key);
            if (searchWordBitmap == null) {
                searchWordBitmap = BitmapFactory.decodeFile(pathname);
                if (searchWordBitmap != null) {
                    mWordCache.put(key, searchWordBitmap);
                }
            }
            // A token whose file cannot be decoded stays as plain text with no span.
            if (searchWordBitmap == null) {
                continue;
            }
            Util.log("image height: " + searchWordBitmap.getHeight() + ", image width: "
                    + searchWordBitmap.getWidth());
            ImageSpan imgSpan = new ImageSpan(this.getContext(), searchWordBitmap, ImageSpan.ALIGN_BASELINE);
            // The match start is where this copy of the token begins, so a repeated token gets a
            // span on each of its copies.
            int start = m.start();
            spannableString.setSpan(imgSpan, start, start + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        this.setText(spannableString);
        // strText and the span string have the same length, so this puts the cursor at the end.
        this.setSelection(strText.length());
    }

    /**
     * Builds a token from the file's absolute path with the store path removed, then posts it with
     * the bitmap so the insertion runs on the handler's thread. Nothing is posted when the file is
     * missing or the bitmap is null.
     */
    public void postInsertWord(final File file, final Bitmap bitmap) {
        if (file == null || !file.exists()) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        String path = file.getAbsolutePath();
        // replace removes every occurrence of the store path, not only a leading one.
        String relativePath = path.replace(FingerpaintActivity.mFingerPaintStorePath, "");
        String wordText = TAG_IMG_BEGIN + relativePath + TAG_IMG_END;

        Message msg = mHandler.obtainMessage(INSERT_WORD);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_WORD_TEXT, wordText);
        bundle.putParcelable(KEY_WORD_BITMAP, bitmap);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private void insertWord(final String wordText, final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (TextUtils.isEmpty(wordText)) {
            return;
        }
        // The token is cached before the cursor check, so a later setHandwriteContent reuses this
        // bitmap even when the insertion is skipped.
        mWordCache.put(wordText, bitmap);
        int curPos = this.getSelectionEnd();

        // -1 means the view has no selection, so nothing is inserted.
        if (-1 == curPos) {
            return;
        }

        Editable editable = this.getText();
        Log.d(TAG, "current content: " + editable);
        // Inserting fires the TextWatcher, so the element already holds the token before the span
        // is added.
        editable.insert(curPos, wordText);
        Log.d(TAG, "inserted content: " + editable);

        // Copying the Editable keeps its existing spans, so earlier words remain images after
        // setText.
        SpannableString spannableString = new SpannableString(editable);

        ImageSpan imageSpan = new ImageSpan(this.getContext(), bitmap, ImageSpan.ALIGN_BASELINE);

        // Example: with the cursor at 5 and a 20-character token, the span covers 5 to 25 and the
        // cursor ends at 25.
        final int end = curPos + wordText.length();
        spannableString.setSpan(imageSpan, curPos, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.setText(spannableString);
        this.setSelection(end);
    }

    /**
     * The no-argument constructor binds the handler to the looper of the thread that built the
     * view, so messages are handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case INSERT_WORD:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String wordText = bundle.getString(KEY_WORD_TEXT);
                        Bitmap bitmap = (Bitmap) bundle.getParcelable(KEY_WORD_BITMAP);
                        HandwriteEditText.this.insertWord(wordText, bitmap);
                    }
                    break;
                case ADJUST_CURSOR:
                    // arg1 and arg2 carry x and y, already truncated to int by postAdjustCursor.
                    HandwriteEditText.this.adjustCursor(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hit testing uses the element's own bounds, not the view's.
     */
    public boolean contains(final float x, final float y) {
        return mText.contains(x, y);
    }

    /**
     * Record of one inserted word: its token text, its bitmap and its start offset in the content.
     */
    static class WordSpanBean implements Parcelable {
        private static final long serialVersionUID = 3796561982468464809L;

        public String mPath;

        public Bitmap mBitmap;

        public int mStart;

        public WordSpanBean() {

        }

        public WordSpanBean(final String path, final Bitmap bitmap, final int start) {
            this.mPath = path;
            this.mBitmap = bitmap;
            this.mStart = start;
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Only mPath is written, so a bean read back through CREATOR has a null bitmap and a start
         * of 0.
         */
        public void writeToParcel(final Parcel parcel, final int flags) {
            parcel.writeString(mPath);
        }

        public static final Parcelable.Creator<WordSpanBean> CREATOR = new Parcelable.Creator<WordSpanBean>() {
            public WordSpanBean createFromParcel(final Parcel source) {
                WordSpanBean bean = new WordSpanBean();
                bean.mPath = source.readString();
                return bean;
            }

            public WordSpanBean[] newArray(final int size) {
                return new WordSpanBean[size];
            }

        };
    }

    /**
     * Coordinates are truncated to int, and the move runs later on the handler's thread.
     */
    public void postAdjustCursor(final float x, final float y) {
        Message msg = mHandler.obtainMessage(ADJUST_CURSOR, (int) x, (int) y);
        mHandler.sendMessage(msg);
    }

    public void adjustCursor(final int x, final int y) {

        int off = getOffset(x, y, this);
        this.setSelection(off);
    }

    /**
     * Return the offset of character closest to the specified position.
     * 
     * @param x
     *            The x coordinate of a point
     * @param y
     *            The y coordinate of a point
     * @param widget
     *            The widget from which to compute the character's offset. Must
     *            not be null.
     * 
     * @return the character's offset within the TextView's contents.
     */
    private int getOffset(final int x, final int y, final TextView widget) {

        int nx = x;
        int ny = y;
        nx -= widget.getTotalPaddingLeft();
        ny -= widget.getTotalPaddingTop();

        // Clamps into the text area: with no padding and a width of 300, x = -5 becomes 0 and x =
        // 300 becomes 299.
        if (nx < 0) {
            nx = 0;
        } else if (nx >= (widget.getWidth() - widget.getTotalPaddingRight())) {
            nx = widget.getWidth() - widget.getTotalPaddingRight() - 1;
        }

        if (ny < 0) {
            ny = 0;
        } else if (ny >= (widget.getHeight() - widget.getTotalPaddingBottom())) {
            ny = widget.getHeight() - widget.getTotalPaddingBottom() - 1;
        }

        // Scroll is added after clamping because Layout coordinates start at the top of the whole
        // text, not of the visible part.
        nx += widget.getScrollX();
        ny += widget.getScrollY();

        Layout layout = widget.getLayout();
        // Finds the line under y, then the character offset closest to x on that line.
        int line = layout.getLineForVertical(ny);
        int off = layout.getOffsetForHorizontal(line, nx);
        return off;
    }

    /**
     * Reinserts the most recently undone token at its saved start and spans it with its bitmap,
     * aligned to the bottom rather than the baseline used by insertWord, then puts the cursor
     * after it.
     */
    public void redo() {
        if (!mUndoBeans.isEmpty()) {
            WordSpanBean bean = mUndoBeans.pop();
            mBeans.push(bean);

            Editable editable = this.getText();
            Log.d(TAG, "current content: " + editable);
            editable.insert(bean.mStart, bean.mPath);
            Log.d(TAG, "inserted content: " + editable);

            SpannableString spannableString = new SpannableString(editable);

            ImageSpan imageSpan = new ImageSpan(this.getContext(), bean.mBitmap, ImageSpan.ALIGN_BOTTOM);
            final int end = bean.mStart + bean.mPath.length();
            spannableString.setSpan(imageSpan, bean.mStart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            this.setText(spannableString);
            this.setSelection(end);
        }
    }

    /**
     * Removes only the token's characters; the bean keeps its bitmap for redo. mStart stays
     * correct only while the text before it is unchanged since the word went in.
     */
    public void undo() {
        if (!mBeans.isEmpty()) {
            WordSpanBean bean = mBeans.pop();
            mUndoBeans.push(bean);
            Editable editable = this.getText();
            editable.delete(bean.mStart, bean.mStart + bean.mPath.length());
        }
    }
}
