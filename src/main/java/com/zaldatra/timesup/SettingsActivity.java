/*
 * Runs the app's settings screen: it wraps the preference list in a toolbar layout, picks one of
 * three preference XML sets from the install age, survey-earned extra days and error flag, and
 * wires each preference to a click listener. Premium access is tracked through SharedPreferences
 * taken from TimerManager, a BillingHelper set up in onCreate or again by initBilling, and a
 * survey SDK whose completion callback pushes the PREMIUM_EXTRA_DAYS timestamp forward. Data tools
 * delete the current mode's targets and their alarms, export the time log as CSV to Downloads and
 * share it, and import a CSV back into the log. onCreate must run loadInstallTime before the trial
 * checks, and setupLayout must load the preference XML before setupPreferences looks entries up. A
 * nested RecyclerView adapter draws icon-and-name rows from activityIds.
 */
package com.zaldatra.timesup;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.main.PollFish;
import com.zaldatra.billing.BillingHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Acts as its own SharedPreferences change listener and survey listener; registration for
 * preference changes is tied to onResume and onPause.
 */
public class SettingsActivity extends PreferenceActivity implements 
SharedPreferences.OnSharedPreferenceChangeListener, PollfishSurveyCompletedListener, PollfishSurveyReceivedListener {
	
	 /**
     * The {@link Toolbar} that providing the function for {@link android.app.ActionBar}.
     */
	private Toolbar toolbar;
	
	/**
	 * Built during field initialisation with this activity as context; shared by deleteTargets,
	 * the CSV methods and the TargetsHelper made in setupPreferences.
	 */
	TimesDbHelper databaseHelper = new TimesDbHelper(SettingsActivity.this);
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	ActivityRepository activityCatalog;
	TimerManager appSettings;						//to obtain shared prefs
	Cursor cursor;
	TargetsHelper reminderManager;
	public AlertDialog dialog;
	AlertDialog.Builder dialogBuilder;
	View view;
	LayoutInflater inflater;
	RecyclerView recyclerView;
	ActivityAdapter adapter;
	LinearLayoutManager layoutManager;
	int screenWidth;
	int screenHeight;
	Resources resources;
	ArrayList<Integer> activityIds;
	/**
	 * hasPremium is raised in setupPreferences when the stored hasPremium flag is set; showError
	 * selects the error preference XML in setupLayout.
	 */
	boolean hasPremium, showError;
	BillingHelper billingHelper;
	Preference premiumStatusPref;
	/**
	 * 86,400,000 ms; the trial windows multiply it, e.g. 30 days is 2,592,000,000 ms, so the
	 * arithmetic is done in long.
	 */
	long firstInstallTime, oneDayMillis = 1000L * 3600L * 24L;
	PackageInfo packageInfo;
	/**
	 * Set true in onCreate only inside the last week of the 30-day window or the last week of
	 * survey-earned days; it decides which preference XML and which premium listeners are set up.
	 */
	boolean isTrial;
	/**
	 * Backs getItemCount; activityIds must hold at least this many entries before the list binds.
	 */
	int activityCount = 0;

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		resources = getResources();
        appSettings = TimerManager.getInstance(getApplicationContext());
		// prefs and editor are taken from the TimerManager singleton, so commits made here go
		// through that shared object.
		prefs = appSettings.prefs;
		prefsEditor = appSettings.editor;

		// The key handed to BillingHelper is stored shifted and restored by shiftChars right
		// before use.
		String shifted = shiftChars("PLLELmDQEjntknlJ<z3EDTHIDDRFDT;DPLLEFjNFDTHD}[ywgg4\\}tt<Z4dmeOMLGjL}6Ml]GOSwne2JqWXWHrKtuV{<kKM{oFgi]ztH6WUvKzhy{u3]22S5LZ3uonipFXJe8lThHRr:sQVXIF3W[rNXgM\\uzM8ydLDTq||wZ;ZH3QSjsITXQVGZq3Lfi9f[{h33;;J4tuO|{rH.WG:NsYSg<F4.owEwFJ]GSV9XZQOVl2NI2]<IeeD[thT2SM\\7Rk4Md\\Mee[DVNndrhVQiiK5zmRnLd4<{8h:NNtm7ttvyP7mjiYyG<NnNX.dVWN8L;Sq;wf8wsSjTjS|tdFDJO<pWq2G8<5GV23g}pK9[lwEyT}PiP\\8<\\KN}USPIS3P{vzLGDTDE");
		billingHelper = new BillingHelper(getApplicationContext(), shifted);
		billingHelper.startSetup(new SetupFinishedListener2(this));
		// Must run before the trial checks below, which all compare against firstInstallTime.
		loadInstallTime();

		logDebug("prem act " + hasPremium);
		logDebug("sec " + (System.currentTimeMillis() - firstInstallTime < 30L * oneDayMillis));
		logDebug("extra days " + (prefs.getLong("PREMIUM_EXTRA_DAYS", 0L) > System.currentTimeMillis()));

	    //checking for trial
	    if (hasPremium || (System.currentTimeMillis() - firstInstallTime < 30L * oneDayMillis) || 
	    		(prefs.getLong("PREMIUM_EXTRA_DAYS", 0L) > System.currentTimeMillis()))
	    	isTrial = false;

	    // Overrides the result above: an install age strictly between 23 and 30 days marks the
	    // trial's last week. Example: installed 25 days ago gives 2,160,000,000 ms, above
	    // 1,987,200,000 and below 2,592,000,000, so isTrial becomes true.
	    if(System.currentTimeMillis() - firstInstallTime < 30L * oneDayMillis 
	    		&& (System.currentTimeMillis() - firstInstallTime > 23L * oneDayMillis))
		    isTrial = true;

	    // Also true when the survey extension ends within the next seven days; an expired or unset
	    // PREMIUM_EXTRA_DAYS (default 0) gives a negative difference and leaves isTrial unchanged.
	    if(prefs.getLong("PREMIUM_EXTRA_DAYS", 0L) - System.currentTimeMillis() > 0L 
	    		&& prefs.getLong("PREMIUM_EXTRA_DAYS", 0L) - System.currentTimeMillis() < 7L * oneDayMillis)
	    	isTrial = true;

	    // setupLayout loads the preference XML that setupPreferences then searches, so this order
	    // must hold.
	    setupLayout(showError);
	    setupPreferences();
    }
	
	@SuppressWarnings("deprecation")
	private void setupLayout(boolean justSettings) {
		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        View content = root.getChildAt(0);  						//keeping the source layout
        LinearLayout toolbarContainer = (LinearLayout) View.inflate(this, R.layout.activity_prefs, null);
        // The original child is captured before removeAllViews and then re-added inside the
        // inflated toolbar layout, so the list sits below the toolbar.
        root.removeAllViews();
        toolbarContainer.addView(content);									//adding settings to toolbar and putting in root layout
        root.addView(toolbarContainer);

        // The error variant wins over the trial variant; every other case loads
        // settings_activity_wosub.
        if (justSettings) {
        	addPreferencesFromResource(R.xml.settings_activity_error);
        } else if (isTrial) {
        	addPreferencesFromResource(R.xml.setting_activity);
        } else
        	addPreferencesFromResource(R.xml.settings_activity_wosub);


        toolbar = (Toolbar) toolbarContainer.findViewById(R.id.toolbar);
        toolbar.setTitle(resources.getString(R.string.action_settings));
        toolbar.setTitleTextColor(resources.getColor(R.color.md_white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new FinishClickListener(this));

        // Colors follow the USING_BUSINESS mode; the status bar color is set only on API 21 and
        // later, where setStatusBarColor exists and needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
        if (prefs.getBoolean("USING_BUSINESS", false)) {
            toolbar.setBackgroundColor(resources.getColor(R.color.color_primary_business));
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

        // The purchase flow starts at once only when the launching intent carries buyFromApp equal
        // to 123; a missing extra reads as 0.
        if (getIntent().getIntExtra("buyFromApp", 0) == 123)
        	initBilling();
	}

    @SuppressWarnings("deprecation")
	public void setupPreferences() {
		activityCatalog = ActivityRepository.getInstance(SettingsActivity.this);
		reminderManager = new TargetsHelper(SettingsActivity.this, databaseHelper);
		screenWidth = resources.getDisplayMetrics().widthPixels;
		screenHeight = resources.getDisplayMetrics().heightPixels;
		dialogBuilder = new AlertDialog.Builder(getApplicationContext());
		// A false stored flag leaves the field as it is rather than clearing it.
		if(prefs.getBoolean("hasPremium", false))
			hasPremium = true;
		inflater = getLayoutInflater();

		// findPreference returns null for a key absent from the loaded XML, so these four keys
		// must exist in every variant setupLayout can load.
		Preference preference = findPreference("deleteTargets");
        preference.setOnPreferenceClickListener(new DeleteAllClickListener(this));
        preference = findPreference("importFromCSV");
        preference.setOnPreferenceClickListener(new RestoreClickListener(this));
        preference = findPreference("exportToCsv");
        preference.setOnPreferenceClickListener(new ExportCsvClickListener(this));
        preference = findPreference("activitiesRetrieve");
        preference.setOnPreferenceClickListener(new ModifyActivitiesClickListener(this));

        // The premium entries are looked up only in trial mode, when setting_activity is the
        // loaded XML.
        if (isTrial) {
	        preference = findPreference("premiumInfo");
	        preference.setOnPreferenceClickListener(new PremiumClickListener(this));

	        premiumStatusPref = findPreference("premiumStatus");
	    	// Reloads firstInstallTime so the title is decided by the same two windows onCreate
	    	// used for isTrial.
	    	loadInstallTime();
	    	if (System.currentTimeMillis() - firstInstallTime < 30L * oneDayMillis 
	    		&& (System.currentTimeMillis() - firstInstallTime > 23L * oneDayMillis))
	    		premiumStatusPref.setTitle(resources.getString(R.string.trialDaysLeft));
	        else if (prefs.getLong("PREMIUM_EXTRA_DAYS", 0L) - System.currentTimeMillis() > 0L && 
	        		prefs.getLong("PREMIUM_EXTRA_DAYS", 0L) - System.currentTimeMillis() < 7L * oneDayMillis)
	        	premiumStatusPref.setTitle(resources.getString(R.string.trialDaysLeft));
	        else
	        	premiumStatusPref.setTitle(resources.getString(R.string.premiumOff));

	        preference = findPreference("premium");
	        preference.setOnPreferenceClickListener(new BillingPreferenceClickListener(this));
	    }
	}

    @Override
    public void onPollfishSurveyCompleted(boolean playfulSurvey, final int surveyPrice) {

    	// Logs the survey as a purchase with its price before granting days.
    	Analytics.logPurchase(SettingsActivity.this, surveyPrice, "pollfish");

    	prefsEditor.putBoolean("SURVEY_DIALOG_SHOWN", false);
    	// Days granted are price × 0.365, truncated. Example: surveyPrice 100 gives 36.5, cast to
    	// 36, adding 3,110,400,000 ms. An expired extension restarts from now; an active one is
    	// extended from its current end, so remaining days are kept.
    	if (prefs.getLong("PREMIUM_EXTRA_DAYS", 0L) < System.currentTimeMillis())
    		prefsEditor.putLong("PREMIUM_EXTRA_DAYS", (int)((double)surveyPrice * .365) * oneDayMillis + System.currentTimeMillis());
    	else
    		prefsEditor.putLong("PREMIUM_EXTRA_DAYS", (int)((double)surveyPrice * .365) * oneDayMillis + prefs.getLong("PREMIUM_EXTRA_DAYS", 0L));

    	// commit writes synchronously, so the read below sees the new PREMIUM_EXTRA_DAYS value.
    	prefsEditor.commit();


    	// 666666 is passed as a marker that showPremiumExtendedDialog turns into the thank-you
    	// text instead of a day count; it is used when hasPremium is set or the stored value
    	// equals 9999999999999.
    	if (!hasPremium && (prefs.getLong("PREMIUM_EXTRA_DAYS", 0L) != 9999999999999L))
    		showPremiumExtendedDialog((int)((double)surveyPrice * .365));
    	else
    		showPremiumExtendedDialog(666666);
    }

    public void showPremiumExtendedDialog(int daysAdded) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Reuses the delete_dialog layout only for its deleteReminders text view.
		View view = getLayoutInflater().inflate(R.layout.delete_dialog, null);
        builder.setTitle(R.string.premium);
        builder.setView(view);
        TextView label = (TextView) view.findViewById(R.id.deleteReminders);
        // Any other count is printed, e.g. 36 gives the extendedPremiumBy text, then " 36 ", then
        // the days text and "!".
        if (daysAdded == 666666)
        label.setText(resources.getString(R.string.thankyouSurvey));
    	else
    	label.setText(resources.getString(R.string.extendedPremiumBy) + " " + daysAdded + " " + resources.getString(R.string.days) + "!");
        builder.setNegativeButton(android.R.string.ok, new SettingsDismissListener(this));
        // Kept in the public dialog field rather than a local, unlike the upgrade dialog.
        dialog = builder.create();
        dialog.show();
    }
    
    @Override
    public void onPollfishSurveyReceived(boolean playfulSurvey, int surveyPrice) {
    	// Only logged; days are granted on completion, not on receipt.
    	logDebug("RECEIVED FEEDBACK");
    }

	public void loadInstallTime() {
		try {
			packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			firstInstallTime = packageInfo.firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure firstInstallTime is 0, so the install age equals the current epoch time
			// and every 30-day window check is false.
			firstInstallTime = 0;
			e.printStackTrace();
		}
	}

	public void startSubscriptionPurchase() {
		// The purchase flow is launched only when the helper reports subscription support;
		// otherwise an error alert is shown.
		if (!billingHelper.subscriptionsSupported())
			showBillingError("Subscriptions not supported on your device yet. Sorry!");
		else {
			Log.d("TAG", "Launching purchase flow for infinite gas subscription.");

			String yearly = "yearly_subscription_one";
			String payload = "";

			// Request code 10001 comes back through onActivityResult, where the helper claims it;
			// purchaseListener receives the outcome, and the payload is empty.
			billingHelper.launchPurchaseFlow(this, yearly, 
					"subs", 10001, purchaseListener, payload);
		}
	}

	
	/*
     *******************  Coding for the Billing integration **********************
     */
    
    
    BillingHelper.InventoryListener consumeListener = new PremiumCheckListener(this);
    BillingHelper.InventoryListener inventoryListener = new PremiumPurchaseGateListener(this);
    /**
     * These listeners are created with the activity object itself; purchaseListener is the one
     * startSubscriptionPurchase hands to the helper.
     */
    BillingHelper.OnIabPurchaseFinishedListener purchaseListener = new PurchaseFinishedListener(this);
    public void initBilling() {
    	Analytics.logContentView(SettingsActivity.this, "play_store_buy_dialog");
    	String shifted = shiftChars("PLLELmDQEjntknlJ<z3EDTHIDDRFDT;DPLLEFjNFDTHD}[ywgg4\\}tt<Z4dmeOMLGjL}6Ml]GOSwne2JqWXWHrKtuV{<kKM{oFgi]ztH6WUvKzhy{u3]22S5LZ3uonipFXJe8lThHRr:sQVXIF3W[rNXgM\\uzM8ydLDTq||wZ;ZH3QSjsITXQVGZq3Lfi9f[{h33;;J4tuO|{rH.WG:NsYSg<F4.owEwFJ]GSV9XZQOVl2NI2]<IeeD[thT2SM\\7Rk4Md\\Mee[DVNndrhVQiiK5zmRnLd4<{8h:NNtm7ttvyP7mjiYyG<NnNX.dVWN8L;Sq;wf8wsSjTjS|tdFDJO<pWq2G8<5GV23g}pK9[lwEyT}PiP\\8<\\KN}USPIS3P{vzLGDTDE");
		// Replaces the helper created in onCreate with a new one whose setup completion goes to
		// SetupThenQueryListener.
		billingHelper = new BillingHelper(getApplicationContext(), shifted);
		billingHelper.startSetup(new SetupThenQueryListener(this));
    }


    void showBillingError(String msg) {
        Log.e("TAG", "**** TrivialDrive Error: " + msg);
        // Every billing error surfaces as a plain alert whose message is prefixed by "Error: ".
        showAlert("Error: " + msg);
    }

    void showAlert(String message) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // A null listener lets the OK button simply close the alert.
        builder.setNeutralButton("OK", null);
        Log.d("TAG", "Showing alert dialog: " + message);
        builder.create().show();
    }

    /**
     * Shifts every character of the string down by 3.
     * @param original the string to be shifted.
     * @return the shifted string.
     */
    public static String shiftChars(String original) {
        char[] data = original.toCharArray();
        char[] newData = new char[original.length()];
        for (int i = 0; i < data.length; i++) {
            // Example: "Def" becomes "Abc". Subtraction works on UTF-16 code units, so a char
            // below 3 wraps to the top of the char range.
            newData[i] = (char) (data[i] - 3);
        }
        return String.valueOf(newData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TAG", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // After onDestroy the helper is null, so results arriving then are dropped without
        // reaching super.
        if (billingHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d("TAG", "onActivityResult handled by IABUtil.");
        }
    }

	public void logDebug(Object msg) {
		Log.d("DEBUG", this.getClass().getSimpleName() + ": " + msg.toString());
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// Set up a listener whenever a key changes
    	getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

    	// Called on every resume, so the survey SDK is set up again each time the screen returns;
    	// this activity fills three of its argument slots.
    	PollFish.init(SettingsActivity.this, "YOUR_POLLFISH_API_KEY", Position.TOP_RIGHT, 90, SettingsActivity.this, null, SettingsActivity.this, null, null, null);
	}

    @SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		// Unregister the listener whenever a key changes
    	getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("persistentNotification")) {//if you click the persistent notification option
			//get the current state
			boolean startNotification = sharedPreferences.getBoolean("persistentNotification", false);
			
			// The editor comes from TimerManager's prefs object, not from the sharedPreferences
			// argument; the value read decides between cancelling and refreshing.
			SharedPreferences.Editor editor = TimerManager.getInstance(this).prefs.edit();
			editor.putBoolean("persistentNotification", !startNotification);//now store the opposite
			editor.commit();
			
			if (startNotification)//the user will have toggled it to opposite of what it was
				cancelNotification();
			else
				appSettings.refreshViews();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// very important:
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        // Nulling the field makes onActivityResult return early for any result delivered after
        // destruction.
        billingHelper = null;
	}
	
	/**
	 * Cancels notification id 0 only; other ids are left alone.
	 */
	public void cancelNotification() {
		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the old notification to replace it with the new one
		mNotifyMgr.cancel(0);
	}
	
	public void showUpgradeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
        builder.setTitle(R.string.upgrade);
        View view = inflater.inflate(R.layout.delete_dialog, null);
        ((TextView)view.findViewById(R.id.deleteReminders)).setText(R.string.buyPremiumFromSettings);
        builder.setView(view);
        // Both buttons hand this activity to their listeners; the dialog stays local, unlike the
        // one in showPremiumExtendedDialog.
        builder.setPositiveButton(R.string.upgrade, new ConfirmDialogClickListener(this));
        builder.setNegativeButton(android.R.string.cancel, new SettingsUpgradeCancelListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	public void deleteTargets() {
		// business is 1 in business mode and 0 otherwise, matching the flag stored in each row.
		int business;

		if (prefs.getBoolean("USING_BUSINESS", false))
			business = 1;
		else
			business = 0;

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
	    // Only the current mode's targets are read, ordered by notiftime.
	    cursor = db.query("targetsdb", new String[] {
		"activity",
		"notiftime",
		"totneeded",
		"timeframe",
		"starttime",
		"repeating",
		"completed",
		"business"
		},
		"business = " + business,
		null, null, null, "notiftime");
	    
	    // On an empty cursor moveToFirst fails but getCount is 0, so the loop body never runs.
	    cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			//retrieve id and use cursor
	        int reminderId = (int)cursor.getLong(1);
			logDebug("ID to delete " + reminderId);
	        reminderManager.cancelAlarm(reminderId);//delete the dang thing!
	        // The isLast guard keeps the cursor on the final row instead of moving past it; the
	        // loop counter, not the cursor, ends iteration.
	        if (!cursor.isLast())
	        	cursor.moveToNext();
		}
		cursor.close();
		// Alarms are cancelled before the rows go, since their ids come from those rows; the
		// delete uses the same business filter as the query.
		databaseHelper.getWritableDatabase().execSQL("DELETE FROM targetsdb WHERE business = " + business);
	}
	
	@SuppressWarnings("deprecation")
	public boolean writeCsvExport() {
		int business;
		logDebug("1");
		String state = Environment.getExternalStorageState();
		PrintWriter writer = null;
		boolean mExternalStorageAvailable = Environment.MEDIA_MOUNTED.equals(state);

		// Returns false at once when external storage is not mounted; nothing is written.
		if (!mExternalStorageAvailable) {
			logDebug("2");
			return false;
		}
		logDebug("3");
		File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

	    // Make sure the Downloads directory exists.
	    if (!root.exists()) {
	    	logDebug("4");
	        root.mkdirs();
	    }
		logDebug("5");
		Cursor cursor = null;
		try { 
			logDebug("6");
			if (prefs.getBoolean("USING_BUSINESS", false))
				business = 1;
			else
				business = 0;
			
			// Overwrites any earlier TimesUpDatabase.csv in Downloads; shareCsvFile later points
			// at this same path.
			File newFile = new File(root, "TimesUpDatabase.csv");
			writer = new PrintWriter(new FileWriter(newFile));
			// Reads only the current mode's rows, ordered by start; columns come back as end (0),
			// start (1), activity (2), business (3).
			cursor = databaseHelper.getReadableDatabase().query("timesdb",
					new String[] { 
					"end",
					"start",
					"activity",
					"business" },
					"business = " + business,
					null, null, null, "start");
			// The header names three columns; each row writes the activity name, then start and
			// end as Date.toString text.
			writer.println("ACTIVITY,START,END");
		    cursor.moveToFirst();
		    long startTime;
		    long endTime;
		    TimeZone tz = TimeZone.getDefault();//shifting by the current time zone offset
			for (int i = 0; i < cursor.getCount(); i++) {
				startTime = cursor.getLong(1);
				// Each instant is moved back by the default zone's offset at that instant.
				// Example: in a zone at UTC+2, 7,200,000 ms is subtracted before formatting.
				startTime -= tz.getOffset(startTime);
				endTime = cursor.getLong(0);
				endTime -= tz.getOffset(endTime);
				int activityId = cursor.getInt(2);
				// activityCatalog is assigned in setupPreferences, so export relies on that having
				// run first.
				writer.println(activityCatalog.getName(activityId) + "," + new Date(startTime) + "," + new Date(endTime));
				if (!cursor.isLast())
					cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception ex) {
			// Any failure, including opening the file, makes the method return false; the finally
			// block still closes writer and cursor.
			logDebug("7");
			logDebug(ex.toString());
			return false;
	    } finally {
	    	logDebug("8");
	        if (writer != null)
	            writer.close();
	        if (cursor != null)
	            cursor.close();
	    }
		logDebug("9");
		return true;
	}
	
	public void shareCsvFile() {
		//then call up an intent chooser with the file in an intent
	    String filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/TimesUpDatabase.csv";

	    Intent intentEmail = new Intent(Intent.ACTION_SEND);
	    intentEmail.setType("application/csv");
	    intentEmail.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filepath));
	    intentEmail.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.emailCsvSubject));
	    intentEmail.putExtra(Intent.EXTRA_TEXT, "");
	    startActivity(Intent.createChooser(intentEmail, "E-mail"));
	}
	
	@SuppressWarnings("unused")
	public void importCsv() {
		// Reads csvToImport.csv from Downloads, not the TimesUpDatabase.csv export file.
		File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// The old history is deleted only if every line of the file is read and inserted.
		databaseHelper.getWritableDatabase().beginTransaction();
		try {
            FileReader in = new FileReader(root + "/csvToImport.csv");
            BufferedReader reader = new BufferedReader(in);
            String s, fields[];
            // Every timesdb row is deleted, in both modes, before any line is read; the open
            // transaction holds this delete until success.
            databaseHelper.getWritableDatabase().execSQL("DELETE FROM timesdb");
            while ((s = reader.readLine()) != null) {
                // Fields map as 0 activity, 1 start, 2 end, 3 business; a line with fewer than
                // four fields throws and rolls the whole import back. Example: "Work,100,200,0"
                // inserts activity Work from 100 to 200 in mode 0, marked Imp.
                fields = s.split(",");
            	databaseHelper.getWritableDatabase().execSQL("INSERT INTO timesdb (start, end, activity, business, startedby) VALUES"
						+ " (?, ?, ?, ?, 'Imp') ",
						new Object[] { fields[1], fields[2], fields[0], fields[3] });
            }
            reader.close();
            // Reached only after every line is inserted; without it endTransaction rolls back and
            // the deleted rows return.
            databaseHelper.getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e) {
        	// Exceptions are only logged; the method returns normally either way.
        	logDebug(e);
        } finally {
            databaseHelper.getWritableDatabase().endTransaction();
        }
	}
	 
	@TargetApi(23)
	@SuppressWarnings("deprecation")
	public void exportCsvWithPermission() {
		// Below API 23 no runtime check is made and the export runs directly.
		if (Build.VERSION.SDK_INT >= 23) {
			boolean mExternalStorageWrite = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
			
			if (mExternalStorageWrite) {			//if already has permission
				if (writeCsvExport())
					shareCsvFile();
				else
					Toast.makeText(getApplicationContext(), R.string.errorExporting, Toast.LENGTH_LONG).show();
			} else {
				// When a rationale should be shown, a dialog explains first and its OK button
				// hands the check result to RequestStoragePermissionListener.
				if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {        //else, if should explain permission
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
			        LayoutInflater inflater = getLayoutInflater();
			        View view = inflater.inflate(R.layout.delete_dialog, null);
			        ((TextView)view.findViewById(R.id.deleteReminders)).setText(R.string.writePermissionReason);
			        builder.setView(view);
			        builder.setPositiveButton(android.R.string.ok, new RequestStoragePermissionListener(this, mExternalStorageWrite));
			        builder.create().show();
				} else {		//else actually request the permission
					// mExternalStorageWrite is false on this path, so the request includes
					// WRITE_EXTERNAL_STORAGE.
					requestStoragePermission(mExternalStorageWrite);
				}
			}
		} else {
			if (writeCsvExport())
				shareCsvFile();
			else
				Toast.makeText(getApplicationContext(), R.string.errorExporting, Toast.LENGTH_LONG).show();
		}
	}

	public void requestStoragePermission(boolean exportPermission) {
		// With exportPermission true the array stays empty; request code 1 is the one
		// onRequestPermissionsResult checks.
		ArrayList<String> permissionsToRequest = new ArrayList<>();

		if (!exportPermission)
			permissionsToRequest.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

		requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 1);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {
			// Every result must be granted; an empty grantResults array leaves the flag true, so
			// export is attempted.
			boolean permissionCheck = true;
			for (int i = 0; i < grantResults.length; i++)
				permissionCheck = permissionCheck && (grantResults[i] == PackageManager.PERMISSION_GRANTED);

			if (permissionCheck) {
				if (writeCsvExport())
					shareCsvFile();
				else
					Toast.makeText(getApplicationContext(), R.string.errorExporting, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(SettingsActivity.this, R.string.writePermissionDenied, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Inner class, so it reads activityIds, activityCount, screenWidth and activityCatalog
	 * straight from the enclosing activity.
	 */
	public class ActivityAdapter extends RecyclerView.Adapter {
		final SettingsActivity activity = SettingsActivity.this;
		
		public class ActivityHolder extends RecyclerView.ViewHolder {
			public LinearLayout container;
			public TextView label;
			public ImageView icon;

			/**
			 * The row arrives empty from createRow; its icon and label are built and added here.
			 */
			public ActivityHolder(LinearLayout row) {
				super(row);
				//get the root container layout to render
				container = row;
				row.setGravity(Gravity.CENTER);
				// Children use the application context, not the activity.
				label = new TextView(getApplicationContext());
				icon = new ImageView(getApplicationContext());

				//laying out a row is super easy, but looks like it in 2 steps!
				row.addView(icon, new ViewGroup.LayoutParams((int)(screenWidth / 10.0 * 5), ViewGroup.LayoutParams.MATCH_PARENT));
				row.addView(label, new ViewGroup.LayoutParams((int)(screenWidth / 10.0 * 5), ViewGroup.LayoutParams.MATCH_PARENT));
				int padding = getResources().getDimensionPixelSize(R.dimen.paddingTargetText);
				label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				label.setPadding(padding, padding, padding, padding);
				label.setTextColor(resources.getColor(R.color.md_black));
				label.setGravity(Gravity.CENTER);
				int paddingDrw = getResources().getDimensionPixelSize(R.dimen.paddingWifiDrw);
				icon.setPadding(paddingDrw, paddingDrw, paddingDrw, paddingDrw);
			}
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
			bindRow((ActivityHolder) holder, index);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createRow(parent, viewType);
		}

		public ActivityAdapter.ActivityHolder createRow(ViewGroup parent, int viewType) {
			LinearLayout row = new LinearLayout(getApplicationContext());//create the root layout
			//set the layout params to be a horizontal ListView, i.e. exact width of the parent view 
			if (parent.getHeight() > parent.getWidth())
				row.setLayoutParams(new ViewGroup.LayoutParams(new LinearLayout.LayoutParams(parent.getWidth(), (int)(parent.getHeight() / 8.0))));
			else
				row.setLayoutParams(new ViewGroup.LayoutParams(new LinearLayout.LayoutParams(parent.getWidth(), (int)(parent.getHeight() / 4.0))));
			row.setOrientation(LinearLayout.HORIZONTAL);
			return new ActivityAdapter.ActivityHolder(row);
		}

		public void bindRow(ActivityAdapter.ActivityHolder holder, int index) {
			// The click listener gets the adapter and the row's position.
			holder.container.setOnClickListener(new RestoreHiddenActivityClickListener(this, index));
			// index maps through activityIds to an activity id, which keys the icon, color and
			// name lookups; SRC_IN tints only the icon's opaque pixels.
			holder.icon.setImageBitmap(activityCatalog.getIcon(activityIds.get(index)));
			holder.icon.setColorFilter(activityCatalog.getColors().get(activityIds.get(index)), PorterDuff.Mode.SRC_IN);
			holder.label.setText(activityCatalog.getNames().get(activityIds.get(index)));
		}
		
		@Override
		public int getItemCount() {
			// Driven by activityCount, not activityIds.size(); if the count exceeds the list,
			// bindRow indexes past it.
			return activityCount;
		}
	}
}
