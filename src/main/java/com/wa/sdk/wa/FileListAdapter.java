/*
 * A list adapter that shows file names, one plain TextView per row. addFiles keeps only existing,
 * non-directory files and refreshes the list; clearFiles empties it. Every read and write of the
 * backing list holds a lock on that list, so items can be added from another thread while the list
 * is drawn.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
    /**
     * The rows to show, and also the lock object for every access below.
     */
    private final List<File> files = new ArrayList<>();
    private Context context;

    public FileListAdapter(Context context) {
        // Keeps the application context, not the one passed in, and uses it to build the row
        // views.
        this.context = context.getApplicationContext();
    }

    public void addFiles(Collection<File> fileList) {
        synchronized (files) {
            // Null or empty input returns without notifying, so the list does not redraw.
            if (fileList == null || fileList.isEmpty())
                return;

            for (File file : fileList) {
                // Null entries, missing files and directories are skipped; duplicates are not
                // checked, so adding the same file twice shows it twice.
                if (file != null && file.exists() && !file.isDirectory()) {
                    files.add(file);
                }
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        synchronized (files) {
            return files.size();
        }
    }

    @Override
    public File getItem(int position) {
        synchronized (files) {
            return files.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position, so ids are not stable when the list changes.
        synchronized (files) {
            return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; every row view comes from createTextView, so the cast below
        // always holds.
        if (convertView == null) {
            convertView = createTextView();
        }

        TextView tv = (TextView) convertView;
        tv.setText(getItem(position).getName());
        return convertView;
    }

    private View createTextView() {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Padding values are raw pixels, not scaled by screen density.
        textView.setPadding(8, 12, 8, 12);

        return textView;
    }

    public void clearFiles() {
        synchronized (files) {
            files.clear();
            notifyDataSetChanged();
        }
    }
}
