/*
 * Shows WALogcat lines live: argument "type" 1 selects log lines, and any other value makes the
 * adapter read event lines. The adapter keeps no copy; it reads counts and lines from WALogcat on
 * every call. The fragment registers as a LogObserver when its view is built and unregisters when
 * the view is destroyed. Each added line of the matching kind refreshes the list and, if auto
 * scroll is checked, moves to the last row. The checkbox and clear button update WALogcat's
 * per-type settings and data.
 */
package com.wa.sdk.wa;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.wa.sdk.wa.common.logcat.WALogcat;

/**
 * A list of WALogcat's lines: argument "type" 1 shows the log lines, 2 the event lines. New lines
 * appear as they are added; with auto scroll on, the list follows the last one.
 */
public class LogListFragment extends BaseFragment implements LogObserver {
    private int type;
    private ListView listView;
    private CheckBox autoScrollBox;
    private final LineAdapter adapter = new LineAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defaults to 1 when there are no arguments or no "type" key.
        type = getArguments() == null ? 1 : getArguments().getInt("type", 1);
        View rootView = inflater.inflate(R.layout.wa_sdk_fragment_log_list, container, false);
        listView = rootView.findViewById(R.id.wa_sdk_lv_log_list);
        listView.setAdapter(adapter);
        autoScrollBox = rootView.findViewById(R.id.wa_sdk_cb_auto_scroll);
        WALogcat logcat = WALogcat.getInstance();
        // Auto scroll is stored per type in WALogcat, so the checkbox keeps its state across new
        // instances of this page.
        autoScrollBox.setChecked(type == 1 ? logcat.isLogAutoScroll() : logcat.isEventAutoScroll());
        autoScrollBox.setOnClickListener(this);
        rootView.findViewById(R.id.wa_sdk_btn_clear_log).setOnClickListener(this);
        // Registered only after listView and autoScrollBox are set, because onLineAdded uses both.
        logcat.addObserver(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes, so no added line touches the destroyed list.
        WALogcat.getInstance().removeObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        WALogcat logcat = WALogcat.getInstance();
        if (R.id.wa_sdk_cb_auto_scroll == v.getId()) {
            if (type == 1) {
                // Reads the box after the click has toggled it, so the stored flag matches what is
                // shown.
                logcat.setLogAutoScroll(autoScrollBox.isChecked());
            } else {
                logcat.setEventAutoScroll(autoScrollBox.isChecked());
            }
        } else if (R.id.wa_sdk_btn_clear_log == v.getId()) {
            if (type == 1) {
                logcat.clearLogs();
            } else {
                logcat.clearEvents();
            }
            // The data is cleared inside WALogcat, so the list only needs to be told to reload.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLogAdded(String log) {
        if (type == 1) {
            onLineAdded();
        }
    }

    @Override
    public void onEventAdded(SpannableStringBuilder event) {
        if (type == 2) {
            onLineAdded();
        }
    }

    private void onLineAdded() {
        adapter.notifyDataSetChanged();
        if (autoScrollBox.isChecked()) {
            // Jumps to the last row: with 10 lines, the selection is index 9.
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    private class LineAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count is read live from WALogcat, so clears and additions show up after the next
            // notify.
            return type == 1 ? WALogcat.getInstance().getLogCount() : WALogcat.getInstance().getEventCount();
        }

        @Override
        public CharSequence getItem(int position) {
            return type == 1 ? WALogcat.getInstance().getLog(position) : WALogcat.getInstance().getEvent(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views can be cast because this adapter only ever creates TextViews.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(parent.getContext());
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                // Padding is in pixels, unlike the text size, which is in sp.
                textView.setPadding(8, 6, 8, 6);
            }
            textView.setText(getItem(position));
            return textView;
        }
    }
}
