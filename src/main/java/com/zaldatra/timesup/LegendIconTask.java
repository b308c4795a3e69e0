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
 * Builds one legend icon per activity type on a background thread, then passes the icons to the UI thread
 * to be shown.
 */
class LegendIconTask extends AsyncTask<Void, Void, Void> {

    final Integer[] activityTypes;

    final HashMap colorMap;
    final DailyFragment owner;

    LegendIconTask(DailyFragment owner, Integer[] activityTypes, HashMap colorMap) {

        this.owner = owner;
        this.activityTypes = activityTypes;
        this.colorMap = colorMap;
    }

    @Override
    protected Void doInBackground(Void... params) {

        ImageView[] iconViews = new ImageView[activityTypes.length];
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        // The icon size scales with the pie. For example, a pieSize of 650 gives 100-pixel icons.
        int iconLength = (int) (owner.pieSize / 6.5f);

        // Render the icons in a task
        for (int i = 0; i < activityTypes.length; i++) {

            final ImageView imageView = new ImageView(owner.context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(iconLength, iconLength));
            imageView.setPadding(owner.dpToPx(2), owner.dpToPx(2), owner.dpToPx(2), owner.dpToPx(2));
            // colorMap must hold an Integer for every entry in activityTypes, otherwise unboxing fails.
            imageView.setColorFilter((Integer) colorMap.get(activityTypes[i]), PorterDuff.Mode.SRC_IN);

            final Bitmap iconBitmap = owner.colorStore.getIcon(activityTypes[i]);
            ((Activity) owner.context).runOnUiThread(new LegendIconPostRunnable(this, imageView, iconBitmap));

            // iconViews keeps the order of activityTypes. LegendClickListener relies on that order to map
            // a tapped icon back to its activity type.
            iconViews[i] = imageView;
        }

        // Finally hand the images to the legend
        ((Activity) owner.context).runOnUiThread(new LegendAnimRunnable(this, iconViews));

        return null;
    }
}
