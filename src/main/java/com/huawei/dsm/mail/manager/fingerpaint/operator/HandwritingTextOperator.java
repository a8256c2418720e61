/*
 * Edits a Text element through a HandwriteEditText view placed in the layer, which renders the
 * text, while the base class still moves and resizes its bounds. A Handwriter and a toolbar can be
 * attached. enterEditing snapshots the element's attributes and switches both into writing mode.
 * Toolbar buttons inject space, enter and delete key events, or toggle the soft keyboard.
 * endEditingText copies the edited text back and records an edit command when the text changed.
 * setElement must be called before setLayer, which looks up or creates the editor view for the
 * current element.
 */
package com.huawei.dsm.mail.manager.fingerpaint.operator;

import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.element.Text;
import com.huawei.dsm.mail.layer.Layer;
import com.huawei.dsm.mail.manager.fingerpaint.command.CommandManager;
import com.huawei.dsm.mail.manager.fingerpaint.command.ElementEditCommand;
import com.huawei.dsm.mail.page.fingerpaint.handwrite.HandwriteEditText;
import com.huawei.dsm.mail.page.fingerpaint.handwrite.Handwriter;
import com.huawei.dsm.mail.util.Util;

public class HandwritingTextOperator extends ElementOperator
{
    private static final String TAG = "HandwritingTextOperator";

    private Handwriter mHandwriter;

    private HandwriteEditText mTextEditor;
    private ViewGroup mHandwriteToolbar;

    private ContentValues mOldAttrs;
    
    public void setHandwriter(Handwriter handwriter)
    {
        mHandwriter = handwriter;
    }

    public void setHandwriteToolbar(ViewGroup handwriteToolbar)
    {
        mHandwriteToolbar = handwriteToolbar;
        if (handwriteToolbar != null)
        {
            // Consuming every touch keeps presses on the toolbar from reaching the views behind
            // it.
            handwriteToolbar.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Intercept all event 
                    Util.log(TAG, "touch handwriting tool bar");
                    return true;
                }
            });
            handwriteToolbar.findViewById(R.id.handwrite_space).setOnClickListener(mHandwriteToolbarClickListener);
            handwriteToolbar.findViewById(R.id.handwrite_enter).setOnClickListener(mHandwriteToolbarClickListener);
            handwriteToolbar.findViewById(R.id.handwrite_del).setOnClickListener(mHandwriteToolbarClickListener);
            handwriteToolbar.findViewById(R.id.handwrite_keyboard).setOnClickListener(mHandwriteToolbarClickListener);
        }
        
    }

    private View.OnClickListener mHandwriteToolbarClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.handwrite_space:
                    handleKeyEvent(KeyEvent.KEYCODE_SPACE);
                    break;
                case R.id.handwrite_enter:
                    handleKeyEvent(KeyEvent.KEYCODE_ENTER);
                    break;
                case R.id.handwrite_del:
                    handleKeyEvent(KeyEvent.KEYCODE_DEL);
                    break;
                case R.id.handwrite_keyboard:
                    toggleSoftKeyboard();
                    break;
            }
        }
    };
    
    private void handleKeyEvent(final int key)
    {
        // sendKeyDownUpSync waits until the key is delivered and cannot be called on the main
        // thread, so each press gets its own thread. The key goes to the focused window, and
        // failures are only printed.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try 
                {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(key);
                } 
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
    private void toggleSoftKeyboard()
    {
        // Needs the layer bound by setLayer to reach the input method service.
        InputMethodManager inputMethodManager = (InputMethodManager) mLayer.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, 2);
    }

    @Override
    public HandwritingTextOperator setLayer(Layer layer)
    {
        super.setLayer(layer);
        
        // With no element set yet, no editor is bound, so setElement has to come before this call.
        if (mElement != null)
        {
            Text element = (Text) mElement;
            
            // The view is looked up by its element tag, so one editor per element is reused across
            // calls instead of being added twice.
            View viewWithElement = mLayer.findViewWithTag(element);   
            if (null == viewWithElement)
            {
                mTextEditor = new HandwriteEditText(mLayer.getContext(), element);
                mTextEditor.setTag(element);
                // The editor is attached to the layer only when the element is already in the
                // layer's element list.
                if (mLayer.getElements().contains(mElement)) 
                {
                    mLayer.addView(mTextEditor);
                }
                mTextEditor.updateLayoutParams();
            } 
            else 
            {
                mTextEditor = (HandwriteEditText) viewWithElement;
            }
        }
        
        return this;
    }

    @Override
    public void draw(Canvas canvas)
    {
        /** 
         * Text element is drawn by EditText
         */
    }

    public void endEditingText()
    {
        Util.log("HandwritingTextOperator --------> endEditingText()");
        
        // Without a bound editor, nothing is written back and no command is recorded.
        if (null != mTextEditor) 
        {
            mTextEditor.setWriting(false);
            if (null != mHandwriter)
            {
                mHandwriter.setWriting(false);
            }
            if (null != mHandwriteToolbar)
            {
                mHandwriteToolbar.setVisibility(View.GONE);
            }
            
            InputMethodManager imm = (InputMethodManager) mLayer.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mTextEditor.getWindowToken(), 0);
            
            Text element = (Text) mElement;

            // The changed flag is cleared so the comparison with the snapshot from enterEditing
            // decides whether a command is recorded. With no snapshot, the comparison is skipped.
            // When no command is recorded, the original flag is restored.
            boolean originChanged = element.isChanged();
            element.setChanged(false);
            if (null != mOldAttrs) 
            {
                String oldText = mOldAttrs.getAsString("text");
                String newText = mTextEditor.getText().toString();
                if (!newText.equals(oldText))
                {
                    element.setChanged(true);
                }
            }

            element.setText(mTextEditor.getText().toString());
            // The editor's float size is truncated, so 23.5 becomes 23.
            element.setTextSize((int) mTextEditor.getTextSize());
            
            if (element.isChanged()) 
            {
                // mOldAttrs holds the attributes captured when editing began; they are handed to
                // the command together with the layer and the element.
                CommandManager.addNewCommand(new ElementEditCommand(mLayer, element, mOldAttrs));
            } 
            else 
            {
                element.setChanged(originChanged);
            }
        }
    }

    public void enterEditing()
    {
        if (null != mElement && null != mTextEditor) 
        {
            mTextEditor.setWriting(true);

            // The snapshot is taken before any typing, so endEditingText can compare against the
            // text as it was.
            mOldAttrs = ((Text) mElement).getAttributes();

            if (null != mHandwriter)
            {
                mHandwriter.setWriting(true);
                mHandwriter.setHandwriteEditText(mTextEditor);
                mHandwriter.setText((Text) mElement);
            }
            
            if (null != mHandwriteToolbar)
            {
                mHandwriteToolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getHit(float x, float y)
    {
        Text element = (Text) mElement;
        // mElement must be set here, since it is cast and read without a null check.
        if (element.isEditing())
        {
            // Text being edited is neither moved nor resized.
            return GROW_NONE;
        }
        else
        {
            return super.getHit(x, y);
        }
    }
    
    @Override
    public void handleMotion(int edge, float dx, float dy)
    {
        if (mElement != null && GROW_NONE != edge && mTextEditor != null)
        {
            // Only MOVE or edge bits are passed on. After the base class updates the bounds, the
            // editor's layout is refreshed so the view follows the element.
            boolean isGrowEdge = ((edge & GROW_LEFT_EDGE) != 0) || ((edge & GROW_TOP_EDGE) != 0)
                            || ((edge & GROW_RIGHT_EDGE) != 0) || ((edge & GROW_BOTTOM_EDGE) != 0);
            if (MOVE == edge || isGrowEdge) 
            {
                super.handleMotion(edge, dx, dy);
                mTextEditor.updateLayoutParams();
            }
        }
    }
    
    public boolean needToSavePage()
    {
        // True only when the editor holds something besides whitespace; a text of only spaces and
        // newlines gives false.
        return mTextEditor.getText().toString().trim().length() == 0 ? false : true;
    }
    
    public int getWriteHeight()
    {
        Util.log(TAG, "Line Count : " + mTextEditor.getLineCount() + " Line Height: " + mTextEditor.getLineHeight());
        // Height of the written text as line count times line height: 3 lines of 40 give 120.
        return mTextEditor.getLineCount() * mTextEditor.getLineHeight();
    }

}
