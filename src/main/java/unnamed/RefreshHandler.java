/*
 * Repeats message 0 on the main looper every 40 ms. Each frame raises the view's fadeOffset by 10
 * up to 255 and redraws only while activity.utils is active. Rescheduling stops once the activity
 * is finishing, and fadeOffset keeps climbing while paused.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Drives the animation: each frame fades the trails in, redraws the view and sends the next frame.
class RefreshHandler extends Handler
{

    RefreshHandler(LockScreenView view)
    {
        super(Looper.getMainLooper());
        owner = view;
        // Nothing else starts the frames, so the first is sent when the view is made.
        sendEmptyMessage(0);
    }

    @Override
    public void handleMessage(Message message)
    {
        owner.fadeOffset = Math.min(255, owner.fadeOffset + FADE_STEP);
        if(owner.activity.utils.isActive())
            owner.invalidate();
        if(!owner.activity.isFinishing())
            sendEmptyMessageDelayed(0, FRAME_DELAY);
    }

    static final int FADE_STEP = 10;
    static final long FRAME_DELAY = 40L;
    final LockScreenView owner;
}
