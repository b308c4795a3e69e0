/*
 * Screen for composing a new time target from one of three sentence templates, whose parts
 * (activity, proportion, amount, period) are edited in option dialogs, with a list of reminder
 * rows below. Dialog and arrow listeners are given this activity, and the fields they change
 * (activityIndex, proportionIndex, amount, quantity, timeUnit) are read back by buildSentence.
 * buildSentence renders the sentence and, while automatic reminders are on, rebuilds the reminder
 * rows and the parallel reminderOffsets list. The add-target menu action runs saveTarget, which
 * picks an unused start time and inserts one targetsdb row per reminder plus a final deadline row,
 * then reloads targets and closes the screen.
 */
package com.zaldatra.timesup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.supertooltips.ToolTipView;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressLint("InflateParams") public class NewTargetDialog extends AppCompatActivity {
    TargetsHelper targetsHelper;
    TimesDataManager timesDataManager;
    MainActivity mainActivity;
    RecyclerView dialogGrid;
    AlertDialog dialog;
    TextSwitcher sentenceSwitcher;
    TextView leftArrow;
    TextView rightArrow;
    Animation inAnimation;
    RecyclerView remindersRecycler;
    LinearLayoutManager remindersLayoutManager;
    ReminderAdapter remindersAdapter;
    SwitchCompat autoRemindersSwitch;
    View.OnClickListener reminderClickListener;
    View.OnLongClickListener reminderLongClickListener;
    long startTime;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    long firstInstallTime;
    PackageInfo packageInfo;
    TimerManager settings;
    /**
     * 1 when the USING_BUSINESS preference is set, else 0; nextFreeStartTime compares it with the
     * business column.
     */
    int businessMode;
    ToolTipView tutorialShowcase;
    int screenHeight;
    float density;
    /**
     * activityIndex and proportionIndex pick the activity and the proportion_dataset entry;
     * selectedIndex holds a proportion tapped in its dialog, and -1 means none is waiting to be
     * applied.
     */
    int activityIndex = 1, proportionIndex = 0, selectedIndex = -1;
    /**
     * amount is a count of hours, formatted with the hours plural; quantity is the length of the
     * period, counted in timeUnit.
     */
    float amount = 7.5F, quantity = 1.0F;
    /**
     * timeUnit holds a plural resource id, and the code compares it with plural_hours, plural_days
     * and plural_weeks to decide the unit.
     */
    int timeUnit = R.plurals.plural_days, defaultQuantity = 1;
    /**
     * Option ids, as used by showOptionDialog, that the current template exposes.
     */
    int[] templateOptions;
    String summary;
    ActivityRepository activityRepository;
    /**
     * 86,400,000 milliseconds in one day.
     */
    long dayMillis = 24 * 60 * 60 * 1000;
    Spanned sentence;
    /**
     * Always 0, 1 or 2, because nextSentence and previousSentence reduce it modulo 3.
     */
    int sentenceIndex = 0;
    Resources resources;
    /**
     * Built in the field initializer with this activity as context and passed to TargetsHelper, so
     * both use the same helper instance.
     */
    TimesDbHelper dbHelper = new TimesDbHelper(this);
    boolean isRightToLeft = false;

    /**
     * One (quantity, unit) pair for each automatic reminder row, in the same order as the
     * adapter's rows; the unit is 0 for hours, 1 for days and 2 for weeks.
     */
    ArrayList<Pair<Float, Integer>> reminderOffsets = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Analytics.logClick(this, "Attempt to add target");
        resources = getResources();
        density = resources.getDisplayMetrics().density;

        activityRepository = new ActivityRepository(this);
        targetsHelper = new TargetsHelper(this, dbHelper);
        timesDataManager = TimesDataManager.getInstance(this);
        mainActivity = new MainActivity();
        settings = TimerManager.getInstance(this);
        preferences = settings.prefs;
        preferencesEditor = settings.editor;
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.targets_dialog);
        screenHeight = resources.getDisplayMetrics().heightPixels;

        if(preferences.getBoolean("USING_BUSINESS", false)) {
            businessMode = 1;
        } else  {
            businessMode = 0;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.new_target);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The close icon replaces the back arrow, so Home acts as a discard.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);

        if(preferences.getBoolean("USING_BUSINESS", false)) {
            toolbar.setBackgroundColor(resources.getColor(R.color.color_primary_business));
            // Status bar colouring needs API 21; older devices keep the default status bar.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(resources.getColor(R.color.color_primary_dark_business));
            }
        } else {
            toolbar.setBackgroundColor(resources.getColor(R.color.color_primary));
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(resources.getColor(R.color.color_primary_dark));
            }
        }

        // In a right-to-left locale the switcher starts with swapped slide animations (see below),
        // so the arrows slide the text the other way.
        isRightToLeft = isRightToLeft();

        leftArrow = (TextView) findViewById(R.id.left_arr);
        rightArrow = (TextView) findViewById(R.id.right_arr);

        // The HTML entities draw a left arrow and a right arrow.
        leftArrow.setText(Html.fromHtml("&#8592"));
        rightArrow.setText(Html.fromHtml("&#8594"));
        leftArrow.setOnClickListener(new NewTargetLeftArrowListener(this));
        rightArrow.setOnClickListener(new NewTargetRightArrowListener(this));

        sentenceSwitcher = (TextSwitcher) findViewById(R.id.sentence_target);
        // Keeps the in-animation set by the layout so animateSwitcher can tell which animation
        // pair is active.
        inAnimation = sentenceSwitcher.getInAnimation();

        sentenceSwitcher.setFactory(new TextViewFactory(this));

        remindersRecycler = (RecyclerView) findViewById(R.id.remindersRecycler);
        remindersLayoutManager = new LinearLayoutManager(this);
        remindersLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        remindersRecycler.setLayoutManager(remindersLayoutManager);
        // The adapter must exist before the switch is checked, because checking it can run the
        // listener that changes the reminder list.
        remindersAdapter = new ReminderAdapter();
        remindersRecycler.setAdapter(remindersAdapter);
        remindersRecycler.setHasFixedSize(false);

        autoRemindersSwitch = (SwitchCompat) findViewById(R.id.autoReminders);
        autoRemindersSwitch.setOnCheckedChangeListener(new AutoRemindersCheckedListener(this));
        // Automatic reminders start on, so the first refreshSentence below builds reminders for
        // the default one-day period.
        autoRemindersSwitch.setChecked(true);

        AlertDialog.Builder remindersDialog = new AlertDialog.Builder(this);
        LayoutInflater remindersInflater = getLayoutInflater();

        // Both listeners share one dialog builder and inflater; bindReminder attaches them only
        // while manual reminders are enabled.
        reminderClickListener = new AddReminderClickListener(this, remindersDialog, remindersInflater);
        reminderLongClickListener = new ReminderLongClickListener(this, remindersDialog, remindersInflater);

        // Needs sentenceSwitcher, remindersAdapter and autoRemindersSwitch, all set above, because
        // buildSentence uses each of them.
        refreshSentence();

        if(isRightToLeft) {
            animateSwitcher(sentenceSwitcher);
        }

        // The tutorial bubble is shown only until TimesDataManager records step (3, 1) as shown.
        if (!timesDataManager.isTutShown(3, 1)) {

            tutorialShowcase=timesDataManager.showTutorial(
                    3,
                    1,
                    sentenceSwitcher,
                    (RelativeLayout) findViewById(R.id.targetRoot),
                    resources.getColor(R.color.color_primary));
        }
    }

    /**
     * With the switch on, it rebuilds reminders for the current period in hours, days or weeks and
     * then locks the list. With the switch off, it unlocks the list. If timeUnit is none of the
     * three plurals, nothing is rebuilt but the list is still locked.
     */
    public void refreshReminders() {

        if (autoRemindersSwitch.isChecked()) {
            if (timeUnit == R.plurals.plural_hours) {
                buildReminders(quantity, 0);
            }
            else if (timeUnit == R.plurals.plural_days) {
                buildReminders(quantity, 1);
            }
            else if (timeUnit == R.plurals.plural_weeks) {
                buildReminders(quantity, 2);
            }
            setRemindersEnabled(false);
        } else {
            setRemindersEnabled(true);
        }
    }

    /**
     * Rows are plain strings. While reminders are enabled, the last row is the "add a reminder"
     * entry, and the earlier rows describe reminders in the same order as reminderOffsets.
     */
    public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ReminderHolder> {

        /**
         * When false, rows are grey and ignore taps; when true, every row gets the same click and
         * long-click listeners.
         */
        boolean reminderEnabled = false;
        ArrayList<String> items = new ArrayList<>();

        /**
         * Starts with just the "add a reminder" row.
         */
        public ReminderAdapter() {
            items.add(resources.getString(R.string.add_a_reminder));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void bindReminder(ReminderHolder holder, int position) {

            holder.label.setText(items.get(position));

            if(!reminderEnabled) {
                holder.label.setTextColor(Color.GRAY);
                // Listeners are cleared, not just left as they were, because a recycled holder may
                // still carry them from an enabled row.
                holder.label.setOnClickListener(null);
                holder.label.setOnLongClickListener(null);
            }
            else {
                holder.label.setTextColor(Color.DKGRAY);
                holder.label.setOnClickListener(reminderClickListener);
                holder.label.setOnLongClickListener(reminderLongClickListener);
            }
        }

        @Override
        public void onBindViewHolder(ReminderHolder reminderHolder, int i) {
            bindReminder(reminderHolder, i);
        }

        @Override
        public ReminderHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        /**
         * Each row is a TextView built in code, full width with 15dp side and 10dp vertical
         * padding, so no layout resource is inflated.
         */
        public ReminderHolder createHolder(ViewGroup parent, int viewType) {

            ReminderHolder holder;
            TextView view;
            TextView label;

            view = new TextView(NewTargetDialog.this);

            holder = new ReminderHolder(view);

            label = holder.label;
            label.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));

            label.setPadding(dpToPx(15), dpToPx(10), dpToPx(15), dpToPx(10));

            return holder;
        }

        /**
         * The item view itself serves as the label.
         */
        public class ReminderHolder extends RecyclerView.ViewHolder {

            public TextView label;

            public ReminderHolder(TextView itemView) {
                super(itemView);

                label = itemView;
            }
        }
    }

    /**
     * Converts the period to hours, throws away every reminder row and offset, and adds preset
     * reminder offsets chosen by the period's length. Example: 3 days is 72 hours, which falls in
     * the under-192 band, so the offsets are 72/6 = 12, 72/4 = 18 and 72/2 = 36 hours.
     * addReminderEntry then shows 36 hours as 1.5 days.
     */
    void buildReminders (float quant, int timeScale) {

        float automatedQuant = quant;
        int existingReminders = reminderOffsets.size();

        // Convert days to hours
        if (timeScale == 1) { automatedQuant = automatedQuant * 24; }
        // Convert weeks to hours
        if (timeScale == 2) { automatedQuant = automatedQuant * 168; }

        // Remove existing reminders and the option text
        remindersAdapter.items = new ArrayList<>();
        remindersAdapter.items.add(resources.getString(R.string.add_a_reminder));
        reminderOffsets = new ArrayList<>();
        // Reports the old rows as removed using the row count read before the lists were replaced.
        remindersAdapter.notifyItemRangeRemoved(0, existingReminders);

        debugLog("Quantity: " + automatedQuant);
        debugLog("TimeUnit: " + timeScale);

        // The bands are checked in order, so each period hits the first band it fits: 2 hours gets
        // one offset, up to 7 hours two, up to 48 hours three, and longer periods three or four.
        // Each offset is truncated to whole hours by the int cast.
        if (automatedQuant <= 1) {
            // No reminders for an hour or less
        } else if (automatedQuant == 2) {
            // Set a single reminder, for an hour before
            addReminderEntry(1, 0);
        } else if (automatedQuant <= 7) {
            // Set two, for an hour before and for half the period
            addReminderEntry(1, 0);
            addReminderEntry((int) (automatedQuant / 2), 0);
        } else if (automatedQuant <= 48) {
            addReminderEntry(1, 0);
            addReminderEntry((int) (automatedQuant / 4), 0);
            addReminderEntry((int) (automatedQuant / 2), 0);
        } else if (automatedQuant < 192) {
            addReminderEntry((int) (automatedQuant / 6), 0);
            addReminderEntry((int) (automatedQuant / 4), 0);
            addReminderEntry((int) (automatedQuant / 2), 0);
        } else if (automatedQuant < 384) {
            // From 192 hours up, a fixed offset of 1 day (unit 1) comes first; from 384 hours it
            // is 2 days. Example: 2 weeks = 336 hours gives 1 day, 84 h (3.5 days), 168 h (1 week)
            // and 252 h (1.5 weeks).
            addReminderEntry(1, 1);
            addReminderEntry((int) (automatedQuant / 4), 0);
            addReminderEntry((int) (automatedQuant / 2), 0);
            addReminderEntry((int) ((automatedQuant * 3) / 4), 0);
        } else {
            addReminderEntry(2, 1);
            addReminderEntry((int) (automatedQuant / 4), 0);
            addReminderEntry((int) (automatedQuant / 2), 0);
            addReminderEntry((int) ((automatedQuant * 3) / 4), 0);
        }

        // Announces every row except the trailing "add a reminder" row as inserted.
        remindersAdapter.notifyItemRangeInserted(0, remindersAdapter.items.size() - 1);
    }

    /**
     * Works with the shape buildReminders leaves. Disabling removes the last row, which is
     * expected to be the "add a reminder" row, so automatic lists show only reminders. Enabling
     * appends that row again. Calling either twice in a row would remove a reminder row or add a
     * second add row.
     */
    void setRemindersEnabled(boolean enabled) {

        remindersAdapter.reminderEnabled = enabled;
        // Every row is rebound first so each one picks up the new colour and listener state.
        remindersAdapter.notifyDataSetChanged();
        if(enabled) {
            remindersAdapter.items.add(resources.getString(R.string.add_a_reminder));
            remindersAdapter.notifyItemInserted(remindersAdapter.items.size() - 1);
        } else {
            remindersAdapter.items.remove(remindersAdapter.items.size() - 1);
            // After the removal the size is the removed row's index.
            remindersAdapter.notifyItemRemoved(remindersAdapter.items.size());
        }
    }

    /**
     * Adds one reminder row before the trailing row, and its pair to reminderOffsets. Hour values
     * of 168 or more become weeks, and 24 or more become days. Example: 36 hours becomes 1.5 days,
     * shown as "1.5" plus the days plural chosen for 1, since the plural takes the truncated
     * count. The text is a float, so 12 hours shows as "12.0".
     */
    private void addReminderEntry(float quantity, int scale) {

        float adjustedQuantity = quantity;
        String displayUnit = "";
        int adjustedUnit = scale;

        // If the time is given in hours, use days or weeks where it is long enough
        if (scale == 0)   {
            // Use a weekly scale
            if (adjustedQuantity >= 168) {
                adjustedQuantity = adjustedQuantity / 168;
                adjustedUnit = 2;
            }
            // Use a daily scale
            else if (adjustedQuantity >= 24) {
                adjustedQuantity = adjustedQuantity / 24;
                adjustedUnit = 1;
            }
        }

        if (adjustedUnit == 0) {
            // The plural form is picked from the truncated count, so 1.5 uses the form for 1.
            displayUnit = resources.getQuantityString(R.plurals.plural_hours, (int)adjustedQuantity);
        } else if (adjustedUnit == 1) {
            displayUnit = resources.getQuantityString(R.plurals.plural_days, (int)adjustedQuantity);
        } else if (adjustedUnit == 2) {
            displayUnit = resources.getQuantityString(R.plurals.plural_weeks, (int)adjustedQuantity);
        }

        // On an empty list there is no trailing row to insert before, so the entry goes first.
        if(remindersAdapter.items.size() == 0) {
            // Create the new entry at the beginning of the list.
            remindersAdapter.items.add(0, adjustedQuantity + " " + displayUnit + " " + resources.getString(R.string.time_before));
        } else {
            // Create the new entry in the second to last position, right before "Add a reminder..."
            remindersAdapter.items.add(remindersAdapter.items.size() - 1, adjustedQuantity + " " + displayUnit + " " + resources.getString(R.string.time_before));
        }
        // The stored pair keeps the converted value and unit, so saveTarget later reads 1.5 with
        // unit 1, not 36 hours.
        reminderOffsets.add(new Pair<>(adjustedQuantity, adjustedUnit));
    }

    /**
     * Moves forward through templates 0 → 1 → 2 → 0. setText animates the change; refreshSentence
     * then sets the same text again without animation and updates summary.
     */
    public void nextSentence()  {

        sentenceIndex++;
        sentenceIndex = sentenceIndex % 3;
        sentenceSwitcher.setText(buildSentence(sentenceIndex));
        refreshSentence();
    }

    /**
     * Adding 2 modulo 3 steps back one template (0 → 2, 2 → 1). The switcher's animations are
     * swapped for this one change and swapped back afterwards, so only backward moves slide the
     * other way.
     */
    public void previousSentence()  {
        animateSwitcher(sentenceSwitcher);
        sentenceIndex = sentenceIndex + 2;
        sentenceIndex = sentenceIndex % 3;
        sentenceSwitcher.setText(buildSentence(sentenceIndex));
        // The saved target keeps this sentence, as nextSentence's refreshSentence does.
        summary = sentence.toString();
        animateSwitcher(sentenceSwitcher);
    }

    /**
     * Toggles between two pairs: the layout's own in-animation with slide-out-right, and
     * slide-in-right with slide-out-left. The current in-animation decides which pair is set next.
     */
    public void animateSwitcher(TextSwitcher ts) {
        if (ts.getInAnimation() == inAnimation) {
            ts.setInAnimation(this, R.anim.slide_in_right);
            ts.setOutAnimation(this, R.anim.slide_out_left);
        }
        else  {
            ts.setInAnimation(inAnimation);
            ts.setOutAnimation(this, R.anim.slide_out_right);
        }
    }

    /**
     * Judges direction only by the first character of the default locale's display name, e.g. a
     * name in Arabic script starting with an Arabic letter.
     */
    public static boolean isRightToLeft() {
        byte firstCharDirectionality =
                Character.getDirectionality(Locale.getDefault().getDisplayName().charAt(0));
        return (firstCharDirectionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                firstCharDirectionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC);
    }

    /* Show the option dialog for one option of the sentence template:
    * activity (id = 0), proportion (id = 1), amount in hours (id = 2),
    * amount with its time unit (id = 3) or the time unit alone (id = 4) */
    public void showOptionDialog(int id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        // The activity picker is the only dialog without an OK button; a pick from its list is
        // handled by ItemPickClickListener.
        boolean DIALOG_POSITIVE_BUTTON = true;
        boolean DIALOG_HIDE_KEYBOARD_SWITCH = false;
        int spinnerPosition = -1;
        final int TYPE_ACTIVITY = 0;
        final int TYPE_PROP = 1;
        final int TYPE_AMOUNT = 2, TYPE_AMOUNT_SPINNER = 3;
        EditText amtEdit;
        TextView hourAmt;
        View dialogView = null;
        AmountTextWatcher amountTextWatcher;
        HoursTextWatcher hoursTextWatcher;
        View emptyView;
        Spinner spinner;
        Resources res = getResources();
        String[] proportionSet = res.getStringArray(R.array.proportion_dataset);
        // Only the proportion dialog opened now may apply its choice: a cancelled one is dropped.
        selectedIndex = -1;

            switch (id) {
                case TYPE_ACTIVITY:
                    builder.setTitle(R.string.dialog_title_activity);
                    dialogView = inflater.inflate(R.layout.activity_dialog, null);
                    dialogGrid = (RecyclerView) dialogView.findViewById(R.id.dialogGrid);
                    dialogGrid.setLayoutManager(new LayoutManager(this));
                    // The activity grid is given at least 65% of the screen height.
                    dialogView.setMinimumHeight((int)(0.65 * screenHeight));
                    ActivityListAdapter activityAdapter = new ActivityListAdapter(this, new ItemPickClickListener(this));
                    dialogGrid.setAdapter(activityAdapter);
                    builder.setView(dialogView);
                    DIALOG_POSITIVE_BUTTON = false;
                    break;
                case TYPE_PROP:
                    builder.setTitle(R.string.dialog_title_proportion);
                    dialogView = new View(this);
                    dialogView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Create a string array for the dialog choices
                    CharSequence[] choices = {
                        proportionSet[0],			// Proportional type
                        proportionSet[1],			// Increase type
                        proportionSet[2],			// Reduce type
                    };
                    // Create check box dialog window and set click listeners
                    builder.setSingleChoiceItems(choices, proportionIndex, new SelectionListener(this));
                    break;
                case TYPE_AMOUNT:
                    builder.setTitle(R.string.dialog_title_amount);
                    dialogView = inflater.inflate(R.layout.amount_dialog, null);
                    amtEdit = (EditText) dialogView.findViewById(R.id.amount_dialog_text);
                    amtEdit.requestFocus();
                    emptyView = dialogView.findViewById(R.id.spinner_amount);
                    // The amount layout's spinner is hidden here, and the hours label shown
                    // instead, because this amount is always in hours.
                    emptyView.setVisibility(View.GONE);
                    hourAmt = (TextView) dialogView.findViewById(R.id.textview_hours);
                    hourAmt.setVisibility(View.VISIBLE);
                    hourAmt.setText(resources.getQuantityString(R.plurals.plural_hours, (int) amount));
                    hoursTextWatcher = new HoursTextWatcher(this, amtEdit, hourAmt);
                    amtEdit.addTextChangedListener(hoursTextWatcher);
                    // The text is set after the watcher is attached, so the watcher also sees the
                    // initial value.
                    amtEdit.setText(String.format("%1$03f", amount));
                    builder.setView(dialogView);
                    DIALOG_HIDE_KEYBOARD_SWITCH = true;
                    break;
                case TYPE_AMOUNT_SPINNER:
                    builder.setTitle(R.string.dialog_title_amount);
                    dialogView = inflater.inflate(R.layout.amount_dialog, null);
                    amtEdit = (EditText) dialogView.findViewById(R.id.amount_dialog_text);
                    amtEdit.requestFocus();
                    spinner = (Spinner) dialogView.findViewById(R.id.spinner_amount);
                    amountTextWatcher = new AmountTextWatcher(this, amtEdit, spinner);
                    amtEdit.addTextChangedListener(amountTextWatcher);
                    // The spinner rows are taken to be hours, days and weeks in that order; any
                    // other timeUnit leaves the position at -1.
                    if (timeUnit == R.plurals.plural_hours) {
                        spinnerPosition = 0;
                    } else if (timeUnit == R.plurals.plural_days) {
                        spinnerPosition = 1;
                    } else if (timeUnit == R.plurals.plural_weeks) {
                        spinnerPosition = 2;
                    }
                    spinner.setSelection(spinnerPosition);
                    amtEdit.setText(String.format("%1$03f", quantity));
                    builder.setView(dialogView);
                    DIALOG_HIDE_KEYBOARD_SWITCH = true;
                    break;
                case 4:
                    builder.setTitle(R.string.dialog_title_amount);
                    dialogView = new View(this);
                    // Create a string array for the dialog choices
                    CharSequence[] options = {
                            resources.getQuantityString(R.plurals.plural_days, 1),           // Choice type daily
                            resources.getQuantityString(R.plurals.plural_weeks, 1),			// Choice type weekly
                    };
                    // Create check box dialog window and set click listeners
                    builder.setSingleChoiceItems(options, -1, new UnitChoiceListener(this));
                    break;
                default:
                    // Any other id gets the activity layout with no title and no adapter.
                    dialogView = inflater.inflate(R.layout.activity_dialog, null);
                    break;
            }

        if (DIALOG_POSITIVE_BUTTON) {
            // The OK listener is told which option the dialog edits and gets its view to read the
            // input from.
            builder.setPositiveButton(android.R.string.ok, new AmountDialogOkListener(this, id, dialogView));
        }
        builder.setNegativeButton(android.R.string.cancel, new NewTargetCancelListener(this));

        // Kept in the dialog field, where other code in the activity can reach the dialog that is
        // open.
        dialog = builder.create();
        if (DIALOG_HIDE_KEYBOARD_SWITCH) {
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);        // Show the keyboard on launch
        }

        dialog.show();
    }

    /**
     * Converts the period to hours and days and chooses a start time free for this mode. It then
     * inserts one targetsdb row per reminder offset plus a final deadline row, all with the same
     * activity, start time and summary. Template 2 aims at logged time over a one-day period.
     * Templates 0 and 1 aim at amount over the chosen period, and only rows from template 1 carry
     * "yes" as the first flag.
     */
    public void saveTarget() {

        float loggedTime;
        long notifTime;
        float hourQuantity;
        float dayQuantity;

        if (timeUnit == R.plurals.plural_days) {
            hourQuantity = quantity * 24;
            dayQuantity = quantity;
        } else if (timeUnit == R.plurals.plural_weeks) {
            hourQuantity = quantity * 24 * 7;
            dayQuantity = quantity * 7;
        } else {
            hourQuantity = quantity;
            // A period in hours becomes a fraction of a day, e.g. 12 hours → 0.5 days.
            dayQuantity = (float) (quantity / 24.0);
        }


        if (sentenceIndex == 2) {

            // Proportion 1 raises the goal by 15% and proportion 2 lowers it by 15%, e.g. 2 logged
            // hours → 2.3 or 1.7.
            if (proportionIndex == 1) {
                loggedTime = (float) (1.15 * sumLoggedTime(activityIndex));
            }
            else if (proportionIndex == 2) {
                loggedTime = (float) (0.85 * sumLoggedTime(activityIndex));
            }
            else  {
                loggedTime = sumLoggedTime(activityIndex);
            }
            startTime = nextFreeStartTime(System.currentTimeMillis());
            float reminderQuantity, reminderDayQuant = 0;

            for (int i = 0; i < reminderOffsets.size(); i++) {
                reminderQuantity = reminderOffsets.get(i).first;
                if (reminderOffsets.get(i).second == 0) {
                    // For 0, this is in hours and is converted to days
                    reminderDayQuant = (float) (reminderQuantity / 24.0);
                } else if (reminderOffsets.get(i).second == 2) {
                    // For 2, this is in weeks and is converted to days
                    reminderDayQuant = reminderQuantity * 7;
                } else {
                    // For 1, this is in days and is directly assigned
                    reminderDayQuant = reminderQuantity;
                }
                // The deadline here is always one day ahead; each reminder is that deadline minus
                // its offset in days, e.g. an offset of 12 hours fires 12 hours from now.
                notifTime = (long) (System.currentTimeMillis() + (dayMillis)) - (long) (reminderDayQuant * dayMillis);
                targetsHelper.insertTarget(activityIndex, notifTime, loggedTime, 0.00f, startTime, "no", "no", summary);
            }

            notifTime = System.currentTimeMillis() + (dayMillis);
            targetsHelper.insertTarget(activityIndex, notifTime, loggedTime, 0.00f, startTime, "no", "no", summary);

            if (reminderOffsets.size() == 0) {
                Toast.makeText(NewTargetDialog.this, R.string.noReminderSet, Toast.LENGTH_LONG).show();
            }

        } else {

            // amount itself is scaled, so the field keeps the adjusted goal after saving.
            if (proportionIndex == 1) {
                amount = (float) (amount * 1.15);
            }
            else if (proportionIndex == 2) {
                amount = (float) (amount * 0.85);
            }

            startTime = nextFreeStartTime(System.currentTimeMillis());
            float reminderQuantity, reminderDayQuant = 0;

            for (int i = 0; i < reminderOffsets.size(); i++) {
                reminderQuantity = reminderOffsets.get(i).first;
                if (reminderOffsets.get(i).second == 0) {
                    // For 0, this is in hours and is converted to days
                    reminderDayQuant = (float) (reminderQuantity / 24.0);
                } else if (reminderOffsets.get(i).second == 2) {
                    // For 2, this is in weeks and is converted to days
                    reminderDayQuant = reminderQuantity * 7;
                } else {
                    // For 1, this is in days and is directly assigned
                    reminderDayQuant = reminderQuantity;
                }
                // Example: a 3-day period (dayQuantity 3) with a reminder pair (1.5, 1) gives now
                // + 3 days − 1.5 days, i.e. 1.5 days from now.
                notifTime = (long) (System.currentTimeMillis() + (dayMillis * dayQuantity)) - (long) (reminderDayQuant * dayMillis);
                debugLog("notifTime" + new Date(notifTime));
                if (sentenceIndex == 1) {
                    targetsHelper.insertTarget(activityIndex, notifTime, amount, hourQuantity, startTime, "yes", "no", summary);
                } else {
                    targetsHelper.insertTarget(activityIndex, notifTime, amount, hourQuantity, startTime, "no", "no", summary);
                }
            }

            // The deadline row is now plus the whole period, e.g. 3 days; it is inserted after the
            // reminder rows.
            if (sentenceIndex == 1) {

                if (reminderOffsets.size() == 0) {
                    Toast.makeText(NewTargetDialog.this, R.string.noReminderSet, Toast.LENGTH_LONG).show();
                }

                notifTime = (long) (System.currentTimeMillis() + (dayMillis * dayQuantity));
                debugLog("" + activityIndex + notifTime + amount + startTime);
                targetsHelper.insertTarget(activityIndex, notifTime, amount, hourQuantity, startTime, "yes", "no", summary);

            } else if (sentenceIndex == 0) {

                if (reminderOffsets.size() == 0) {
                    Toast.makeText(NewTargetDialog.this, R.string.noReminderSet, Toast.LENGTH_LONG).show();
                }

                notifTime = (long) (System.currentTimeMillis() + (dayMillis * dayQuantity));
                debugLog("" + activityIndex + notifTime + amount + startTime);
                targetsHelper.insertTarget(activityIndex, notifTime, amount, hourQuantity, startTime, "no", "no", summary);
            }
        }
    }

    // Bumps the time past existing targets with the same start time
    private long nextFreeStartTime(long initial) {

        long time = initial;
        String[] columns = {"activity", "notiftime", "totneeded",
                "timeframe", "starttime", "repeating", "completed",
                "business"};
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String selection = "business = " + businessMode;
        Cursor reader = db.query("targetsdb", columns, selection, null, null, null, "starttime");

        reader.moveToFirst();

        if (reader.getCount() > 0) {
            for (int i = 0; i < reader.getCount(); i++) {
                // Column 4 is starttime in the columns array above.
                if (reader.getLong(4) == time) {
                    time++;
                }
                // The cursor stops on its last row instead of moving past it; the loop still ends
                // after getCount steps.
                if (!reader.isLast()) {
                    reader.moveToNext();
                }
            }
        }
        reader.close();
        return time;
    }

    /**
     * Adds the durations of the chosen activity's slices on the day whose index is two below
     * getDayCount, after loadSlices reloads the slice lists.
     */
    public float sumLoggedTime(int activity) {

        int dayToCheck = (timesDataManager.getDayCount() - 1) - 1;
        float time = 0;

        // Loaded before the loop so the three parallel lists (day index, type, duration) are
        // current and line up by position.
        timesDataManager.loadSlices();

        for (int i = 0; i < timesDataManager.getDayIndexes().size(); i++) {
            if (timesDataManager.getDayIndexes().get(i) == dayToCheck) {
                if(timesDataManager.getSliceTypes().get(i) == activity) {
                    time += timesDataManager.getSliceDurations().get(i);
                }
            }
        }
        // Convert to hours
        return (float)(time / 3.6e6);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.target, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add_target:
                // saveTarget sets startTime, and loadTargets receives that value right after; the
                // order matters.
                saveTarget();
                targetsHelper.loadTargets(startTime);
                Toast.makeText(NewTargetDialog.this, "Target added", Toast.LENGTH_LONG).show();
                Analytics.logClick(this, "Target added");
                finish();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Besides returning the text, it overwrites sentence, sentenceIndex and templateOptions.
     * Template 1 forces quantity to 1, and template 2 also forces timeUnit to days. With automatic
     * reminders on, it also rebuilds the reminder rows for the new period.
     */
    private CharSequence buildSentence(int template) {

        String filledTemplate = getResources().getString(R.string.i_would_like_default);
        Resources res = getResources();
        int templateSelection = template;

        switch (templateSelection) {

			 /* This Template should use an activity, proportion amount and time period
                 	0,1,2,3 - Activity, proportion, amount and time are options */
            case 0:
                // Argument order is activity name, proportion word, amount, hours plural,
                // quantity, unit plural; target_template_0 is expected to use them in that order.
                filledTemplate = String.format(
                        res.getString(R.string.target_template_0),
                        activityRepository.getName(activityIndex).toLowerCase(),
                        res.getStringArray(R.array.proportion_dataset)[proportionIndex],
                        amount,
                        res.getQuantityString(R.plurals.plural_hours, (int) amount),
                        quantity,
                        res.getQuantityString(timeUnit, (int) quantity)
                );
                templateOptions = new int[]{0, 1, 2, 3};
                break;

			/* This Template should use an activity, proportion, amount and time unit */
            case 1:
                quantity = 1;
                filledTemplate = String.format(
                        res.getString(R.string.target_template_1),
                        activityRepository.getName(activityIndex).toLowerCase(),
                        res.getStringArray(R.array.proportion_dataset)[proportionIndex],
                        amount,
                        res.getQuantityString(R.plurals.plural_hours, (int) amount),
                        res.getQuantityString(timeUnit, (int) quantity)
                );
                templateOptions = new int[]{0, 1, 2, 4};
                break;

			/* This Template should use an activity and proportion */
            case 2:
                quantity = 1;
                timeUnit = R.plurals.plural_days;
                filledTemplate = String.format(
                        res.getString(R.string.target_template_2),
                        activityRepository.getName(activityIndex).toLowerCase(),
                        res.getStringArray(R.array.proportion_dataset)[proportionIndex]
                );
                templateOptions = new int[]{0, 1};
                break;
        }

        // The filled template is parsed as HTML, so markup in the string resources is rendered.
        sentence = Html.fromHtml(filledTemplate);
        sentenceIndex = templateSelection;
        // Automatic reminders are built again for the period just set.
        if (autoRemindersSwitch.isChecked()) {
            refreshReminders();
        }

        return sentence;
    }

    /**
     * buildSentence runs twice, once for the switcher and once for summary, so automatic reminders
     * are rebuilt both times with the same result.
     */
    public void refreshSentence() {

        sentenceSwitcher.setCurrentText(buildSentence(sentenceIndex));
        summary = buildSentence(sentenceIndex).toString();
    }

    /**
     * Applies only a proportion picked in the dialog opened most recently; with selectedIndex at
     * -1 the sentence is just redrawn.
     */
    public void applyProportionChoice() {

        // A proportion tapped in its dialog is applied here, then the sentence is shown again.
        if (selectedIndex >= 0) {
            proportionIndex = selectedIndex;
        }
        refreshSentence();
    }

    public void onReminderRemoved(int position) {

        // The caller removes the row and its offset itself.
        debugLog("Reminder removed at " + position);
    }

    /**
     * Reads the app's first install time from its own PackageInfo; if the package lookup fails, 0
     * is used instead.
     */
    public void loadInstallTime() {

        try {
            packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            firstInstallTime = 0;
            e.printStackTrace();
        }
    }

    /**
     * Reuses the delete dialog's layout and puts the premium message into its text view.
     */
    public void showUpgradeDialog() {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(NewTargetDialog.this);
        LayoutInflater inflater = getLayoutInflater();

        builderSingle.setTitle(R.string.upgrade);

        View dialogView = inflater.inflate(R.layout.delete_dialog, null);
        ((TextView)dialogView.findViewById(R.id.deleteReminders)).setText(R.string.buyPremiumFromSettings);
        builderSingle.setView(dialogView);
        builderSingle.setPositiveButton(R.string.upgrade, new BuyPremiumListener(this));
        builderSingle.setNegativeButton(android.R.string.cancel, new NewTargetCloseListener(this));
        builderSingle.create().show();
    }

    /**
     * Truncates toward zero, e.g. 15 dp at density 1.5 → 22 px.
     */
    public int dpToPx(float dp) {
        return (int) (dp * density);
    }

    /**
     * Always logs under the tag "DEBUG" with the runtime class's simple name in front; obj must
     * not be null, since toString is called on it.
     */
    public void debugLog(Object obj) {
        String tag = getClass().getSimpleName();
        Log.d("DEBUG", tag + ": " + obj.toString());
    }
}
