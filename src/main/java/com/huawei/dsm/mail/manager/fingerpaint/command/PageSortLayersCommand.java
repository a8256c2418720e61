package com.huawei.dsm.mail.manager.fingerpaint.command;

import com.huawei.dsm.mail.layer.Layer;
import com.huawei.dsm.mail.page.fingerpaint.Page;

import java.util.ArrayList;

/**
 * Reorders the page's layers by a permutation. Undo applies the inverse permutation.
 */
public class PageSortLayersCommand extends PageCommand {


    private ArrayList<Integer> mDoOrder;
    private ArrayList<Integer> mUndoOrder;

	/**
     * @param page
	 * @param layerOrder
     */
    public PageSortLayersCommand(Page page, ArrayList<Integer> layerOrder) {
        super(page);

        mDoOrder = layerOrder;

		// inverse permutation of mDoOrder
		mUndoOrder = new ArrayList<Integer>();
		// Builds the inverse permutation. Example: mDoOrder [2, 0, 1] gives mUndoOrder [1, 2, 0],
		// so applying one then the other restores the layout. The input must be a permutation of
		// 0..n-1, and a missing value yields -1.
		for (int i = 0; i < mDoOrder.size(); i++) {
			mUndoOrder.add(mDoOrder.indexOf(new Integer(i)));
		}
    }


    @Override
    public void redo() {
        sortLayers(mDoOrder);
        super.redo();
    }



    @Override
    public void undo() {
        sortLayers(mUndoOrder);
        super.undo();
    }



	/**
	 * Rebuilds the page's layers; the i-th new layer is the old layer at
	 * index newLayerOrder.get(i). Does nothing if the sizes differ.
	 */
    private void sortLayers(ArrayList<Integer> newLayerOrder) {
        // The list is copied because removeAllLayers() would otherwise empty the list we read
        // from.
        ArrayList<Layer> oldLayers = new ArrayList<Layer>(mPage.getLayers());
		int oldSize = oldLayers.size();

		if (oldSize != newLayerOrder.size()) {
			return;
		}

		mPage.removeAllLayers();
		/*
		 * the relationship of result # and newLayerOrder is:
		 * result#i(add new layer to this page first) -> 
		 * the order of oldLayers's item#(newLayerOrder.get(i))
		 */
		Layer nextLayer;
		for (int i = 0; i < oldSize; i++) {
			nextLayer = oldLayers.get(newLayerOrder.get(i));
			mPage.addLayer(nextLayer);
		}
    }

}
