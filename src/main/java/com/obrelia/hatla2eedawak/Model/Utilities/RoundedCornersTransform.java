/*
 * Picasso hands each loaded bitmap to transform, which draws it through a clamped shader into a
 * new ARGB_8888 bitmap of the same size, clipped to a rounded rectangle.
 */
package com.obrelia.hatla2eedawak.Model.Utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** Picasso transformation that rounds the picture's corners. */
public class RoundedCornersTransform implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The corner radius is an eighth of the shorter side; for example, 400x200 gives 25 px.
        float radius = Math.min(source.getWidth(), source.getHeight()) / 8f;
        new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        // Picasso requires that a transformation returning a new bitmap recycle the source, and
        // the source must not be used after this.
        source.recycle();
        return out;
    }

    @Override
    public String key() {
        // Picasso uses this key in its cache. Every instance returns the same key, so all of them
        // share cached results.
        return "rounded_corners";
    }
}
