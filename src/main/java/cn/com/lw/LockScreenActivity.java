package cn.com.lw;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import unnamed.LockScreenView;

public class LockScreenActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        utils = new Utils(this);
        loadedBitmaps = new ArrayList();
        contentResolver = getContentResolver();
        statusBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));
        view = new LockScreenView(this, this);
        setContentView(view);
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

    public Utils utils;
    public List loadedBitmaps;
    public ContentResolver contentResolver;
    public int statusBarHeight;
    LockScreenView view;
}
