/*
 * Coordinates editing of a finger-painting page. It turns touch gestures into selecting, moving
 * and single-clicking elements on the page's layers. It also inserts pictures, text and bubbles
 * onto the top layer, and reorders, deletes and merges layers. One shared instance holds the
 * current page, the selected layer and a three-value state (normal, element selected, drawing),
 * which touchDown, touchMove and touchUp read and update across a gesture. Work is handed to the
 * shared LayerOperator, which each call re-points with setLayer before use, and most changes are
 * recorded with CommandManager for undo and redo. setPage must be called before any method that
 * reads the page.
 */
package com.huawei.dsm.mail.manager.fingerpaint;

import android.content.ContentValues;
import android.graphics.Bitmap;

import com.huawei.dsm.mail.element.ColoredElement;
import com.huawei.dsm.mail.element.IElement;
import com.huawei.dsm.mail.element.Picture;
import com.huawei.dsm.mail.element.Text;
import com.huawei.dsm.mail.element.TextBubbles;
import com.huawei.dsm.mail.layer.Layer;
import com.huawei.dsm.mail.manager.fingerpaint.command.CommandManager;
import com.huawei.dsm.mail.manager.fingerpaint.command.ElementAddCommand;
import com.huawei.dsm.mail.manager.fingerpaint.command.ElementEditCommand;
import com.huawei.dsm.mail.manager.fingerpaint.command.LayerAddCommand;
import com.huawei.dsm.mail.manager.fingerpaint.command.PageDelLayersCommand;
import com.huawei.dsm.mail.manager.fingerpaint.command.PageMergeLayersCommand;
import com.huawei.dsm.mail.manager.fingerpaint.command.PageSortLayersCommand;
import com.huawei.dsm.mail.manager.fingerpaint.operator.LayerOperator;
import com.huawei.dsm.mail.manager.fingerpaint.operator.OperateManager;
import com.huawei.dsm.mail.page.fingerpaint.FingerpaintActivity;
import com.huawei.dsm.mail.page.fingerpaint.Page;
import com.huawei.dsm.mail.storage.PageHelper;
import com.huawei.dsm.mail.util.PaintUtil;
import com.huawei.dsm.mail.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PageManager {
    
    

    /**
     * Created lazily by getInstance and dropped by clearInstance, so every caller in between
     * shares one manager and its selection state.
     */
    private static PageManager mPageManager = null;

    /**
     * Page being edited, set through setPage and read by most methods without a null check.
     */
    private Page mPage;

    /**
     * Layer holding the current selection or being drawn on, or null when there is none.
     * restoreFlags clears it together with mState.
     */
    private Layer mSelectedLayer;

    /**
     * One of the three STATE_ constants below. touchDown and touchMove branch on it, and any other
     * value makes them do nothing.
     */
    private int mState = STATE_NORMAL;

    private static final int STATE_NORMAL = 1;

    private static final int STATE_ELEMENT_SELECTED = 2;

    private static final int STATE_DRAWING = 3;

    /**
     * True only during the gesture that created the selection, so touchUp does not treat that
     * first tap as a single click.
     */
    private boolean mFirstSelected;

    /**
     * Hit result from LayerOperator.getHit, passed back to handleMotion. toSelectElement sets 32
     * and touchUp resets it to 1. touchDown treats a hit of 1 as a miss that starts a new search.
     */
    private int mMotionEdge;

    /**
     * Last touch position. touchMove passes the difference from it to handleMotion, then
     * overwrites it.
     */
    private float mLastX;

    private float mLastY;

    /**
     * Element touched at the start of a gesture. mOldElementAttrs holds its attributes from touch
     * down, so touchUp can record an edit that restores them.
     */
    private IElement mRecordElement;

    private ContentValues mOldElementAttrs;

    /**
     * Set by any touchMove and cleared by touchUp. Only a gesture that moved records an
     * ElementEditCommand.
     */
    private boolean mMoved;
    
    //for pen color change 
    private int globleColor = 0;
    
    //for pen texture style change
    private int globleMaskFilter = 0;
    
    //for pen alpha change
    private int globleAlpha = 0;
    
    //for pen width change
    private int globleWidth = 0;

    private PageManager() {

    }

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static PageManager getInstance() {
        if (mPageManager == null) {
            mPageManager = new PageManager();
        }
        return mPageManager;
    }

    /**
     * Clears the held page before dropping the instance, so the next getInstance starts with no
     * page, no selection and zeroed pen attributes.
     */
    public static void clearInstance() {
        if (mPageManager != null) {
            if (null != mPageManager.mPage) {
                mPageManager.mPage.clear();
            }
            mPageManager = null;
        }
    }

    /**
     * Returns this so the page can be set and another method called in one chain.
     */
    public PageManager setPage(Page page) {
        mPage = page;
        return this;
    }

    public void setmState(int mState) {
        this.mState = mState;
    }

    /**
     * Zero means no pen color was chosen. undo then leaves the global paint color as it is.
     */
    public int getGlobleColor(){
        return globleColor;
    }

    public void setGlobleColor(int globleColor){
        this.globleColor = globleColor;
    }
    
    public void setGlobleMaskFilter(int filter){
        this.globleMaskFilter = filter;
    }
    
    public int getGlobleMaskFilter(){
        return globleMaskFilter;
    }
    
    public void setGlobleAlpha(int alpha){
        this.globleAlpha = alpha;
    }
    
    public int getGlobleAlpha(){
        return globleAlpha;
    }

    public void setGlobleWidth(int width){
        this.globleWidth = width;
    }
    
    public int getGlobleWidth(){
        return globleWidth;
    }
    /**
     * Starts a gesture. In the normal state it searches for an element under the point. With a
     * selection, it asks the operator what was hit. A hit of 1 drops the selection and searches
     * again. Any other hit starts a motion with zero offset and snapshots the selected element's
     * attributes for undo. While drawing, it leaves drawing mode and searches for an element.
     */
    public void touchDown(float x, float y) {
        Util.log("PageManager touch down.");
        switch (mState) {
        case STATE_NORMAL:
            toSelectElement(x, y);
            break;
        case STATE_ELEMENT_SELECTED:
            LayerOperator layerOperator = LayerOperator.getInstance().setLayer(mSelectedLayer);
            mMotionEdge = layerOperator.getHit(x, y);
            if (1 == mMotionEdge) {
                layerOperator.cancelSelect();
                restoreFlags();
                toSelectElement(x, y);
            } else {
                // Clearing this lets a touchUp without movement count as a single click on the
                // element that was already selected.
                mFirstSelected = false;
                layerOperator.handleMotion(mMotionEdge, 0, 0);
                mLastX = x;
                mLastY = y;
                mRecordElement = layerOperator.getSelectedElement();
                if (null != mRecordElement) {
                    mOldElementAttrs = mRecordElement.getAttributes();
                }
            }
            break;
        case STATE_DRAWING:
            restoreFlags();
            toSelectElement(x, y);
            break;
        default:
            break;
        }
    }

    /**
     * Walks the layers from last to first, so the last layer in the list that claims the point
     * wins. On a hit it records the layer, the state, the start point and the old attributes, and
     * marks the gesture as a first selection. With no hit, only mSelectedLayer is cleared and
     * mState is left unchanged.
     */
    private void toSelectElement(float x, float y) {
        for (int i = mPage.getLayers().size() - 1; i >= 0; i--) {
            Layer curLayer = mPage.getLayers().get(i);
            LayerOperator layerOperator = LayerOperator.getInstance().setLayer(curLayer);
            if (layerOperator.toSelectElement(x, y)) {
                curLayer.invalidate();
                mSelectedLayer = curLayer;
                mState = STATE_ELEMENT_SELECTED;
                mMotionEdge = 32;
                mLastX = x;
                mLastY = y;
                mRecordElement = layerOperator.getSelectedElement();
                if (null != mRecordElement) {
                    mOldElementAttrs = mRecordElement.getAttributes();
                }
                mFirstSelected = true;
                return;
            }
        }
        mSelectedLayer = null;
    }

    /**
     * Only a selected element responds. The operator gets the offset since the last point: moving
     * from (100, 50) to (104, 47) passes (4, -3).
     */
    public void touchMove(float x, float y) {
        Util.log("PageManager touch move.");
        mMoved = true;
        switch (mState) {
        case STATE_ELEMENT_SELECTED:
            LayerOperator.getInstance().setLayer(mSelectedLayer)
                    .handleMotion(mMotionEdge, x - mLastX, y - mLastY);
            mLastX = x;
            mLastY = y;
            break;
        default:
            break;
        }
    }

    /**
     * Ends a gesture. A moved gesture with captured attributes records one ElementEditCommand
     * holding the values from before the gesture, so one undo reverts the whole drag. A tap
     * without movement on an already-selected element, with hit value 32, is passed on as a single
     * click. The hit value is then reset to 1.
     */
    public void touchUp(float x, float y) {
        Util.log("PageManager touch up.");
        if (null != mOldElementAttrs && null != mSelectedLayer && mMoved) {
            CommandManager.addNewCommand(new ElementEditCommand(mSelectedLayer, mRecordElement,
                    mOldElementAttrs));
            // Cleared after recording, so a later gesture that does not capture fresh attributes
            // cannot record this edit a second time.
            mOldElementAttrs = null;
        }
        if (!mFirstSelected && !mMoved && 32 == mMotionEdge) {
            handleSingleClick();
        }
        mMoved = false;
        mMotionEdge = 1;
    }

    /**
     * Selects the layer's element and opens it for editing, as a tap and a second tap on it do.
     */
    public void editElement(Layer layer, IElement element) {
        // Drops any earlier selection first, so only one layer holds a selection at a time.
        cancelSelectLayer();
        LayerOperator.getInstance().setLayer(layer).selectElement(element);
        mSelectedLayer = layer;
        mState = STATE_ELEMENT_SELECTED;
        handleSingleClick();
    }

    /**
     * Does nothing unless the state is element-selected and a layer is known.
     */
    public void handleSingleClick() {
        if (STATE_ELEMENT_SELECTED == mState && null != mSelectedLayer) {
            LayerOperator.getInstance().setLayer(mSelectedLayer).handleSingleClick();
        }
    }

    /**
     * Toggles curve drawing: if the selected layer is already in state DRAWING_CURVE, it is
     * saved and deselected and false is returned; otherwise the top layer goes into state
     * DRAWING_CURVE and true is returned.
     */
    public boolean toDrawCurves() {
        boolean isDrawing = false;
        if (mSelectedLayer != null) {
            isDrawing = (Layer.DRAWING_CURVE == mSelectedLayer.getState());
            // saveCurrentLayer clears mSelectedLayer and mState, so the drawing check must be read
            // before this call.
            saveCurrentLayer();
            if (isDrawing) {
                // Already drawing curves: leave drawing mode
                return false;
            }
        }
        // With no selected layer, or one that was not drawing curves, drawing goes to the top
        // layer. getTopLayer creates that layer when the page is empty.
        Layer layer = getTopLayer();
        layer.setState(Layer.DRAWING_CURVE);
        mState = STATE_DRAWING;
        mSelectedLayer = layer;
        return true;
    }

    /**
     * Puts the top layer into the given shape state. Unlike toDrawCurves, mSelectedLayer is not
     * set here.
     */
    public void toDrawShape(int shapeType) {
        if (null != mSelectedLayer) {
            saveCurrentLayer();
        }
        Layer layer = getTopLayer();
        layer.setState(shapeType);
        mState = STATE_DRAWING;
    }

    /**
     * Returns the last layer in the page list, the one toSelectElement checks first. On an empty
     * page it creates a layer, adds it to the page and records a LayerAddCommand so undo can
     * remove it.
     */
    private Layer getTopLayer() {
        ArrayList<Layer> layers = mPage.getLayers();
        int layersCount = layers.size();
        Layer layer = null;
        if (0 == layersCount) {
            Util.log("The layer count is 0!!!!!!!!!!!!!!!!!!!!!!!");
            layer = new Layer(mPage.getContext());
            mPage.addLayer(layer);
            layer.invalidate();
            CommandManager.addNewCommand(new LayerAddCommand(mPage, layer));
        } else {
            layer = layers.get(layersCount - 1);
        }
        return layer;
    }

    /**
     * Copies the picture with FileManager.backupFile and stores the copy's path relative to the
     * fingerpaint store folder. If the copied file does not exist, nothing is added. The size
     * comes from Util.getBitmapWidthAndHeight within a box of 267 by 180 density-independent
     * pixels, and a zero width or height aborts without adding.
     */
    public void insertPic(String picturePath) {
        cancelSelectLayer();
        String filePath = FileManager.backupFile(picturePath, 1);
        String partPath = filePath.replace(FingerpaintActivity.mFingerPaintStorePath, "");
        Picture pic = new Picture();
        pic.setFilePath(partPath);
        File file = new File(filePath);
        if (!file.exists()) {
            Util.log(picturePath + " is not exist!");
        } else {
            // Converts the dp bounds to pixels with rounding: at density 1.5, 267 becomes 401 and
            // 180 becomes 270.
            float scale = mPage.getContext().getResources().getDisplayMetrics().density;
            int imageMaxWidth = (int) (267 * scale + 0.5);
            int imageMaxHeight = (int) (180 * scale + 0.5);
            int[] widthAndHeight = Util.getBitmapWidthAndHeight(picturePath, imageMaxWidth,
                    imageMaxHeight);
            int width = widthAndHeight[0];
            int height = widthAndHeight[1];
            if (width == 0 || height == 0) {
                return;
            }
            // Centers the picture on the page: on a 480 by 800 page, a 200 by 100 image gets
            // corners (140, 350) and (340, 450).
            int xoffset = (mPage.getWidth()) / 2;
            int yoffset = (mPage.getHeight()) / 2;

            pic.setPoints(xoffset - width / (float) 2, yoffset - height / (float) 2, xoffset
                    + width / (float) 2, yoffset + height / (float) 2);

            // Adds the picture to the top layer and records the addition, so undo removes it.
            Layer layer = getTopLayer();
            layer.addElement(pic);
            layer.invalidate();

            CommandManager.addNewCommand(new ElementAddCommand(layer, pic));
        }
    }

    /**
     * Places the capture the same way as insertPic, but uses the file at path directly, with no
     * backup copy and no existence check.
     */
    public void insertCapture(String path) {
        cancelSelectLayer();
        Picture pic = new Picture();
        String partPath = path.replace(FingerpaintActivity.mFingerPaintStorePath, "");
        pic.setFilePath(partPath);
        Util.log("insertCapture, picture path: " + pic.getFilePath());
        float scale = mPage.getContext().getResources().getDisplayMetrics().density;
        int imageMaxWidth = (int) (267 * scale + 0.5);
        int imageMaxHeight = (int) (180 * scale + 0.5);
        int[] widthAndHeight = Util.getBitmapWidthAndHeight(path, imageMaxWidth, imageMaxHeight);
        int width = widthAndHeight[0];
        int height = widthAndHeight[1];
        if (width == 0 || height == 0) {
            return;
        }
        int xoffset = (mPage.getWidth()) / 2;
        int yoffset = (mPage.getHeight()) / 2;

        pic.setPoints(xoffset - width / (float) 2, yoffset - height / (float) 2, xoffset + width
                / (float) 2, yoffset + height / (float) 2);
        Layer layer = getTopLayer();
        layer.addElement(pic);
        layer.invalidate();
        
        CommandManager.addNewCommand(new ElementAddCommand(layer, pic));
    }

    /**
     * Creates a 250 by 150 text box at the origin in the current global paint color. A mask filter
     * is applied only when one was chosen, since zero means unset.
     */
    public void insertText(String text) {
        cancelSelectLayer();
        Text txt = new Text();
        txt.setText(text);
        txt.setPoints(0, 0, 250, 150);
        txt.setColor(PaintUtil.globalPaint().getColor());
        if (globleMaskFilter != 0)
			txt.setMaskFilter(globleMaskFilter);
        Layer layer = getTopLayer();
        layer.addElement(txt);
        layer.invalidate();
        CommandManager.addNewCommand(new ElementAddCommand(layer, txt));
    }

    /**
     * Handwriting text starts empty, with stroke width 8 and a 320 by 200 box. Each nonzero pen
     * attribute overrides a default, so a chosen globleWidth replaces the 8.
     */
    public void insertHandwriteText() {
        cancelSelectLayer();
        Text txt = new Text();
        txt.setText("");
        txt.setStrokeWidth(8.0f);
        txt.setPoints(0, 0, 320, 200);
        txt.setHandwritingText(true);
        txt.setColor(PaintUtil.globalPaint().getColor());
        
        if (globleMaskFilter != 0)
            txt.setMaskFilter(globleMaskFilter);
        if (globleAlpha != 0) 
            txt.setAlpha(globleAlpha);
        if (globleWidth != 0)
            txt.setStrokeWidth(globleWidth);
        
        Layer layer = getTopLayer();
        layer.addElement(txt);
        layer.invalidate();
        CommandManager.addNewCommand(new ElementAddCommand(layer, txt));
    }

    /**
     * Deselects through the operator and resets the selection and state. No command is recorded.
     */
    private void cancelSelectLayer() {
        if (null != mSelectedLayer) {
            LayerOperator.getInstance().setLayer(mSelectedLayer).cancelSelect();
            restoreFlags();
        }
    }

    /**
     * Deletes the operator's selected element only while one is selected. No command is added by
     * this method itself.
     */
    public void delete() {
        if (STATE_ELEMENT_SELECTED == mState && null != mSelectedLayer) {
            LayerOperator.getInstance().setLayer(mSelectedLayer).delete();
            restoreFlags();
        }
    }

    /**
     * Deselects, removes every layer, ends any handwriting text edit, resets flags and empties the
     * command history.
     */
    public void clear() {
        cancelSelectLayer();
        mPage.removeAllLayers();
        if (LayerOperator.getInstance().isEditingText()) {
            OperateManager.getInstance().getHandwritingTextOperator().endEditingText();
        }
        restoreFlags();
        CommandManager.clear();
    }

    /**
     * Deselects first so the layer's pending state is settled. It then finalizes the page unless
     * it is a signature, writes it with PageHelper, clears the command history and marks the page
     * unchanged.
     */
    public void saveCurrentPage(boolean isSignature) {
        saveCurrentLayer();
        if(!isSignature){
            mPage.finalPage();
        }
        PageHelper.savePage(mPage);
        CommandManager.clear();
        if (null != mPage) {
            mPage.setChanged(false);
        }
    }

    /**
     * Has the same effect as cancelSelectLayer. Callers use it before switching tools or layers.
     */
    public void saveCurrentLayer() {
        if (null != mSelectedLayer) {
            LayerOperator.getInstance().setLayer(mSelectedLayer).cancelSelect();
            restoreFlags();
        }
    }

    /**
     * Adds a layer only when the top layer already has elements, so repeated calls never stack
     * empty layers. On an empty page, getTopLayer has already created the first layer.
     */
    public void newLayer() {
        if (null != mSelectedLayer) {
            saveCurrentLayer();
        }
        Layer layer = getTopLayer();
        if (0 != layer.getElements().size()) {
            Layer newLayer = new Layer(mPage.getContext());
            mPage.addLayer(newLayer);
            CommandManager.addNewCommand(new LayerAddCommand(mPage, newLayer));
        }
    }

    /**
     * True only when a layer is selected and either the state is drawing or the operator is
     * editing text.
     */
    public boolean isEditingPage() {
        boolean isEditing = false;
        if (null != mSelectedLayer) {
            isEditing = (STATE_DRAWING == mState)
                    || LayerOperator.getInstance().isEditingText();
        }
        return isEditing;
    }

    public void restoreFlags() {
        mSelectedLayer = null;
        mState = STATE_NORMAL;
    }

    /**
     * Drops each layer's drawing cache and invalidates the page before reading the caches back, so
     * the thumbnails reflect the current content. The result holds one bitmap per layer, in page
     * order.
     */
    public ArrayList<Bitmap> getLayerThumbnails() {
        int count = mPage.getLayers().size();
        ArrayList<Layer> layers = mPage.getLayers();
        for (int i = 0; i < count; i++) {
            Layer curLayer = layers.get(i);
            curLayer.destroyDrawingCache();
        }
        mPage.invalidate();
        ArrayList<Bitmap> layerDrawables = new ArrayList<Bitmap>();
        for (int i = 0, size = layers.size(); i < size; i++) {
            Layer curLayer = layers.get(i);
            Bitmap drawable = curLayer.getDrawingCache();
            layerDrawables.add(drawable);
        }
        return layerDrawables;
    }

    /**
     * While a layer is in state DRAWING_CURVE, undo works on that layer's own strokes; otherwise
     * the page-level command stack is used. While text is being edited, undo does nothing.
     */
    public void undo() {
        if (!(LayerOperator.getInstance().isEditingText())) {
            if (null == mSelectedLayer || Layer.DRAWING_CURVE != mSelectedLayer.getState()) {
                // Drops the selection before a page-level undo, so no selection stays on a layer
                // the command changes.
                cancelSelectLayer();
                CommandManager.undo();
            } else {
                mSelectedLayer.undo();

                // restore the global pen attributes after undoing a stroke
                if(globleColor != 0)
                   PaintUtil.globalPaint().setColor(globleColor);
                if(globleAlpha != 0)
                   PaintUtil.globalPaint().setAlpha(globleAlpha);
                if(globleMaskFilter != 0)
                   PaintUtil.setMaskFilter(globleMaskFilter);
                if(globleWidth != 0)
                   PaintUtil.globalPaint().setStrokeWidth(globleWidth);
            }
        }
    }

    /**
     * Mirrors undo: a page-level redo unless the selected layer is drawing curves, and nothing
     * while text is being edited. Unlike undo, it keeps the selection and does not reapply the pen
     * attributes.
     */
    public void redo() {
        if (!(LayerOperator.getInstance().isEditingText())) {
            if (null == mSelectedLayer || Layer.DRAWING_CURVE != mSelectedLayer.getState()) {
                CommandManager.redo();
            } else {
                mSelectedLayer.redo();
            }
        }
    }

    /**
     * True when the page has elements, or when the selected layer holds curves not yet saved.
     */
    public boolean needToSavePage() {
        boolean needToSavePage = mPage.hasElements();
        if (null != mSelectedLayer) {
            needToSavePage = mSelectedLayer.hasCurvesUnsaved() || needToSavePage;
        }
        return needToSavePage;
    }

    /**
     * Entry i of sortedIndex is the old index of the layer placed at position i. For layers [A, B,
     * C] and indexes [2, 0, 1], the page becomes [C, A, B]. The copy is taken before
     * removeAllLayers so the old order can still be read. sortedIndex needs at least as many
     * entries as there are layers.
     */
    public void sortLayers(ArrayList<Integer> sortedIndex) {
        ArrayList<Layer> layers = new ArrayList<Layer>(mPage.getLayers());
        int count = layers.size();
        mPage.removeAllLayers();
        for (int i = 0; i < count; i++) {
            Layer layer = layers.get(sortedIndex.get(i));
            mPage.addLayer(layer);
        }
        CommandManager.addNewCommand(new PageSortLayersCommand(mPage, sortedIndex));
    }

    /**
     * Looks up every layer before removing any, because each removal shifts later indexes. The map
     * keeps each old index with its layer for PageDelLayersCommand.
     */
    public void deleteLayers(ArrayList<Integer> deleteIndexs) {
        HashMap<Integer, Layer> deleteLayers = new HashMap<Integer, Layer>();
        ArrayList<Layer> tempLayers = new ArrayList<Layer>();
        for (int i = 0, size = deleteIndexs.size(); i < size; i++) {
            Layer layer = mPage.getLayer(deleteIndexs.get(i));
            tempLayers.add(layer);
            deleteLayers.put(deleteIndexs.get(i), layer);
        }
        for (int i = 0; i < tempLayers.size(); i++) {
            mPage.removeLayer(tempLayers.get(i));
        }
        CommandManager.addNewCommand(new PageDelLayersCommand(mPage, deleteLayers));
    }

    /**
     * Sorts the caller's list in place, so the highest index becomes the target layer. Lower
     * layers are walked from high to low, and each one's elements are inserted at the front from
     * last to first, so the bottom-to-top order is kept. Merging [0, 2], where layer 0 holds e1
     * and e2 and layer 2 holds e5, gives e1, e2, e5.
     */
    public void mergeLayers(ArrayList<Integer> mergeIndexs) {
        Collections.sort(mergeIndexs);
        saveCurrentLayer();
        HashMap<Integer, Layer> mergeLayers = new HashMap<Integer, Layer>();
        int size = mergeIndexs.size();
        int topIndex = mergeIndexs.get(size - 1);
        Layer topLayer = mPage.getLayer(topIndex);

        for (int i = size - 2; i >= 0; i--) {
            int mergeIndex = mergeIndexs.get(i);
            Layer mergeLayer = mPage.getLayer(mergeIndex);
            mergeLayers.put(mergeIndex, mergeLayer);
            for (int k = mergeLayer.getElements().size() - 1; k >= 0; k--) {
                topLayer.addElement(0, mergeLayer.getElements().get(k));
            }
        }
        topLayer.invalidate();
        // Removes by layer object taken from the map rather than by index, since each removal
        // shifts the positions after it.
        for (int i = 0; i < size - 1; i++) {
            mPage.removeLayer(mergeLayers.get(mergeIndexs.get(i)));
        }

        CommandManager.addNewCommand(new PageMergeLayersCommand(mPage, mergeLayers, topLayer));
    }

    /**
     * A value of -1 leaves that attribute untouched, and other values apply only when they differ
     * from the current one. The attributes are snapshotted before any change, so one
     * ElementEditCommand covers all of them. The method acts only when a layer is selected and the
     * element reports itself selected.
     */
    public void setColoredElementAttr(ColoredElement element, int color, int width,
            int maskFilter, int alpha) {
        if (null != mSelectedLayer && element.isSelected()) {
            boolean isChanged = false;
            ContentValues oldValues = element.getAttributes();
            if (-1 != color && color != element.getColor()) {
                element.setColor(color);
                isChanged = true;
            }
            if (-1 != width && width != element.getStrokeWidth()) {
                element.setStrokeWidth(width);
                isChanged = true;
            }
            if (-1 != maskFilter && maskFilter != element.getMaskFilter()) {
                element.setMaskFilter(maskFilter);
                isChanged = true;
            }
            if (-1 != alpha && alpha != element.getAlpha()) {
                element.setAlpha(alpha);;
                isChanged = true;
            }
            if (isChanged) {
                CommandManager.addNewCommand(new ElementEditCommand(mSelectedLayer, element,
                        oldValues));
                mSelectedLayer.invalidate();
            }
        }
    }

    public ColoredElement getSelectedColoredElement() {
        ColoredElement result = null;
        if (null == mSelectedLayer) {
            result = null;
        } else {
            // Calls moveTextEditor before reading the selection. The result is null when nothing
            // is selected or the selected element is not a ColoredElement.
            LayerOperator layerOperator = LayerOperator.getInstance().setLayer(mSelectedLayer);
            layerOperator.moveTextEditor();
            IElement element = layerOperator.getSelectedElement();
            result = (element instanceof ColoredElement) ? (ColoredElement) element : null;
        }
        return result;
    }

    /**
     * Creates a 200 by 133 bubble at the origin, in the current paint color with the given
     * background. Unlike insertText, it applies no mask filter.
     */
    public void insertTextBubbles(String text,String background) {
        cancelSelectLayer();
        TextBubbles txt = new TextBubbles();
        txt.setText(text);
        txt.setPoints(0, 0, 200, 133);
        txt.setColor(PaintUtil.globalPaint().getColor());
        txt.setBackGround(background);
        Layer layer = getTopLayer();
        layer.addElement(txt);
        layer.invalidate();
        CommandManager.addNewCommand(new ElementAddCommand(layer, txt));
    }
}
