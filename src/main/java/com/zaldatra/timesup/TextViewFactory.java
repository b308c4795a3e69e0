/*
 * Builds each TextView a ViewSwitcher asks for: centred 20sp text at full width. Each view gets an
 * UnderlineTouchListener that reaches the NewTargetDialog through this factory, so touches on the
 * sentence can open unit options.
 */
package com.zaldatra.timesup;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

class TextViewFactory implements ViewSwitcher.ViewFactory {
    //define the way the view is built
    final NewTargetDialog dialog;

    TextViewFactory(NewTargetDialog d) {
        dialog = d;
    }

    @Override
    public View makeView() {
        TextView t = new TextView(dialog);
        t.setGravity(Gravity.CENTER);
        t.setTextSize(20);
        t.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        //set event handler
        t.setOnTouchListener(new UnderlineTouchListener(this));
        return t;
    }
}
