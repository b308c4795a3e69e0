/*
 * Builds one flat list for a sectioned icon picker. For each of 27 string-array resources it adds
 * a header named from groupNames, then one item per drawable name in that array. Items are bound
 * with SuperSLim layout params: headers get a linear section, icons a grid, and each gets a
 * first-position value. Icon names are resolved to R.drawable ids by reflection and loaded at
 * reduced size through ActivityRepository. The selected icon's list index lives in TimerManager
 * preferences, written by IconClickListener and read when each icon is bound to draw its
 * highlight.
 */
package com.zaldatra.timesup;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

public class IconPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Must match the number of arrays added to group below; the build loop stops after this many
     * groups, and headerPositions has this many slots.
     */
    public final int sectionCount = 27;
    public ArrayList<Boolean> collapsed;
    private int headerDisplay;
    private boolean fullWidth;
    /**
     * List index of each group's header, filled in the constructor and read by getItemViewType.
     */
    public Integer[] headerPositions = new Integer[sectionCount];
    Resources res;
    TimerManager prefs;
    ActivityRepository repository;
    View inflatedView;
    View v;
    IconListItem item;

    /**
     * Headers and icons in display order; an item's list index is its adapter position.
     */
    final ArrayList<IconListItem> mItems;

    static class IconListItem {
        public String title;
        public boolean isHeader;
        public int type;
        public int position;

        public IconListItem(String text, boolean isHeader, int type, int position) {
            this.isHeader = isHeader;
            this.title = text;
            this.type = type;
            this.position = position;
        }
    }
    
    public IconPickerAdapter(Context context, int headerDisplay) {
        res = context.getResources();
        String[] Alphabet = res.getStringArray(R.array.Alphabet),
                Animals = res.getStringArray(R.array.Animals),
                Astrology = res.getStringArray(R.array.Astrology),
                Baby = res.getStringArray(R.array.Baby),
                Basic = res.getStringArray(R.array.Basic),
                Business = res.getStringArray(R.array.Business),
                Cinema = res.getStringArray(R.array.Cinema),
                City = res.getStringArray(R.array.City),
                ComputerHardware = res.getStringArray(R.array.ComputerHardware),
                Data = res.getStringArray(R.array.Data),
                ECommerce = res.getStringArray(R.array.ECommerce),
                Editing = res.getStringArray(R.array.Editing),
                Finance = res.getStringArray(R.array.Finance),
                Food = res.getStringArray(R.array.Food),
                Healthcare = res.getStringArray(R.array.Healthcare),
                Household = res.getStringArray(R.array.Household),
                Industry = res.getStringArray(R.array.Industry),
                Maps = res.getStringArray(R.array.Maps),
                Messaging = res.getStringArray(R.array.Messaging),
                Mobile = res.getStringArray(R.array.Mobile),
                Music = res.getStringArray(R.array.Music),
                Network = res.getStringArray(R.array.Network),
                PhotoVideo = res.getStringArray(R.array.PhotoVideo),
                Sports = res.getStringArray(R.array.Sports),
                TimeAndDate = res.getStringArray(R.array.TimeAndDate),
                Transport = res.getStringArray(R.array.Transport),
                Weather = res.getStringArray(R.array.Weather),
                groupNames = res.getStringArray(R.array.groupNames);
        // i is the group index and j the index within the current group.
        int i = 0, j = 0;

        prefs = TimerManager.getInstance(context);
        repository = ActivityRepository.getInstance(context);
        ArrayList<String[]> group = new ArrayList<>();
        group.add(Alphabet);
        group.add(Animals);
        group.add(Astrology);
        group.add(Baby);
        group.add(Basic);
        group.add(Business);
        group.add(Cinema);
        group.add(City);
        group.add(ComputerHardware);
        group.add(Data);
        group.add(ECommerce);
        group.add(Editing);
        group.add(Finance);
        group.add(Food);
        group.add(Healthcare);
        group.add(Household);
        group.add(Industry);
        group.add(Maps);
        group.add(Messaging);
        group.add(Mobile);
        group.add(Music);
        group.add(Network);
        group.add(PhotoVideo);
        group.add(Sports);
        group.add(TimeAndDate);
        group.add(Transport);
        group.add(Weather);
        this.headerDisplay = headerDisplay;
        mItems = new ArrayList<>();
        this.context = context;
        collapsed = new ArrayList<>();
        int positionIcon = 0;

        // positionIcon tracks the list index of the next item added, e.g. a first group with two
        // names gives a header at 0, icons at 1 and 2, and the next header at 3. The loop tests j
        // against the current group's length, so an empty array ends the build at that group.
        while (j < group.get(i).length) {
            if(j == 0) {
                mItems.add(new IconListItem(groupNames[i], true, 0, positionIcon));
                headerPositions[i] = positionIcon;
                positionIcon ++;
                collapsed.add(false);
            }

            // Each icon carries its header's index plus one as position, and onBindViewHolder
            // passes that value to setFirstPosition.
            mItems.add(new IconListItem(group.get(i)[j], false, 1, headerPositions[i]+1));

            // After a group's last name, j is set to -1 so the j++ below restarts at 0 for the
            // next group.
            if(j == group.get(i).length-1) {
                i++;
                j = -1;
            }

            // Leaves once every group is added, before group index sectionCount would be read.
            if(i == sectionCount) {
                break;
            }

            collapsed.add(false);
            j++;
            positionIcon++;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows are exactly the indexes recorded in headerPositions; every other row is an
        // icon.
        return (Arrays.asList(headerPositions).contains(position) ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View type 1 is an icon row; any other type gets the header layout.
        if(viewType == 1) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_line_item,
                    parent, false);
            return new IconViewHolder(inflatedView);
        }
        else {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item,
                    parent, false);
            return new HeaderViewHolder(inflatedView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // item and v are fields overwritten on every bind, so they describe only the latest bound
        // row.
        item = mItems.get(position);
        v = holder.itemView;

        // Headers get their title. Icon rows get the drawable for their name and a click listener
        // on the first child of the root, which is cast to LinearLayout.
        if (item.isHeader) {
            ((HeaderViewHolder) holder).setTitle(item.title);
        } else {
            ((IconViewHolder) holder)
                    .bindIcon(getResourceId(item.title, R.drawable.class), position);
            ((LinearLayout) v).getChildAt(0).setOnClickListener(new IconClickListener(this,
                    position));
        }

        // The row's params are converted to SuperSLim's type on each bind and set back at the end.
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(v.getLayoutParams());

        if (item.isHeader) {
            lp.headerDisplay = headerDisplay;

            // Inline headers, or non-overlay headers when fullWidth is set, span the full width;
            // others wrap their content. Start and end margins are auto whenever fullWidth is
            // false.
            if (lp.isHeaderInline() || (fullWidth && !lp.isHeaderOverlay())) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            lp.headerEndMarginIsAuto = !fullWidth;
            lp.headerStartMarginIsAuto = !fullWidth;
        }

        // Type 0 marks headers, which get a linear section; icons get a grid section whose column
        // width comes from resources.
        lp.setSlm(item.type == 0
                ? LinearSLM.ID
                : GridSLM.ID);

        lp.setColumnWidth(res.getDimensionPixelSize(R.dimen.grid_column_width));
        lp.setFirstPosition(item.position);
        v.setLayoutParams(lp);
    }

    /**
     * Updates the header display flags and refreshes every header.
     */
    public void setHeaderDisplay(int headerDisplay) {
        this.headerDisplay = headerDisplay;
        refreshHeaders();
    }

    public class IconViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        private ImageView iconView;

        public IconViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (ImageView) this.itemView.findViewById(R.id.imageViewIcon);
            iconView.setClickable(true);
        }

        public void bindIcon(int iconId, int position) {
            iconView.setImageBitmap(repository.loadIcon(iconId));
            // When nothing is stored, the default is far above any list index, so no row is
            // highlighted. Other rows are set transparent, so a recycled view loses an earlier
            // highlight.
            if(prefs.prefs.getInt("selectedIconsPicker", 999999999) == position) {
                iconView.setBackgroundColor(res.getColor(R.color.md_grey_400));
            } else {
                iconView.setBackgroundColor(res.getColor(android.R.color.transparent));
            }
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        private TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView) this.itemView.findViewById(R.id.textHeader);
        }

        public void setTitle(String text) {
            titleView.setText(text);
        }
    }

    /**
     * Rebinding each header makes onBindViewHolder apply the new headerDisplay.
     */
    private void refreshHeaders() {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).isHeader) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Looks up a public static int field by name on the given class, such as a drawable name on
     * R.drawable.class. A missing field or failed read prints the stack trace and returns 0.
     */
    public static int getResourceId (String resourceName, Class<?> c) {
        try {
            Field idField = c.getField(resourceName);
            int id = 0;
            try {
                id = idField.getInt(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
