/*
 * Copies the collage bitmap into a mutable picture and shows it. Each Add draws the typed text
 * onto that same bitmap, so successive texts pile up at the centre. Done passes the picture to
 * FinalScreen through its static sourceBitmap. Without a collage the picture stays null: Add does
 * nothing and Done passes null.
 */
package com.renlara.selfieplus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.renlara.selfieplus.pip.FinalScreen;

/**
 * Shown after the collage's Done: the collage (MainActivity.collageBitmap) with a text field.
 * "Add" writes the typed text across the middle of the picture; "Done" hands the picture to
 * FinalScreen.
 */
public class TextActivity extends AppCompatActivity {

    ImageView imageView;
    EditText textInput;
    /** A mutable copy of MainActivity.collageBitmap; the texts are drawn onto it. */
    Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        imageView = (ImageView) findViewById(R.id.text_image);
        textInput = (EditText) findViewById(R.id.text_input);
        // collageBitmap is the collage view's drawing cache, so it is copied before that view goes
        // away.
        picture = MainActivity.collageBitmap != null ? MainActivity.collageBitmap.copy(Bitmap.Config.ARGB_8888, true) : null;
        imageView.setImageBitmap(picture);

        findViewById(R.id.text_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addText(textInput.getText().toString());
            }
        });
        findViewById(R.id.text_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap object itself is passed, so FinalScreen receives every text added so
                // far.
                FinalScreen.sourceBitmap = picture;
                startActivity(new Intent(TextActivity.this, FinalScreen.class));
            }
        });
    }

    /**
     * Draws the text centred on the picture, white with a dark outline, a tenth of the picture's
     * width high (smaller if it would not fit the width). Empty text adds nothing.
     */
    public void addText(String text) {
        if (picture == null || text.trim().isEmpty()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        // Example: a picture 800 px wide starts with 80 px text.
        paint.setTextSize(picture.getWidth() / 10f);
        float textWidth = paint.measureText(text);
        // Text wider than 90% of the picture is scaled down by that ratio. Example: width 800, so
        // the limit is 720; text measuring 900 at 80 px becomes 80 × 720 / 900 = 64 px and
        // measures about 720.
        if (textWidth > picture.getWidth() * 0.9f) {
            paint.setTextSize(paint.getTextSize() * picture.getWidth() * 0.9f / textWidth);
        }
        float x = picture.getWidth() / 2f;
        // The ascent is negative and the descent positive, so subtracting their mean moves the
        // baseline to put the glyphs' vertical middle on the picture's middle. Example: ascent −60
        // and descent 15 give y = height/2 + 22.5.
        float y = picture.getHeight() / 2f - (paint.ascent() + paint.descent()) / 2f;

        Canvas canvas = new Canvas(picture);
        // The outline is drawn first and the fill over it, so the fill covers the stroke's inner
        // half and leaves a black rim; the stroke is an eighth of the text size, 8 px at 64 px
        // text.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(paint.getTextSize() / 8f);
        paint.setColor(Color.BLACK);
        canvas.drawText(text, x, y, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, x, y, paint);

        imageView.setImageBitmap(picture);
        imageView.invalidate();
        // The field is cleared, so a second tap on Add does not draw the same text again.
        textInput.setText("");
    }
}
