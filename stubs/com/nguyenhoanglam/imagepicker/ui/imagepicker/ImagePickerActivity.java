// Stand-in for nguyenhoanglam's ImagePicker screen (not on Maven Central), own plain form: a
// checkable list of the image files (jpg, jpeg, png) under external storage's Pictures and DCIM
// folders. Ticks beyond the most images are refused. Done returns RESULT_OK with the ticked images
// as a parcelable ArrayList<Image> under "ImagePickerImages"; Back returns RESULT_CANCELED.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImagePickerActivity extends Activity {
    static final String EXTRA_BAR_COLOR = "barColor";
    static final String EXTRA_BAR_TEXT_COLOR = "barTextColor";
    static final String EXTRA_MULTIPLE = "multiple";
    static final String EXTRA_MAX = "max";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_DONE = "done";
    static final String EXTRA_LIMIT = "limit";

    private final List<File> files = new ArrayList<File>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent options = getIntent();
        final int max = options.getIntExtra(EXTRA_MAX, Integer.MAX_VALUE);
        boolean multiple = options.getBooleanExtra(EXTRA_MULTIPLE, true);
        int barTextColor = options.getIntExtra(EXTRA_BAR_TEXT_COLOR, 0xFFFFFFFF);

        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        Collections.sort(files);
        List<String> names = new ArrayList<String>();
        for (File file : files) {
            names.add(file.getParentFile().getName() + "/" + file.getName());
        }

        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(options.getIntExtra(EXTRA_BAR_COLOR, 0xFF000000));
        TextView title = new TextView(this);
        title.setText(options.getStringExtra(EXTRA_TITLE));
        title.setTextColor(barTextColor);
        title.setTextSize(18);
        title.setPadding(24, 0, 0, 0);
        title.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        Button done = new Button(this);
        done.setText(options.getStringExtra(EXTRA_DONE));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPicked();
            }
        });
        bar.addView(done);

        listView = new ListView(this);
        listView.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, multiple
                ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has already ticked the row; a tick past the most images is taken back.
                if (listView.isItemChecked(position) && listView.getCheckedItemCount() > max) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(ImagePickerActivity.this, options.getStringExtra(EXTRA_LIMIT),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    private void findImages(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName().toLowerCase();
            if (child.isDirectory()) {
                findImages(child);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                files.add(child);
            }
        }
    }

    private void returnPicked() {
        ArrayList<Image> picked = new ArrayList<Image>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < files.size(); i++) {
            if (checked.get(i)) {
                picked.add(new Image(files.get(i).getAbsolutePath()));
            }
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("ImagePickerImages", picked));
        finish();
    }
}
