/*
 * Darkens a pressed ImageView with a color filter on press, and replaces it with a transparent
 * filter on release or cancel.
 */
package com.alvitia.guideunse;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ButtonDownTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The cast assumes the listener is attached only to ImageViews.
        ImageView imageView = (ImageView)v;

        if(event.getAction() == MotionEvent.ACTION_DOWN){
            imageView.setColorFilter(0xAA111111,PorterDuff.Mode.SRC_OVER);
        }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            imageView.setColorFilter(0x000000,PorterDuff.Mode.SRC_OVER);
        }
        // Returning false leaves the event unconsumed, so the view's click listener still fires.
        return false;
    }


}
