/*
 * Loads images from a content or file URI as bitmaps scaled down to about a requested size and
 * turned upright. decodeSampledBitmap reads the image bounds first, picks a sample size with
 * calculateInSampleSize, decodes at that size, then passes the result through fixOrientation,
 * which uses rotateBitmap. All methods are static and keep no state.
 */
package com.renlara.selfieplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Rotates according to the EXIF orientation tag, read through the content resolver, so file and
     * content URIs both work. Any other tag value, including flips, or an IOException returns the
     * bitmap unchanged.
     */
    public static Bitmap fixOrientation(Uri imageUri, Bitmap loadedBitmap, Context context){

        try (InputStream exifStream=context.getContentResolver().openInputStream(imageUri)) {
            ExifInterface exifInterface=new ExifInterface(exifStream);
            // A missing orientation tag gives the default 0, which matches no case below, so the
            // bitmap comes back as it was.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    loadedBitmap=rotateBitmap(loadedBitmap,180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    loadedBitmap=rotateBitmap(loadedBitmap,90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    loadedBitmap=rotateBitmap(loadedBitmap,270);
                    break;
            }
        } catch (IOException e) {
        }
        return loadedBitmap;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap,float rotateDegree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree);
        // The matrix makes a new bitmap sized to the rotated bounds, so 90 and 270 swap width and
        // height; true turns on filtering for smoother edges.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }


    /**
     * Returns null if either stream can't be opened or read; the error is then printed and shown
     * to the user as a long toast.
     */
    public static Bitmap decodeSampledBitmap(Uri imageUri,int reqWidth,int reqHeight,Context context){
        Bitmap bitmap=null;
        try {
            //Decoding with Size
            BitmapFactory.Options options=new BitmapFactory.Options();
            // This first pass decodes no pixels and only fills outWidth and outHeight, which
            // calculateInSampleSize needs.
            options.inJustDecodeBounds=true;
            InputStream stream=context.getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(stream,null, options);
            // The stream is used up by the bounds pass, so a second one is opened for the real
            // decode.
            stream.close();

            //Calculating sample size
            options.inSampleSize=calculateInSampleSize(options,reqWidth,reqHeight);
            // Must be reset, or the second pass would again return no bitmap.
            options.inJustDecodeBounds=false;

            //Decoding at sampleSize.
            stream=context.getContentResolver().openInputStream(imageUri);
            bitmap= BitmapFactory.decodeStream(stream,null,options);
            stream.close();

            //Fixing Orientation
            bitmap=fixOrientation(imageUri,bitmap,context);

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }

        return bitmap;
    }

    /**
     * Needs options filled by a bounds-only decode. Example: a 4000x3000 image with a 1000x1000
     * request gives round(3000/1000) = 3. An image at or under the request in both sides gives 1.
     * A 5000x1200 image with a 1000x3000 request gives round(0.4) = 0, which BitmapFactory treats
     * as 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth,int reqHeight){
        //Calculating sample Size
        int height=options.outHeight;
        int width=options.outWidth;

        int sampleSize=1;
        if(height>reqHeight||width>reqWidth){
            // The shorter side sets the ratio: height for landscape, width for portrait or square.
            if(width>height)
                sampleSize=Math.round((float)height/(float)reqHeight);
            else sampleSize=Math.round((float)width/(float)reqWidth);
        }

        return sampleSize;

    }
}
