/*
 * Feeds a RecyclerView laid out by SuperSLim's grid manager with one tile per recent activity,
 * each tile a square tinted icon over an optional name. Tiles are built in code in
 * onCreateViewHolder and filled in onBindViewHolder from the ActivityRepository singleton's
 * recents array, so getItemCount's shownCount must not exceed that array's length. Whether names
 * show is stored under ACTNAMESSHOWN in TimerManager's prefs; toggleNamesShown flips the stored
 * value and the field, then rebinds every tile. A long click toggles names unless the caller
 * supplies its own long-click listener.
 */
package com.zaldatra.timesup;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tonicartos.superslim.GridSLM;

public class ActivityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Mirrors the ACTNAMESSHOWN preference, which the constructor reads with a default of true
     * when the key is absent.
     */
    boolean namesShown = false;
    View.OnClickListener itemClickListener;
    View.OnLongClickListener itemLongClickListener;
    ActivityRepository catalog;
    Resources resources;
    /**
     * Pixel width handed to GridSLM for every column, read once from R.dimen.grid_column_width.
     */
    int columnWidth;

    public ActivityListAdapter(Context context, View.OnClickListener listener) {
        // With no long-click listener given, the constructor falls back to the name toggle.
        this(context, listener, null);
    }

    public ActivityListAdapter(Context context, View.OnClickListener listener
            , View.OnLongClickListener longListener) {
        this.context = context;
        resources = context.getResources();
        columnWidth = resources.getDimensionPixelSize(R.dimen.grid_column_width);
        catalog = ActivityRepository.getInstance(context);
        itemClickListener = listener;
        prefs = TimerManager.getInstance(this.context).prefs;
        // One editor is kept for the adapter's lifetime and reused by every toggleNamesShown call.
        prefsEditor = prefs.edit();
        namesShown = prefs.getBoolean("ACTNAMESSHOWN", true);
        // The default long click toggles names for the whole grid, not just the pressed tile.
        if (longListener != null) itemLongClickListener = longListener;
        else itemLongClickListener = new NameToggleLongClickListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // SquareImageView measures its height from the width spec, so the icon fills the column
        // width and stays square.
        ImageView iconView = new SquareImageView(this, context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 3dp of padding around both icon and name, e.g. 9px on a density-3 screen.
        int padding = dpToPx(3);
        iconView.setPadding(padding, padding, padding, padding);
        iconView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        TextView nameView = new TextView(context);
        // Placeholder only; onBindViewHolder replaces it with the activity's name.
        nameView.setText("Activity Name");
        nameView.setPadding(padding, padding, padding, padding);
        nameView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);


        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Child order matters: ActivityViewHolder reads the icon at index 0 and the name at index
        // 1.
        layout.addView(iconView);
        layout.addView(nameView);


        // GridSLM params wrap the plain ones so SuperSLim lays the tile out as a grid cell; every
        // tile reports first position 0, placing all tiles in the section that starts at item 0.
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(layout.getLayoutParams());
        lp.setSlm(GridSLM.ID);
        lp.setColumnWidth(columnWidth);
        lp.setFirstPosition(0);
        layout.setLayoutParams(lp);
        return new ActivityViewHolder(layout);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // The adapter position indexes the recents array; the icon is tinted with the activity's
        // colour using SRC_IN, which keeps the bitmap's alpha shape and replaces its colour.
        int activityId = catalog.getRecents()[position];
        ((ActivityViewHolder) holder).iconView.setImageBitmap(catalog.getIcon(activityId));
        ((ActivityViewHolder) holder).iconView.setColorFilter(catalog.getColor(activityId)
                , PorterDuff.Mode.SRC_IN);
        ((ActivityViewHolder) holder).itemView.setOnClickListener(itemClickListener);
        ((ActivityViewHolder) holder).itemView.setOnLongClickListener(itemLongClickListener);
        ((ActivityViewHolder) holder).nameView.setText(catalog.getName(activityId));
        // visibility differs from the names-shown setting
        if ((((ActivityViewHolder) holder).nameView.getVisibility() == View.VISIBLE) != namesShown) {
            // GONE rather than INVISIBLE, so a hidden name takes no space and the tile shrinks to
            // just the icon.
            if (namesShown) {
                ((ActivityViewHolder) holder).nameView.setVisibility(View.VISIBLE);
            } else {
                ((ActivityViewHolder) holder).nameView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        // The count comes from the repository's shownCount, not from the recents array's length.
        return catalog.shownCount;
    }

    public void toggleNamesShown() {
        // Both the stored value and the field are derived from the old value; commit writes
        // synchronously, and notifyDataSetChanged then rebinds every tile so each applies the new
        // setting.
        prefsEditor.putBoolean("ACTNAMESSHOWN", !namesShown);
        prefsEditor.commit();
        namesShown = !namesShown;
        notifyDataSetChanged();
    }

    public int dpToPx(float dp) {
        // scales by the screen density
        float density = resources.getDisplayMetrics().density;
        // Rounds up, so a fractional pixel becomes a whole one: 3dp at density 1.5 is 4.5, giving
        // 5.
        return (int) Math.ceil(dp * density);
    }


    public class ActivityViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView iconView;
        public TextView nameView;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // These casts rely on the layout built in onCreateViewHolder: a LinearLayout with the
            // icon first and the name second.
            iconView = (ImageView) ((LinearLayout) itemView).getChildAt(0);
            nameView = (TextView) ((LinearLayout) itemView).getChildAt(1);
        }


    }

}
