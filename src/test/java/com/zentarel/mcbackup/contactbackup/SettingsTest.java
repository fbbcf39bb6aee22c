/*
 * Robolectric tests of the Settings screen's preferences (language, date format, photo backup,
 * reminder) and their effects elsewhere in the app. setting() finds a preference in the fragment
 * tagged Settings_Fragment, so each test opens Settings from the drawer first. choose() imitates a
 * list dialog's pick: the value is stored only when the change listener accepts it.
 */
package com.zentarel.mcbackup.contactbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

public class SettingsTest extends AppTest {

    /**
     * 604,800,000 ms.
     */
    private static final long WEEK = 1000L * 60 * 60 * 24 * 7;

    private Preference setting(String key) {
        return ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("Settings_Fragment")).findPreference(key);
    }

    /** What the list's dialog does when the user picks value. */
    private void choose(String key, String value) {
        ListPreference preference = (ListPreference) setting(key);
        // Returns the listener's verdict; only then is the value set, as the list's dialog does.
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
        idle();
    }

    @Test
    public void chosenLanguageRestartsTheAppInItOnSettings() throws Exception {
        start();
        drawer(R.id.nav_settings);

        // Picking French stores "fr" and restarts MainActivity, which reopens on Settings with the
        // French summary and locale.
        choose("language_change", "French");

        assertEquals("fr", preferences().getString("Language_code"));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        start(restart);
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        assertEquals("French", setting("language_change").getSummary());
        assertEquals("fr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void chosenDateFormatIsPreviewedAndUsedByTheBackupList() throws Exception {
        // The name holds the time 1300000000000 ms, which is 13 March 2011 in UTC; the pattern
        // below accepts any 2011-03-1x day so other time zones still match.
        backupFile("SCBackup_1300000000000.vcf", "a");
        start();
        drawer(R.id.nav_settings);

        choose("dateformat", "yyyy-MM-dd HH:mm:ss");

        assertEquals("yyyy-MM-dd HH:mm:ss", preferences().getString("dateposition"));
        // The pattern is also stored by its position, 3, in the list.
        assertEquals(3, preferences().getInt("dateindex"));
        assertTrue(setting("dateformat").getSummary().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        drawer(R.id.nav_backup_list);
        TextView date = list().getChildAt(0).findViewById(R.id.txt_backup_time_list);
        assertTrue(date.getText().toString().matches("2011-03-1\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void photoSwitchMakesBackupKeepPhotos() throws Exception {
        Phone.contacts(HomeTest.withPhoto("Ada", HomeTest.PHOTO));
        start();
        drawer(R.id.nav_settings);

        // The click turns the photo switch on, so later backups keep photos.
        setting("pref_photo").performClick();
        assertTrue(preferences().getBoolean("photoenable"));

        drawer(R.id.nav_home);
        // Runs the services started so far, so the backup file exists before it is read.
        Phone.runStartedServices();
        assertEquals(HomeTest.withPhoto("Ada", HomeTest.PHOTO), HomeTest.read(HomeTest.backup(activity)));
    }

    @Test
    public void reminderSwitchSetsAWeeklyOrMonthlyAlarmThatPostsTheReminder() throws Exception {
        // Last backup at 1300000000000 ms, March 2011, so the preference's summary mentions 2011.
        preferences().putLong("lastbackuptime", 1300000000000L);
        start();
        drawer(R.id.nav_settings);
        assertTrue(setting("lastbackuptime").getSummary().toString().contains("2011"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

        // Turning the reminder on schedules one repeating alarm every WEEK.
        setting("lastbackuptime").performClick();
        assertEquals(WEEK, alarms.peekNextScheduledAlarm().interval);
        // Monthly replaces it: still one alarm, now every 30 days, WEEK / 7 * 30 = 2,592,000,000
        // ms.
        choose("reminder", "Monthly");
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(WEEK / 7 * 30, alarm.interval);

        // Firing it posts one notification whose content intent opens MainActivity.
        alarms.fireAlarm(alarm);
        idle();
        List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Time to back up your contacts", shadowOf(posted.get(0)).getContentTitle());
        assertEquals(MainActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // A second click turns the reminder off and cancels the alarm.
        setting("lastbackuptime").performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
