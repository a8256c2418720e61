/*
 * Base for layer commands that holds the affected layer. Unlike ElementCommand, its redo and undo
 * only log, and refreshLayer invalidates the layer only when a subclass calls it.
 */
package com.huawei.dsm.mail.manager.fingerpaint.command;

import com.huawei.dsm.mail.layer.Layer;
import com.huawei.dsm.mail.util.Util;

/**
 * <b>Description:</b> undo/redo operation for Layer base class.<br><br>
 */
public abstract class LayerCommand implements ICommand {

    protected String TAG = getClass().getName();

    protected Layer mLayer;


    public LayerCommand(Layer layer) {
        mLayer = layer;
    }


    @Override
    public void redo() {
        Util.log(TAG, "---->redo");
    }


    @Override
    public void undo() {
        Util.log(TAG, "---->undo");
    }


    protected void refreshLayer() {
        mLayer.invalidate();
    }

}
