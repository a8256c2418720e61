package com.huawei.dsm.mail.page.fingerpaint;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.huawei.dsm.mail.element.IElement;
import com.huawei.dsm.mail.element.Text;
import com.huawei.dsm.mail.element.TextBubbles;
import com.huawei.dsm.mail.layer.Layer;
import com.huawei.dsm.mail.manager.fingerpaint.PageManager;
import com.huawei.dsm.mail.manager.fingerpaint.operator.OperateManager;
import com.huawei.dsm.mail.util.Util;

import java.util.ArrayList;

/**
 * A page
 */
public class Page extends RelativeLayout {

    /**
     * Content value key, xml path.
     */
    private static final String ATTR_XML_PATH = "xml_path";
    /**
     * Content value key, bg path.
     */
    private static final String ATTR_BG_PATH = "bg_path";

    /**
     * Tolerance value of touching to cancel current action.
     */
    private static final float TOUCH_TOLERANCE = 8F;

    /**
     * A list to store layers.
     */
    private ArrayList<Layer> mLayers = new ArrayList<Layer>();

    /**
     * xml path of this page.
     */
    private String mXmlPath;

    /**
     * Bg picture path of this page.
     */
    private String mBgPath;

    /**
     * Page changed flag.
     */
    private boolean mChanged;

    /**
     * Lock flag.
     */
    private boolean mLocked;

    /**
     * Last touch event x value of this page.
     */
    private float mLastX;

    /**
     * Last touch event y value of this page.
     */
    private float mLastY;

    /**
     * Constructor with only context parameter, called by code.
     * 
     * @param context
     *            Activity context.
     */
    public Page(Context context) {
        super(context);
        init();
    }

    /**
     * Constructor with all parameters, called by system.
     * 
     * @param context
     *            Activity context.
     * @param attrs
     *            Attributes needed.
     */
    public Page(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Method to initialize view.
     */
    private void init() {
        // allow cache
        this.setDrawingCacheEnabled(true);
    }

    /**
     * Method to clear all layers of this page.
     */
    public void clear() {
        // clear layer relative resources.
        for (Layer layer : mLayers) {
            // Each layer releases its own resources first. The layer views are not removed from
            // this layout here.
            layer.clear();
        }

        mLayers.clear();
    }

    @Override
    public void draw(Canvas canvas) {
        // Children draw first, so the selector ends up on top of them.
        super.draw(canvas);

        // Draw elements' selector.
        // Notice: only draw the first selected element because only one element can be selected now.
        for (Layer layer : mLayers) {
            // Only the first selected element is handled, because the return below ends the whole
            // loop. Text and bubbles being edited get no selector.
            for (IElement element : layer.getElements()) {
                if (element.isSelected()) {
                    if (!((IElement.TYPE_TEXT == element.getType() && ((Text) element).isEditing()))
                            && !((IElement.TYPE_TEXTBUBBLES == element.getType() && ((TextBubbles) element).isEditing()))) {
                        // Only draw the elements selector which is not editing(Text which is in border).
                        OperateManager.getInstance().getOperator(element, layer).drawSelector(canvas);

                    }
                    return;
                }
            }

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A locked page returns false, so it does not consume the gesture.
        if (mLocked) {
            return false;
        }

        float xp = event.getX();
        float yp = event.getY();

        // This page becomes the manager's current page on every event, not only on down.
        PageManager pageManager = PageManager.getInstance().setPage(this);

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            Util.log("Page touch down.");
            pageManager.touchDown(xp, yp);
            break;
        case MotionEvent.ACTION_MOVE:
            Util.log("Page touch move.");

            // A move under 8 px on both axes is dropped without updating mLastX/mLastY. Small
            // moves therefore add up against the last accepted point; for example, two 5 px steps
            // pass as 10.
            float dxp = Math.abs(xp - mLastX);
            float dyp = Math.abs(yp - mLastY);
            if (dxp < TOUCH_TOLERANCE && dyp < TOUCH_TOLERANCE) {
                // if tolerance value less than this, cancel current action
                return false;
            }
            pageManager.touchMove(xp, yp);
            break;
        case MotionEvent.ACTION_UP:
            Util.log("Page touch up.");
            pageManager.touchUp(xp, yp);
            break;
        default:
            break;
        }

        mLastX = xp;
        mLastY = yp;

        return true;
    }

    /**
     * ContentValue with attributes field key.
     * 
     * @return ContentValue with attributes field key.
     */
    public ContentValues getAttributes() {
        ContentValues values = new ContentValues();
        values.put(ATTR_XML_PATH, mXmlPath);
        values.put(ATTR_BG_PATH, mBgPath);

        return values;
    }

    /**
     * ContentValues with attributes field key.
     * 
     * @param values
     *            ContentValues with attributes field key.
     */
    public void setAttributes(final ContentValues values) {
        if (values == null) {
            // do nothing
            return;
        }

        mXmlPath = values.getAsString(ATTR_XML_PATH);
        mBgPath = values.getAsString(ATTR_BG_PATH);
    }

    /**
     * @return a list store the layers.
     */
    public ArrayList<Layer> getLayers() {

        return mLayers;
    }

    /**
     * @param position
     *            a position in the layer list.
     * @return a layer indexed by the positon parameter in the layer list.
     */
    public Layer getLayer(final int position) {
        // A bad position yields null instead of throwing.
        Layer layer = null;
        try {
            layer = mLayers.get(position);
        } catch (Exception e) {

        }
        return layer;
    }

    /**
     * @param layer
     *            a layer object will be added in layer list.
     */
    public void addLayer(final Layer layer) {
        try {
            if (layer != null) {
                // The layer is inserted just before the last child, so that child stays on top.
                // With no children the index is -1, which appends.
                int size = getChildCount();
                size--;
                // add to layer list
                mLayers.add(layer);
                RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(layer, size, para);
                mChanged = true;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param position
     *            a position in the layer list.
     * @param layer
     *            a layer object will be added in the layer list.
     */
    public void addLayer(final int position, final Layer layer) {
        try {
            if (layer != null) {
                // The same index is used for the list and the view children, which keeps them
                // aligned only while their orders match.
                mLayers.add(position, layer);
                RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(layer, position, para);
                mChanged = true;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    /**
     * @param layer
     *            a layer object which will be removed from the layer list.
     */
    public void removeLayer(final Layer layer) {
        if (layer != null) {
            // The flag takes the result of the removal, so removing a layer not in the list sets
            // it false.
            mChanged = mLayers.remove(layer);
            removeView(layer);
        }
    }

    /**
     * Remove all layers in the layer list
     */
    public void removeAllLayers() {
        if (mLayers.size() <= 0) {
            return;
        }

        mChanged = true;

        for (Layer layer : mLayers) {
            removeView(layer);
        }
        mLayers.clear();
    }

    /**
     * @param changed
     *            flag with layer changed or not.
     */
    public void setChanged(final boolean changed) {

        mChanged = changed;
        for (int i = 0; i < mLayers.size(); i++) {
            mLayers.get(i).setChanged(changed);
        }
    }

    public boolean isChanged() {
        boolean isChanged = false;

        // A page counts as changed if its own flag is set or any layer's flag is set.
        if (!mChanged) {
            for (int i = 0; i < mLayers.size(); i++) {
                if (mLayers.get(i).isChanged()) {
                    return true;
                }
            }
        } else {
            isChanged = true;
        }

        return isChanged;
    }

    /**
     * all layers are locked.
     * 
     * @param locked
     *            flag with locking layers.
     */
    public void setLocked(final boolean locked) {
        // Only layers present now are locked. Layers added later keep their own state.
        mLocked = locked;

        for (Layer layer : mLayers) {
            layer.setLocked(locked);
        }
    }

    /**
     * @return flag which indicates layers' locked or not.
     */
    public boolean isLocked() {
        return mLocked;
    }

    /**
     * Getter for xml path of this page.
     * 
     * @return xml path of this page.
     */
    public String getXmlPath() {
        return mXmlPath;
    }

    /**
     * Setter for xml path of this page.
     * 
     * @param xmlPath
     *            xml path of this page.
     */
    public void setXmlPath(final String xmlPath) {
        mXmlPath = xmlPath;
    }

    /**
     * Getter for bg picture path of this page.
     * 
     * @return bg picture path of this page.
     */
    public String getBgPath() {
        return mBgPath;
    }

    /**
     * Setter for bg picture path of this page.
     * 
     * @param path
     *            bg picture path of this page.
     * @return Whether modified.
     */
    public boolean setBgPath(final String path) {
        boolean modify = false;

        // Null and empty are treated alike, so going from null to "" is no modification.
        if (TextUtils.isEmpty(path)) {
            if (!TextUtils.isEmpty(mBgPath)) {
                mChanged = true;
                modify = true;
            }
        } else {
            if (!path.equals(mBgPath)) {
                mChanged = true;
                modify = true;
            }
        }

        // The path is stored even when the result is false.
        mBgPath = path;

        return modify;    
    }

    /**
     * Getter for handwrite content.
     * @return handwrite content.
     */
    public String getHandwriteContent() {
        return "";
    }
    
    /**
     * Setter for handwrite content.
     * @param content Handwrite content.
     */
    public void setHandwriteContent(String content) {
    }
    
    /**
     *  Set redo state.
     */
    public void redo() {
    }
    
    /**
     * Set undo state.
     */
    public void undo() {
    }
    
    /**
     * Check if there're some elements in this page.
     * 
     * @return Yes if it has elements. No if it hasn't elements.
     */
    public boolean hasElements() {
        for (Layer layer : mLayers) {
            if (layer.hasElements()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Final this page as it will not modified anymore.
     */
    public void finalPage() {
        for (Layer layer : mLayers) {
            layer.finalLayer();
        }
    }

}
