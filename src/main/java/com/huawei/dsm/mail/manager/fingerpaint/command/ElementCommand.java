/*
 * Base for element commands: it holds the target layer and element, and its redo and undo log the
 * action and invalidate the layer, so subclasses call super after changing the layer.
 */
package com.huawei.dsm.mail.manager.fingerpaint.command;

import com.huawei.dsm.mail.element.IElement;
import com.huawei.dsm.mail.layer.Layer;
import com.huawei.dsm.mail.util.Util;

public abstract class ElementCommand implements ICommand {

    protected String TAG = getClass().getName();

    protected Layer mLayer;
    protected IElement mElement;


    public ElementCommand(Layer layer, IElement element) {
        mLayer = layer;
        mElement = element;
    }


    @Override
    public void redo(){
        Util.log(TAG, "---->redo");
        refreshLayer();
    }


    @Override
    public void undo() {
        Util.log(TAG, "---->undo");
        refreshLayer();
    }

    protected void refreshLayer() {
        mLayer.invalidate();
    }
    
}
