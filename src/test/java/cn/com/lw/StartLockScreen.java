/*
 * Sends a battery broadcast, then builds and resumes the activity. It advances the main looper one
 * second so the frame loop runs, then draws the content view into a bitmap and compresses it to a
 * file.
 */
package cn.com.lw;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The start: plays the Android system's part, opens the lock screen and writes what it shows to
// target/lockscreen.png.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class StartLockScreen
{

    @Test
    public void start() throws Exception
    {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra("level", 45).putExtra("scale", 50).putExtra("status", 2);
        // Sent sticky and before setup, so the view's receiver gets it as soon as it registers;
        // level 45 of scale 50 is 90 percent.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // android.R.id.content is the frame holding the LockScreenView, and its laid-out size sets
        // the bitmap size.
        View view = activity.findViewById(android.R.id.content);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try(FileOutputStream out = new FileOutputStream("target/lockscreen.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/lockscreen.png");
    }
}
