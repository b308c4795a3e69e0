package com.zaldatra.timesup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;

/**
 * Builds one legend icon per color on a background thread, then passes the icons to the UI thread
 * to be shown.
 */
class LegendIconTask extends AsyncTask<Void, Void, Void> {

    final Integer[] colors;

    final HashMap colorMap;
    final DailyFragment owner;

    LegendIconTask(DailyFragment owner, Integer[] colors, HashMap colorMap) {

        this.owner = owner;
        this.colors = colors;
        this.colorMap = colorMap;
    }

    @Override
    protected Void doInBackground(Void... params) {

        ImageView[] iconViews = new ImageView[colors.length];
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        // The icon size scales with the pie. For example, a pieSize of 650 gives 100-pixel icons.
        int iconLength = (int) (owner.pieSize / 6.5f);

        // Render the colors in a task
        for (int i = 0; i < colors.length; i++) {

            final ImageView imageView = new ImageView(owner.context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(iconLength, iconLength));
            imageView.setPadding(owner.dpToPx(2), owner.dpToPx(2), owner.dpToPx(2), owner.dpToPx(2));
            // colorMap must hold an Integer for every entry in colors, otherwise unboxing fails.
            imageView.setColorFilter((Integer) colorMap.get(colors[i]), PorterDuff.Mode.SRC_IN);

            final Bitmap colorBitmap = owner.colorStore.getIcon(colors[i]);
            ((Activity) owner.context).runOnUiThread(new LegendIconPostRunnable(this, imageView, colorBitmap));

            // iconViews keeps the order of colors. LegendClickListener relies on that order to map
            // a tapped icon back to its color.
            iconViews[i] = imageView;
        }

        // Finally hand the images to the legend
        ((Activity) owner.context).runOnUiThread(new LegendAnimRunnable(this, iconViews));

        return null;
    }
}
