/*
 * Click handler for a row's color swatch. It removes the tooltip tagged with tutorial text (5, 1)
 * when that one is showing, then opens the color editor for the clicked row.
 */
package com.zaldatra.timesup;

import android.view.View;

class EditColorClickListener implements android.view.View.OnClickListener {
    final ModActsFragment fragment;

    EditColorClickListener(ModActsFragment fragmentInit) {
        fragment = fragmentInit;
    }

    @Override
    public void onClick(View v) {
        if (fragment.showcaseView != null &&
                fragment.showcaseView.getTag().equals(fragment.showcaseHelper.getTutorialText(5, 1)))
            fragment.showcaseView.remove();
        fragment.showColorPicker(v);
    }
}
