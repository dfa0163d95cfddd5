/*
 * Lists the files in the wa_sdk_crash folder under the app's internal files directory, one row per
 * file through FileListAdapter. The list is sorted by path and read once, when the view is
 * created.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * The crash files that the WINGA common component records, one row per file.
 */
public class CrashListFragment extends BaseFragment {

    /**
     * Where the crash files are kept.
     */
    public static File getCrashDir(Context context) {
        // Shared with other code as a static method so that every user resolves the same folder.
        return new File(context.getFilesDir(), "wa_sdk_crash");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wa_sdk_fragment_crash_list, container, false);
        FileListAdapter adapter = new FileListAdapter(getActivity());
        File[] files = getCrashDir(getActivity()).listFiles();
        // listFiles returns null when the folder is missing or unreadable; the list then stays
        // empty.
        if (files != null) {
            // File compares by path name, so rows come in name order: for example, a.txt before
            // b.txt.
            Arrays.sort(files);
            adapter.addFiles(Arrays.asList(files));
        }
        ((ListView) rootView.findViewById(R.id.wa_sdk_lv_crash_list)).setAdapter(adapter);
        return rootView;
    }
}
