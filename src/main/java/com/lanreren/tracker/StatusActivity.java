/*
 * Keeps an in-memory log of the 20 most recent entries, each prefixed with the current time, in
 * static state shared across the process, and shows it in a list. Each StatusActivity registers
 * its adapter in a static set on create and removes it on destroy. This lets addLogEntry and
 * clearLog refresh every open list at once. The options menu's clear item empties the log.
 */
package com.lanreren.tracker;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class StatusActivity extends AppCompatActivity {

    /**
     * The adapters wrap this same list rather than a copy, so notifyDataSetChanged is enough to
     * show any change.
     */
    private static final LinkedList<String> logEntries = new LinkedList<>();
    private static final Set<ArrayAdapter<String>> adapters = new HashSet<>();

    private ArrayAdapter<String> adapter;

    public static void addLogEntry(String entry) {
        entry = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date()) + " - " + entry;
        logEntries.add(entry);

        // Trims from the oldest end; for example, adding a 21st entry drops the first, so the size
        // stays 20.
        while (logEntries.size() > 20) {
            logEntries.removeFirst();
        }

        notifyAdapters();
    }

    public static void clearLog() {
        logEntries.clear();
        notifyAdapters();
    }

    private static void notifyAdapters() {
        for (ArrayAdapter<String> adapter : adapters) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);

        adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_list_item_1, android.R.id.text1, logEntries);

        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(adapter);

        adapters.add(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.status, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here keeps the static set from holding adapters of destroyed activities.
        adapters.remove(adapter);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clear) {
            clearLog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
