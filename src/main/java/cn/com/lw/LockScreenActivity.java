/*
 * Runs the lock screen. onCreate fills utils, loadedBitmaps, contentResolver and statusBarHeight
 * before it builds the LockScreenView, which gets this activity. onResume and onPause flip
 * utils.active, and the view's frame loop redraws only while that flag is set. onTouch moves the
 * view's heart fields, tests the point against the view's rects, and then opens a shortcut,
 * finishes, or snaps the heart back. onDestroy unregisters the view's battery receiver and
 * recycles the listed bitmaps.
 */
package cn.com.lw;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.LockScreenView;

public class LockScreenActivity extends Activity implements View.OnTouchListener
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        utils = new Utils(this);
        loadedBitmaps = new ArrayList<>();
        contentResolver = getContentResolver();
        statusBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));
        // Every field above must be set first: the view is handed this activity, and its
        // RefreshHandler reads activity.utils on each frame.
        view = new LockScreenView(this, this);
        setContentView(view);
        view.setOnTouchListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        utils.active = true;
    }

    @Override
    protected void onPause()
    {
        utils.active = false;
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // After this, battery broadcasts no longer change the view's text, as the closing test
        // checks.
        unregisterReceiver(LockScreenView.getBatteryReceiver(view));
        // Each bitmap listed here is recycled and must not be drawn again; adding a bitmap to the
        // list hands it to this method.
        for(Bitmap bitmap : loadedBitmaps)
            bitmap.recycle();
        super.onDestroy();
    }

    // The heart is picked up in centerRect and dragged; it unlocks outside ringRect, or opens the
    // shortcut it is dropped on.
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        int x = (int)event.getX();
        int y = (int)event.getY();
        switch(event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // A press outside centerRect leaves holdingHeart false, so the moves and release of
            // that gesture are ignored.
            holdingHeart = view.centerRect.contains(x, y);
            break;

        case MotionEvent.ACTION_MOVE:
            if(holdingHeart)
            {
                view.heartX = event.getX();
                view.heartY = event.getY();
                highlightShortcut(x, y);
                view.invalidate();
            }
            break;

        case MotionEvent.ACTION_UP:
            if(!holdingHeart)
                break;
            holdingHeart = false;
            // Shortcuts are checked before the ring, so a drop on a shown shortcut always opens
            // it; a drop on none that lies outside ringRect just finishes.
            int slot = shortcutAt(x, y);
            if(slot >= 0)
            {
                openShortcut(slot);
                finish();
            } else
            if(!view.ringRect.contains(x, y))
            {
                finish();
            } else
            {
                view.heartX = view.centerX;
                view.heartY = view.centerY;
                // (-1, -1) is meant to hit no shortcut, so all five paints go back to alpha 180.
                highlightShortcut(-1, -1);
                view.invalidate();
            }
            break;
        }
        // Returning true for ACTION_DOWN makes the view send the MOVE and UP events of the same
        // gesture here.
        return true;
    }

    // The shown shortcut under the point, by slot (camera, browser, messages, contacts, phone), or -1
    private int shortcutAt(int x, int y)
    {
        if(!view.showShortcuts)
            return -1;
        // Array order gives the slot numbers used by openShortcut's switch and the packageName0 to
        // packageName4 keys; the first rect that contains the point wins.
        Rect rects[] = {view.cameraRect, view.browserRect, view.messagesRect, view.contactsRect, view.phoneRect};
        for(int slot = 0; slot < rects.length; slot++)
            if(rects[slot].contains(x, y))
                return slot;
        return -1;
    }

    private void highlightShortcut(int x, int y)
    {
        Paint paints[] = {view.cameraPaint, view.browserPaint, view.messagesPaint, view.contactsPaint, view.phonePaint};
        int slot = shortcutAt(x, y);
        for(int i = 0; i < paints.length; i++)
            paints[i].setAlpha(i == slot ? 255 : 180);
    }

    // A chosen package opens with its launch intent; an empty slot opens the device's own app
    private void openShortcut(int slot)
    {
        String packageName = utils.preferences.getString("packageName" + slot, "");
        Intent intent;
        if(!packageName.equals(""))
            intent = getPackageManager().getLaunchIntentForPackage(packageName);
        else
        switch(slot)
        {
        case 0:
            intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            break;

        case 1:
            intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
            break;

        case 2:
            intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING);
            break;

        case 3:
            intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CONTACTS);
            break;

        default:
            intent = new Intent(Intent.ACTION_DIAL);
            break;
        }
        startActivity(intent);
    }

    public Utils utils;
    public List<Bitmap> loadedBitmaps;
    public ContentResolver contentResolver;
    public int statusBarHeight;
    LockScreenView view;
    private boolean holdingHeart;
}
