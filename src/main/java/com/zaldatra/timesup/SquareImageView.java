package com.zaldatra.timesup;

import android.content.Context;
import android.widget.ImageView;

/**
 * Icon view for the activity grid. Its height always follows the width spec.
 */
class SquareImageView extends ImageView {
    final ActivityListAdapter adapter;
    SquareImageView(ActivityListAdapter a, Context context) {
        super(context);
        adapter = a;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // use the width for both dimensions to keep the view square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
