/*
 * Feeds a list view one row for each File in the given list: the file's name, plus a folder icon
 * only for directories. A new row is inflated and its views kept in a ViewHolder stored as the
 * row's tag; recycled rows reuse that holder and get their name, icon size and icon reset. The
 * list is held by reference, so a caller changing it must call notifyDataSetChanged.
 */
package com.zaltaren;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {

    private final ArrayList<File> files;
    boolean showFiles;
    private Context context;
    private LayoutInflater inflater;
    AssetManager assets;

    public FileListAdapter(Context context, ArrayList<File> files, boolean showFiles) {
        this.context = context;
        this.showFiles = showFiles;

        this.files = files;
        assets = this.context.getAssets();

        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {

        return files.size();
    }

    @Override
    public Object getItem(int i) {

        return this.files.get(i);
    }

    @Override
    public long getItemId(int i) {

        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Kept as a field but overwritten at the start of each getView, so it carries nothing between
     * rows.
     */
    ViewHolder holder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        if (convertView == null) {
            convertView = new View(context);
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_scan, parent, false);
            holder = new ViewHolder();

            holder.nameText = convertView.findViewById(R.id.name_folder);
            holder.iconView = convertView.findViewById(R.id.icon_folder);

            holder.nameText.setText(files.get(position).getName());

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.nameText.setText(files.get(position).getName());
        }
        // Icons are resized to a tenth of the screen width on new and recycled rows alike.
        holder.iconView.getLayoutParams().width = ScanMusicActivity.screenWidth / 10;
        holder.iconView.getLayoutParams().height = ScanMusicActivity.screenWidth / 10;

        if (files.get(position).isDirectory()) {
            holder.iconView.setBackgroundResource(R.drawable.icon_folder);
        } else holder.iconView.setBackgroundResource(0);
        return convertView;
    }

    protected class ViewHolder {
        public TextView nameText;
        public ImageView iconView;
    }
}
