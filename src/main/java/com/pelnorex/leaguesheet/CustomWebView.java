package com.pelnorex.leaguesheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

public final class CustomWebView extends WebView {
    public GestureDetector gestureDetector;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public final void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // setGestureDetector must be called before the first touch event. The detector sees every
        // event first, and the WebView's own handling runs only for events it does not consume.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
