/*
 * Draws remote-assistance hints on a full-screen overlay window that never takes touches or focus:
 * tap and long-press markers with a hand image, swipe arrows, and short-lived text or image
 * messages. It can also copy text to the clipboard. onCreate sizes the overlay to the display's
 * real pixel size, adds it to the window manager and registers GestureReceiver for the in-app
 * "android.intent.action.sr2" broadcast. Each broadcast names an effect in its int extra "iCmd"
 * and gives positions as fractions of the screen. onDestroy removes the overlay and unregisters
 * the receiver.
 */
package nfo.oneassist;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.assist.AppUtils;

public class ShareScreenService extends Service {

    public WindowManager.LayoutParams layoutParams;
    /**
     * This is the registered receiver; onDestroy unregisters it and sets it to null, so that step
     * runs only once.
     */
    public GestureReceiver receiver;
    /**
     * Root of the overlay added to the window manager. GestureReceiver finds all its views under
     * it, so this must be set before the receiver is built.
     */
    public ViewGroup floatView;
    /**
     * Real display size in pixels, set in onCreate. The receiver multiplies fractional coordinates
     * by these values, so x1 0.5 on a 1080-px width gives 540.
     */
    public float screenHeight;
    public float screenWidth;


    @Override
    public void onCreate() {
        super.onCreate();
        layoutParams = new WindowManager.LayoutParams();

        WindowManager mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        Log.i("FxService", "mWindowManager--->" + mWindowManager);
        // On O and later the type is TYPE_APPLICATION_OVERLAY, which needs the
        // draw-over-other-apps permission to be granted first; otherwise addView below throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_TOUCHABLE passes every touch to the app underneath and NOT_FOCUSABLE leaves key
        // input there, so the overlay only displays. The layout flags let it cover the whole
        // screen, including the system bar areas.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

        // Top-left gravity with x and y at zero puts the window's origin at the screen corner, so
        // view margins in pixels match screen coordinates.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;


        DisplayMetrics dm = new DisplayMetrics();
        Display display;
        if (Build.VERSION.SDK_INT >= 3000) {
            display = getDisplay();
            display.getRealMetrics(dm);
        } else {
            display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getRealMetrics(dm);
        }

        // Real metrics include the system bars, so both the window and the coordinate scale span
        // the full physical display.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        layoutParams.width = dm.widthPixels;
        layoutParams.height = dm.heightPixels;

        LayoutInflater inflater = LayoutInflater.from(getApplication());

        // The view is inflated without a parent; the window parameters are set on it and then
        // passed to addView.
        floatView = (ViewGroup) inflater.inflate(R.layout.share4_float_screen, null);
        floatView.setLayoutParams(layoutParams);
        mWindowManager.addView(floatView, layoutParams);

        // The receiver is built after floatView is inflated because its rootLayout field reads
        // floatView during construction.
        receiver = new GestureReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.sr2");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The receiver stays unexported, so only broadcasts from inside the app reach it.
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before that, the signature permission that only this app holds does the same.
            registerReceiver(receiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        // The null checks skip any step whose object was never made and make a second call
        // harmless.
        if (floatView != null) {
            WindowManager mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.removeView(floatView);
            floatView = null;
        }

        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        super.onDestroy();
    }


    // Sends a broadcast to the receiver registered in onCreate
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The broadcast carries no extras, so the receiver reads iCmd as -1, which enters the cmd
        // < 20 branch and matches no case. START_STICKY asks the system to recreate the service
        // after it is killed, which runs onCreate again.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("android.intent.action.sr2");
        broadcastIntent.setPackage(getPackageName());
        sendBroadcast(broadcastIntent);
        return START_STICKY;
    }


    public class GestureReceiver extends BroadcastReceiver {
        /**
         * Resolved once, when the receiver is created; every view the effects touch is found under
         * it.
         */
        public RelativeLayout rootLayout = floatView.findViewById(R.id.rlv);


        /*
        * Shows the given hand image and the click indicator at the given position
        * */
        public final void playHandGesture(final int handRes, int x, int y, int hw, int hh, int ox, int oy, final boolean multiClick) {
            // x and y are the target point in pixels. hw, hh, ox and oy are in dp and converted
            // below: hw and hh locate the fingertip inside the hand image, and ox and oy set the
            // offset the hand slides in from. Clearing first stops the previous gesture's
            // animation before the image changes.
            final ImageView handImage = rootLayout.findViewById(R.id.handImage);
            handImage.clearAnimation();
            handImage.setImageResource(handRes);

            final TextView longPress = rootLayout.findViewById(R.id.longPress);
            final TextView longPressShadow = rootLayout.findViewById(R.id.longPressShadow);
            final ImageView imageClick = rootLayout.findViewById(R.id.imageClick);
            imageClick.clearAnimation();
            // A long press uses its own indicator image and also shows the pair of labels.
            int resid = multiClick ? R.drawable.long_presss : R.drawable.click;
            imageClick.setImageResource(resid);

            hw = AppUtils.dpToPx(hw);
            hh = AppUtils.dpToPx(hh);
            ox = AppUtils.dpToPx(ox);
            oy = AppUtils.dpToPx(oy);

            RelativeLayout.LayoutParams handParams = (RelativeLayout.LayoutParams) handImage.getLayoutParams();
            // With the defaults (hw 4, hh 4, ox 12, oy 18 dp), the hand starts with its top-left 8
            // dp right of and 14 dp below the point. The slide of -12 and -18 dp then leaves its
            // top-left at 4 dp up and left of the point, so the fingertip lands on the target.
            handParams.setMargins(x - hw + ox, y - hh + oy, 0, 0); // handParams.setMargins(int left, int top, int right, int bottom);
            handImage.setLayoutParams(handParams);

            TranslateAnimation translateAnimation = new TranslateAnimation(0, -ox, 0, -oy); //(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta)
            translateAnimation.setInterpolator(new AccelerateInterpolator()); // Setting interpolator
            // The slide lasts 175 ms and speeds up. The fade runs from 800 ms to 1800 ms, after
            // which the listener hides the hand.
            translateAnimation.setDuration(175);


            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setStartOffset(800);
            alphaAnimation.setDuration(1000);

            // With false, each child keeps its own interpolator, so the accelerate interpolator
            // applies only to the slide.
            AnimationSet handAnimation = new AnimationSet(false); //new AnimationSet(boolean shareInterpolator)
            handAnimation.addAnimation(translateAnimation);
            handAnimation.addAnimation(alphaAnimation);
            handAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    handImage.setVisibility(View.VISIBLE); // View visibility= View.VISIBLE/ View.INVISIBLE/ View.GONE
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    handImage.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            handImage.startAnimation(handAnimation); //starting animation


            RelativeLayout.LayoutParams clickParams = (RelativeLayout.LayoutParams) imageClick.getLayoutParams();
            // Centres the indicator on the point using its current size; for example, a 48-px
            // image at (540, 960) gets margins of 516 and 936.
            clickParams.setMargins(x - imageClick.getWidth() / 2, y - imageClick.getHeight() / 2, 0, 0);
            imageClick.setLayoutParams(clickParams);


            float px = 0.5f; // pivot point x co-ordinate of the image it is assumed that pivot point is always in the center
            float py = 0.5f;
            float scalefactor1 = 0.25f;
            float scalefactor2 = 1.0f;
            // The indicator grows from a quarter to full size between 225 ms and 425 ms. Its fade
            // runs from 800 ms to 2300 ms, after which the listener hides it and, for a long
            // press, the labels.
            ScaleAnimation scaleAnimation = new ScaleAnimation(scalefactor1, scalefactor2, scalefactor1, scalefactor2, Animation.RELATIVE_TO_SELF, px, Animation.RELATIVE_TO_SELF, py); // anim.ScaleAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue)
            scaleAnimation.setInterpolator(new AccelerateInterpolator()); // Setting interpolator
            scaleAnimation.setStartOffset(225);
            scaleAnimation.setDuration(200);

            AlphaAnimation clickAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            clickAlphaAnimation.setStartOffset(800);
            clickAlphaAnimation.setDuration(1500);

            AnimationSet clickAnimation = new AnimationSet(false);
            clickAnimation.addAnimation(scaleAnimation);
            clickAnimation.addAnimation(clickAlphaAnimation);
            clickAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    imageClick.setVisibility(View.VISIBLE);
                    if (multiClick) {
                        longPress.setVisibility(View.VISIBLE);
                        longPressShadow.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imageClick.setVisibility(View.INVISIBLE);
                    if (multiClick) {
                        longPress.setVisibility(View.INVISIBLE);
                        longPressShadow.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            imageClick.startAnimation(clickAnimation);

            // The labels only fade; their visibility is switched by clickAnimation's listener.
            if (multiClick) {
                longPress.startAnimation(clickAlphaAnimation);
                longPressShadow.startAnimation(clickAlphaAnimation);
            }
        }//end of playHandGesture function

        @Override
        public void onReceive(Context context, Intent intent) {
            // iCmd values below 20 are pointer effects with fractional coordinates x1, y1, x2 and
            // y2, and values from 20 to 29 carry a payload. A missing iCmd reads as -1 and falls
            // in the first range; 30 and above do nothing.
            int cmd = intent.getIntExtra("iCmd", -1);
            if (cmd < 20) {
                float x1 = intent.getFloatExtra("x1", 0);
                float y1 = intent.getFloatExtra("y1", 0);
                float x2 = intent.getFloatExtra("x2", 0);
                float y2 = intent.getFloatExtra("y2", 0);
                switch (cmd) {
                    // 7: tap, 9: long press
                    case 7:
                    case 9:
                        // On a 1080 × 2340 screen, x1 0.5 and y1 0.25 put the tap at (540, 585).
                        int tapX = (int) (screenWidth * x1);
                        int tapY = (int) (screenHeight * y1);
                        int hw = 4, hh = 4, ox = 12, oy = 18, handRes = R.drawable.right_hand;
                        boolean multiClick = false;
                        // Near the bottom edge (y1 above 0.9) a downward hand is used, and near
                        // the right edge (x1 above 0.9) a leftward one; the bottom test wins when
                        // both hold. With y1 at 0.95, hw 24, hh 45, ox 0 and oy -24 make the hand
                        // start 24 dp higher and slide straight down onto the point.
                        if (y1 > 0.9) {
                            handRes = R.drawable.down_hand;
                            hw = 24;
                            hh = 45;
                            ox = 0;
                            oy = -24;
                            if (cmd == 9)
                                multiClick = true;

                        } else if (x1 > 0.9) {
                            handRes = R.drawable.left_hand;
                            hw = 38;
                            hh = 6;
                            ox = -12;
                            oy = 18;
                            if (cmd == 9)
                                multiClick = true;

                        } else {
                            // Every hand variant treats 9 as a long press.
                            if (cmd == 9)
                                multiClick = true;
                        }
                        playHandGesture(handRes, tapX, tapY, hw, hh, ox, oy, multiClick);
                        break;

                    // 10, 11: horizontal scroll; 12, 13: vertical scroll
                    case 10:
                    case 11:
                    case 12:
                    case 13:

                        RelativeLayout arrowLayout;
                        // Horizontal swipes use the wide arrow layout and vertical swipes the tall
                        // one.
                        if ((cmd == 10) || (cmd == 11)) {
                            arrowLayout = rootLayout.findViewById(R.id.leftArrowLayout);
                        } else {
                            arrowLayout = rootLayout.findViewById(R.id.arrowLayout);
                        }


                        // One alpha animation is shared: the arrow layout runs it directly and the
                        // hand runs it inside handAnimation below. Its listener shows and hides
                        // both, and the fade runs from 800 ms to 1800 ms.
                        arrowLayout.clearAnimation();
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                        alphaAnimation.setStartOffset(800);
                        alphaAnimation.setDuration(1000);

                        final ImageView handImage = rootLayout.findViewById(R.id.handImage);
                        handImage.setImageResource(R.drawable.right_hand);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                arrowLayout.setVisibility(View.VISIBLE); // View visibility= View.VISIBLE/ View.INVISIBLE/ View.GONE
                                handImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                arrowLayout.setVisibility(View.INVISIBLE);
                                handImage.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        arrowLayout.startAnimation(alphaAnimation);


                        // Only 10 to 13 reach this point, so both translations are set before they
                        // are used below.
                        TranslateAnimation arrowTranslateAnimation = null, handTranslateAnimation = null;
                        ImageView arrowImage;
                        if ((cmd == 10) || (cmd == 11)) {
                            RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) arrowLayout.getLayoutParams();
                            x1 = screenWidth * x1;
                            x2 = screenWidth * x2;
                            // With x1 0.2 and x2 0.8 on a 1080-px width, the ends are 216 and 864,
                            // giving an arrow 648 px long and 204 px tall, centred vertically on
                            // the mean of y1 and y2.
                            arrowParams.width = (int) Math.abs(x1 - x2);
                            arrowParams.height = (int) (arrowParams.width * 0.3151515f); // 1 / 3.1730769f

                            float y = (y1 + y2) / 2 * screenHeight;
                            // The left margin starts at the smaller x and is floored at 0.
                            float margin = Math.max(0.0f, Math.min(x1, x2)); //considering left box as drawstart point

                            arrowParams.setMargins((int) (margin), (int) (y - arrowParams.height / 2), 0, 0);
                            arrowLayout.setLayoutParams(arrowParams);

                            arrowImage = arrowLayout.findViewById(R.id.leftArrowImage);

                            RelativeLayout.LayoutParams handParams = (RelativeLayout.LayoutParams) handImage.getLayoutParams();
                            // The hand starts at x1 on the arrow's centre line.
                            handParams.setMargins((int) x1, (int) y, 0, 0);
                            handImage.setLayoutParams(handParams);

                            // For 11, the arrow slides in from its own length to the right and the
                            // hand moves left by that length. 10 mirrors this, with the arrow
                            // image turned 180 degrees.
                            if (cmd == 11) {
                                arrowTranslateAnimation = new TranslateAnimation(arrowParams.width, 0, 0, 0);
                                handTranslateAnimation = new TranslateAnimation(0, -arrowParams.width, 0, 0);
                                arrowImage.setRotation(0);
                            } else {
                                arrowTranslateAnimation = new TranslateAnimation(-arrowParams.width, 0, 0, 0);
                                handTranslateAnimation = new TranslateAnimation(0, arrowParams.width, 0, 0);
                                arrowImage.setRotation(180);

                            }
                        } else {
                            RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) arrowLayout.getLayoutParams();
                            // From here on, y1 and y2 hold pixels, while x is computed from the
                            // still fractional x1 and x2.
                            y1 = screenHeight * y1;
                            y2 = screenHeight * y2;
                            // With y1 0.3 and y2 0.7 on a 2340-px height, the ends are 702 and
                            // 1638, giving an arrow 936 px tall and 294 px wide with its top at
                            // 702.
                            arrowParams.height = (int) Math.abs(y1 - y2);
                            arrowParams.width = (int) (arrowParams.height / 3.1730769f);

                            float x = (x1 + x2) / 2 * screenWidth;
                            float margin = Math.max(0.0f, Math.min(y1, y2));

                            arrowParams.setMargins((int) (x - arrowParams.width / 2), (int) (margin), 0, 0);
                            arrowLayout.setLayoutParams(arrowParams);

                            arrowImage = arrowLayout.findViewById(R.id.arrowImage);

                            RelativeLayout.LayoutParams handParams = (RelativeLayout.LayoutParams) handImage.getLayoutParams();
                            handParams.setMargins((int) x, (int) y1, 0, 0);
                            handImage.setLayoutParams(handParams);

                            // For 13, the arrow slides in from below and the hand moves up by the
                            // arrow's height. 12 mirrors this, with the arrow turned 180 degrees.
                            if (cmd == 13) {
                                arrowTranslateAnimation = new TranslateAnimation(0, 0, arrowParams.height, 0);
                                handTranslateAnimation = new TranslateAnimation(0, 0, 0, -arrowParams.height);
                                arrowImage.setRotation(0);

                            } else {
                                arrowTranslateAnimation = new TranslateAnimation(0, 0, -arrowParams.height, 0);
                                handTranslateAnimation = new TranslateAnimation(0, 0, 0, arrowParams.height);
                                arrowImage.setRotation(180);
                            }
                        }

                        arrowTranslateAnimation.setDuration(175);
                        // Clearing first restarts the arrow and the hand from their start
                        // positions when a new swipe arrives during an animation.
                        arrowImage.clearAnimation();
                        arrowImage.startAnimation(arrowTranslateAnimation);

                        handTranslateAnimation.setDuration(175);
                        handTranslateAnimation.setFillAfter(true); // makes it sure that object remain at the position of final move
                        handImage.clearAnimation();


                        // The hand moves for 175 ms and fades together with the arrow layout
                        // through the shared alpha animation.
                        AnimationSet handAnimation = new AnimationSet(false);
                        handAnimation.addAnimation(handTranslateAnimation);
                        handAnimation.addAnimation(alphaAnimation);
                        handImage.startAnimation(handAnimation); //starting animation

                        break;
                }//end of switch (cmd)
            }//end of if (cmd < 20)
            else if (cmd < 30) {
                try {
                    // Text arrives as UTF-8 bytes and images as encoded bytes; decodeByteArray
                    // gives null for data it can't decode, which just leaves the image out. Any
                    // exception in this branch, such as the checked one from new String, is
                    // caught, and the effect is skipped.
                    String message = null;
                    Bitmap bitmap = null;
                    if (intent.hasExtra("textData")) {
                        byte[] bytes = intent.getByteArrayExtra("textData");
                        message = new String(bytes, "UTF-8");
                    }
                    if (intent.hasExtra("imageData")) {
                        byte[] bytes = intent.getByteArrayExtra("imageData");
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                    // 20: show message, 21: copy text to clipboard
                    switch (cmd) {
                        case 20:
                            final LinearLayout messageLayout = rootLayout.findViewById(R.id.messageLayout);
                            final TextView messageText = rootLayout.findViewById(R.id.messageText);
                            final ImageView messageImage = rootLayout.findViewById(R.id.messageImage);

                            // Cleared first: ending a message still on screen hides its parts.
                            messageLayout.clearAnimation();

                            // Each part is shown only when present. The end listener sets both
                            // back to GONE, so a text-only message that follows an image no longer
                            // shows the old image.
                            if (message != null) {
                                messageText.setText(message);
                                messageText.setVisibility(View.VISIBLE);
                            }
                            if (bitmap != null) {
                                messageImage.setImageBitmap(bitmap);
                                messageImage.setVisibility(View.VISIBLE);
                            }

                            AnimationSet messageAnimation = new AnimationSet(false);

                            messageAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    messageLayout.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    messageLayout.setVisibility(View.INVISIBLE);
                                    messageImage.setVisibility(View.GONE);
                                    messageText.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });

                            // The message slides down 60 dp into place over 200 ms, decelerating.
                            float offset = -AppUtils.dpToPx(60);
                            TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, offset, 0.0f); //(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta)
                            translateAnimation.setDuration(200);
                            translateAnimation.setInterpolator(new DecelerateInterpolator());
                            translateAnimation.setFillAfter(true); // makes it sure that object remain at the position of final move


                            // When the fade starts depends on the content: 2000 ms with neither
                            // part, 2500 ms with text only, 3500 ms with an image only, and 4500
                            // ms with both. A message with text and image is gone at 5250 ms.
                            int delay = 2000;
                            if (message != null && bitmap == null)
                                delay = 2500;
                            else if (message == null && bitmap != null)
                                delay = 3500;
                            else if (message != null && bitmap != null)
                                delay = 4500;

                            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                            alphaAnimation.setStartOffset(delay);
                            alphaAnimation.setDuration(750);

                            translateAnimation.setFillAfter(false);
                            messageAnimation.addAnimation(translateAnimation);
                            messageAnimation.addAnimation(alphaAnimation);
                            messageLayout.startAnimation(messageAnimation);
                            break;

                        case 21:
                            // Only the text is copied, under an empty label; any image data is
                            // ignored here.
                            if (message != null) {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("", message);
                                clipboard.setPrimaryClip(clip);
                            }
                    }//end of switch
                } catch (Exception e) {

                }
            }
        }//end of onReceive
    }//end of the class
}
