/*
 * Holds one element and a cached copy of its bounds, and turns drags into moves or edge resizes
 * that are written back to the element. setElement has to come first: it fills the bounds that the
 * base class hit-tests and subclasses draw from. handleMotion does nothing while no element is
 * set.
 */
package com.huawei.dsm.mail.manager.fingerpaint.operator;

import com.huawei.dsm.mail.element.IElement;
import com.huawei.dsm.mail.layer.Layer;

public abstract class ElementOperator extends BaseOperator
{

    protected IElement mElement;
    protected Layer mLayer;
    
    public ElementOperator()
    {
    }
    
    /**
     * Width and height are computed only here. A null element clears the reference but leaves the
     * old bounds in place.
     */
    public ElementOperator setElement(IElement element)
    {
        this.mElement = element;       
        if (element != null) {
            mLeft = element.getLeft();
            mTop = element.getTop();
            mRight = element.getRight();
            mBottom = element.getBottom();
            
            mWidth = mRight - mLeft;
            mHeight = mBottom - mTop;
        }
        return this;
    }
    
    @Override
    public void clear()
    {
        mElement = null;
        mLayer = null;
    }
    
    public ElementOperator setLayer(Layer layer)
    {
        // A null layer is ignored, so the previous layer stays bound; only clear() drops it.
        if (null != layer) {
            this.mLayer = layer;
        }
        return this;
    }
    
    @Override
    public void handleMotion(int edge, float dx, float dy)
    {
        if (mElement != null) {
            if (IOperator.GROW_NONE == edge) {
                // Nothing.
            } else if (IOperator.MOVE == edge) {
                moveBy(dx, dy);
            } else {
                // Any other value, including combined corner bits from getHit, is treated as an
                // edge resize.
                growBy(edge, dx, dy);
            }
        }
    }

    protected void growBy(int edge, float dx, float dy)
    {
        float oldLeft = mLeft;
        float oldTop = mTop;
        float oldRight = mRight;
        float oldBottom = mBottom;
        
        // Left wins over right, and top over bottom, when both bits are set. Each moved edge is
        // clamped to keep the box at least 20 wide and high: left 0, right 30 and dx 25 give left
        // 25, width 5, so left becomes 10.
        if ((edge & IOperator.GROW_LEFT_EDGE) != 0) {
            mLeft += dx;
            // Check for left and right crossing
            if (mRight - mLeft < 20.0F) {
                mLeft = mRight - 20.0F;
            }
        } else if ((edge & IOperator.GROW_RIGHT_EDGE) != 0) {
            mRight += dx;
            // Check for right and left crossing
            if (mRight - mLeft < 20.0F) {
                mRight = mLeft + 20.0F;
            }
        } 
        
        if ((edge & IOperator.GROW_TOP_EDGE) != 0) {
            mTop += dy;
            // Check for top and bottom crossing
            if (mBottom - mTop < 20.0F) {
                mTop = mBottom - 20.0F;
            }
        } else if ((edge & IOperator.GROW_BOTTOM_EDGE) != 0) {
            mBottom += dy;
            // Check for bottom and top crossing
            if (mBottom - mTop < 20.0F) {
                mBottom = mTop + 20.0F;
            }
        }
            
        // The element is updated only when a bound really changed; pushing an already clamped edge
        // further, such as left 10 with dx 5, clamps back to 10 and changes nothing.
        if (oldLeft != mLeft || oldTop != mTop || oldRight != mRight || oldBottom != mBottom) {
            mElement.setPoints(mLeft, mTop, mRight, mBottom);
        }
             
    }
    
    protected void moveBy(float dx, float dy)
    {
        if (dx != 0 || dy != 0) {
            mLeft += dx;
            mRight += dx;
            mTop += dy;
            mBottom += dy;
            
            mElement.setPoints(mLeft, mTop, mRight, mBottom);
        }
    }
}
