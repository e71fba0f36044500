// Stand-in for the host: Robolectric 4.18.1's own shadow of WallpaperManager cannot load at SDK 35,
// so this one takes its place. It keeps the bitmap set as the wallpaper and returns it as the
// wallpaper drawable; with none set there is no wallpaper drawable.
package cn.com.lw.stubs;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(WallpaperManager.class)
public class ShadowWallpaperManager
{

    @Implementation
    protected void setBitmap(Bitmap bitmap)
    {
        wallpaper = bitmap;
    }

    @Implementation
    protected Drawable getDrawable()
    {
        // With nothing set this stub gives null; Android's getDrawable returns the built-in
        // default wallpaper instead.
        return wallpaper == null ? null : new BitmapDrawable(wallpaper);
    }

    @Resetter
    public static void reset()
    {
        wallpaper = null;
    }

    private static Bitmap wallpaper;
}
