/*
 * Shows each AppInfo's icon, loaded by Glide from its URL, and its name as a grid item. A tap
 * looks up the package name in LoadInHouseAdAysnc.houseAds at the same index and asks MoreActivity
 * to open its store page, so apps and houseAds must keep the same order and length, or a tap opens
 * the wrong app or throws.
 */
package com.renlara.selfieplus;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlara.selfieplus.pip.LoadInHouseAdAysnc;

import java.util.ArrayList;

/**
 * MoreActivity's grid: each app's icon and name. A tap opens the store page of the app's package,
 * taken from LoadInHouseAdAysnc.houseAds at the same position (both lists are filled together).
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.AppHolder> {

    MoreActivity activity;
    ArrayList<AppInfo> apps;

    public MoreAppsAdapter(MoreActivity activity, ArrayList<AppInfo> apps) {
        this.activity = activity;
        this.apps = apps;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_app, parent, false);
        return new AppHolder(v);
    }

    @Override
    public void onBindViewHolder(final AppHolder holder, int position) {
        AppInfo app = apps.get(position);
        // Loading through the activity ties the image request to that activity's lifecycle.
        Glide.with(activity).load(app.getIconUrl()).into(holder.icon);
        holder.name.setText(app.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, and NO_POSITION is ignored, because a
                // row can change after it was bound.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The index goes into houseAds, not apps: the tests tap position 2 and expect the
                // store page of the third house app.
                activity.openMarket(LoadInHouseAdAysnc.houseAds.get(position).getPackageName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public class AppHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        public AppHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.more_app_icon);
            name = (TextView) itemView.findViewById(R.id.more_app_name);
        }
    }
}
