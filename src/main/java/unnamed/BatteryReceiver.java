/*
 * Listens for battery-change broadcasts and turns the level and scale extras into a percentage. It
 * stores a charging or remaining-charge label on the owning LockScreenView's batteryText, and
 * redraws the view only when the activity's utils report it active. LockScreenView creates and
 * registers it, so onDraw prints the text from the latest broadcast.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import cn.com.lw.LockScreenActivity;

class BatteryReceiver extends BroadcastReceiver
{

    BatteryReceiver(LockScreenView view, LockScreenActivity lockScreenActivity)
    {
        super();
        owner = view;
        activity = lockScreenActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        int level = intent.getIntExtra("level", 0);
        int scale = intent.getIntExtra("scale", 100);
        int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
        // The level is multiplied by 100 before the integer division, so a fraction survives as a
        // whole percent: a level of 57 on a scale of 200 gives 5700 / 200 = 28.
        int percent = level * 100 / scale;
        // A missing status defaults to BATTERY_STATUS_UNKNOWN and takes the default branch.
        switch(status) 
        {
        case BatteryManager.BATTERY_STATUS_CHARGING:
            // Only the charging status splits into two labels, full at exactly 100 percent and in
            // progress below it. Every other status shares the default label.
            if(percent == 100)
            {
            	owner.batteryText = "\u5DF2\u5145\u6EE1 (" + percent + "%)";
            } else 
            {
            	owner.batteryText = "\u6B63\u5728\u5145\u7535 (" + percent + "%)";
            }
            break;
        default:
            owner.batteryText = "\u5269\u4F59\u7535\u91CF (" + percent + "%)";
            break;
        }
        System.out.println("\u83B7\u53D6\u5269\u4F59\u7535\u91CF");
        // An inactive screen is not redrawn here; the stored text appears on the next draw that
        // happens for another reason.
        if(owner.activity.utils.isActive())
            owner.invalidate();
    }

    
    final LockScreenActivity activity;
    final LockScreenView owner;
}
