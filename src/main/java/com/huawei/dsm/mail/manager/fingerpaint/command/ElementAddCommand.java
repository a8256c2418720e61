/*
 * Reverses and reapplies adding one element to a layer. For a file element it keeps FileManager in
 * step: redo calls add with true and delete with false, and undo uses the opposite pairing. The
 * base class then logs and invalidates the layer.
 */
package com.huawei.dsm.mail.manager.fingerpaint.command;

import com.huawei.dsm.mail.element.FileElement;
import com.huawei.dsm.mail.element.IElement;
import com.huawei.dsm.mail.layer.Layer;
import com.huawei.dsm.mail.manager.fingerpaint.FileManager;

public class ElementAddCommand extends ElementCommand {


    public ElementAddCommand(Layer layer, IElement element) {
        super(layer, element);
    }
    
    
    @Override
    public void redo() {
        mLayer.addElement(mElement);
        if (mElement instanceof FileElement) {
            FileManager.addFileElement((FileElement)mElement, true);
            FileManager.deleteFileElement((FileElement)mElement, false);
        }
        super.redo();
    }



    @Override
    public void undo() {
        mLayer.removeElement(mElement);
        if (mElement instanceof FileElement) {
            FileManager.deleteFileElement((FileElement)mElement, true);
            FileManager.addFileElement((FileElement)mElement, false);
        }
        super.undo();
    }

}
