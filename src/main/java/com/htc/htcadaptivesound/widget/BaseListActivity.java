/*
 * Finds the list on first use, caches it and sends its item clicks to onListItemClick. The layout
 * holding android.R.id.list must be inflated, for example through setSubContentView, before
 * getListView or setListAdapter is first called, or there is no view to attach the listener to.
 */
package com.htc.htcadaptivesound.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A screen whose layout holds a ListView with the id android.R.id.list.
 */
public abstract class BaseListActivity extends BaseActivity {
    private ListView mListView;

    protected ListView getListView() {
        // The click listener is attached only once, when the list is first looked up and cached.
        if (mListView == null) {
            mListView = findViewById(android.R.id.list);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onListItemClick((ListView) parent, view, position, id);
                }
            });
        }
        return mListView;
    }

    protected void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
    }
}
