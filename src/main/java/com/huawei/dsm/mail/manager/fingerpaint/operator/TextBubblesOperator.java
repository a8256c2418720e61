/*
 * Lets the user edit one speech-bubble text element on a drawing layer by pairing it with an
 * EditText child of that layer. setElement sizes the four style buttons, and setLayer then finds
 * or creates the editor view tagged with the element and picks padding ratios from the bubble's
 * background name. drawSelector draws a gray frame inset by that padding and the zoom, bold and
 * italic button bitmaps. getHit turns a touch into a button code, edge bits or MOVE, and
 * handleMotion acts on that code: it moves or resizes through the superclass and re-lays the
 * editor, or changes text size or style and records an undo command. enterEditing and
 * endEditingText switch typing on and off, show or hide the soft keyboard and record a command
 * when the text changed. The bounds fields, the padding ratios and the editor's cached size are
 * shared by drawing, hit testing and the editor's own padding.
 */
package com.huawei.dsm.mail.manager.fingerpaint.operator;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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
import com.huawei.dsm.mail.element.TextBubbles;
import com.huawei.dsm.mail.layer.Layer;
import com.huawei.dsm.mail.manager.fingerpaint.command.CommandManager;
import com.huawei.dsm.mail.manager.fingerpaint.command.ElementEditCommand;
import com.huawei.dsm.mail.util.PaintUtil;
import com.huawei.dsm.mail.util.Util;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * class of text element's editing operations.
 * 
 */
public class TextBubblesOperator extends ElementOperator {
    // button width in dp
    private static final float BUTTON_WIDTH = 33;
    // button height in dp
    private static final float BUTTON_HEIGHT = 27;
    // Magic numbler: size difference value between two adjacent text size
    private static final int D_SIZE = 4;

    /**
     * Button hit rectangles in canvas pixels. setOperationBtns rebuilds them, getHit tests them,
     * and the drawButton methods use their top-left corners.
     */
    private RectF mZoomIn = new RectF();
    private RectF mZoomOut = new RectF();
    private RectF mBold = new RectF();
    private RectF mItalic = new RectF();

    /**
     * The editor view for the current element, looked up by its tag so each element has one view;
     * it stays null until setLayer runs with an element set.
     */
    private TextEditor mTextEditor;
    /**
     * The view's size from the last drawSelector or move/resize. It stays 0 before then, so the
     * first button placement and edge bands ignore padding.
     */
    private int mTextEditorWidth;
    private int mTextEditorHeight;

    /**
     * Button size in pixels, from the dp constants and the screen density.
     */
    private int mButtonWidth;
    private int mButtonHeight;

    /**
     * Padding in pixels, written both by drawSelector (from the view's size) and by
     * TextEditor.updatePadding (from the element's size).
     */
    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingButtom;

    /**
     * Padding as fractions of width or height, set by updatePaddingRatio; they stay 0 until a
     * non-null background is given.
     */
    private float mPaddingLeftRatio;
    private float mPaddingTopRatio;
    private float mPaddingRightRatio;
    private float mPaddingButtomRatio;

    /**
     * Weak references let the decoded button bitmaps be reclaimed; a cleared reference makes the
     * next draw decode the resource again.
     */
    private WeakReference<Bitmap> mZoomInCache;
    private WeakReference<Bitmap> mZoomOutCache;
    private WeakReference<Bitmap> mBoldCache;
    private WeakReference<Bitmap> mItalicCache;

    /**
     * Attribute snapshot from enterEditing, used by endEditingText as the before-state of the undo
     * command; it is null if editing was never entered.
     */
    private ContentValues mOldAttrs;
    /**
     * Each row holds the left, top, right and bottom ratios for the name at the same index in
     * mNameArray.
     */
    private float[][] mPaddingRatioArray = {{0.25F, 0.2F, 0.25F, 0.35F}, {0.25F, 0.25F, 0.25F, 0.3F}, {0.25F, 0.25F, 0.25F,
            0.3F}, {0.07F, 0.2F, 0.07F, 0.35F}, {0.22F, 0.1F, 0.22F, 0.45F}, {0.22F, 0.1F, 0.22F, 0.45F}, {0.25F, 0.28F, 0.25F, 0.25F},
            {0.05F, 0.15F, 0.05F, 0.35F}, {0.28F, 0.28F, 0.28F, 0.28F}, {0.2F, 0.2F, 0.2F, 0.2F}, {0.28F, 0.15F, 0.28F, 0.3F},
            {0.2F, 0.17F, 0.2F, 0.32F}};
    /**
     * Substrings searched for in the background name, in order; the first match picks the ratio
     * row.
     */
    private String[] mNameArray = {"text_bubble01", "text_bubble02", "text_bubble03", "text_bubble04", "text_bubble05",
            "text_bubble06", "text_bubble07", "text_bubble08", "text_bubble09", "text_bubble10", "text_bubble11", "text_bubble12"};

    /**
     * @see com.huawei.dsm.mail.manager.fingerpaint.operator.ElementOperator#setElement(com.huawei.dsm.mail.element.IElement)
     */
    @Override
    public ElementOperator setElement(IElement element) {
        super.setElement(element);
        // Rounds by adding 0.5 and truncating: at density 1.5 the width is 33*1.5+0.5=50.0, so 50,
        // and the height is 40.5+0.5=41.0, so 41.
        float density = DSMMail.getDensity();
        // Arithmetic for calculate button;
        mButtonWidth = (int) (BUTTON_WIDTH * density + 0.5);
        mButtonHeight = (int) (BUTTON_HEIGHT * density + 0.5);
        // Places the buttons from the current bounds fields and mTextEditorHeight, which may still
        // be 0 here.
        setOperationBtns();
        return this;
    }

    /**
     * @see com.huawei.dsm.mail.manager.fingerpaint.operator.ElementOperator#setLayer(com.huawei.dsm.mail.layer.Layer)
     */
    @Override
    public TextBubblesOperator setLayer(Layer layer) {
        super.setLayer(layer);
        // Without an element no editor is made, so setElement has to come before setLayer for
        // drawSelector and the editing methods to have a view.
        if (mElement != null) {
            TextBubbles textBubbles = (TextBubbles) mElement;
            String bg = textBubbles.getBackGround();
            updatePaddingRatio(bg);
            // Reusing a view already tagged with this element keeps repeated setLayer calls from
            // adding a second editor.
            View child = mLayer.findViewWithTag(textBubbles);
            if (null == child) {
                mTextEditor = new TextEditor(mLayer.getContext(), textBubbles);
                mTextEditor.setTag(textBubbles);
                mTextEditor.updatePadding();
                // The view is attached only while the layer's element list holds the element;
                // otherwise the editor exists but is not in the view tree.
                if (mLayer.getElements().contains(mElement)) {
                    mLayer.addView(mTextEditor);
                }
                // Runs after addView so it can reuse any params the parent gave the view; a
                // detached view gets new MarginLayoutParams instead.
                mTextEditor.updateLayoutParams();
            } else {
                mTextEditor = (TextEditor) child;
            }
        }
        return this;
    }

    /**
     * calcute button's rectangle on the canvas.
     */
    private void setOperationBtns() {
        // BOLD,ITALIC
        float midX = (mLeft + mRight) / 2.0f;
        // The button row starts 10px below the inner bottom padding line. Example: mBottom 400,
        // height 200, ratio 0.35 gives top 400-70+10=340 and, with 41px buttons, bottom 381.
        float top = mBottom - mTextEditorHeight * mPaddingButtomRatio + 10.0F;
        float bottom = top + mButtonHeight;

        // The row is centered on midX. With mLeft 100, mRight 300 and 50px buttons, the order left
        // to right is ZoomIn 100-150, ZoomOut 150-200, Bold 200-250 and Italic 250-300.
        mBold.set(midX, top, midX + mButtonWidth, bottom);
        mItalic.set(midX + mButtonWidth, top, midX + mButtonWidth * 2, bottom);

        // ZoomIn,ZoomOut
        mZoomIn.set(midX - mButtonWidth * 2, top, midX - mButtonWidth, bottom);
        mZoomOut.set(midX - mButtonWidth, top, midX, bottom);
    }

    /**
     * @see com.huawei.dsm.mail.manager.fingerpaint.operator.ElementOperator#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(Canvas canvas) {
    }

    /**
     * @see com.huawei.dsm.mail.manager.fingerpaint.operator.ElementOperator#drawSelector(android.graphics.Canvas)
     */
    @Override
    public void drawSelector(Canvas canvas) {
        // Reads the view's current size on every draw; mTextEditor must already be set by
        // setLayer.
        mTextEditorWidth = mTextEditor.getWidth();
        mTextEditorHeight = mTextEditor.getHeight();
        mSelectorPaint.setColor(Color.GRAY);
        mSelectorPaint.setStrokeWidth(1.0F);
        mPaddingLeft = (int) (mTextEditorWidth * mPaddingLeftRatio + 0.5);
        mPaddingTop = (int) (mTextEditorHeight * mPaddingTopRatio + 0.5);
        mPaddingRight = (int) (mTextEditorWidth * mPaddingRightRatio + 0.5);
        mPaddingButtom = (int) (mTextEditorHeight * mPaddingButtomRatio + 0.5);
        // The frame is the outer bounds inset by the padding and pushed out by 1px on every side.
        canvas.drawRect(mLeft - 1 + mPaddingLeft, mTop - 1 + mPaddingTop, mRight + 1 - mPaddingRight, mBottom + 1 - mPaddingButtom,
                mSelectorPaint);
        Bitmap anim = null;
        // Rebuilding the buttons here, with the fresh height, keeps them under the bubble after a
        // move, which does not rebuild them itself.
        setOperationBtns();
        drawButtonB(anim, canvas);
        drawButtonI(anim, canvas);
        drawButtonZoomIn(anim, canvas);
        drawButtonZoomOut(anim, canvas);
    }

    private void drawButtonZoomOut(Bitmap anim, Canvas canvas) {
        Bitmap btn;
        // The resource is decoded only when nothing is cached or the cached bitmap was reclaimed.
        // The local btn holds a strong reference for the rest of the draw.
        if ((null == mZoomOutCache) || (null == mZoomOutCache.get())) {
            btn = BitmapFactory.decodeResource(DSMMail.getResourceContext().getResources(), R.drawable.zoom_out);
            mZoomOutCache = new WeakReference<Bitmap>(btn);
        } else {
            btn = mZoomOutCache.get();
        }
        // Skips drawing when decoding gave null or the bitmap was recycled. The bitmap is drawn at
        // its own size from the rectangle's corner, not scaled to the rectangle.
        if (btn != null && !btn.isRecycled()) {
            canvas.drawBitmap(btn, mZoomOut.left, mZoomOut.top, null);
        }
    }

    private void drawButtonZoomIn(Bitmap anim, Canvas canvas) {
        Bitmap btn;
        // Same caching and drawing as the zoom-out button, with its own cache and rectangle.
        if ((null == mZoomInCache) || (null == mZoomInCache.get())) {
            btn = BitmapFactory.decodeResource(DSMMail.getResourceContext().getResources(), R.drawable.zoom_in);
            mZoomInCache = new WeakReference<Bitmap>(btn);
        } else {
            btn = mZoomInCache.get();
        }
        if (btn != null && !btn.isRecycled()) {
            canvas.drawBitmap(btn, mZoomIn.left, mZoomIn.top, null);
        }
    }

    private void drawButtonI(Bitmap anim, Canvas canvas) {
        Bitmap btn;
        // Same caching and drawing as the zoom-out button, with its own cache and rectangle.
        if ((null == mItalicCache) || (null == mItalicCache.get())) {
            btn = BitmapFactory.decodeResource(DSMMail.getResourceContext().getResources(), R.drawable.italic);
            mItalicCache = new WeakReference<Bitmap>(btn);
        } else {
            btn = mItalicCache.get();
        }

        if (btn != null && !btn.isRecycled()) {
            canvas.drawBitmap(btn, mItalic.left, mItalic.top, null);
        }
    }

    private void drawButtonB(Bitmap anim, Canvas canvas) {
        Bitmap btn;
        // Same caching and drawing as the zoom-out button, with its own cache and rectangle.
        if ((null == mBoldCache) || (null == mBoldCache.get())) {
            btn = BitmapFactory.decodeResource(DSMMail.getResourceContext().getResources(), R.drawable.bold);
            mBoldCache = new WeakReference<Bitmap>(btn);
        } else {
            btn = mBoldCache.get();
        }
        if (btn != null && !btn.isRecycled()) {
            canvas.drawBitmap(btn, mBold.left, mBold.top, null);
        }
    }

    /**
     * Swich to View state.
     */
    public void endEditingText() {
        Util.log("TextOperator --------> endEditingText()");
        if (mTextEditor != null) {
            // Disabling the view stops typing until enterEditing enables it again.
            mTextEditor.setEnabled(false);
            TextBubbles textBubbles = (TextBubbles) mElement;
            // The flag is saved, then cleared, so the check below shows only whether the setters
            // that follow marked the element changed; if not, the saved flag is put back.
            boolean isEdited = textBubbles.isChanged();
            textBubbles.setChanged(false);
            textBubbles.setText(mTextEditor.getText().toString());
            textBubbles.setColor(mTextEditor.getCurrentTextColor());

            // Copies the view's pixel text size back into the element, truncated to an int.
            textBubbles.setTextSize((int) (mTextEditor.getTextSize()));
            InputMethodManager imm = (InputMethodManager) mLayer.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mTextEditor.getWindowToken(), 0);

            if (textBubbles.isChanged()) {
                // The undo command pairs the current element with the snapshot taken by
                // enterEditing.
                CommandManager.addNewCommand(new ElementEditCommand(mLayer, textBubbles, mOldAttrs));
            } else {
                textBubbles.setChanged(isEdited);
            }
        }
    }

    /**
     * Enables the editor, gives it focus, toggles the soft keyboard and snapshots the element's
     * attributes as the undo before-state. It does nothing without both an element and an editor.
     */
    public void enterEditing() {
        if (mElement != null && mTextEditor != null) {
            mTextEditor.setEnabled(true);
            mTextEditor.requestFocus();
            InputMethodManager imm = (InputMethodManager) mLayer.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard's visibility rather than forcing it shown.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            mOldAttrs = ((TextBubbles) mElement).getAttributes();
        }
    }

    /**
     * TextElement touch check
     *@return if hitted return corresponding flag, else return inside flag
     */
    @Override
    public int getHit(float x, float y) {
        TextBubbles textBubbles = (TextBubbles) mElement;
        int retval = IOperator.GROW_NONE;
        // While editing, every touch returns GROW_NONE, so handleMotion ignores it and the text
        // view gets the gesture.
        if (textBubbles.isEditing()) {
            return retval;
        } else {
            // Buttons are tested before edges, so a button that overlaps an edge band wins.
            if (mZoomIn.contains(x, y)) {
                retval = IOperator.ZOOM_IN;
            } else if (mBold.contains(x, y)) {
                retval = IOperator.BOLD;
            } else if (mZoomOut.contains(x, y)) {
                retval = IOperator.ZOOM_OUT;
            } else if (mItalic.contains(x, y)) {
                retval = IOperator.ITALIC;
            } else {
                // The outer bounds are rounded to whole pixels for the edge and containment tests.
                Rect r = new Rect(Math.round(mLeft), Math.round(mTop), Math.round(mRight), Math.round(mBottom));
                retval = checkIsGivenEdge(x, y, r, retval);
                // If no edge bit was added, retval is still GROW_NONE, and a touch inside the
                // outer rectangle becomes MOVE. A touch outside everything stays GROW_NONE.
                if (retval == IOperator.GROW_NONE && r.contains((int) x, (int) y)) {
                    return IOperator.MOVE;
                }
            }
            return retval;
        }
    }

    /**
     * The GROW_*_EDGE bits are ORed onto retval. A corner touch can set one horizontal and one
     * vertical bit together.
     */
    private int checkIsGivenEdge(float x, float y, Rect r, int retval) {
        // The vertical test allows y from 60px above the top to 60px below the bottom; the top and
        // bottom bands use the matching horizontal test.
        boolean hitTestVertical = (y >= (r.top - 60.0F)) && (y < (r.bottom + 60.0F));
        int hitTestHorizontal = x >= (r.left - 60.0F) && (x < (r.right + 60.0F)) ? 1 : 0;
        // The left band is the 60px strip just left of the padded inner edge. Example: r.left 100,
        // width 200, ratio 0.25 gives an inner edge at 150, so x from 90 to 150 (both excluded)
        // hits.
        if ((r.left + mTextEditorWidth * mPaddingLeftRatio - x) > 0
                && (r.left + mTextEditorWidth * mPaddingLeftRatio - x) < 60.0F && hitTestVertical) {
            retval |= IOperator.GROW_LEFT_EDGE;
        }
        // The right band is the 60px strip just right of the inner right edge, r.right minus the
        // right padding.
        if (((x - (r.right - mTextEditorWidth * mPaddingRightRatio)) < 60.0F)
                && ((x - (r.right - mTextEditorWidth * mPaddingRightRatio)) > 0) && hitTestVertical) {
            retval |= IOperator.GROW_RIGHT_EDGE;
        }
        // The top band is the 60px strip just above the inner top edge. The heights come from the
        // last cached view size.
        if ((r.top + mTextEditorHeight * mPaddingTopRatio - y) > 0
                && (r.top + mTextEditorHeight * mPaddingTopRatio - y) < 60.0F && hitTestHorizontal != 0) {
            retval |= IOperator.GROW_TOP_EDGE;
        }
        // The bottom band is the 60px strip just below the inner bottom edge, so it can overlap
        // the button row. getHit tests the buttons first.
        if (((y - (r.bottom - mTextEditorHeight * mPaddingButtomRatio)) < 60.0F)
                && ((y - (r.bottom - mTextEditorHeight * mPaddingButtomRatio)) > 0) && hitTestHorizontal != 0) {
            retval |= IOperator.GROW_BOTTOM_EDGE;
        }
        return retval;
    }

    /**
     * call super class's method handleMotion
     */
    @Override
    public void handleMotion(int edge, float dx, float dy) {
        // GROW_NONE, which includes every touch while editing, changes nothing, and nothing is
        // done until the editor exists.
        if ((mElement != null) && (IOperator.GROW_NONE != edge) && (mTextEditor != null)) {
            // Editing text
            boolean changeRect = (IOperator.GROW_LEFT_EDGE & edge) != 0 || (IOperator.GROW_TOP_EDGE & edge) != 0
                    || (IOperator.GROW_RIGHT_EDGE & edge) != 0 || (IOperator.GROW_BOTTOM_EDGE & edge) != 0;
            if ((IOperator.MOVE == edge) || changeRect) {
                // The superclass handles moves and resizes. The cached view size is read
                // afterwards but before updateLayoutParams, so it holds the view's size from
                // before this step.
                super.handleMotion(edge, dx, dy);
                mTextEditorWidth = mTextEditor.getWidth();
                mTextEditorHeight = mTextEditor.getHeight();
                if (changeRect) {
                    setOperationBtns();
                }
                mTextEditor.updateLayoutParams();
                mTextEditor.updatePadding();
            } else {
                TextBubbles textBubbles = (TextBubbles) mElement;
                // The snapshot comes before the change so the command below can restore it.
                ContentValues oldAttrs = mElement.getAttributes();

                if ((IOperator.BOLD != edge && IOperator.ITALIC != edge)) {
                    // Zoom steps by D_SIZE. Example: 20 goes to 24 on zoom in. Zoom out from 8
                    // gives 4, but from 4 it stays 4, because 4 > 4 fails.
                    int size = textBubbles.getTextSize();
                    if (IOperator.ZOOM_IN == edge) {
                        size += D_SIZE;
                    } else if (IOperator.ZOOM_OUT == edge) {
                        if (size > D_SIZE) {
                            size -= D_SIZE;
                        }
                    }
                    textBubbles.setTextSize(size);
                    mTextEditor.updateTextBubblesSize();
                } else {
                    int style = textBubbles.getTextStyle();
                    // fixTextStyle uses 1 for bold and 2 for italic. Any code other than BOLD here
                    // is ITALIC.
                    style = fixTextStyle(style, ((IOperator.BOLD != edge) ? 2 : 1));
                    textBubbles.setTextStyle(style);
                    mTextEditor.updateTextStyle();
                }

                // A command is added for every button press, including a zoom out that left the
                // size as it was.
                CommandManager.addNewCommand(new ElementEditCommand(mLayer, mElement, oldAttrs));
            }
        }
    }

    /**
     * @param edge
     * @param dx
     * @param dy
     * @see com.huawei.dsm.mail.manager.fingerpaint.operator.ElementOperator#growBy(int, float, float);
     */
    @Override
    protected void growBy(int edge, float dx, float dy) {
        // The old bounds let setPoints run only when one of them really moved.
        float origLeft = mLeft;
        float origTop = mTop;
        float origRight = mRight;
        float origBottom = mBottom;
        // Left wins over right and top wins over bottom, so at most one horizontal and one
        // vertical handler runs. Each handler changes both width and height about the center, with
        // a 70px limit.
        if ((edge & IOperator.GROW_LEFT_EDGE) != 0) {
            growByLeftEdge(dx, dy, 70.0F);
        } else if ((edge & IOperator.GROW_RIGHT_EDGE) != 0) {
            growByRightEdge(dx, dy, 70.0F);
        }
        if ((edge & IOperator.GROW_TOP_EDGE) != 0) {
            growByTopEdge(dx, dy, 70.0F);
        } else if ((edge & IOperator.GROW_BOTTOM_EDGE) != 0) {
            growByBottomEdge(dx, dy, 70.0F);
        }
        if (Math.abs(origLeft - mLeft) > 1e-07 || Math.abs(origTop - mTop) > 1e-07
                || Math.abs(origRight - mRight) > 1e-07 || Math.abs(origBottom - mBottom) > 1e-07) {
            mElement.setPoints(mLeft, mTop, mRight, mBottom);
        }
    }

    /**
     * Dragging right (dx > 0) narrows the box symmetrically: left 100, right 300, dx 20 gives 110
     * and 290. At 70px or less the shrink is skipped and each side moves out by 1px, so the width
     * creeps back above the limit.
     */
    private void growByLeftEdge(float dx, float dy, float MIX_ELEMENT_SIZE2) {
        if ((mRight - mLeft) > MIX_ELEMENT_SIZE2) {
            mLeft += dx / 2.0F;
            mRight -= dx / 2.0F;
        }
        if ((mRight - mLeft) <= MIX_ELEMENT_SIZE2) {
            mLeft -= 1;
            mRight += 1;
        }
        // Here a positive dy makes the box taller, split evenly between top and bottom, with the
        // same 70px limit.
        if ((mBottom - mTop) > MIX_ELEMENT_SIZE2) {
            mTop -= dy / 2.0F;
            mBottom += dy / 2.0F;
        }

        if ((mBottom - mTop) <= MIX_ELEMENT_SIZE2) {
            mTop -= 1;
            mBottom += 1;
        }
    }

    /**
     * Reverses the horizontal sign of the left-edge handler: a positive dx widens the box. The
     * vertical arithmetic is the same.
     */
    private void growByRightEdge(float dx, float dy, float MIX_ELEMENT_SIZE2) {
        if ((mRight - mLeft) > MIX_ELEMENT_SIZE2) {
            mLeft -= dx / 2.0F;
            mRight += dx / 2.0F;
        }
        if ((mRight - mLeft) <= MIX_ELEMENT_SIZE2) {
            mLeft -= 1;
            mRight += 1;
        }
        if ((mBottom - mTop) > MIX_ELEMENT_SIZE2) {
            mTop -= dy / 2.0F;
            mBottom += dy / 2.0F;
        }

        if ((mBottom - mTop) <= MIX_ELEMENT_SIZE2) {
            mTop -= 1;
            mBottom += 1;
        }
    }

    /**
     * A positive dy shrinks the height. With >= a box exactly 70px tall still shrinks: height 70,
     * dy 10 gives 60, and the check below then makes it 62.
     */
    private void growByTopEdge(float dx, float dy, float MIX_ELEMENT_SIZE2) {
        if ((mRight - mLeft) > MIX_ELEMENT_SIZE2) {
            mLeft -= dx / 2.0F;
            mRight += dx / 2.0F;
        }
        if ((mRight - mLeft) <= MIX_ELEMENT_SIZE2) {
            mLeft -= 1;
            mRight += 1;
        }
        if ((mBottom - mTop) >= MIX_ELEMENT_SIZE2) {
            mTop += dy / 2.0F;
            mBottom -= dy / 2.0F;
        }

        if ((mBottom - mTop) <= MIX_ELEMENT_SIZE2) {
            mTop -= 1;
            mBottom += 1;
        }
    }

    /**
     * Same arithmetic as growByRightEdge: a positive dx widens the box and a positive dy makes it
     * taller.
     */
    private void growByBottomEdge(float dx, float dy, float MIX_ELEMENT_SIZE2) {
        if ((mRight - mLeft) > MIX_ELEMENT_SIZE2) {
            mLeft -= dx / 2.0F;
            mRight += dx / 2.0F;
        }
        if ((mRight - mLeft) <= MIX_ELEMENT_SIZE2) {
            mLeft -= 1;
            mRight += 1;
        }
        if ((mBottom - mTop) > MIX_ELEMENT_SIZE2) {
            mTop -= dy / 2.0F;
            mBottom += dy / 2.0F;
        }
        if ((mBottom - mTop) <= MIX_ELEMENT_SIZE2) {
            mTop -= 1;
            mBottom += 1;
        }
    }

    /**
     * Flips one flag of a Typeface style and keeps the other. Example: BOLD with code 2 (italic)
     * gives BOLD_ITALIC. Unknown styles or codes come back unchanged.
     */
    private int fixTextStyle(int TextStyle, int style) {
        int retval = TextStyle;
        // 1 toggles bold, 2 toggles italic
        if (1 == style) {
            switch (TextStyle) {
            case Typeface.BOLD_ITALIC:
                retval = Typeface.ITALIC;
                break;
            case Typeface.ITALIC:
                retval = Typeface.BOLD_ITALIC;
                break;
            case Typeface.BOLD:
                retval = Typeface.NORMAL;
                break;
            case Typeface.NORMAL:
                retval = Typeface.BOLD;
                break;
            default:
                break;
            }
        } else if (2 == style) {
            switch (TextStyle) {
            case Typeface.BOLD_ITALIC:
                retval = Typeface.BOLD;
                break;
            case Typeface.ITALIC:
                retval = Typeface.NORMAL;
                break;
            case Typeface.BOLD:
                retval = Typeface.BOLD_ITALIC;
                break;
            case Typeface.NORMAL:
                retval = Typeface.ITALIC;
                break;
            default:
                break;
            }
        }
        return retval;
    }

    /**
     * Bold and italic are drawn with fake bold and a -0.25 skew on the paint, not with a typeface
     * variant. Each case sets both values so an earlier style does not linger.
     */
    private void fitTextStyle(Paint paint, int Style, int maskFilter) {
        switch (Style) {
        case Typeface.BOLD_ITALIC:
            paint.setFakeBoldText(true);
            paint.setTextSkewX(-0.25F);
            break;
        case Typeface.ITALIC:
            paint.setTextSkewX(-0.25F);
            paint.setFakeBoldText(false);
            break;
        case Typeface.BOLD:
            paint.setFakeBoldText(true);
            paint.setTextSkewX(0.0f);
            break;
        default:
            paint.setFakeBoldText(false);
            paint.setTextSkewX(0.0f);
            break;
        }

        // The element's mask filter code is turned into a paint mask filter by PaintUtil.
        paint.setMaskFilter(PaintUtil.getMaskFilter(maskFilter));
    }

    /**
     * Picks the padding ratios for a background name. A null name leaves the current ratios as
     * they are, and a name that matches nothing gets 0.3 on every side.
     */
    public void updatePaddingRatio(String bg) {
        if (null == bg) {
            return;
        }
        boolean isFind = false;
        for (int i = 0; i < mNameArray.length; i++) {
            if (bg.contains(mNameArray[i])) {
                mPaddingLeftRatio = mPaddingRatioArray[i][0];
                mPaddingTopRatio = mPaddingRatioArray[i][1];
                mPaddingRightRatio = mPaddingRatioArray[i][2];
                mPaddingButtomRatio = mPaddingRatioArray[i][3];
                isFind = true;
                break;
            }
        }
        if (!isFind) {
            mPaddingLeftRatio = 0.3f;
            mPaddingTopRatio = 0.3f;
            mPaddingRightRatio = 0.3f;
            mPaddingButtomRatio = 0.3f;
        }
    }

    /**
     * An inner class, so it shares the operator's padding ratios and padding fields and uses its
     * fitTextStyle.
     */
    public class TextEditor extends EditText {
        private TextBubbles mTextBubbles;
        private Paint mTextBoundsPaint;

        public TextEditor(Context context, TextBubbles bb) {
            super(context);
            try {
                // type face should be set before setTextSize

                mTextBubbles = bb;
                // The asset path is the background name with "text_bubbles" replaced by
                // "text_bubbles_image". If any step in this try fails, the exception is printed
                // and the rest of the setup, including sync, is skipped.
                String bgRes = bb.getBackGround();
                bgRes = bgRes.replace("text_bubbles", "text_bubbles_image");
                InputStream is = context.getAssets().open(bgRes);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A purgeable bitmap lets the system drop its pixel memory and decode it again
                // when needed.
                options.inPurgeable = true;
                Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                setBackgroundDrawable(new BitmapDrawable(bitmap));
                is.close();
                setGravity(Gravity.CENTER);
                setLineSpacing(0, 1);
                setHint(R.string.text_element_default_content);
                // The editor starts disabled; enterEditing enables it.
                setEnabled(false);
                sync();

                mTextBoundsPaint = new Paint();
                mTextBoundsPaint.setAntiAlias(true);
                mTextBoundsPaint.setDither(true);
                mTextBoundsPaint.setStyle(Paint.Style.STROKE);
                mTextBoundsPaint.setStrokeWidth(4.0f);
                // A dashed stroke of 4px on and 4px off, with a phase of 8.
                mTextBoundsPaint.setPathEffect(new DashPathEffect(new float[] {4.0f, 4.0f}, 8.0f));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Copies the element's text, color, size, bounds, style and padding into the view. The
         * typeface is set before size and style are applied.
         */
        public void sync() {
            setText(mTextBubbles.getText());
            setTextColor(mTextBubbles.getColor());
            setTypeface(Typeface.SERIF);

            updateTextBubblesSize();
            updateLayoutParams();
            updateTextStyle();
            updatePadding();
        }

        public void updateTextBubblesSize() {
            // Pixel units keep the element's size unscaled, matching the pixel value
            // endEditingText reads back.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextBubbles.getTextSize());
        }

        /**
         * Maps the element's bounds onto the view: width and height as the size, and left and top
         * as margins on MarginLayoutParams.
         */
        public void updateLayoutParams() {
            int width = (int) mTextBubbles.getWidth();
            int height = (int) mTextBubbles.getHeight();
            ViewGroup.LayoutParams params = getLayoutParams();
            if (null == params) {
                params = new ViewGroup.MarginLayoutParams(width, height);
            }
            params.width = width;
            params.height = height;
            ((ViewGroup.MarginLayoutParams) params).leftMargin = (int) (mTextBubbles.getLeft());
            ((ViewGroup.MarginLayoutParams) params).topMargin = (int) (mTextBubbles.getTop());
            setLayoutParams(params);
            // The maximum width and height also cap the view at the element's size.
            setMaxWidth(width);
            setMaxHeight(height);
        }

        /**
         * Applies the element's style and mask filter to the view's own paint.
         */
        public void updateTextStyle() {
            fitTextStyle(getPaint(), mTextBubbles.getTextStyle(), mTextBubbles.getMaskFilter());
        }

        /**
         * Also overwrites the operator's padding fields, which drawSelector recomputes from the
         * view's size on its next draw.
         */
        public void updatePadding() {
            int width = (int) mTextBubbles.getWidth();
            int height = (int) mTextBubbles.getHeight();
            mPaddingLeft = (int) (width * mPaddingLeftRatio + 0.5);
            mPaddingTop = (int) (height * mPaddingTopRatio + 0.5);
            mPaddingRight = (int) (width * mPaddingRightRatio + 0.5);
            mPaddingButtom = (int) (height * mPaddingButtomRatio + 0.5);
            // The padding comes from the element's size, the same size the layout params use.
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingButtom);
        }

        /**
         * @see android.widget.TextView#dispatchDraw(android.graphics.Canvas)
         */
        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            isEnabled();
        }

        /**
         * @see android.view.View#onTouchEvent(android.view.MotionEvent)
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Util.log("TextEditor onTouchEvent.");
            // Returning false when not editing leaves the touch unhandled by the view, so the
            // layer can treat it as a move, resize or button press.
            if (!mTextBubbles.isEditing()) {
                return false;
            }
            return super.onTouchEvent(event);
        }

    }
}
