package com.huawei.dsm.mail.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * ChecklistItem is our own more substantial wrapper for a checkable item in a
 * simple list of things ( multiple choice or otherwise.)
 */
public final class ChecklistItem extends LinearLayout implements Checkable
{
    /** The ordinary wrapped Checkable object contains the state of this checkable item */
    protected Checkable         mCheckable;

    /**
     * Create a checklist item to be used as a row in a list.
     * 
     * @param aContext
     */
    public ChecklistItem(Context aContext)
    {
        super(aContext);

    }

    /**
     * Creates a horizontal ChecklistItem and inflates the given layout resource into it.
     * 
     * @param aContext (should be the current context)
     * @param aInflater (system inflation service)
     * @param aLayout (resource of layout to be inflated)
     * @return the new checklist item
     */
    public static ChecklistItem create(Context aContext, LayoutInflater aInflater, int aLayout, ViewGroup aVg)
    {
        // The orientation is set before inflating, and the layout is inflated with this item as
        // its root. The inflated views therefore become horizontal children of the item.
        ChecklistItem self = new ChecklistItem(aContext);
        self.setOrientation(LinearLayout.HORIZONTAL);
        aInflater.inflate(aLayout, self);
        return self;
    }

    /**
     * Sets the wrapped checkable that holds the state of this item
     * 
     * @param aCheckable
     */
    public void setCheckable(Checkable aCheckable)
    {
        mCheckable = aCheckable;
    }

    /*
     * forward the following message to the wrapper when this method really belongs.
     * @see android.widget.Checkable#isChecked()
     */
    @Override
    public boolean isChecked()
    {
        // With no wrapped checkable, the item reports unchecked.
        return (mCheckable != null) ? mCheckable.isChecked() : false;
    }

    /*
     * forward the following message to the wrapper when this method really belongs.
     * @see android.widget.Checkable#setChecked(boolean)
     */
    @Override
    public void setChecked(boolean aChecked)
    {
        // Without a wrapped checkable, setChecked and toggle do nothing.
        if (mCheckable != null)
        {
            mCheckable.setChecked(aChecked);
        }
    }

    /*
     * forward the following message to the wrapper when this method really belongs.
     * @see android.widget.Checkable#toggle()
     */
    @Override
    public void toggle()
    {
        if (mCheckable != null)
        {
            mCheckable.toggle();
        }
    }

}
