/*
 * Hit-tests taps against mask shapes by painting each mask outline into an offscreen bitmap in its
 * own palette color and then reading the color under a point. createBuffer has to run first, since
 * it makes the bitmap, canvas and path list that addPath uses. The palette index returned for a
 * path equals the order in which it was added.
 */
package com.renlara.selfieplus.photo_collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;

import java.util.ArrayList;

/**
 * Class responsible for painting color in each mask
 */
public class MaskColorPainter {
    Canvas canvas;
    Bitmap bitmap;

    /**
     * Number of paths painted so far, which is also the highest index paletteIndexAt searches.
     */
    int count=0;
    String palette[]={"#FFFFFF","#000000","#EF9A9A","#EF5350","#D32F2F","#B71C1C","#FF5252","#FF1744","#D1C4E9","#B39DDB","#9575CD","#7E57C2","#673AB7","#5E35B1","#4527A0","#311B92","#CE93D8","#B388FF","#BA68C8","#AB47BC","#B2DFDB","#4DB6AC","#A5D6A7","#66BB6A","#C5E1A5","#689F38","#E6EE9C","#C0CA33","#FFF176","#FFE082","#FF8F00","#FFA726","#F57C00","#795548","#A1887F","#78909C"};
    Paint paint;
    Context context;
    ArrayList<Path> paths; // paths of all masks
    public MaskColorPainter(Context context){
        paint=new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        this.context=context;
    }

    public void createBuffer(int width,int height){
        bitmap=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        canvas=new Canvas(bitmap);
        paths=new ArrayList<>();
    }
    public void addPath(Path outlinePath){
        paths.add(outlinePath); // ading mask to local list
        count=0;
        // The whole buffer is cleared and every path redrawn, so a later path covers earlier ones
        // where they overlap.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR); // clear buffer bitmap
        for(Path path:paths){
            paint.setColor(Color.parseColor(palette[count])); // settting color from color palette
            canvas.save();
            canvas.drawPath(path,paint);
            canvas.restore();
            count++;
        }
    }

    public int paletteIndexAt(float x,float y){
        if(bitmap!=null){

            // Example: after three paths, a pixel painted #000000 matches index 1, the second
            // path; a cleared transparent pixel matches no opaque color and yields -1.
            for(int i=0;i<=count;i++){
                if(Color.parseColor(palette[i])==bitmap.getPixel((int)x,(int)y)){
                    return i;
                }
            }

        }

        return -1;
    }
}
