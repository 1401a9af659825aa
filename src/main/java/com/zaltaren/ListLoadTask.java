package com.zaltaren;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.zaltaren.ladyload.JSONParser;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads one list of the content server while ProgressDialogHelper's dialog shows, hands each item
 * of its table to addItem and refreshes the adapter. A list that can't be had (server not reached,
 * or an answer without the table) ends in the "Load Error" toast.
 */
public abstract class ListLoadTask extends AsyncTask<Void, Void, JSONObject> {
    Activity activity;
    String url, table;
    BaseAdapter adapter;

    public ListLoadTask(Activity activity, String url, String table, BaseAdapter adapter) {
        this.activity = activity;
        this.url = url;
        this.table = table;
        this.adapter = adapter;
    }

    /** Adds the list item to the screen's items, or leaves it out. */
    abstract void addItem(JSONObject item) throws JSONException;

    @Override
    protected void onPreExecute() {
        ProgressDialogHelper.showProgressDialog(activity, "Loading...", false);
    }

    @Override
    protected JSONObject doInBackground(Void... args) {
        // Runs off the main thread and sends no request parameters.
        return new JSONParser().makeHttpRequest(url, "GET", new ArrayList<NameValuePair>());
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // The dialog is dismissed before parsing, so it also closes when parsing fails.
        ProgressDialogHelper.dismissProgressDialog();
        try {
            // A null answer, or one without the table, throws here and is caught as a load error.
            JSONArray array = json.getJSONArray(table);
            for (int i = 0; i < array.length(); i++) {
                addItem(array.getJSONObject(i));
            }
            // When an item throws, the items added before it stay in the list, but the adapter
            // isn't refreshed.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Toast.makeText(activity, "Load Error", Toast.LENGTH_SHORT).show();
        }
    }
}
