package com.huawei.dsm.mail.manager.fingerpaint.operator;

import android.graphics.Canvas;

/**
 * Hit and motion codes are single bits so edge hits can be combined, for example GROW_LEFT_EDGE
 * plus GROW_TOP_EDGE for a corner.
 */
public interface IOperator
{
    /**
     * GROW_NONE is its own bit, not zero, so callers compare it with equality rather than a bit
     * test.
     */
    public static final int GROW_NONE = 1 << 0;
    public static final int GROW_LEFT_EDGE = 1 << 1;
    public static final int GROW_RIGHT_EDGE = 1 << 2;
    public static final int GROW_TOP_EDGE = 1 << 3;
    public static final int GROW_BOTTOM_EDGE = 1 << 4;
    public static final int MOVE = 1 << 5;
    public static final int ZOOM_IN = 1 << 6;
    public static final int ZOOM_OUT = 1 << 7;
    public static final int ROTATE_LEFT = 1 << 8;
    public static final int ROTATE_RIGHT = 1 << 9;
    public static final int ITALIC = 1 << 11;
    public static final int BOLD = 1 << 10;
    
    /**
     * Release the references held by the operator.
     */
    public void clear();
    
    /**
     * 
     * paint on canvas
     * @param canvas
     */
    public void draw(Canvas canvas);
    
    /**
     * Tell whether this point lands on an edge or inside the operated area.
     * return GROW_NONE, MOVE or any of GROW_LEFT_EDGE, GROW_RIGHT_EDGE, GROW_TOP_EDGE, GROW_BOTTOM_EDGE
     * 
     * BaseOperator implement it
     */
    public int getHit(float x, float y);
    
    /**
     * Handle a motion on the hit edge, or a move if edge is MOVE.
     * 
     * @param edge edge value
     * @param dx x movement
     * @param dy y movement
     */
    public void handleMotion(int edge, float dx, float dy);

}
