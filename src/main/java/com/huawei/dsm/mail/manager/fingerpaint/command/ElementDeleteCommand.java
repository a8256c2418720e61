/*
 * Reverses and reapplies removing one element from a layer, keeping the element and its former
 * position so it can be put back.
 */
package com.huawei.dsm.mail.manager.fingerpaint.command;

import com.huawei.dsm.mail.element.FileElement;
import com.huawei.dsm.mail.element.IElement;
import com.huawei.dsm.mail.layer.Layer;
import com.huawei.dsm.mail.manager.fingerpaint.FileManager;

public class ElementDeleteCommand extends ElementCommand {

    /**
     * Position the element had in the layer before deletion; undo reinserts it there, so 2 puts it
     * back as the third element if the earlier elements are unchanged.
     */
    private int mElementIndex;


    public ElementDeleteCommand(Layer layer, IElement element, int elementIndex) {
        super(layer, element);
        mElementIndex = elementIndex;
    }


    @Override
    public void redo() {
        mLayer.removeElement(mElement);
        if (mElement instanceof FileElement) {
            FileManager.deleteFileElement((FileElement)mElement, true);
        }
        super.redo();
    }



    @Override
    public void undo() {
        mLayer.addElement(mElementIndex, mElement);
        if (mElement instanceof FileElement) {
            FileManager.deleteFileElement((FileElement)mElement, false);
        }
        super.undo();
    }

}
