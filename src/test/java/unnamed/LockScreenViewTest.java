/*
 * Checks what LockScreenView draws and takes from settings: background choice, clock formats and
 * paints, battery and carrier text, trail animation and tint. Each test stores preferences through
 * open, builds the activity, takes the view from the content frame and paints it into a 480 by 800
 * bitmap to probe pixels. Preferences stored by one open call stay for later calls in the same
 * test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import cn.com.lw.LockScreenActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class LockScreenViewTest
{

    /**
     * Expected at background-only pixels under default settings.
     */
    static final int BG_00 = 0xff203060;
    /**
     * Expected at the heart's centre (240, 533) when no picture_color is set.
     */
    static final int CYAN = 0xff3dffff;

    @Before
    public void battery()
    {
        sendBattery(45, 50, 2);
    }

    // Job 1
    @Test
    public void opensWithBackgroundTextLinesAndHeart()
    {
        // A known code, so a carrier name is drawn in the top-right band checked below.
        simOperator("46001");
        Bitmap screen = draw(viewOf(open()));
        assertEquals(BG_00, screen.getPixel(5, 795));
        assertEquals(BG_00, screen.getPixel(475, 300));
        assertTrue("time", hasText(screen, Color.WHITE, 0, 90, 480, 165));
        assertTrue("date", hasText(screen, Color.WHITE, 0, 195, 480, 225));
        assertTrue("battery", hasText(screen, Color.WHITE, 0, 235, 480, 265));
        assertTrue("carrier", hasText(screen, Color.WHITE, 340, 35, 480, 65));
        assertEquals(CYAN, screen.getPixel(240, 533));
    }

    // Job 2
    @Test
    public void backgroundFollowsTheSetting() throws Exception
    {
        // Bundled background 1 is scaled to the full 480 by 800 screen.
        Bitmap bundled = viewOf(open("backType", 0, "backGroundNum", 1)).backgroundBitmap;
        assertEquals(480, bundled.getWidth());
        assertEquals(800, bundled.getHeight());
        assertEquals(0xff602838, bundled.getPixel(240, 400));

        // The green wallpaper stays set for the rest of this test, which the deleted-image case
        // below relies on.
        WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).setBitmap(solid(480, 800, Color.GREEN));
        assertEquals(Color.GREEN, viewOf(open("backType", 1)).backgroundBitmap.getPixel(10, 10));
        // A picked image that has since been deleted falls back to the wallpaper
        assertEquals(Color.GREEN, draw(viewOf(open("backType", 2, "imageUri", "file:///sdcard/deleted.png"))).getPixel(0, 795));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        solid(1600, 2400, Color.YELLOW).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // Makes the content resolver return the PNG bytes for this URI on each open.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        LockScreenView picked = viewOf(open("backType", 2, "imageUri", uri.toString()));
        assertEquals(800, picked.backgroundBitmap.getHeight());
        // Scaled to the screen height keeping the aspect: 1600 × 800 / 2400 = 533.3, rounded to
        // 533, and the left edge at (0, 795) is covered by it.
        assertEquals(533, picked.backgroundBitmap.getWidth());
        assertEquals(Color.YELLOW, draw(picked).getPixel(0, 795));
    }

    // Job 3
    @Test
    public void clockAndTextFollowTheSettings()
    {
        Date afternoon = new GregorianCalendar(2026, 11, 15, 15, 5).getTime();
        LockScreenView standard = viewOf(open());
        assertEquals("15:05", standard.timeFormat.format(afternoon));
        assertTrue(standard.timePaint.getShadowLayerRadius() > 0);
        assertNotEquals(Typeface.SERIF, standard.textPaint.getTypeface());

        // Value types must match what the view reads: colours as ints, the shadow flag as a
        // boolean, and format and font codes as strings.
        LockScreenView custom = viewOf(open("datetimeFormat", "1", "paint_color", Color.RED, "shadow", false, "ttf", "0"));
        // Format 1 switches to a 12-hour clock, so 15:05 reads 03:05.
        assertEquals("03:05", custom.timeFormat.format(afternoon));
        assertTrue(custom.dateFormat.format(afternoon).endsWith("\u4E0B\u5348"));
        assertTrue(hasText(draw(custom), Color.RED, 0, 90, 480, 165));
        assertEquals(0, custom.textPaint.getShadowLayerRadius(), 0);
        assertEquals(0, custom.timePaint.getShadowLayerRadius(), 0);
        assertSame(Typeface.SERIF, custom.timePaint.getTypeface());
    }

    // Job 4
    @Test
    public void batteryLineRedrawsOnlyWhileActive()
    {
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
        LockScreenView view = viewOf(controller.get());
        assertEquals("\u6B63\u5728\u5145\u7535 (90%)", view.batteryText);

        shadowOf(view).clearWasInvalidated();
        sendBattery(50, 50, 2);
        // 50 of 50 gives 100 percent and a different status text, and the view is redrawn while
        // resumed.
        assertEquals("\u5DF2\u5145\u6EE1 (100%)", view.batteryText);
        assertTrue(shadowOf(view).wasInvalidated());

        controller.pause();
        shadowOf(view).clearWasInvalidated();
        sendBattery(20, 100, 3);
        assertEquals("\u5269\u4F59\u7535\u91CF (20%)", view.batteryText);
        // After pause the text still follows the broadcast (20 of 100 = 20 percent), but no redraw
        // is asked for.
        assertFalse(shadowOf(view).wasInvalidated());
    }

    // Job 5
    @Test
    public void carrierNameFromSimOperator()
    {
        String[][] cases = {
            {"46000", "\u4E2D\u56FD\u79FB\u52A8"}, {"46002", "\u4E2D\u56FD\u79FB\u52A8"}, {"46007", "\u4E2D\u56FD\u79FB\u52A8"},
            {"46001", "\u4E2D\u56FD\u8054\u901A"}, {"46003", "\u4E2D\u56FD\u7535\u4FE1"}, {"31026", ""}
        };
        for(String[] c : cases)
        {
            simOperator(c[0]);
            // The code is the assertion message, so a failure names the case; the last code maps
            // to an empty name.
            assertEquals(c[0], c[1], viewOf(open()).carrierName);
        }
    }

    // Job 6
    @Test
    public void trailsFadeInAndMoveEachFrame()
    {
        LockScreenActivity activity = open();
        LockScreenView view = viewOf(activity);
        // Drawn before any frame has run, so the trails at (240, 400) are still faint.
        int faint = draw(view).getPixel(240, 400);
        assertTrue(Color.red(faint) < 0x40);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of 40 ms frames, each raising fadeOffset by 10, runs far past the cap of
        // 255.
        assertEquals(255, view.fadeOffset);
        Bitmap first = draw(view);
        // Read between the two draws; the second draw paints the head in CYAN at this point.
        float[] head = view.trackPoints.get(view.rotationOffset);
        Bitmap second = draw(view);
        assertEquals(CYAN, second.getPixel((int)head[0], (int)head[1]));
        // The band from y 300 to 700 differs between consecutive draws, so every draw moves the
        // trails.
        assertFalse(Bitmap.createBitmap(first, 0, 300, 480, 400).sameAs(Bitmap.createBitmap(second, 0, 300, 480, 400)));

        activity.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the activity is finishing, handleMessage stops rescheduling, so no frame message is
        // left.
        assertFalse(view.refreshHandler.hasMessages(0));
    }

    @Test
    public void pictureColourTintsAndMaxNumSetsTheSliceCount()
    {
        LockScreenView view = viewOf(open("picture_color", Color.MAGENTA, "maxNum", 10));
        assertEquals(110, view.sliceCount);
        // picture_color replaces CYAN at the heart centre and tints both slice bitmaps.
        assertEquals(Color.MAGENTA, draw(view).getPixel(240, 533));
        assertEquals(Color.MAGENTA, view.sliceBitmap.getPixel(3, 8));
        assertEquals(Color.MAGENTA, view.sliceHeadBitmap.getPixel(8, 8));
    }

    static void sendBattery(int level, int scale, int status)
    {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", scale).putExtra("status", status));
        // Runs pending main-looper work so receivers have handled the broadcast before this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void simOperator(String code)
    {
        // Set before open; each case builds a new view to read the name from.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperator(code);
    }

    // Stores the settings (key, value pairs) and opens the lock screen
    static LockScreenActivity open(Object... settings)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Keys sit at even indexes and their values at the next one; values other than Integer and
        // Boolean are cast to String.
        for(int i = 0; i < settings.length; i += 2)
        {
            String key = (String)settings[i];
            Object value = settings[i + 1];
            if(value instanceof Integer)
                editor.putInt(key, (Integer)value);
            else if(value instanceof Boolean)
                editor.putBoolean(key, (Boolean)value);
            else
                editor.putString(key, (String)value);
        }
        editor.commit();
        return Robolectric.buildActivity(LockScreenActivity.class).setup().get();
    }

    static LockScreenView viewOf(LockScreenActivity activity)
    {
        return (LockScreenView)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static Bitmap draw(LockScreenView view)
    {
        // Sized to the w480dp-h800dp qualifier, which at the default density is 480 by 800 pixels.
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen;
    }

    static Bitmap solid(int width, int height, int color)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    // Whether the area holds pixels of text in the given colour
    static boolean hasText(Bitmap screen, int colour, int left, int top, int right, int bottom)
    {
        // Only exact colour matches count, so anti-aliased glyph edges are ignored; an empty area
        // gives false.
        for(int y = top; y < bottom; y++)
            for(int x = left; x < right; x++)
                if(screen.getPixel(x, y) == colour)
                    return true;
        return false;
    }
}
