/*
 * Wraps a context for shared helpers: resource ids of this package, short toasts, and tinting and
 * scaling of bitmaps. It also holds the default shared preferences and the active flag, which
 * LockScreenActivity sets and RefreshHandler reads.
 */
package cn.com.lw;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class Utils
{

    public Utils(Context context)
    {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // This app's resource id of the given type ("string", "drawable") and name
    public int getResId(String type, String name)
    {
        // Resources.getIdentifier gives 0 when no such resource exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public Toast makeToast(String text)
    {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    // A new bitmap of the same size: the given one's shape, by its alpha, in the colour
    public Bitmap tintBitmap(Bitmap bitmap, int color)
    {
        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps the colour only where the source has alpha, so each pixel becomes the
        // colour at the source pixel's opacity.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(bitmap, 0.0F, 0.0F, paint);
        return tinted;
    }

    public Bitmap scaleBitmap(Bitmap bitmap, float scale)
    {
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The size is the original times scale, rounded: scale 1/3 on 1600 by 2400 gives 533 by
        // 800.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // True from the activity's onResume until its onPause
    public boolean isActive()
    {
        return active;
    }

    public final SharedPreferences preferences;
    boolean active;
    private final Context context;
}
