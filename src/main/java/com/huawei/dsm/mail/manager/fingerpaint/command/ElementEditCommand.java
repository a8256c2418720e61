/*
 * Records an attribute change on one element as old and new ContentValues and swaps between them
 * on undo and redo. For text and text-bubble elements it also tells the editor view to resync; the
 * layer finds that view using the element as its tag.
 */
package com.huawei.dsm.mail.manager.fingerpaint.command;

import android.content.ContentValues;
import android.view.View;

import com.huawei.dsm.mail.element.IElement;
import com.huawei.dsm.mail.element.Text;
import com.huawei.dsm.mail.element.TextBubbles;
import com.huawei.dsm.mail.layer.Layer;
import com.huawei.dsm.mail.manager.fingerpaint.operator.TextBubblesOperator;
import com.huawei.dsm.mail.manager.fingerpaint.operator.TextOperator;
import com.huawei.dsm.mail.page.fingerpaint.handwrite.HandwriteEditText;

public class ElementEditCommand extends ElementCommand {

    private ContentValues mOldAttrs;
    private ContentValues mNewAttrs;

    /**
     * Build this only after the edit is applied, because the new attributes are read from the
     * element here, while oldAttrs must be captured before the change.
     */
    public ElementEditCommand(Layer layer, IElement element, ContentValues oldAttrs) {
        super(layer, element);

        mOldAttrs = oldAttrs;
        mNewAttrs = element.getAttributes();

        syncTextEditor();
    }


    @Override
    public void redo(){
        mElement.setAttributes(mNewAttrs);
        syncTextEditor();

        super.redo();
    }


    @Override
    public void undo() {
        mElement.setAttributes(mOldAttrs);
        syncTextEditor();

        super.undo();
    }


    /**
     * If no view carries the element as its tag, findViewWithTag returns null and nothing happens.
     * Handwriting text is cast to a different editor class than plain text.
     */
    private void syncTextEditor() {
        if (mElement instanceof Text) {
            View v = mLayer.findViewWithTag(mElement);
            if (v != null) {
                if (((Text)mElement).isHandwritingText()) {
                    ((HandwriteEditText) v).sync();
                } else {
                    ((TextOperator.TextEditor) v).sync();
                }
            }
        }

        if (mElement instanceof TextBubbles) {
            View v = mLayer.findViewWithTag(mElement);
            if (v != null) {
                 ((TextBubblesOperator.TextEditor) v).sync();
            }
        }
    }

}
