/*
 * Selects and edits a text element on a layer. A TextEditor overlay, which is an EditText, mirrors
 * the element's text, color, size, style and bounds. Four bitmap buttons under the frame toggle
 * bold or italic and step the font size. setElement must run before setLayer, since setLayer reads
 * mElement to find or create the editor tagged with it. getHit maps a touch to a button or frame
 * code, and handleMotion applies it and records an ElementEditCommand holding the prior
 * attributes. enterEditing snapshots the attributes and shows the keyboard; endEditingText copies
 * the editor's content back and records a command only when the element reports a change.
 */
package com.huawei.dsm.mail.manager.fingerpaint.operator;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.element.IElement;
import com.huawei.dsm.mail.element.Text;
import com.huawei.dsm.mail.layer.Layer;
import com.huawei.dsm.mail.manager.fingerpaint.command.CommandManager;
import com.huawei.dsm.mail.manager.fingerpaint.command.ElementEditCommand;
import com.huawei.dsm.mail.util.PaintUtil;
import com.huawei.dsm.mail.util.Util;

import java.lang.ref.WeakReference;

public class TextOperator extends ElementOperator {

    /**
     * Button size in density-independent units; setElement scales it to pixels.
     */
    private static final float BUTTON_WIDTH = 33;
    private static final float BUTTON_HEIGHT = 27;
    /**
     * Pixel step added to or removed from the text size on each zoom press.
     */
    private static final int D_SIZE = 4;
    /**
     * Hit and draw rectangles for the four buttons, positioned by setOperationBtns from the
     * element's bounds.
     */
    private RectF mZoomIn = new RectF();
    private RectF mZoomOut = new RectF();
    private RectF mBold = new RectF();
    private RectF mItalic = new RectF();

    private TextEditor mTextEditor;

    private int mButtonWidth;
    private int mButtonHeight;

    /**
     * Decoded button bitmaps held weakly so memory can be reclaimed; each drawButton method
     * decodes again once its reference is cleared.
     */
    private WeakReference<Bitmap> mZoomInCache;
    private WeakReference<Bitmap> mZoomOutCache;
    private WeakReference<Bitmap> mBoldCache;
    private WeakReference<Bitmap> mItalicCache;

    /**
     * Attribute snapshot taken by enterEditing, passed by endEditingText as the pre-edit state of
     * the recorded command.
     */
    private ContentValues mOldAttrs;

    public TextOperator() {
    }

    @Override
    public ElementOperator setElement(final IElement element) {
        super.setElement(element);

        Util.log("TextOperator, mContext is not null.");
        float density = DSMMail.getDensity();
        // Adding 0.5 before truncation rounds to the nearest pixel: at density 1.5, 33 * 1.5 + 0.5
        // = 50.0 gives 50 and 27 * 1.5 + 0.5 = 41.0 gives 41.
        mButtonWidth = (int) (BUTTON_WIDTH * density + 0.5);
        mButtonHeight = (int) (BUTTON_HEIGHT * density + 0.5);
        // Placement reads the bounds set by super.setElement, so it must come after that call.
        setOperationBtns();
        return this;
    }

    @Override
    public TextOperator setLayer(final Layer layer) {
        super.setLayer(layer);
        if (null != mElement) {
            Text element = (Text) mElement;
            // An editor already tagged with this element is reused, so selecting the element again
            // does not add a second view.
            View view = mLayer.findViewWithTag(element);
            if (null == view) {
                mTextEditor = new TextEditor(mLayer.getContext(), element);
                mTextEditor.setTag(element);
                // The editor joins the layer only when the element belongs to it, but its layout
                // params are set either way.
                if (mLayer.getElements().contains(mElement)) {
                    mLayer.addView(mTextEditor);
                }
                mTextEditor.updateLayoutParams();
            } else {
                mTextEditor = (TextEditor) view;
            }
        }
        return this;
    }

    private void setOperationBtns() {
        // Buttons sit 10 px below the bottom edge, split at the horizontal centre. With mLeft 100,
        // mRight 300 and width 50, x is 200: bold spans 200–250, italic 250–300, zoom-in 100–150
        // and zoom-out 150–200.
        float x = (mLeft + mRight) / 2f;
        float y = mBottom + 10;
        float yBtn = y + mButtonHeight;

        mBold.set(x, y, x + mButtonWidth, yBtn);
        mItalic.set(x + mButtonWidth, y, x + mButtonWidth * 2, yBtn);

        mZoomIn.set(x - mButtonWidth * 2, y, x - mButtonWidth, yBtn);
        mZoomOut.set(x - mButtonWidth, y, x, yBtn);
    }

    @Override
    public void draw(final Canvas canvas) {
        // Do nothing.
    }

    @Override
    public void drawSelector(final Canvas canvas) {
        // Text has default Selector and Buttons.
        super.drawSelector(canvas);

        // Only a null placeholder; each drawButton method assigns its own parameter copy.
        Bitmap resource = null;
        drawButtonB(canvas, resource);
        drawButtonI(canvas, resource);

        drawButtonZoomIn(canvas, resource);
        drawButtonZoomOut(canvas, resource);
    }

    /**
     * Uses the cached bitmap while the weak reference still holds it, otherwise decodes the
     * drawable and caches it again; a null or recycled bitmap is skipped rather than drawn.
     */
    private void drawButtonB(final Canvas canvas, Bitmap resource) {
        if (mBoldCache != null && mBoldCache.get() != null) {
            resource = mBoldCache.get();
        } else {
            resource = BitmapFactory.decodeResource(DSMMail.getResourceContext().getResources(), R.drawable.bold);
            mBoldCache = new WeakReference<Bitmap>(resource);
        }

        if (resource != null && !resource.isRecycled()) {
            canvas.drawBitmap(resource, mBold.left, mBold.top, null);
        }
    }

    /**
     * Same cache-or-decode pattern as drawButtonB, for the italic button.
     */
    private void drawButtonI(final Canvas canvas, Bitmap resource) {
        if (mItalicCache != null && mItalicCache.get() != null) {
            resource = mItalicCache.get();
        } else {
            resource = BitmapFactory.decodeResource(DSMMail.getResourceContext().getResources(), R.drawable.italic);
            mItalicCache = new WeakReference<Bitmap>(resource);
        }

        if (resource != null && !resource.isRecycled()) {
            canvas.drawBitmap(resource, mItalic.left, mItalic.top, null);
        }
    }

    /**
     * Same cache-or-decode pattern, for the zoom-in button.
     */
    private void drawButtonZoomIn(final Canvas canvas, Bitmap resource) {
        if (mZoomInCache != null && mZoomInCache.get() != null) {
            resource = mZoomInCache.get();
        } else {
            resource = BitmapFactory.decodeResource(DSMMail.getResourceContext().getResources(), R.drawable.zoom_in);
            mZoomInCache = new WeakReference<Bitmap>(resource);
        }

        if (resource != null && !resource.isRecycled()) {
            canvas.drawBitmap(resource, mZoomIn.left, mZoomIn.top, null);
        }
    }

    /**
     * Same cache-or-decode pattern, for the zoom-out button.
     */
    private void drawButtonZoomOut(final Canvas canvas, Bitmap resource) {
        if (mZoomOutCache != null && mZoomOutCache.get() != null) {
            resource = mZoomOutCache.get();
        } else {
            resource = BitmapFactory.decodeResource(DSMMail.getResourceContext().getResources(), R.drawable.zoom_out);
            mZoomOutCache = new WeakReference<Bitmap>(resource);
        }

        if (resource != null && !resource.isRecycled()) {
            canvas.drawBitmap(resource, mZoomOut.left, mZoomOut.top, null);
        }
    }

    public void endEditingText() {
        Util.log("TextOperator --------> endEditingText()");
        if (mTextEditor != null) {
            // Disabling the editor also stops its dashed frame from being drawn in dispatchDraw.
            mTextEditor.setEnabled(false);
            Text text = (Text) mElement;
            boolean originChanged = text.isChanged();
            // The changed flag is cleared before the setters run, so the check below sees only
            // what these setters flagged; if nothing was flagged, the earlier value is restored.
            text.setChanged(false);
            text.setText(mTextEditor.getText().toString());
            text.setColor(mTextEditor.getCurrentTextColor());
            // getTextSize returns float pixels; the cast truncates them to match the element's int
            // size.
            text.setTextSize((int) mTextEditor.getTextSize());

            InputMethodManager imm = (InputMethodManager) mLayer.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mTextEditor.getWindowToken(), 0);

            if (text.isChanged()) {
                CommandManager.addNewCommand(new ElementEditCommand(mLayer, text, mOldAttrs));
            } else {
                text.setChanged(originChanged);
            }
        }
    }

    public void enterEditing() {
        if (mElement != null && mTextEditor != null) {
            // Enabling the editor and giving it focus lets it take typing.
            mTextEditor.setEnabled(true);
            mTextEditor.requestFocus();
            InputMethodManager imm = (InputMethodManager) mLayer.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            // The snapshot is taken here so endEditingText can record the state from before typing
            // began.
            mOldAttrs = ((Text) mElement).getAttributes();
        }
    }

    @Override
    public int getHit(final float x, final float y) {
        Text text = (Text) mElement;

        // While text is being edited, every touch returns GROW_NONE, and handleMotion ignores
        // GROW_NONE. The buttons and the frame stay inactive until editing ends.
        if (text.isEditing()) {
            return IOperator.GROW_NONE;
        }

        // The buttons are tested before the frame handles, so a button wins wherever it overlaps a
        // handle. Codes ZOOM_IN, BOLD, ZOOM_OUT and ITALIC select the actions in handleMotion.
        if (mZoomIn.contains(x, y)) {
            return IOperator.ZOOM_IN;
        } else if (mBold.contains(x, y)) {
            return IOperator.BOLD;
        } else if (mZoomOut.contains(x, y)) {
            return IOperator.ZOOM_OUT;
        } else if (mItalic.contains(x, y)) {
            return IOperator.ITALIC;
        } else {
            return super.getHit(x, y);
        }
    }

    @Override
    public void handleMotion(final int edge, final float mov_x, final float mov_y) {
        // Without an element, a hit, or an editor there is nothing to apply.
        if (null == mElement) {
            return;
        }

        if (IOperator.GROW_NONE == edge) {
            return;
        }

        if (null == mTextEditor) {
            return;
        }

        // The GROW_*_EDGE flags are handle hits that resize the element. Only these change the
        // bounds, so only these need the buttons placed again.
        boolean hit_edge = (edge & IOperator.GROW_LEFT_EDGE) != 0 || (edge & IOperator.GROW_TOP_EDGE) != 0 ||
                (edge & IOperator.GROW_RIGHT_EDGE) != 0 || (edge & IOperator.GROW_BOTTOM_EDGE) != 0;

        // MOVE, like a handle hit, is passed to the base operator. Every other code is treated
        // as a button press.
        if (IOperator.MOVE == edge || hit_edge) {
            // The base operator moves or resizes the element's bounds.
            super.handleMotion(edge, mov_x, mov_y);
            if (hit_edge) {
                setOperationBtns();
            }

            // Keep the editor's layout in sync with the element's bounds.
            mTextEditor.updateLayoutParams();
        } else {
            Text text = (Text) mElement;
            // Snapshot taken before the change so the recorded command holds the prior state.
            ContentValues oldAttrs = mElement.getAttributes();
            if (IOperator.BOLD == edge || IOperator.ITALIC == edge) {
                int style = text.getTextStyle();
                // Bold passes 1 and italic passes 2; for example, bold on an italic style 2 gives
                // bold italic 3.
                text.setTextStyle(fixTextStyle(style, (IOperator.BOLD == edge) ? 1 : 2));
                mTextEditor.updateTextStyle();
            } else {
                // Each press changes the size by D_SIZE, so 20 becomes 24 on zoom-in. Zoom-out
                // applies only while the result stays above zero.
                int size = text.getTextSize();
                if (IOperator.ZOOM_IN == edge) {
                    size += D_SIZE;
                } else if (IOperator.ZOOM_OUT == edge && size > D_SIZE) {
                    size -= D_SIZE;
                }
                // The size is written back and a command recorded even when zoom-out left it
                // unchanged.
                text.setTextSize(size);
                mTextEditor.updateTextSize();
            }
            CommandManager.addNewCommand(new ElementEditCommand(mLayer, mElement, oldAttrs));
        }
    }

    // Styles: 0 normal, 1 bold, 2 italic, 3 bold italic; toggles the given bold (1) or italic (2) flag.
    private int fixTextStyle(final int orignTextStyle, final int theStyle) {
        // A style outside 0–3, or a flag other than 1 or 2, comes back unchanged.
        int newTextStyle = orignTextStyle;

        if (1 == theStyle) {
            switch (orignTextStyle) {
                case 0:
                    newTextStyle = 1;
                    break;
                case 1:
                    newTextStyle = 0;
                    break;
                case 2:
                    newTextStyle = 3;
                    break;
                case 3:
                    newTextStyle = 2;
                    break;
                default:
                    break;
            }
        } else if (2 == theStyle) {
            switch (orignTextStyle) {
                case 0:
                    newTextStyle = 2;
                    break;
                case 1:
                    newTextStyle = 3;
                    break;
                case 2:
                    newTextStyle = 0;
                    break;
                case 3:
                    newTextStyle = 1;
                    break;
                default:
                    break;
            }
        }

        return newTextStyle;
    }

    /**
     * Bold is drawn as fake bold and italic as a skew of -0.25, so the same typeface serves every
     * style; the element's mask filter is applied as well.
     */
    private void fitTextStyle(Paint paint, int textStyle, int maskFilter) {
        switch (textStyle) {
            case 1:
                paint.setFakeBoldText(true);
                paint.setTextSkewX(0);
                break;
            case 2:
                paint.setTextSkewX(-0.25f);
                paint.setFakeBoldText(false);
                break;
            case 3:
                paint.setFakeBoldText(true);
                paint.setTextSkewX(-0.25f);
                break;
            default:
                paint.setFakeBoldText(false);
                paint.setTextSkewX(0);
                break;
        }
        paint.setMaskFilter(PaintUtil.getMaskFilter(maskFilter));
    }

    public boolean isTextEmpty() {
        // Relies on mTextEditor having been set by setLayer.
        return mTextEditor.getText().length() == 0;
    }

    /**
     * EditText placed over the element by margins at its left and top edges. It stays disabled
     * until enterEditing and takes touches only while the element is editing.
     */
    public class TextEditor extends EditText {
        private Text mText;

        private Paint mTextBoundsPaint;

        public TextEditor(Context context, Text item) {
            super(context);
            // No background, top gravity, no padding and a line spacing multiplier of 1 keep the
            // text aligned with the element's box.
            setBackgroundDrawable(null);
            setGravity(Gravity.TOP);
            setPadding(0, 0, 0, 0);
            setLineSpacing(0, 1);
            setHint(R.string.text_element_default_content);
            setEnabled(false);

            mText = item;

            // sync reads mText, so it must run after the assignment.
            sync();

            mTextBoundsPaint = new Paint();
            mTextBoundsPaint.setAntiAlias(true);
            mTextBoundsPaint.setDither(true);
            mTextBoundsPaint.setStyle(Paint.Style.STROKE);
            mTextBoundsPaint.setStrokeWidth(4);
            // Dash of 4 px on, 4 px off, with a phase of 8.
            mTextBoundsPaint.setPathEffect(new DashPathEffect(new float[] {
                    4, 4
            }, 8));
        }

        public void sync() {
            setText(mText.getText());
            setTextColor(mText.getColor());
            setTypeface(Typeface.SERIF);

            updateTextSize();
            updateLayoutParams();
            updateTextStyle();
        }

        public void updateTextSize() {
            // Raw pixel units keep the editor's size equal to the element's pixel size, with no
            // density scaling.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mText.getTextSize());
        }

        public void updateLayoutParams() {
            int width = (int) mText.getWidth();
            int height = (int) mText.getHeight();

            // Existing params are reused when present; the margins place the editor at the
            // element's top-left corner inside the layer.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.MarginLayoutParams(width, height);
            }

            layoutParams.width = width;
            layoutParams.height = height;
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = (int) mText.getLeft();
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) mText.getTop();

            setLayoutParams(layoutParams);
            // Limits the editor to the element's box.
            setMaxWidth(width);
            setMaxHeight(height);
        }

        public void updateTextStyle() {
            fitTextStyle(getPaint(), mText.getTextStyle(), mText.getMaskFilter());
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            // The dashed frame is drawn over the text only while the editor is enabled.
            if (isEnabled()) {
                Rect clipRect = canvas.getClipBounds();
                canvas.drawRect(clipRect, mTextBoundsPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Util.log("TextEditor onTouchEvent.");
            // Returning false leaves the touch unconsumed, so it can reach other handlers.
            if (!isTouchable()) {
                return false;
            }

            return super.onTouchEvent(event);
        }

        private boolean isTouchable() {
            return mText.isEditing();
        }
    }
}
