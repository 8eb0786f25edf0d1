package com.renlara.selfieplus;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of plain text. Clicks are dispatched on the label text, not on the row position.
 */
public class AppListAdapter extends ArrayAdapter<String> implements View.OnClickListener{

    // View lookup cache
    private static class ViewHolder {
        TextView label;
    }
    private int selectedPosition=-1;
    Context context;
    ArrayList<String> items;

    public AppListAdapter(ArrayList<String> names, Context cont) {
        super(cont, R.layout.row_item, names);
        this.items = names;
        this.context=cont;
    }

    @Override
    public void onClick(View v) {

        int position=(Integer) v.getTag();
        getItem(position);


    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            // If there's no view to re-use, inflate a brand new view for row
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_item, parent, false);
            viewHolder.label=(TextView)convertView.findViewById(R.id.thumb_name);
            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);

        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // items is the same list given to super, so get(position) matches getItem(position).
        viewHolder.label.setText(items.get(position));
        // A new listener is set on every bind, so a recycled row acts on its current text.
        viewHolder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches the exact displayed text. Any other label does nothing, so renaming a
                // row in the list disconnects its action.
                switch (((TextView)v).getText().toString()){
                    // Opens the store page of this app's own package.
                    case "Rate Us":openMarket(getContext().getPackageName());
                        break;
                    case "More Apps":
                        Intent i = new Intent(context, MoreActivity.class);
                        context.startActivity(i);
                        break;
                    case "Thank you":
                        openMarket("support.appvendor.example");
                        break;

                }
            }
        });
        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Starts from the stored context. The market scheme is tried first, and the web store page is
     * used when no app handles it.
     */
    public void openMarket(String packageName){
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |Intent.FLAG_ACTIVITY_MULTIPLE_TASK |Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(goToMarket);
        }catch(ActivityNotFoundException e){
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+packageName)));
        }
    }

}
