/*
 * Reverses and reapplies deleting several layers from a page, keyed by each layer's former index.
 * The file elements inside those layers are collected once in the constructor. They go to
 * FileManager with flag true when the layers are removed and with false when the layers return.
 */
package com.huawei.dsm.mail.manager.fingerpaint.command;

import com.huawei.dsm.mail.element.FileElement;
import com.huawei.dsm.mail.element.IElement;
import com.huawei.dsm.mail.layer.Layer;
import com.huawei.dsm.mail.manager.fingerpaint.FileManager;
import com.huawei.dsm.mail.page.fingerpaint.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class PageDelLayersCommand extends PageCommand {
    /**
     * Package-visible so CommandManager can read it when the command is first recorded.
     */
    HashMap<Integer, Layer> mDeletedLayers;
    private ArrayList<FileElement> mFileElements;



    public PageDelLayersCommand(Page page, HashMap<Integer, Layer> deletedLayers) {
        super(page);
        mDeletedLayers = deletedLayers;
        mFileElements = new ArrayList<FileElement>();

        for (Integer index : deletedLayers.keySet()) {
            Layer layer = deletedLayers.get(index);
            for (IElement element : layer.getElements()) {
                if (element instanceof FileElement) {
                    mFileElements.add((FileElement) element);
                }
            }
        }

    }



    @Override
    public void redo() {
        // Layers are removed by object rather than by index, so the iteration order here does not
        // matter.
        for (Integer index : mDeletedLayers.keySet()) {
            Layer layer = mDeletedLayers.get(index);
            mPage.removeLayer(layer);
        }
        for (FileElement element : mFileElements) {
            FileManager.deleteFileElement(element, true);
        }
        super.redo();
    }



    @Override
    public void undo() {
        // HashMap iteration order is not sorted, so the indices are inserted in ascending order to
        // restore the original order when several layers are deleted.
        for (Integer index : new TreeSet<Integer>(mDeletedLayers.keySet())) {
            Layer layer = mDeletedLayers.get(index);
            // Example: on page A,B,C,D,E, deleting B at 1 and D at 3 leaves A,C,E; adding B at 1
            // gives A,B,C,E, then adding D at 3 gives A,B,C,D,E.
            mPage.addLayer(index, layer);
        }
        for (FileElement element : mFileElements) {
            FileManager.deleteFileElement(element, false);
        }
        super.undo();
    }

}
