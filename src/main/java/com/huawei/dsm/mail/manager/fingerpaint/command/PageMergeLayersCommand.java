/*
 * Reverses and reapplies merging several layers into one target layer. The constructor sorts the
 * source layer indices and gathers all their elements in that order. Redo removes the source
 * layers and puts those elements at the front of the target. Undo restores the layers at their
 * indices and takes the elements out of the target.
 */
package com.huawei.dsm.mail.manager.fingerpaint.command;

import com.huawei.dsm.mail.element.IElement;
import com.huawei.dsm.mail.layer.Layer;
import com.huawei.dsm.mail.page.fingerpaint.Page;
import com.huawei.dsm.mail.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PageMergeLayersCommand extends PageCommand {

    private HashMap<Integer, Layer> mMergedLayers;
    private Layer mMergeToLayer;

    private ArrayList<IElement> mOtherElements;
    /**
     * Source indices are sorted ascending, so elements are gathered and layers are reinserted from
     * low index to high.
     */
    private ArrayList<Integer> mIndexList;


    public PageMergeLayersCommand(Page page, HashMap<Integer, Layer> mergedLayers,
            Layer mergeToLayer) {
        super(page);
        mMergedLayers = mergedLayers;
        mMergeToLayer = mergeToLayer;

        mOtherElements = new ArrayList<IElement>();
        mIndexList = new ArrayList<Integer>(mMergedLayers.keySet());
        Collections.sort(mIndexList);

        for (int i = 0; i < mIndexList.size(); i++) {
            Layer layer = mMergedLayers.get(mIndexList.get(i));
            // get merged element
            mOtherElements.addAll(layer.getElements());
        }
    }



    @Override
    public void redo() {
        for (Integer index : mIndexList) {
            Layer layer = mMergedLayers.get(index);
            mPage.removeLayer(layer);
        }

        // Inserting at 0 from last to first keeps the gathered order: with elements a,b,c and
        // target x, this gives c,x, then b,c,x, then a,b,c,x.
        for (int i = mOtherElements.size() - 1; i >= 0; i--) {
            mMergeToLayer.addElement(0, (mOtherElements.get(i)));
        }

        mMergeToLayer.invalidate();

        super.redo();
    }



    @Override
    public void undo() {
        for (Integer index : mIndexList) {
            Layer layer = mMergedLayers.get(index);
            Util.log("mergerd layer index: " + index);
            mPage.addLayer(index, layer);
        }
        mMergeToLayer.removeElements(mOtherElements);
        mMergeToLayer.invalidate();

        super.undo();
    }

}
