/*
 * Builds the settings screen from an XML preference resource and keeps each choice in the
 * shared-preferences wrapper held in ConstantData, not in the preferences' own storage. Choosing a
 * language stores its code and index, then restarts MainActivity in a cleared task. Choosing a
 * date format stores the pattern and shows a preview of the current time. The photo and
 * last-backup switches store booleans. The backup switch also shows or hides the reminder list and
 * sets or cancels a repeating alarm that broadcasts to Receiver. onResume reads a stored timestamp
 * so the interstitial ad is shown at most once every 90 seconds.
 */
package com.zentarel.mcbackup.contactbackup.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.Log;

import com.zentarel.mcbackup.contactbackup.Contact.ConstantData;
import com.zentarel.mcbackup.contactbackup.Contact.SC_SharedPreference;
import com.zentarel.mcbackup.contactbackup.MainActivity;
import com.zentarel.mcbackup.contactbackup.R;
import com.zentarel.mcbackup.contactbackup.Receiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Settings_Fragment extends PreferenceFragmentCompat {


    private PreferenceCategory preferenceCategory;
    private ListPreference language_change,dateformat_preference,reminder_preference;
    private SwitchPreferenceCompat  photo_preference,lastBackUpTime_preference;
    private Preference shareapps, RateThisapp,mailTo, MoreApps;
    private String language,APP_LINK;

    private int pos;
    private String[] lang_arrays;

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss");
    private Date dateObj;

    private AlarmManager alarmManager;
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preference_settings, rootKey);

        // Assigned to a static field before any listener or onResume reads it; all reads and
        // writes on this screen go through this wrapper.
        ConstantData.sC_sharedPreference= new SC_SharedPreference(getActivity());

        // Cleared each time the screen is built; only a successful language change sets it again.
        ConstantData.language_change_flag = false;

        Resources res;
        res = getResources();

        APP_LINK = "https://play.google.com/store/apps/details?id="+getActivity().getPackageName();

        alarmManager =(AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);

        language_change=(ListPreference)getPreferenceManager().findPreference("language_change");
        dateformat_preference=(ListPreference)getPreferenceManager().findPreference("dateformat");
        reminder_preference=(ListPreference)getPreferenceManager().findPreference("reminder");
        photo_preference=(SwitchPreferenceCompat)getPreferenceManager().findPreference("pref_photo");
        lastBackUpTime_preference=(SwitchPreferenceCompat)getPreferenceManager().findPreference("lastbackuptime");
        preferenceCategory=(PreferenceCategory)getPreferenceManager().findPreference("setting2");


        // The starting index comes from the stored index, or Language_EN_Default_Pos when none is
        // stored; the loop then replaces it with the last index whose code matches the stored
        // language code. The loop walks lang_arrays.length entries, so get_language_code needs at
        // least that many.
        lang_arrays=res.getStringArray(R.array.lang_arrays);
        language = ConstantData.sC_sharedPreference.getString("Language_code");

        pos = ConstantData.sC_sharedPreference.getInt("Language_index", ConstantData.Language_EN_Default_Pos);

        for(int i = 0; i < lang_arrays.length;i++){
            if(ConstantData.get_language_code[i].equalsIgnoreCase(language))
                pos=i;
        }
        // Any exception here, such as an index out of range, is swallowed, and the language
        // preference keeps its XML state.
        try{

            language_change.setValueIndex(pos);
            language_change.setSummary(lang_arrays[pos]);
            language_change.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    try{

                        // If the value is not among the entry values, findIndexOfValue gives -1;
                        // the array access then throws before anything is stored, and the empty
                        // catch leaves the old language in place.
                        int pos=language_change.findIndexOfValue((String)o);
                        ConstantData.sC_sharedPreference.putString("Language_code", ConstantData.get_language_code[pos]);
                        ConstantData.sC_sharedPreference.putInt("Language_index", pos);

                        // Value and summary are set by hand because the listener returns false,
                        // which keeps the framework from saving the change itself.
                        language_change.setValue((String)o);
                        language_change.setSummary(lang_arrays[pos]);

                        ConstantData.language_change_flag = true;

                        Log.e("pos ", pos+"");
                        Log.e("get_language_code ", ConstantData.get_language_code[pos]);
                        Log.e("lang_arrays ", lang_arrays[pos]);

                        // Restart the main screen so the new language is applied
                        Intent i = new Intent(getActivity(), MainActivity.class);
                        // CLEAR_TASK with NEW_TASK discards the current task and starts
                        // MainActivity fresh; NO_ANIMATION and overridePendingTransition(0,0) hide
                        // the switch.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
                        getActivity().overridePendingTransition(0,0);
                    }catch (Exception e){

                    }

                    return false;
                }
            });
        }catch (Exception e){

        }
        // The preview summary formats the current time, so it shows what a real date looks like in
        // the selected pattern.
        Calendar calendar = Calendar.getInstance();
        long time_stamp = calendar.getTimeInMillis();
        dateObj= new Date(time_stamp);

        if(ConstantData.sC_sharedPreference.getString("dateposition") != null) {
            simpleDateFormat = new SimpleDateFormat(ConstantData.sC_sharedPreference.getString("dateposition"));
            dateformat_preference.setValueIndex(ConstantData.sC_sharedPreference.getInt("dateindex"));
        }else
            dateformat_preference.setValueIndex(0);

        String text = simpleDateFormat.format(dateObj);

        dateformat_preference.setSummary(text);
        dateformat_preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {


                    ConstantData.sC_sharedPreference.putString("dateposition", (String) o);
                    ConstantData.sC_sharedPreference.putInt("dateindex", dateformat_preference.findIndexOfValue((String) o));
                    dateformat_preference.setValue((String) o);

                Calendar calendar = Calendar.getInstance();
                long time_stamp = calendar.getTimeInMillis();
                Date dateObj= new Date(time_stamp);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat((String)o);

                String text = simpleDateFormat.format(dateObj);

                dateformat_preference.setSummary(text);
                return false;
            }
        });


        photo_preference.setDefaultValue(ConstantData.sC_sharedPreference.getBoolean("photoenable"));

        photo_preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // A switch toggles itself before the click listener runs, so isChecked already
                // gives the new state that is copied into "photoenable".
                if (photo_preference.isChecked()){
                    ConstantData.sC_sharedPreference.putBoolean("photoenable",true);
                }else   if (!photo_preference.isChecked()){

                    ConstantData.sC_sharedPreference.putBoolean("photoenable",false);

                }
                return photo_preference.isChecked();
            }
        });

        // A stored time of 0 means no backup has been recorded, and the summary is left empty.
        if(ConstantData.sC_sharedPreference.getLong("lastbackuptime")==0){
            lastBackUpTime_preference.setSummary("");
        }else{
            dateObj= new Date(ConstantData.sC_sharedPreference.getLong("lastbackuptime"));
              String lastBackUpText = simpleDateFormat.format(dateObj);
              lastBackUpTime_preference.setSummary(lastBackUpText);
        }

        boolean last_time_backup = ConstantData.sC_sharedPreference.getBoolean("lastbackuptimeswitch");
        lastBackUpTime_preference.setDefaultValue(last_time_backup);

        if(last_time_backup == false)
            preferenceCategory.removePreference(reminder_preference);

        lastBackUpTime_preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                if (lastBackUpTime_preference.isChecked()){


                    ConstantData.sC_sharedPreference.putBoolean("lastbackuptimeswitch",true);
                    preferenceCategory.addPreference(reminder_preference);

                    // Index 0 repeats every 7 days, i.e. 1000*60*60*24*7 = 604,800,000 ms; index 1
                    // repeats every 30 days, 2,592,000,000 ms. That is above the int maximum,
                    // hence the 1000L long literal. Any other index sets no alarm. The first
                    // trigger time is now, so the broadcast fires at once.
                    if(ConstantData.sC_sharedPreference.getInt("reminderindex")==0) {
                        try {

                            Intent intent = new Intent(getActivity(),Receiver.class);

                            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0 , intent, 0);

                            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(), 1000L * 60 * 60 * 24 * 7,pendingIntent );

                        }catch (Exception e){

                        }

                    }else if(ConstantData.sC_sharedPreference.getInt("reminderindex")==1){

                        try {

                            Intent intent = new Intent(getActivity(),Receiver.class);

                            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);

                            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(), 1000L * 60 * 60 * 24 * 30,pendingIntent );

                        }catch (Exception e){ }

                    }

            }else   if (!lastBackUpTime_preference.isChecked()){

                try{
                    ConstantData.sC_sharedPreference.putBoolean("lastbackuptimeswitch",false);
                    preferenceCategory.removePreference(reminder_preference);

                    Intent intent = new Intent(getActivity(),Receiver.class);
                    PendingIntent mAlarmPendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
                    alarmManager.cancel(mAlarmPendingIntent);

                }catch (Exception e){

                }
            }
                return lastBackUpTime_preference.isChecked();
            }
        });


        // Index 0 gets the weekly label and every other stored index gets the monthly label.
        if(ConstantData.sC_sharedPreference.getInt("reminderindex")==0){
            reminder_preference.setValueIndex(0);
            reminder_preference.setSummary(getResources().getString(R.string.str_WeeklyReminder));

        }else{
            reminder_preference.setValueIndex(ConstantData.sC_sharedPreference.getInt("reminderindex"));
            reminder_preference.setSummary(getResources().getString(R.string.str_MonthlyReminder));
        }



        reminder_preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {

                // The index is stored before the branch reads it back. An index other than 0 or 1,
                // including -1 when the value isn't found, falls to the last branch, which also
                // schedules weekly.
                ConstantData.sC_sharedPreference.putInt("reminderindex", reminder_preference.findIndexOfValue((String) o));

                reminder_preference.setValue((String) o);
                reminder_preference.setSummary((String)o);

                if(ConstantData.sC_sharedPreference.getInt("reminderindex")==0) {

                    Intent intent = new Intent(getActivity(),Receiver.class);

                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0 , intent, 0);

                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(), 1000L * 60 * 60 * 24 * 7,pendingIntent );



                }else if(ConstantData.sC_sharedPreference.getInt("reminderindex")==1){

                    Intent intent = new Intent(getActivity(),Receiver.class);

                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);

                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(), 1000L * 60 * 60 * 24 * 30,pendingIntent );

                } else{

                    Intent intent = new Intent(getActivity(),Receiver.class);

                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0 , intent, 0);

                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(), 1000L * 60 * 60 * 24 * 7,pendingIntent );
                }
                // Returning false leaves saving to the wrapper; value and summary were already set
                // above.
                return false;
            }
        });

    }

    @Override
    public void onResume() {

        try{

            // The flag is reset on every resume and set only when no timestamp is stored or at
            // least 90 s have passed. For example, a stored 1,000,000 ms and a current 1,095,000
            // ms give 95 s, so the ad shows; a current 1,080,000 ms gives 80 s and it is skipped.
            ConstantData.ad_show_flag = false;

            long old_timestamp=ConstantData.sC_sharedPreference.getLong("Curr_Timestamp");
            long curr_timestamp=Calendar.getInstance().getTimeInMillis();

            // Show the interstitial at most once every 90 seconds
            if(old_timestamp==0){
                ConstantData.ad_show_flag = true;
            }else{

                long diffInMs = curr_timestamp - old_timestamp;
                long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);

                Log.e("curr_timestamp"," :: "+curr_timestamp);
                Log.e("old_timestamp"," :: "+old_timestamp);
                Log.e("diffInSec"," :: "+diffInSec);

                if(diffInSec >= 90){
                    ConstantData.ad_show_flag = true;
                }
            }

            Log.e("ConstantData.ad_show_flag"," :: "+ConstantData.ad_show_flag);

            if(ConstantData.ad_show_flag){

                // The timestamp is saved only when the ad is shown, so the 90-second window counts
                // from the last display, not from the last resume.
                ConstantData.sC_sharedPreference.putLong("Curr_Timestamp",curr_timestamp);

                ConstantData.interstitialAd_show();
            }

        }catch (Exception e){
            // Any exception from reading the timestamp or showing the ad is only logged, and the
            // screen still resumes.
            Log.e("facebook_ad_Show "," :: "+e.toString());
        }

        // The superclass resume runs after the ad check.
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
