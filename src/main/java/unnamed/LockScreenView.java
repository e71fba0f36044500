/*
 * Draws a lock screen made of a background picked from one of three preference-selected sources,
 * the time, date, battery and carrier text, optional shortcut icons, and an animated trail of
 * slice bitmaps running both ways round a heart-shaped track, with a heart at the centre. The
 * constructor reads settings from the activity's preferences, loads and tints bitmaps (recording
 * most in loadedBitmaps), registers a BatteryReceiver that writes batteryText, lays out icons and
 * hit rectangles, and then samples the track with initTrack. Each onDraw call renders one frame
 * from that state and advances rotationOffset, so successive redraws move the trail. Lengths are
 * given for a 480 px wide screen and converted by scaleToScreen.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;

import cn.com.lw.LockScreenActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LockScreenView extends View
{

    /**
     * All drawing state is built here so that onDraw only draws. The screen size is read first
     * because every later scaleToScreen call depends on screenWidth.
     */
    public LockScreenView(LockScreenActivity lockScreenActivity, Context context)
    {
        super(context);
        // Each slice behind the head gets an alpha fadeStep lower than the one before it, counted
        // down from fadeOffset: with a step of 2, slice 10 is 20 below slice 0.
        fadeStep = 2;
        refreshHandler = new RefreshHandler(this);
        rotationOffset = 0;
        trackPoints = new ArrayList<>();
        trackAngles = new ArrayList<>();
        activity = lockScreenActivity;
        display = activity.getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        // backType picks the background source: 0 is a bundled image, 1 the system wallpaper, 2 an
        // image the user chose by URI.
        switch(lockScreenActivity.utils.preferences.getInt(lockScreenActivity.getString(lockScreenActivity.utils.getResId("string", "backType")), 0)) {
	        case 0:
	            int bgNum = lockScreenActivity.utils.preferences.getInt(lockScreenActivity.getString(lockScreenActivity.utils.getResId("string", "backGroundNum")), 0);
	            // Bundled backgrounds are addressed by adding backGroundNum to the resource id of
	            // bg_00, so they rely on consecutive drawable ids: number 3 uses bg_00's id plus
	            // 3.
	            Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), bgNum + lockScreenActivity.utils.getResId("drawable", "bg_00"));
	            // The two axes are scaled independently so the image exactly fills the screen
	            // without keeping its aspect ratio: a 720x1280 image on a 480x800 screen gets
	            // 0.667 across and 0.625 down.
	            float scaleX = (float)screenWidth / (float)bgBitmap.getWidth();
	            float scaleY = (float)screenHeight / (float)bgBitmap.getHeight();
				if (scaleX != 1.0F || scaleY != 1.0F) 
				{
	                Matrix matrix = new Matrix();
	                matrix.setScale(scaleX, scaleY);
	                backgroundBitmap = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(), bgBitmap.getHeight(), matrix, true);
				} else 
				{
	                backgroundBitmap = bgBitmap;
				}
	            lockScreenActivity.loadedBitmaps.add(backgroundBitmap);
	            
	            break;
	 
	        case 1:
	            // The wallpaper bitmap is used at its own size; onDraw centres it horizontally,
	            // and it is not added to loadedBitmaps.
	            backgroundBitmap = ((BitmapDrawable)lockScreenActivity.getWallpaper()).getBitmap();
	            break;
	
	        case 2:
	        	try {
	                String imageUri = lockScreenActivity.utils.preferences.getString(lockScreenActivity.getString(lockScreenActivity.utils.getResId("string", "imageUri")), "");
	                BitmapFactory.Options options = new BitmapFactory.Options();
	                // The first pass decodes only the dimensions so that a sample size can be
	                // chosen before any pixels are allocated. The stream is then closed and a
	                // fresh one is opened for the real decode.
	                options.inJustDecodeBounds = true;
	                InputStream boundsStream = lockScreenActivity.contentResolver.openInputStream(Uri.parse(imageUri));
	                BitmapFactory.decodeStream(boundsStream, null, options);
	                boundsStream.close();
	                options.inJustDecodeBounds = false;
	                // The sample size is the larger of the height ratio (measured against the
	                // screen minus the status bar) and the width ratio, both by integer division,
	                // with a minimum of 1. For example, a 3000x4000 image on a 480x800 screen with
	                // a 50 px bar gives 4000/750 = 5 and 3000/480 = 6, so the size is 6.
	                int i = options.outHeight / (screenHeight - lockScreenActivity.statusBarHeight);
	                int j = options.outWidth / screenWidth;
	                if (i <= j)
	                    i = j;
	                j = i;
	                if (i <= 0)
	                    j = 1;
	                options.inSampleSize = j;
	                InputStream imageStream = lockScreenActivity.contentResolver.openInputStream(Uri.parse(imageUri));
	                Bitmap imageBitmap = BitmapFactory.decodeStream(imageStream, null, options);
	                imageStream.close();
	                // The image is scaled uniformly by height alone, so its full height fits the
	                // screen. Its width may overflow or fall short, and onDraw centres it
	                // horizontally through leftOffset.
	                float scale = (float)screenHeight / (float)imageBitmap.getHeight();
	               	if(scale != 1.0F)
	               	{
		                Matrix matrix = new Matrix();
		                matrix.setScale(scale, scale);
		                backgroundBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
	               	}
	               	else
	               	{
	               		backgroundBitmap = imageBitmap;
	               	}
	                lockScreenActivity.loadedBitmaps.add(backgroundBitmap);
	            } catch(IOException e) {
	                // A picked image that is gone or unreadable falls back to the system wallpaper.
	                e.printStackTrace();
	                backgroundBitmap = ((BitmapDrawable)lockScreenActivity.getWallpaper()).getBitmap();
	            } catch(OutOfMemoryError e) {
	            	lockScreenActivity.utils.makeToast("图片太大，加载失败。请选择较小的图片").show();
	                backgroundBitmap = ((BitmapDrawable)lockScreenActivity.getWallpaper()).getBitmap();
	            }
	            
	            break;
        }
        // The format choice is stored as a string and parsed with Integer.valueOf. "0" gives a
        // 24-hour HH:mm clock; "1" gives a 12-hour hh:mm clock and adds the AM/PM marker to the
        // date line.
        timeFormatType = lockScreenActivity.utils.preferences.getString(lockScreenActivity.getString(lockScreenActivity.utils.getResId("string", "datetimeFormat")), "0");
        String dateFormatStr;
        String timeFormatStr;
        switch(Integer.valueOf(timeFormatType)) {
	        case 0:
	            dateFormatStr = "MM\u6708dd\u65E5 E";
	            timeFormatStr = "HH:mm";
	            
	            break;
	            
	        case 1: 
	            dateFormatStr = "MM\u6708dd\u65E5 E a";
	            timeFormatStr = "hh:mm";
	            
	            break;
	        
	        default:
	            dateFormatStr = null;
	            timeFormatStr = null;
	            
	            break;
        }
        // A fixed locale controls the weekday and AM/PM names whatever the device language.
        dateFormat = new SimpleDateFormat(dateFormatStr, Locale.SIMPLIFIED_CHINESE);
        timeFormat = new SimpleDateFormat(timeFormatStr, Locale.SIMPLIFIED_CHINESE);
        textPaint = new Paint();
        // The base text is 28 reference units and the clock 84, so on a 720 px wide screen they
        // are 42 and 126 px.
        textPaint.setTextSize(scaleToScreen(28.0F));
        // The default of -1 is all bits set in ARGB, which is opaque white.
        int paint_color = lockScreenActivity.utils.preferences.getInt(lockScreenActivity.getString(lockScreenActivity.utils.getResId("string", "paint_color")), -1);
        textPaint.setColor(paint_color);
        textPaint.setTypeface(Typeface.SERIF);
        textPaint.setAntiAlias(true);
        // The time paint copies the text paint's colour, typeface and anti-aliasing; only its size
        // changes. The shadows are set afterwards on each paint separately.
        timePaint = new Paint(textPaint);
        timePaint.setTextSize(scaleToScreen(84.0F));
        timePaint.setAntiAlias(true);
        if(lockScreenActivity.utils.preferences.getBoolean(lockScreenActivity.getString(lockScreenActivity.utils.getResId("string", "shadow")), true))
        {
        	float shadow = scaleToScreen(3.0F);
            // The shadow blur and offsets scale with the screen; the clock gets a wider blur of 5
            // units against 3 for the text. 0xaa000000 is a partly transparent black.
            textPaint.setShadowLayer(shadow, shadow, shadow, 0xaa000000);
            timePaint.setShadowLayer(scaleToScreen(5.0F), shadow, shadow, 0xaa000000);
        }
        String fontName = lockScreenActivity.utils.preferences.getString(lockScreenActivity.getString(lockScreenActivity.utils.getResId("string", "ttf")), "1");
        // A ttf value of "0" keeps the serif typeface. Any other value names an asset under
        // fonts/, and the default is "1".
        if(!fontName.equals("0"))
        {
        	Typeface typeface = Typeface.createFromAsset(lockScreenActivity.getAssets(), "fonts/" + fontName + ".ttf");
            timePaint.setTypeface(typeface);
            textPaint.setTypeface(typeface);
        }
        // The SIM operator code is mapped to a carrier label. Three codes share one label and two
        // others each have their own. Any other non-null code gives an empty string, and a null
        // code leaves carrierName null.
        String simOperator = ((TelephonyManager)context.getSystemService("phone")).getSimOperator();
        carrierName = simOperator;
        if(simOperator != null)
            if(!simOperator.equals("46000") && !simOperator.equals("46002") && !simOperator.equals("46007"))
                if(simOperator.equals("46001"))
                    carrierName = "\u4E2D\u56FD\u8054\u901A";
                else
                if(simOperator.equals("46003"))
                    carrierName = "\u4E2D\u56FD\u7535\u4FE1";
                else
                    carrierName = "";
            else
                carrierName = "\u4E2D\u56FD\u79FB\u52A8";
        batteryReceiver = new BatteryReceiver(this, lockScreenActivity);
        // Because the battery broadcast is sticky, registering also delivers the current state,
        // which fills batteryText without waiting for the next battery change.
        lockScreenActivity.registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        // 0xff3dffff is treated as the artwork's own colour, so that value skips tinting.
        int pictureColor = lockScreenActivity.utils.preferences.getInt(lockScreenActivity.getString(lockScreenActivity.utils.getResId("string", "picture_color")), 0xff3dffff);
        sliceBitmap = BitmapFactory.decodeResource(getResources(), lockScreenActivity.utils.getResId("drawable", "slice"));
        lockScreenActivity.loadedBitmaps.add(sliceBitmap);
        sliceHeadBitmap = BitmapFactory.decodeResource(getResources(), lockScreenActivity.utils.getResId("drawable", "slice_head"));
        lockScreenActivity.loadedBitmaps.add(sliceHeadBitmap);
        heartBitmap = BitmapFactory.decodeResource(getResources(), lockScreenActivity.utils.getResId("drawable", "heart"));
        lockScreenActivity.loadedBitmaps.add(heartBitmap);
        // Recolour the default artwork only when a custom colour was chosen
        if(pictureColor != 0xff3dffff)
        {
            // The tinted copies replace the field values; the loadedBitmaps list holds only the
            // untinted originals.
            sliceBitmap = lockScreenActivity.utils.tintBitmap(sliceBitmap, pictureColor);
            sliceHeadBitmap = lockScreenActivity.utils.tintBitmap(sliceHeadBitmap, pictureColor);
            heartBitmap = lockScreenActivity.utils.tintBitmap(heartBitmap, pictureColor);
        }
        centerX = screenWidth / 2;
        // The centre sits at the horizontal middle, two thirds of the way down. centerRect is an
        // 80-unit square around it, and ringRect a 400-unit square around the same point.
        centerY = 2 * screenHeight / 3;
        int left = (int)(centerX - scaleToScreen(80F) / 2.0F);
        int top = (int)(centerY - scaleToScreen(80F) / 2.0F);
        int right = (int)(centerX + scaleToScreen(80F) / 2.0F);
        int bottom = (int)(centerY + scaleToScreen(80F) / 2.0F);
        centerRect = new Rect(left, top, right, bottom);
        heartX = centerX;
        heartY = centerY;
        slicePaint = new Paint();
        slicePaint.setAlpha(0);
        slicePaint.setAntiAlias(true);
        ringX = screenWidth / 2 - scaleToScreen(200F);
        ringY = 2 * screenHeight / 3 - scaleToScreen(200F);
        ringRect = new Rect((int)ringX, (int)ringY, (int)(ringX + scaleToScreen(400F)), (int)(ringY + scaleToScreen(400F)));
        showShortcuts = lockScreenActivity.utils.preferences.getBoolean(lockScreenActivity.getString(lockScreenActivity.utils.getResId("string", "shortcut")), false);
        // Preference slots packageName0 to packageName4 map to the camera, browser, messages,
        // contacts and phone shortcuts in that order.
        for(int loopIndex = 0; loopIndex < 5; loopIndex++)
        {
            String packageName = lockScreenActivity.utils.preferences.getString("packageName" + loopIndex, "");
            switch(loopIndex)
            {
            case 0:
                cameraIcon = loadIcon(packageName, "camera");
                break;

            case 1:
                browserIcon = loadIcon(packageName, "browser");
                break;

            case 2:
                messagesIcon = loadIcon(packageName, "messages");
                break;

            case 3:
                contactsIcon = loadIcon(packageName, "contacts");
                break;

            case 4:
                phoneIcon = loadIcon(packageName, "phone");
                break;
            }
        }

       
        // All five icons are placed and given hit rectangles using contactsIcon's size, so the
        // rectangles match only when the icons share that size. Relative to the centred position,
        // contacts is 100 units left, messages 100 right, phone 100 below, and browser and camera
        // 100 up and 80 to either side.
        int iconLeft = screenWidth / 2 - contactsIcon.getWidth() / 2;
        int iconTop = 2 * screenHeight / 3 - contactsIcon.getHeight() / 2;
        contactsX = iconLeft - scaleToScreen(100F);
        contactsY = iconTop;
        messagesX = iconLeft + scaleToScreen(100F);
        messagesY = iconTop;
        phoneX = iconLeft;
        phoneY = iconTop + scaleToScreen(100F);
        browserX = iconLeft + scaleToScreen(80F);
        browserY = iconTop - scaleToScreen(100F);
        cameraX = iconLeft - scaleToScreen(80F);
        cameraY = iconTop - scaleToScreen(100F);
        int contactsLeft = (int)contactsX;
        int contactsRight = (int)contactsX + contactsIcon.getWidth();
        int contactsTop = (int)contactsY;
        int contactsBottom = (int)contactsY + contactsIcon.getHeight();
        contactsRect = new Rect(contactsLeft, contactsTop, contactsRight, contactsBottom);
        int messagesLeft = (int)messagesX;
        int messagesRight = (int)messagesX + contactsIcon.getWidth();
        int messagesTop = (int)messagesY;
        int messagesBottom = (int)messagesY + contactsIcon.getHeight();
        messagesRect = new Rect(messagesLeft, messagesTop, messagesRight, messagesBottom);
        int phoneLeft = (int)phoneX;
        int phoneRight = (int)phoneX + contactsIcon.getWidth();
        int phoneTop = (int)phoneY;
        int phoneBottom = (int)phoneY + contactsIcon.getHeight();
        phoneRect = new Rect(phoneLeft, phoneTop, phoneRight, phoneBottom);
        int browserLeft = (int)browserX;
        int browserRight = (int)browserX + contactsIcon.getWidth();
        int browserTop = (int)browserY;
        int browserBottom = (int)browserY + contactsIcon.getHeight();
        browserRect = new Rect(browserLeft, browserTop, browserRight, browserBottom);
        int cameraLeft = (int)cameraX;
        int cameraRight = (int)cameraX + contactsIcon.getWidth();
        int cameraTop = (int)cameraY;
        int cameraBottom = (int)cameraY + contactsIcon.getHeight();
        cameraRect = new Rect(cameraLeft, cameraTop, cameraRight, cameraBottom);
        contactsPaint = new Paint();
        messagesPaint = new Paint();
        browserPaint = new Paint();
        phonePaint = new Paint();
        cameraPaint = new Paint();
        contactsPaint.setAlpha(180);
        messagesPaint.setAlpha(180);
        browserPaint.setAlpha(180);
        phonePaint.setAlpha(180);
        cameraPaint.setAlpha(180);
        // The slice count is the maxNum preference plus 100, so the default gives 130 slices in
        // each direction.
        sliceCount = lockScreenActivity.utils.preferences.getInt(lockScreenActivity.getString(lockScreenActivity.utils.getResId("string", "maxNum")), 30) + 100;
        // The track is built last because it needs centerY and screenWidth, which are set above.
        initTrack();
    }

    // Quadratic Bezier interpolation between p0 and p2 with control point p1
    private float bezier(float p0, float p1, float p2, float t)
    {
        // For example, t = 0.5 with p0 = 0, p1 = 10, p2 = 0 gives 0.25*0 + 0.5*10 + 0.25*0 = 5.
        return (float)(Math.pow(1.0F - t, 2D) * p0 + 2F * t * (1.0F - t) * p1 + Math.pow(t, 2D) * p2);
    }

    // Direction in degrees from one point to the next
    private float angleBetween(float from[], float to[])
    {
        // atan alone covers only -90 to 90 degrees, so 180 is added when the step moves left. For
        // example, from (0,0) to (-1,-1), atan(1) = 45 becomes 225.
        double d = Math.atan((to[1] - from[1]) / (to[0] - from[0])) * 360D / (2 * Math.PI);
        if(to[0] - from[0] < 0.0F)
            d += 180D;
        return (float)d;
    }

    public static BroadcastReceiver getBatteryReceiver(LockScreenView view)
    {
        return view.batteryReceiver;
    }

    /**
     * Scales the bitmap so its width becomes 72 reference units, applying the same factor to its
     * height.
     */
    private Bitmap scaleIcon(Drawable drawable)
    {
        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
        float scale = scaleToScreen(72F) / (float)bitmap.getWidth();
        if(scale != 1.0F)
            bitmap = activity.utils.scaleBitmap(bitmap, scale);
        return bitmap;
    }

    /**
     * An empty package name loads the bundled default icon unscaled. A named package loads that
     * app's icon scaled by scaleIcon, and any exception leaves it null. A null result falls back
     * to the system default app icon.
     */
    private Bitmap loadIcon(String packageName, String defaultIconName)
    {
        Bitmap icon = null;
        if(packageName.equals(""))
        {
            icon = BitmapFactory.decodeResource(getResources(), activity.utils.getResId("drawable", defaultIconName));
            activity.loadedBitmaps.add(icon);
        } else
        {
            try
            {
                icon = scaleIcon(activity.getPackageManager().getApplicationInfo(packageName, 0).loadIcon(activity.getPackageManager()));
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
        if(icon == null)
        {
            icon = BitmapFactory.decodeResource(getResources(), android.R.drawable.sym_def_app_icon);
            activity.loadedBitmaps.add(icon);
        }
        return icon;
    }

    // Samples the closed heart-shaped track out of four Bezier segments
    private void initTrack()
    {
    
        // The nine points define four quadratic segments that share endpoints: 0-1-2, 2-3-4, 4-5-6
        // and 6-7-8. Point 8 repeats point 0, which closes the loop. Point 3 reflects point 1
        // through point 2, so the first joint is smooth, and points 5 to 7 mirror points 3, 2 and
        // 1 across the vertical line through point 0.
        float points[][] = new float[9][2];
        points[0][0] = scaleToScreen(240.0F);
        points[0][1] = centerY - scaleToScreen(133F);
        points[1][0] = scaleToScreen(348.0F);
        points[1][1] = centerY - scaleToScreen(211.0F);
        points[2][0] = scaleToScreen(423.0F);
        points[2][1] = centerY - scaleToScreen(115F);
        points[3][0] = points[2][0] * 2.0F - points[1][0];
        points[3][1] = points[2][1] * 2.0F - points[1][1];
        points[4][0] = scaleToScreen(240.0F);
        points[4][1] = centerY + scaleToScreen(167F);
        points[5][0] = points[0][0] - (points[3][0] - points[0][0]);
        points[5][1] = points[3][1];
        points[6][0] = points[0][0] - (points[2][0] - points[0][0]);
        points[6][1] = points[2][1];
        points[7][0] = points[0][0] - (points[1][0] - points[0][0]);
        points[7][1] = points[1][1];
        points[8][0] = points[0][0];
        points[8][1] = points[0][1];
        for(int i = 0; i < 4; i++)
        {
            int j = i * 2;
            // The outer segments are sampled at a step of 0.021, about 48 points each, and the
            // inner ones at 0.011, about 91 points each. Since t stops below 1, a segment's end
            // point is left for the next segment to start from.
            float step = 0.021F;
            if(i != 0 && i != 3)
                step = 0.011F;
            float t = 0.0F;
            while(t < 1.0F) 
            {
                float point[] = {
                    bezier(points[j + 0][0], points[j + 1][0], points[j + 2][0], t), bezier(points[j + 0][1], points[j + 1][1], points[j + 2][1], t)
                };
                trackPoints.add(point);
                t += step;
            }
        }

       // The next index wraps from the last point to the first, so the final angle points back to
       // where the track starts.
       for(int k = 0; k < trackPoints.size(); k++)
       {
            int current = k % trackPoints.size();
            int next = (k + 1) % trackPoints.size();
            float angle = angleBetween(trackPoints.get(current), trackPoints.get(next));
            trackAngles.add(angle);
        }

    }

    // Scales a length designed for a 480 px wide screen
    public float scaleToScreen(float f)
    {
        // The factor is screenWidth / 480: on a 720 px screen, 28 becomes 42.
        return (float)(screenWidth * f / 480.0D);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // A background wider than the screen is shifted left by half the excess, which centres it:
        // 600 px on a 480 px screen is drawn at -60.
        float leftOffset = -(float)((double)(backgroundBitmap.getWidth() - screenWidth) / 2D);
        canvas.drawBitmap(backgroundBitmap, leftOffset, 0.0F, null);
        canvas.drawText(timeFormat.format(new Date()), scaleToScreen(20F), scaleToScreen(160F), timePaint);
        canvas.drawText(dateFormat.format(new Date()), scaleToScreen(20F), scaleToScreen(220F), textPaint);
        canvas.drawText(batteryText, scaleToScreen(20F), scaleToScreen(260F), textPaint);
        canvas.drawText(carrierName, scaleToScreen(340F), scaleToScreen(60F), textPaint);
        if(showShortcuts)
        {
            canvas.drawBitmap(contactsIcon, contactsX, contactsY, contactsPaint);
            canvas.drawBitmap(messagesIcon, messagesX, messagesY, messagesPaint);
            canvas.drawBitmap(browserIcon, browserX, browserY, browserPaint);
            canvas.drawBitmap(phoneIcon, phoneX, phoneY, phonePaint);
            canvas.drawBitmap(cameraIcon, cameraX, cameraY, cameraPaint);
        }
        // Each slice is drawn twice, once on the clockwise trail and once on the mirrored
        // counter-clockwise trail, with the same alpha and scale.
        for(int sliceIndex = 0; sliceIndex < sliceCount; sliceIndex++)
        {
            // The computed alpha is clamped to 0..255 before setAlpha, so slices far enough behind
            // the head become fully transparent.
            int alpha = fadeOffset - fadeStep * sliceIndex;
            if(alpha >= 0 && alpha <= 255)
                slicePaint.setAlpha(alpha);
            else
            if(alpha > 255)
                slicePaint.setAlpha(255);
            else
            if(alpha < 0)
                slicePaint.setAlpha(0);
            // On the clockwise trail the head sits at rotationOffset and later slices fall behind
            // it. Adding the point count before the subtraction keeps the index non-negative: with
            // offset 10, 278 points and slice 3, 285 % 278 = 7.
            int cwIndex = (rotationOffset + trackPoints.size() - sliceIndex) % trackPoints.size();
            float pointCW[] = trackPoints.get(cwIndex);
            // Turning by the tangent angle plus 90 aligns the bitmap with the track. The
            // horizontal scale then shrinks each later slice: slice 0 of 130 keeps 1 - 1/130 of
            // its width and the last keeps none.
            float rotateCW = trackAngles.get(cwIndex) + 90.0F;
            // Each save is matched by a restore, undoing the scale and then the rotation so that
            // the next slice starts from an untransformed canvas.
            canvas.save();
            canvas.rotate(rotateCW, pointCW[0], pointCW[1]);
            canvas.save();
            float scaleCW = 1.0F - (float)(sliceIndex + 1) / (float)sliceCount;
            canvas.scale(scaleCW, 1.0F, pointCW[0], pointCW[1]);
            if(sliceIndex == 0)
                canvas.drawBitmap(sliceHeadBitmap, pointCW[0] - (float)sliceHeadBitmap.getWidth() / 2.0F, pointCW[1] - (float)sliceHeadBitmap.getHeight() / 2.0F, slicePaint);
            else
                canvas.drawBitmap(sliceBitmap, pointCW[0] - (float)sliceBitmap.getWidth() / 2.0F, pointCW[1] - (float)sliceBitmap.getHeight() / 2.0F, slicePaint);
            canvas.restore();
            canvas.restore();
            
            // The mirrored trail runs the opposite way from -rotationOffset. Java's % keeps the
            // sign, so a negative result is wrapped: offset 10 with slice 3 gives -7, which
            // becomes 271.
            int ccwIndex = -rotationOffset + sliceIndex;
            ccwIndex %= trackPoints.size();
            if(ccwIndex < 0)
                ccwIndex += trackPoints.size();
            float pointCCW[] = trackPoints.get(ccwIndex);
            // 180 is added because travel on this trail is reversed; the extra 90 then aligns the
            // bitmap as on the clockwise trail.
            float rotateCCW = trackAngles.get(ccwIndex) + 180.0F;
            canvas.save();
            canvas.rotate(rotateCCW + 90.0F, pointCCW[0], pointCCW[1]);
            canvas.save();
            float scaleCCW = 1.0F - (float)(sliceIndex + 1) / (float)sliceCount;
            canvas.scale(scaleCCW, 1.0F, pointCCW[0], pointCCW[1]);
            if(sliceIndex == 0)
                canvas.drawBitmap(sliceHeadBitmap, pointCCW[0] - (float)sliceHeadBitmap.getWidth() / 2.0F, pointCCW[1] - (float)sliceHeadBitmap.getHeight() / 2.0F, slicePaint);
            else
                canvas.drawBitmap(sliceBitmap, pointCCW[0] - (float)sliceBitmap.getWidth() / 2.0F, pointCCW[1] - (float)sliceBitmap.getHeight() / 2.0F, slicePaint);
            canvas.restore();
            canvas.restore();
  
        }
        // Each frame moves both trail heads 5 track points. The offset is reduced only modulo the
        // track size where it is used.
        rotationOffset += 5;
        float heartLeft = heartX - heartBitmap.getWidth() / 2.0F;
        float heartTop = heartY - heartBitmap.getHeight() / 2.0F;
        // The heart is drawn last so it sits above the trails, centred on heartX and heartY.
        canvas.drawBitmap(heartBitmap, heartLeft, heartTop, null);
    }

    final LockScreenActivity activity;
    public boolean isLocked;
    public boolean isVisible;
    public int screenWidth;
    public int screenHeight;
    Bitmap backgroundBitmap;
    public String timeFormatType;
    String carrierName;
    String batteryText;
    SimpleDateFormat dateFormat;
    SimpleDateFormat timeFormat;
    public Paint textPaint;
    public Paint timePaint;
    private BroadcastReceiver batteryReceiver;
    public Bitmap sliceBitmap;
    public Bitmap sliceHeadBitmap;
    public Bitmap heartBitmap;
    public float centerX;
    public float centerY;
    public Rect centerRect;
    public float heartX;
    public float heartY;
    public float ringX;
    public float ringY;
    public Rect ringRect;
    public Paint slicePaint;
    public Bitmap cameraIcon;
    public Bitmap browserIcon;
    public Bitmap messagesIcon;
    public Bitmap contactsIcon;
    public Bitmap phoneIcon;
    public float contactsX;
    public float contactsY;
    public float messagesX;
    public float messagesY;
    public float browserX;
    public float browserY;
    public float phoneX;
    public float phoneY;
    public float cameraX;
    public float cameraY;
    public Rect contactsRect;
    public Rect messagesRect;
    public Rect phoneRect;
    public Rect browserRect;
    public Rect cameraRect;
    public Paint contactsPaint;
    public Paint messagesPaint;
    public Paint browserPaint;
    public Paint phonePaint;
    public Paint cameraPaint;
    public boolean showShortcuts;
    private Display display;
    int sliceCount;
    int fadeStep;
    int fadeOffset;
    Handler refreshHandler;
    int rotationOffset;
    /**
     * Track samples in screen coordinates, filled once by initTrack; trackAngles holds, at the
     * same index, the direction from each point to the next.
     */
    List<float[]> trackPoints;
    List<Float> trackAngles;
}
