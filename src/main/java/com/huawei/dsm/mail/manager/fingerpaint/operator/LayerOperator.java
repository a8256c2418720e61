/*
 * Singleton that operates on one bound Layer. It draws every element through the per-element
 * operators from OperateManager and tracks the selected element. It forwards hit tests and drags
 * to that element's operator, starts and ends text editing, and deletes with a command. The
 * element list is the layer's own and is read in setLayer, so setLayer must come before any other
 * call. clear and clearInstance drop the layer, the list and the selection.
 */
package com.huawei.dsm.mail.manager.fingerpaint.operator;

import android.graphics.Canvas;

import com.huawei.dsm.mail.element.IElement;
import com.huawei.dsm.mail.element.Text;
import com.huawei.dsm.mail.element.TextBubbles;
import com.huawei.dsm.mail.layer.Layer;
import com.huawei.dsm.mail.manager.fingerpaint.command.CommandManager;
import com.huawei.dsm.mail.manager.fingerpaint.command.ElementDeleteCommand;

import java.util.ArrayList;

public class LayerOperator extends BaseOperator
{

    private static LayerOperator mLayerOperator;

    private Layer mLayer;
    private IElement mSelectedElement;
    private ArrayList<IElement> mElements;

    private boolean mEditingText;

    public static LayerOperator getInstance()
    {
        if (mLayerOperator == null) {
            mLayerOperator = new LayerOperator();
        }
        return mLayerOperator;
    }
    
    /**
     * The next getInstance then builds a fresh operator with nothing bound.
     */
    public static void clearInstance()
    {
        if (mLayerOperator != null) {
            mLayerOperator.clear();
            mLayerOperator = null;
        }
    }
    
    private LayerOperator()
    {
    }
    
    @Override
    public void clear()
    {
        mLayer = null;
        // The element list is the layer's own: only the reference is dropped.
        mElements = null;
        mSelectedElement = null;
    }
    
    public LayerOperator setLayer(Layer layer)
    {
        if (null != layer) {
            this.mLayer = layer;
            this.mElements = layer.getElements();
        }     
        return this;
    }
    
    @Override
    public void draw(Canvas canvas)
    {
        if (mLayer != null) {
            // Elements are painted in list order, so later ones end up on top.
            for (int i = 0, size = mElements.size(); i < size; i++) {
                IElement element = mElements.get(i);
                ElementOperator elementOperator = OperateManager.getInstance().getOperator(element, mLayer);
                if (elementOperator != null) {
                    elementOperator.draw(canvas);
                }
            }
        }
    }
    
    @Override
    public int getHit(float x, float y)
    {
        // While the layer itself is selected, 0 is returned, which matches none of the flags, not
        // even GROW_NONE. Otherwise an element must be selected, since its operator is used
        // directly.
        return mLayer.isSelected() == true ? 0 : OperateManager.getInstance()
                        .getOperator(mSelectedElement, mLayer).getHit(x, y);
    }

    @Override
    public void handleMotion(int edge, float dx, float dy)
    {
        if (!mLayer.isSelected()) {
            OperateManager.getInstance().getOperator(mSelectedElement, mLayer).handleMotion(edge, dx, dy);
        }
        // The redraw happens even when the layer is selected and no element changed.
        mLayer.invalidate();
    }

    public boolean toSelectElement(float x, float y)
    {
        // Scanning from the end picks the topmost element under the point, the reverse of draw
        // order. A miss leaves no element selected.
        for (int i = mElements.size() - 1; i >= 0; i--) {
            IElement element = mElements.get(i);
            if (null != element && element.contains(x, y)) {
                element.setSelected(true);
                mSelectedElement = element;
                return true;
            }
        }
        mSelectedElement = null;
        return false;
    }

    public void selectElement(IElement element)
    {
        element.setSelected(true);
        mSelectedElement = element;
    }

    public void cancelSelect()
    {
        // Editing is ended before the selection is cleared, because moveTextEditor reads
        // mSelectedElement. saveDrawingLines runs afterwards.
        mLayer.setSelected(false);
        if (mSelectedElement != null) {
            mSelectedElement.setSelected(false);
            moveTextEditor();
            mSelectedElement = null;
        }
        saveDrawingLines();
        mLayer.invalidate();
    }
    
    public void moveTextEditor() 
    {
        if (mSelectedElement != null) {
            // The editing flag is cleared before endEditingText, so the hit test treats the text
            // as an ordinary element again. Handwritten and plain text use different operator
            // types.
            if (IElement.TYPE_TEXT == mSelectedElement.getType()) {
                Text text = (Text) mSelectedElement;
                if (text.isEditing()) {
                    text.setEditing(false);

                    ElementOperator operator = OperateManager.getInstance().getOperator(text, mLayer);
                    if (text.isHandwritingText()) {
                        ((HandwritingTextOperator) operator).endEditingText();
                    } else {
                        ((TextOperator) operator).endEditingText();
                    }
                }
            }
            if (IElement.TYPE_TEXTBUBBLES == mSelectedElement.getType()) {
                TextBubbles textBubbles = (TextBubbles) mSelectedElement;
                if (textBubbles.isEditing()) {
                    textBubbles.setEditing(false);
                    ElementOperator operator = OperateManager.getInstance().getOperator(textBubbles, mLayer);
                    ((TextBubblesOperator) operator).endEditingText();
                }
            }
            // Reset whenever an element is selected, even if it was not being edited.
            mEditingText = false;
        }
    }

    public void saveDrawingLines()
    {
        if (Layer.DRAWING_CURVE == mLayer.getState()) {
            mLayer.saveLinesToPic();
        }
    }

    public void handleSingleClick()
    {
        if (mSelectedElement != null) {
            if (IElement.TYPE_TEXT == mSelectedElement.getType()) {
                Text text = (Text) mSelectedElement;
                // Editing is flagged on the element before enterEditing, so
                // HandwritingTextOperator.getHit stops reporting moves and resizes for it.
                text.setEditing(true);
                mEditingText = true;
                mLayer.invalidate();

                ElementOperator operator = OperateManager.getInstance().getOperator(text, mLayer);
                if (text.isHandwritingText()) {
                    ((HandwritingTextOperator) operator).enterEditing();
                } else {
                    ((TextOperator) operator).enterEditing();
                }
            }

            // Text bubbles follow the same steps through their own operator.
            if (IElement.TYPE_TEXTBUBBLES == mSelectedElement.getType()) {
                TextBubbles textBubbles = (TextBubbles) mSelectedElement;
                textBubbles.setEditing(true);
                mEditingText = true;
                mLayer.invalidate();
                
                ElementOperator operator = OperateManager.getInstance().getOperator(textBubbles, mLayer);
                ((TextBubblesOperator) operator).enterEditing();
            }
        }
    }

    public void delete()
    {
        if (mSelectedElement != null) {
            // delete mSelectedElement
            int elemtIndex = mLayer.getElements().indexOf(mSelectedElement);
            mLayer.removeElement(mSelectedElement);
            CommandManager.addNewCommand(new ElementDeleteCommand(mLayer, mSelectedElement, elemtIndex));

            cancelSelect();
        }
    }

    public boolean isEditingText()
    {
        // Set by handleSingleClick and reset by moveTextEditor.
        return mEditingText;
    }
    
    public IElement getSelectedElement()
    {
        return mSelectedElement;
    }
    
}
