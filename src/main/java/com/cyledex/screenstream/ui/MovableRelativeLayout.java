/*
 * Relative-layout version of MovableLinearLayout with the same wiring: every touch goes to a
 * DraggableOverlay helper, handleTouch exposes the ordinary superclass dispatch, and size changes
 * re-attach the helper using the old dimensions. Only the three-argument constructor is defined.
 */
package com.cyledex.screenstream.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import unnamed.DraggableOverlay;

/** A relative layout whose position can be changed by the user by dragging it around the screen */
public class MovableRelativeLayout extends RelativeLayout implements DraggableOverlay.TouchHandler {

    public DraggableOverlay positionHelper;

    public MovableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        positionHelper = new DraggableOverlay(context);
    }

    // -------
    // Methods
    // -------

    @Override
    public boolean handleTouch(MotionEvent event){
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        // Children see a touch only through handleTouch, because this override never calls the
        // superclass dispatch itself.
        return positionHelper.onTouch(this, event);
    }

    public Point getLastViewPosition() {
        return positionHelper.loadSavedPosition();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        positionHelper.attachToView(getContext(), this, oldw, oldh);
    }

    public void setActionUpCallback(DraggableOverlay.DragCallback callback){
        positionHelper.dragCallback = callback;
    }

    public void setActionUpConsumed(boolean consumed){
        positionHelper.tapIgnored = consumed;
    }

    public void setAdditionalPlacement(int gravity){
        positionHelper.gravity = gravity;
    }

    /**
     * Sets the key under which the helper stores this layout's position.
     */
    public void setViewName(String viewName){
        positionHelper.storageKey = viewName;
    }
}
