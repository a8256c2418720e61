package com.huawei.dsm.mail.manager.fingerpaint.command;

import com.huawei.dsm.mail.layer.Layer;
import com.huawei.dsm.mail.page.fingerpaint.Page;

/**
 * <b>Description:</b> undo/redo to add a layer <br>
 * <br><br>
 */
public class LayerAddCommand extends LayerCommand {

    /**
     * The layer's position is read in the constructor, so the command must be built after the
     * layer is already on the page.
     */
    private Page mPage;
    private int mLayerIndex;

    /**
     * @param page    the page where the layer to be added
     * @param layer   the added layer
     */
    public LayerAddCommand(Page page, Layer layer) {
        super(layer);
        mPage = page;
        mLayerIndex = page.getLayers().indexOf(layer);
    }


    @Override
    public void redo() {
        // The layer is reinserted at its recorded index, which is -1 when the layer was not on the
        // page at construction.
        mPage.addLayer(mLayerIndex, mLayer);
        super.redo();
    }


    @Override
    public void undo() {
        mPage.removeLayer(mLayer);
        super.undo();
    }

}
