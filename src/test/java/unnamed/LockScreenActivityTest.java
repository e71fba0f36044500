/*
 * Drives LockScreenActivity through touch events sent to its view and through its lifecycle. It
 * checks the heart position, unlocking by finishing, shortcut highlight, launch intents and
 * cleanup on destroy. It borrows open, viewOf, sendBattery and solid from LockScreenViewTest, and
 * every gesture starts at (240, 533), where the heart is drawn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.LockScreenViewTest.open;
import static unnamed.LockScreenViewTest.sendBattery;
import static unnamed.LockScreenViewTest.solid;
import static unnamed.LockScreenViewTest.viewOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.MotionEvent;

import cn.com.lw.LockScreenActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class LockScreenActivityTest
{

    @Before
    public void battery()
    {
        // Sent sticky, so each activity built afterwards starts with 45 of 50, shown as 90
        // percent.
        sendBattery(45, 50, 2);
    }

    // Job 7
    @Test
    public void draggingTheHeartOutOfTheRingUnlocks()
    {
        LockScreenActivity activity = open();
        LockScreenView view = viewOf(activity);
        touch(view, MotionEvent.ACTION_DOWN, 240, 533);
        // Cleared after the press, so the assertion below sees only the redraw caused by the move.
        shadowOf(view).clearWasInvalidated();
        touch(view, MotionEvent.ACTION_MOVE, 250, 780);
        assertEquals(250, view.heartX, 0);
        assertEquals(780, view.heartY, 0);
        assertTrue(shadowOf(view).wasInvalidated());
        // (250, 780) lies outside ringRect and on no shown shortcut, since releasing there
        // finishes the activity.
        touch(view, MotionEvent.ACTION_UP, 250, 780);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void releaseInsideTheRingOrPressOutsideTheHeartStaysLocked()
    {
        LockScreenActivity activity = open();
        LockScreenView view = viewOf(activity);
        drag(view, 240, 533, 300, 400);
        assertEquals(view.centerX, view.heartX, 0);
        assertEquals(view.centerY, view.heartY, 0);
        // The press at (100, 200) misses centerRect, so the move is ignored and heartY stays at
        // centerY.
        drag(view, 100, 200, 250, 780);
        assertEquals(view.centerY, view.heartY, 0);
        assertFalse(activity.isFinishing());
    }

    // Job 8
    @Test
    public void droppingTheHeartOnAShortcutOpensItsApp()
    {
        String browser = "org.example.browser";
        ComponentName main = new ComponentName(browser, browser + ".Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers an activity with a MAIN/LAUNCHER filter so getLaunchIntentForPackage resolves
        // the package to it, and gives the package an icon.
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        packages.setUnbadgedApplicationIcon(browser, new BitmapDrawable(solid(96, 96, 0xff0000ff)));

        // packageName1 assigns the package to slot 1, the browser rect.
        LockScreenActivity activity = open("shortcut", true, "packageName1", browser);
        LockScreenView view = viewOf(activity);
        touch(view, MotionEvent.ACTION_DOWN, 240, 533);
        touch(view, MotionEvent.ACTION_MOVE, view.browserRect.centerX(), view.browserRect.centerY());
        // Only the rect under the finger is raised to 255; the rest stay at 180.
        assertEquals(255, view.browserPaint.getAlpha());
        assertEquals(180, view.cameraPaint.getAlpha());
        touch(view, MotionEvent.ACTION_UP, view.browserRect.centerX(), view.browserRect.centerY());
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptySlotsOpenTheDevicesOwnAppsAndHiddenShortcutsNothing()
    {
        String[] selectors = {null, Intent.CATEGORY_APP_BROWSER, Intent.CATEGORY_APP_MESSAGING, Intent.CATEGORY_APP_CONTACTS, null};
        String[] actions = {MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, Intent.ACTION_MAIN, Intent.ACTION_MAIN, Intent.ACTION_MAIN, Intent.ACTION_DIAL};
        // Each slot gets a fresh activity, and this test stores no packageName key, so every slot
        // falls back to its built-in intent.
        for(int slot = 0; slot < 5; slot++)
        {
            LockScreenActivity activity = open("shortcut", true);
            LockScreenView view = viewOf(activity);
            Rect icon = new Rect[] {view.cameraRect, view.browserRect, view.messagesRect, view.contactsRect, view.phoneRect}[slot];
            drag(view, 240, 533, icon.centerX(), icon.centerY());
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(actions[slot], started.getAction());
            // Camera and phone build plain intents with no selector, hence the null entries.
            if(selectors[slot] != null)
                assertTrue(started.getSelector().hasCategory(selectors[slot]));
        }

        LockScreenActivity activity = open("shortcut", false);
        LockScreenView view = viewOf(activity);
        // With shortcuts hidden, the drop at the phone rect opens nothing, and because the
        // activity does not finish, that point lies inside ringRect.
        drag(view, 240, 533, view.phoneRect.centerX(), view.phoneRect.centerY());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    // Job 9
    @Test
    public void closingStopsTheBatteryLineAndRecyclesTheBitmaps()
    {
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
        LockScreenView view = viewOf(controller.get());
        // Copied before destroy, so the check does not depend on the list surviving it.
        List<Bitmap> bitmaps = new ArrayList<>(controller.get().loadedBitmaps);
        controller.pause().stop().destroy();
        sendBattery(20, 100, 3);
        // 20 of 100 would read 20 percent; the text still holds the 90 percent line, so the
        // receiver is gone.
        assertEquals("\u6B63\u5728\u5145\u7535 (90%)", view.batteryText);
        for(Bitmap bitmap : bitmaps)
            assertTrue(bitmap.isRecycled());
    }

    static void touch(LockScreenView view, int action, float x, float y)
    {
        // obtain takes down time, event time, action, x, y and meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void drag(LockScreenView view, float fromX, float fromY, float toX, float toY)
    {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        // There is one MOVE straight to the target, so the heart and highlight reflect only that
        // point before release.
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }
}
