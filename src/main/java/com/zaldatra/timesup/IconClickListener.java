/*
 * Records a tapped icon in TimerManager preferences: its list index under selectedIconsPicker and
 * its R.drawable id under iconPicker. It then enables the picker dialog's positive button and
 * rebinds the previously selected and newly selected rows so the highlight moves.
 */
package com.zaldatra.timesup;

import android.content.DialogInterface;
import android.view.View;

class IconClickListener implements View.OnClickListener {
    
    final IconPickerAdapter adapter;
    final int position;

    IconClickListener(IconPickerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        int previouslySelected = adapter.prefs.prefs.getInt("selectedIconsPicker", 0);
        adapter.prefs.editor.putInt("selectedIconsPicker", this.position);
        adapter.prefs.editor.putInt("iconPicker", IconPickerAdapter.getResourceId(adapter.mItems.get(this.position)
                .title, R.drawable.class));
        adapter.prefs.editor.commit();
        ModActsFragment.iconPickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        adapter.notifyItemChanged(previouslySelected);
        adapter.notifyItemChanged(this.position);
    }
}
