/*
 * A linear layout, shown as a window through WindowManager, that the user can drag; the position
 * work is handed to a DraggableOverlay helper. dispatchTouchEvent sends every touch to the helper,
 * and handleTouch gives it the layout's ordinary dispatch. onSizeChanged re-attaches the helper
 * using the old size, and the setters copy their values straight into helper fields. The saved
 * position is kept in default shared preferences under keys built from the view name.
 */
package com.cyledex.screenstream.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import unnamed.DraggableOverlay;
import unnamed.MessageBuilder;

public class MovableLinearLayout extends LinearLayout implements DraggableOverlay.TouchHandler {

    /**
     * One helper per layout, created in every constructor; it holds the context, storage key,
     * window params and screen size used below.
     */
    public DraggableOverlay positionHelper;

    public MovableLinearLayout(Context context) {
        super(context);
        positionHelper = new DraggableOverlay(context);
    }

    public MovableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        positionHelper = new DraggableOverlay(context);
    }

    public MovableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        positionHelper = new DraggableOverlay(context);
    }

    @TargetApi(21)
    public MovableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        positionHelper = new DraggableOverlay(context);
    }

    // -------
    // Methods
    // -------

    public void clearSavedPosition(){
        DraggableOverlay helper = positionHelper;
        Context context = helper.context;
        // Does nothing until there is a context and a name set by setViewName. The keys are
        // "movable_layout_<name>_x" and "_y", and apply writes them in the background.
        if (context != null && helper.storageKey != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.remove(MessageBuilder.startWith("movable_layout_").append(helper.storageKey).append("_x").toString());
            editor.remove("movable_layout_" + helper.storageKey + "_y");
            editor.apply();
        }
    }

    @Override
    public boolean handleTouch(MotionEvent event){
        // Calls the superclass dispatch directly and skips the override below, so an event
        // forwarded here does not loop back into the helper.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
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

    public void setViewName(String viewName){
        // This name becomes part of the preference keys for the saved position.
        positionHelper.storageKey = viewName;
    }

    public void moveBy(int x, int y){
        DraggableOverlay helper = positionHelper;
        // Refreshes the helper's window manager and params from the live view. The cast requires
        // the view to have been added through WindowManager, since other layout params make it
        // throw.
        helper.windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        helper.layoutParams = layoutParams;
        if (helper.windowManager != null && layoutParams != null) {
            layoutParams.x += x;
            layoutParams.y += y;
            // Keep the view inside the screen bounds
            if (layoutParams.x < 0) {
                layoutParams.x = 0;
            }
            if (helper.layoutParams.x > helper.screenWidth - getWidth()) {
                helper.layoutParams.x = helper.screenWidth - getWidth();
            }
            if (helper.layoutParams.y < 0) {
                helper.layoutParams.y = 0;
            }
            if (helper.layoutParams.y > helper.screenHeight - getHeight()) {
                helper.layoutParams.y = helper.screenHeight - getHeight();
            }
            helper.windowManager.updateViewLayout(this, helper.layoutParams);
        }
    }
}
