/*
 * Screen for managing activities: a list with one row per shown activity, each with icon, name,
 * color and delete controls, plus an add button. The fragment holds state that the separate
 * listener classes reach into directly: one dialog builder, the current dialog view, the color
 * widgets, the name field and four static dialog slots, so only the latest dialog of each kind is
 * tracked. Row edits turn adapter positions into repository ids through
 * ActivityAdapter.activityIds. Icon choices pass through TimerManager preferences and are cleared
 * when icon dialogs close.
 */
package com.zaldatra.timesup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ModActsFragment extends android.support.v4.app.Fragment {
    /**
     * Icon decoded by the add flow's last step just before it is stored.
     */
    Bitmap selectedIcon;
    IconPickerAdapter iconAdapter;
    MainActivity mainActivity;
    Resources resources;
    View rootView;
    LayoutInflater inflater;
    Button addActButton;
    RecyclerView activitiesRecycler;
    ActivityAdapter activityAdapter;
    /**
     * Its prefs hold the icon picker keys "iconPicker" and "selectedIconsPicker".
     */
    TimerManager prefsStore;
    /**
     * A single builder reused by every dialog; each show sets the title, view and both buttons
     * again because they persist from the previous use.
     */
    AlertDialog.Builder dialogBuilder;
    /**
     * Root view of the dialog built most recently.
     */
    View dialogView;
    /**
     * Wheel of the color dialog built most recently; confirm listeners read the chosen color from
     * here.
     */
    ColorPicker colorPicker;
    ValueBar valueBar;
    SaturationBar saturationBar;
    TextView colorNameText;
    EditText nameEditText;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor prefsEditor;
    ActivityRepository activityStore;
    /**
     * Taken from the repository's shownCount on resume; 0 shows the empty-state view instead of
     * the list.
     */
    int activityCount = 0;
    int displayHeight;
    /**
     * The dialog fields are static, so all instances of this fragment share them.
     */
    public static AlertDialog activityDialog;
    public static AlertDialog iconPickerDialog;
    public static AlertDialog colorPickerDialog;
    public static AlertDialog textPickerDialog;
    TimesDbHelper timesDb;
    /**
     * Tutorial tooltip currently shown, or null; click listeners compare its tag with tutorial
     * texts to decide whether to remove it.
     */
    com.nhaarman.supertooltips.ToolTipView showcaseView;
    TimesDataManager showcaseHelper;
    /**
     * Number of true entries among the shown states, recomputed on each resume.
     */
    int enabledCount;
    int screenHeight;
    int screenWidth;
    /**
     * Row click listeners, built in onResume and read by each ActivityViewHolder when a row is
     * created.
     */
    android.view.View.OnClickListener nameClickListener;
    android.view.View.OnClickListener iconClickListener;
    android.view.View.OnClickListener colorClickListener;
    android.view.View.OnClickListener deleteClickListener;
    /**
     * Name typed in the add flow, held until its last step stores the activity.
     */
    String activityName;


    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MainActivity, otherwise this cast throws ClassCastException.
        mainActivity = (MainActivity) getActivity();
        context = getActivity();
        showcaseHelper = TimesDataManager.getInstance(context);
        resources = getResources();
        screenWidth = resources.getDisplayMetrics().widthPixels;
        screenHeight = resources.getDisplayMetrics().heightPixels;
        // Private preferences file; its editor is used by showIconPicker.
        sharedPrefs = context.getSharedPreferences("com.zaldatra.timesup", Context.MODE_PRIVATE);
        prefsEditor = sharedPrefs.edit();
        timesDb = mainActivity.timesDb;
        activityStore = ActivityRepository.getInstance(context);

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_modacts, container, false);

        prefsStore = TimerManager.getInstance(context);
        addActButton = (Button) rootView.findViewById(R.id.addActButton);
        displayHeight = resources.getDisplayMetrics().heightPixels;
        dialogBuilder = new AlertDialog.Builder(context);
        // Dialog layouts use the activity's inflater, kept in a field because the listener classes
        // inflate through it long after this call.
        this.inflater = mainActivity.getLayoutInflater();

        // Begin tutorial overlay creation
        if (showcaseHelper.isTutShown(5, 0)) {
            View dummy = new View(context);
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(0, 0);
            lParams.setMargins(screenWidth / 2, screenHeight / 4, screenWidth / 2, 0);
            dummy.setLayoutParams(lParams);
            ((RelativeLayout) rootView.findViewById(R.id.modactsRoot))
                    .addView(dummy);
            showcaseView = showcaseHelper.showTutorial(5, 1, dummy,
                    (RelativeLayout) rootView.findViewById(R.id.modactsRoot),
                    resources.getColor(R.color.color_primary));
            showcaseHelper.markTutShown(5, 1);
        }

        // On a first visit the tooltip points at the add button, and step (5, 0) is then marked
        // shown.
        if (!(showcaseHelper.isTutShown(5, 0))) {
            showcaseView = showcaseHelper.showTutorial(5, 0, rootView.findViewById(R.id.addActButton),
                    (RelativeLayout) rootView.findViewById(R.id.modactsRoot),
                    resources.getColor(R.color.color_primary));
            showcaseHelper.markTutShown(5, 0);
        }
        // end tut

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shown-state keys are 1-based, so the loop runs from 1 to size inclusive, e.g. {1:true,
        // 2:false, 3:true} gives 2.
        enabledCount = 0;
        for (int i = 1; i < activityStore.getShownStates().size() + 1; i++) {
            if (activityStore.getShownStates().get(i))
                enabledCount += 1;
        }

        // Listeners are rebuilt on each resume and must exist before the adapter, since view
        // holders take them from these fields when rows are created.
        addActButton.setOnClickListener(new AddActivityClickListener(this));
        nameClickListener = new EditNameClickListener(this);
        iconClickListener = new EditIconClickListener(this);
        colorClickListener = new EditColorClickListener(this);
        deleteClickListener = new DeleteButtonListener(this);
        activityCount = activityStore.shownCount;
        activitiesRecycler = (RecyclerView) rootView.findViewById(R.id.activitiesRecycler);
        // The guard keeps repeated resumes from stacking one more divider each time.
        if (activitiesRecycler.getItemDecorationCount() == 0) {
            activitiesRecycler.addItemDecoration(new DividerItemDecoration(context, 1));
        }
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        activitiesRecycler.setLayoutManager(layoutManager);

        // With nothing shown, the list is hidden behind the empty-state view and no adapter is
        // built.
        if (activityCount == 0) {
            rootView.findViewById(R.id.noActivities).setVisibility(View.VISIBLE);
            activitiesRecycler.setVisibility(View.GONE);
        } else {
            activityAdapter = new ActivityAdapter();
            activitiesRecycler.setAdapter(activityAdapter);
            activitiesRecycler.setHasFixedSize(true);
        }
    }

    /**
     * Clears the icon picker selection from the preferences.
     */
    static void clearPickerPrefs(TimerManager prefsMgr) {
        // commit writes synchronously, so the next picker sees both keys gone at once.
        prefsMgr.editor.remove("selectedIconsPicker");
        prefsMgr.editor.remove("iconPicker");
        prefsMgr.editor.commit();
    }

    /**
     * The clicked view's parent must be the row LinearLayout from createRow; its adapter position
     * goes into the confirm listener.
     */
    public void showNamePicker(View view) {
        // Determine which row was clicked
        int rowIndex = activitiesRecycler.getChildAdapterPosition(
                (LinearLayout) view.getParent());

        // Show a name picker dialog
        dialogBuilder.setTitle(R.string.textPickerTitle);
        dialogView = inflater.inflate(R.layout.text_picker_dialog, null);
        dialogBuilder.setView(dialogView);
        nameEditText = (EditText) dialogView.findViewById(R.id.editNameActivity);
        // Prefilled with the current name of the activity whose id is at that position.
        nameEditText.setText(activityStore.getName(
                activityAdapter.activityIds.get(rowIndex)));
        dialogBuilder.setPositiveButton(android.R.string.ok,
                new RenameConfirmListener(this, rowIndex));
        dialogBuilder.setNegativeButton(android.R.string.cancel,
                new RenameCancelListener(this));
        textPickerDialog = dialogBuilder.create();
        // Shows the keyboard as soon as the dialog opens.
        textPickerDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        textPickerDialog.show();
    }

    /**
     * Edit-color counterpart of the add flow's color step: the wheel starts from the row's stored
     * color, and confirm saves through EditColorConfirmListener.
     */
    public void showColorPicker(final View view) {
        // Determine which row was clicked
        int rowIndex = activitiesRecycler.getChildAdapterPosition(
                (LinearLayout) view.getParent());

        // Show a color picker dialog
        dialogBuilder.setTitle(R.string.colorPickerTitle);
        dialogView = inflater.inflate(R.layout.color_picker, null);
        dialogBuilder.setView(dialogView);
        colorNameText = (TextView) dialogView.findViewById(R.id.colorName);
        colorPicker = (ColorPicker) dialogView.findViewById(R.id.picker);
        colorPicker.setOnColorChangedListener(
                new ColorPickerListener
                        (this));
        saturationBar = (SaturationBar) dialogView.findViewById(R.id.saturationbar);
        valueBar = (ValueBar) dialogView.findViewById(R.id.valuebar);
        colorPicker.addSaturationBar(saturationBar);
        colorPicker.addValueBar(valueBar);

        // The current and old center colors both start at the stored color, so the center shows no
        // change until the wheel moves.
        colorPicker.setColor(activityStore.getColor(activityAdapter.activityIds.get(rowIndex)));
        colorPicker.setOldCenterColor(activityStore.getColor(activityAdapter.activityIds.get(rowIndex)));

        valueBar.setOnValueChangedListener(
                new ValueBarListener(this));
        saturationBar.setOnSaturationChangedListener(
                new ColorPickerSaturationListener(this));
        // Label for the starting color, with alpha masked off.
        colorNameText.setText(String.format("#%06X", 0xFFFFFF & colorPicker.getColor()));
        dialogBuilder.setPositiveButton(android.R.string.ok,
                new EditColorConfirmListener(this, rowIndex));
        dialogBuilder.setNegativeButton(android.R.string.cancel,
                new EditColorCancelListener(this));
        colorPickerDialog = dialogBuilder.create();
        colorPickerDialog.show();
    }

    /**
     * Opens the icon grid for the clicked row; confirm replaces that row's icon.
     */
    public void showIconPicker(View view) {
        // Determine which row was clicked
        int rowIndex = activitiesRecycler.getChildAdapterPosition(
                (LinearLayout) view.getParent());

        // Show an icon picker dialog
        dialogBuilder.setTitle(R.string.iconsPickerTitle);
        dialogView = inflater.inflate(R.layout.icon_picker_dialog, null);
        dialogBuilder.setView(dialogView);
        // Stores a fixed value under "selectedIconsPicker"; IconPickerDismissListener removes the
        // key again when the dialog closes.
        prefsEditor.putInt("selectedIconsPicker", 999999999).commit();
        // Minimum height is 65% of the display, e.g. 1248 px on a 1920 px display.
        dialogView.setMinimumHeight((int) (.65 * displayHeight));
        RecyclerView iconRecycler = (RecyclerView) dialogView.findViewById(R.id.recycler_view);
        iconRecycler.setLayoutManager(new LayoutManager(context));
        iconAdapter = new IconPickerAdapter(getActivity(), 0);
        iconAdapter.setHeaderDisplay(0);
        iconRecycler.setAdapter(iconAdapter);
        iconRecycler.setItemAnimator(null);
        dialogBuilder.setPositiveButton(android.R.string.ok,
                new EditIconConfirmListener(this, rowIndex));
        dialogBuilder.setNegativeButton(android.R.string.cancel,
                new EditIconCancelListener(this));
        iconPickerDialog = dialogBuilder.create();
        iconPickerDialog.setOnDismissListener(
                new IconPickerDismissListener(this)
        );
        iconPickerDialog.show();

        // Must follow show, because the button exists only after that; with no icon chosen, OK
        // starts disabled.
        if (prefsStore.prefs.getInt("iconPicker", 0) == 0)
            iconPickerDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Adapter over the ids of shown activities; each position's data is looked up in the
     * repository through activityIds.get(position).
     */
    public class ActivityAdapter extends RecyclerView.Adapter {
        /**
         * Shown-state map from the last loadActivities, keyed by 1-based activity id.
         */
        public HashMap<Integer, Boolean> enabledMap;
        /**
         * Ids in list order: the index is the adapter position and the value is the repository id.
         */
        public ArrayList<Integer> activityIds;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((ActivityViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRow(parent, viewType);
        }

        public ActivityAdapter() {
            // Builds the ids at once, so getItemCount works as soon as the adapter is set.
            loadActivities();
        }

        public ActivityViewHolder createRow(ViewGroup parent, int viewType) {
            LinearLayout rowLayout = new LinearLayout(
                    context);

            // A list taller than wide fits eight rows per height, otherwise four, e.g. a 1600 px
            // tall portrait list gives 200 px rows.
            if (parent.getHeight() > parent.getWidth()) {
                rowLayout.setLayoutParams(new ViewGroup.LayoutParams(
                        new LinearLayout.LayoutParams(parent.getWidth(),
                                (int) (parent.getHeight() / 8.0))));
            } else {
                rowLayout.setLayoutParams(new ViewGroup.LayoutParams(
                        new LinearLayout.LayoutParams(parent.getWidth(),
                                (int) (parent.getHeight() / 4.0))));
            }
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);

            return new ActivityViewHolder(rowLayout);
        }

        public void bindRow(ActivityViewHolder holder, int position) {
            holder.iconView.setImageBitmap(activityStore.getIcon(activityIds.get(position)));
            // SRC_IN keeps each image's shape and replaces its color, so the icon and the swatch
            // both show the activity color.
            holder.iconView.setColorFilter(activityStore.getColor(activityIds.get(position)),
                    PorterDuff.Mode.SRC_IN);
            holder.nameText.setText(
                    activityStore.getName(activityIds.get(position)));
            holder.deleteView.setImageResource(R.drawable.delete_sign_94px);
            holder.colorView.setImageResource(R.drawable.circle_mod_act);
            holder.colorView.setColorFilter(
                    activityStore.getColor(activityIds.get(position)), PorterDuff.Mode.SRC_IN);
        }

        /**
         * Id i + 1 is included when its state is true, e.g. {1:true, 2:false, 3:true} gives [1,
         * 3], so position 1 maps to id 3.
         */
        public void loadActivities() {
            activityIds = new ArrayList<>();
            enabledMap = activityStore.getShownStates();

            for (int i = 0; i < enabledMap.size(); i++) {
                if (activityStore.getShownStates().get(i + 1))
                    activityIds.add(i + 1);
            }
        }

        @Override
        public int getItemCount() {
            return activityIds.size();
        }

        /**
         * Row built in code: icon, name, color swatch and delete button take 2, 4, 3 and 1 tenths
         * of screen width, e.g. 1080 px gives 216, 432, 324 and 108.
         */
        public class ActivityViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout rowLayout;
            public TextView nameText;
            public ImageView iconView;
            public ImageView deleteView;
            public ImageView colorView;

            public ActivityViewHolder(LinearLayout layoutRoot) {
                super(layoutRoot);
                rowLayout = layoutRoot;
                nameText = new TextView(context);
                iconView = new ImageView(
                        context);
                colorView = new ImageView(context);
                deleteView = new ImageView(context);
                rowLayout.addView(iconView, new ViewGroup.LayoutParams(
                        (int) (screenWidth / 10.0 * 2), ViewGroup.LayoutParams.MATCH_PARENT));
                rowLayout.addView(nameText, new ViewGroup.LayoutParams(
                        (int) (screenWidth / 10.0 * 4), ViewGroup.LayoutParams.MATCH_PARENT));
                rowLayout.addView(colorView, new ViewGroup.LayoutParams(
                        (int) (screenWidth / 10.0 * 3), ViewGroup.LayoutParams.MATCH_PARENT));
                rowLayout.addView(deleteView, new ViewGroup.LayoutParams(
                        (int) (screenWidth / 10.0 * 1), ViewGroup.LayoutParams.MATCH_PARENT));
                int paddingUniversal = resources.getDimensionPixelSize(R.dimen.paddingTargetText);
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                // The show methods find the row through the clicked view's parent, which is this
                // rowLayout.
                nameText.setOnClickListener(nameClickListener);
                nameText.setPadding(paddingUniversal, paddingUniversal, paddingUniversal,
                        paddingUniversal);
                nameText.setGravity(Gravity.CENTER);
                nameText.setTextColor(resources.getColor(R.color.md_black));
                int padding = resources.getDimensionPixelSize(R.dimen.paddingWifiDrw);
                iconView.setPadding(padding, padding, padding, padding);
                iconView.setOnClickListener(iconClickListener);
                deleteView.setOnClickListener(deleteClickListener);
                colorView.setOnClickListener(colorClickListener);
                colorView.setPadding(padding, padding, padding, padding);
            }
        }
    }

    /**
     * Recreated on each resume and set on the list.
     */
    LinearLayoutManager layoutManager;

    public void logDebug(Object object) {
        // object must be non-null, since toString is called on it.
        Log.d("DEBUG", this.getClass().getSimpleName() + ": " + object.toString());
    }
}
