/*
 * A single Robolectric test of the app's launch. It resets the device state, grants every
 * permission, adds three contacts, launches MainActivity with a launcher intent, runs the services
 * it started, prints the title and contact total, and checks the total reads "Total : 3 Contacts".
 */
package com.zentarel.mcbackup.contactbackup;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, run in its host: MainActivity launched as a phone launches it, with three
 * contacts; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Gives each run a fresh folder, removed afterwards, used as Phone's storage root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void start() throws Exception {
        // Reset comes first and the contacts provider is registered before the launch, so the
        // first query sees all three cards.
        Phone.reset(folder.getRoot());
        Phone.grantAll();
        Phone.contacts(Phone.vCard("Ada Lovelace"), Phone.vCard("Alan Turing"), Phone.vCard("Grace Hopper"));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The started services run to completion before the total is read.
        Phone.runStartedServices();

        TextView total = activity.findViewById(R.id.txt_totalContacts);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Home:  " + total.getText());
        assertEquals("Total : 3 Contacts", total.getText().toString());
    }
}
