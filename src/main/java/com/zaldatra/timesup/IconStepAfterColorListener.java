/*
 * Third step of adding an activity. After the color is confirmed, it opens an icon grid using the
 * shared dialog builder. Add goes to the final step, Cancel only closes the dialog, and any
 * dismissal clears the picker preferences. The color is not copied here; the final step reads it
 * from the fragment's colorPicker, which still holds this flow's wheel.
 */
package com.zaldatra.timesup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;

import com.tonicartos.superslim.LayoutManager;

class IconStepAfterColorListener implements DialogInterface.OnClickListener {
    final ActivityNameConfirmListener confirmListener;

    IconStepAfterColorListener(ActivityNameConfirmListener confirmListenerInit) {
        confirmListener = confirmListenerInit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        confirmListener.clickListener.fragment.dialogBuilder.setTitle(R.string.iconsPickerTitle);
        confirmListener.clickListener.fragment.dialogView = confirmListener.clickListener.fragment.inflater.inflate(R.layout.icon_picker_dialog, null);
        confirmListener.clickListener.fragment.dialogBuilder.setView(confirmListener.clickListener.fragment.dialogView);
        // Keeps the grid tall enough to browse, e.g. a 1920 px display gives a 1248 px minimum.
        confirmListener.clickListener.fragment.dialogView.setMinimumHeight((int) (.65 * confirmListener.clickListener.fragment.displayHeight));
        RecyclerView iconRecycler = (RecyclerView) confirmListener.clickListener.fragment.dialogView.findViewById(R.id.recycler_view);
        iconRecycler.setLayoutManager(new LayoutManager(confirmListener.clickListener.fragment.context));
        confirmListener.clickListener.fragment.iconAdapter = new IconPickerAdapter(confirmListener.clickListener.fragment.getActivity(), 0);
        confirmListener.clickListener.fragment.iconAdapter.setHeaderDisplay(0);
        iconRecycler.setAdapter(confirmListener.clickListener.fragment.iconAdapter);
        iconRecycler.setItemAnimator(null);
        confirmListener.clickListener.fragment.dialogBuilder.setPositiveButton(R.string.add,
                new AddIconConfirmListener(this));
        confirmListener.clickListener.fragment.dialogBuilder.setNegativeButton(android.R.string.cancel,
                new AddIconCancelListener(this));
        confirmListener.clickListener.fragment.iconPickerDialog = confirmListener.clickListener.fragment.dialogBuilder.create();
        // Set on the dialog rather than the builder, so it fires however the dialog closes.
        confirmListener.clickListener.fragment.iconPickerDialog.setOnDismissListener(
                new IconFlowDismissListener(this)
        );
        confirmListener.clickListener.fragment.iconPickerDialog.show();
        // getButton only returns the button after show, so this check must come after it; with no
        // icon stored yet, Add starts disabled.
        if (confirmListener.clickListener.fragment.prefsStore.prefs.getInt("iconPicker", 0) == 0)
            confirmListener.clickListener.fragment.iconPickerDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        Analytics.logClick(confirmListener.clickListener.fragment.mainActivity, "Mod act icon");
    }
}
