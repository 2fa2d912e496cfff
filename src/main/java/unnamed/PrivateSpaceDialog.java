/*
 * Shows a full-screen, non-cancelable promotional popup that plays a long chained entrance
 * animation, then offers a pulsing click target with a live expiry countdown. The first window
 * focus after show calls playEntranceAnimations, which builds twelve steps into mainAnimatorSet.
 * Listeners on those steps reveal views, start the two NumberRollView rolls and change the window
 * dim; at the close step they store the expiry time and start countdownHandler. The popup ends
 * either by a click on clickIcon or when the countdown runs out. Both paths call dismiss, which
 * stops the handler and animations, and then report onPopupDismissed.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cy.privatespace.PrivateSpaceApplication;
import com.cy.privatespace.R;
import com.cy.privatespace.view.NumberRollView;

/**
 * 私密空间弹窗
 */
public class PrivateSpaceDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Owner's hooks: onPopupFinished fires when the badge step of the entrance ends,
     * onPopupDismissed after a dismiss caused by the click or by the countdown; a dismiss called
     * from outside reports neither.
     */
    public interface PopupCallback {
        void onPopupFinished();
        void onPopupDismissed();
    }

    /**
     * Set once in the constructor; used for resource dimensions and for reading and writing the
     * stored expiry time.
     */
    public Context context;
    public ImageView rotateIcon;
    public RelativeLayout bubbleLayout;
    public TextView titleText;
    public NumberRollView topRollView;
    public RelativeLayout centerLayout;
    public ImageView badgeIcon;
    public NumberRollView bottomRollView;
    public RelativeLayout pulseLayout;
    public RelativeLayout closeLayout;
    public ImageView clickIcon;
    public TextView topText;
    public TextView bottomText;
    public ImageView glowIcon;
    public TextView expireText;
    public ImageView bounceIcon;
    public TextView oldPriceText;
    public RelativeLayout ribbonLayout;
    /**
     * May stay null; every call on it is guarded.
     */
    public PopupCallback listener;
    /**
     * Non-null from the start of the entrance until dismiss; onWindowFocusChanged treats null as
     * the signal to play the entrance.
     */
    public AnimatorSet mainAnimatorSet;
    /**
     * Assigned in the same call that assigns mainAnimatorSet, so dismiss can cancel it whenever
     * mainAnimatorSet is set.
     */
    public ObjectAnimator rotateAnimator;

    /**
     * Drives the expiry countdown: each message hands the stored expiry time to
     * DeviceUtils.computeRemainingTime with startCountdown as the callback for hours, minutes and
     * seconds, and startCountdown queues the next message.
     */
    public Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            DeviceUtils.computeRemainingTime(AppPrefs.getRedPacketCountdownTime(context), this::startCountdown);
            // Returning false leaves the message marked unhandled, so Handler's own handleMessage
            // also runs.
            return false;
        }

        private void startCountdown(long hour, long minute, long second) {
            // Fields are printed without padding, so 1 h 5 min 9 s shows as 1:5:9 过期.
            expireText.setText(hour + ":" + minute + ":" + second + " 过期");
            // Stops once hours and minutes are both zero, whatever the seconds: at 0:0:45 the
            // popup closes with 45 seconds still left.
            if (hour == 0L && minute == 0L) {
                countdownHandler.removeCallbacksAndMessages(null);
                PrivateSpaceDialog.this.dismiss();
                if (listener != null) {
                    listener.onPopupDismissed();
                }
            } else {
                // Re-arms itself one second later; the chain stops only here or in dismiss.
                countdownHandler.sendEmptyMessageDelayed(0, 1000L);
            }
        }
    });

    public PrivateSpaceDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
    }

    @Override
    public void initView() {
        setupWindow();
        setCanceledOnTouchOutside(false);
        // With both off, back presses and outside taps do nothing; the popup closes only through
        // clickIcon or the countdown.
        setCancelable(false);
        bindViews();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        countdownHandler.removeCallbacksAndMessages(null);
        // The endless rotation and pulse stop with it too; a later show plays the entrance again.
        if (mainAnimatorSet != null) {
            // Cancelling an AnimatorSet also ends whichever step is running, so that step's
            // onAnimationEnd listeners still fire; a dismiss during the badge step, for example,
            // still reports onPopupFinished.
            mainAnimatorSet.cancel();
            rotateAnimator.cancel();
            mainAnimatorSet = null;
        }
    }

    @Override
    public void onClick(View v) {
        // clickIcon is the only view registered with this listener.
        if (v.getId() == R.id.iv_click) {
            ObjectAnimator animateScaleX = ObjectAnimator.ofFloat(closeLayout, "scaleX", 1.0f, 0.2f);
            ObjectAnimator animateScaleY = ObjectAnimator.ofFloat(closeLayout, "scaleY", 1.0f, 0.2f);
            animateScaleX.setDuration(1000L);
            animateScaleY.setDuration(1000L);
            // Moves closeLayout up by the gap between the two layouts' tops, read at click time,
            // while it shrinks to 0.2 and fades, the same exit bubbleLayout makes in step 5.
            ObjectAnimator animateTranslateY = ObjectAnimator.ofFloat(closeLayout, "translationY", 1.0f, (float)(centerLayout.getTop() - closeLayout.getTop()));
            ObjectAnimator animateTranslateX = ObjectAnimator.ofFloat(closeLayout, "translationX", 1.0f, -DeviceUtils.dpToPx((int)context.getResources().getDimension(R.dimen.psd_shift_x)));
            animateTranslateY.setDuration(1000L);
            animateTranslateX.setDuration(1000L);
            ObjectAnimator animateAlpha = ObjectAnimator.ofFloat(closeLayout, "alpha", 1.0f, 0.0f);
            animateAlpha.setDuration(1000L);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animateScaleX).with(animateScaleY).with(animateTranslateY).with(animateTranslateX).with(animateAlpha);
            animatorSet.start();
            // Adding the listener right after start still catches the end, because the set's
            // frames only run after this handler returns.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    closeLayout.setVisibility(View.GONE);
                    // dismiss also clears countdownHandler, so no tick reaches startCountdown
                    // after onPopupDismissed.
                    PrivateSpaceDialog.this.dismiss();
                    if (listener != null) {
                        listener.onPopupDismissed();
                    }
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus gain after show; regaining focus leaves the sequence alone. Focus
        // comes after layout, so the getTop() values read there are measured.
        if (hasFocus && mainAnimatorSet == null) {
            playEntranceAnimations();
        }
    }

    @Override
    public void show() {
        // Plays nothing itself; the entrance waits for the focus callback.
        super.show();
    }

    /**
     * Builds every step up front and plays them in order through mainAnimatorSet; start listeners
     * make each view visible just as its step begins. Call once per show: it overwrites
     * mainAnimatorSet and rotateAnimator without cancelling the old ones, which the null check in
     * onWindowFocusChanged guards.
     */
    public final void playEntranceAnimations() {
        // Step 1, 1 s: bubbleLayout grows from 0.2 to full size.
        ObjectAnimator scaleInX1 = ObjectAnimator.ofFloat(bubbleLayout, "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY1 = ObjectAnimator.ofFloat(bubbleLayout, "scaleY", 0.2f, 1.0f);
        scaleInX1.setDuration(1000L);
        scaleInY1.setDuration(1000L);
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playTogether(scaleInX1, scaleInY1);
        animatorSet1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                bubbleLayout.setVisibility(View.VISIBLE);
            }
        });

        // Step 2, 0.5 s: bounceIcon rises 18 dp, and its start also starts the endless rotation.
        ObjectAnimator translateY1 = ObjectAnimator.ofFloat(bounceIcon, "translationY", 0f, -DeviceUtils.dpToPx(18));
        translateY1.setDuration(500L);

        // Endless and started outside the main set, so the rotation runs independently of the
        // sequence and keeps going after it until dismiss.
        rotateAnimator = ObjectAnimator.ofFloat(this.rotateIcon, "rotation", 0f, 360f);
        rotateAnimator.setDuration(10000L);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);

        translateY1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                rotateAnimator.start();
            }
        });

        // Step 3, 1 s: ribbonLayout grows from zero while dropping in from psd_ribbon_drop above
        // its place.
        ObjectAnimator scaleInX2 = ObjectAnimator.ofFloat(ribbonLayout, "scaleX", 0.0f, 1.0f);
        ObjectAnimator scaleInY2 = ObjectAnimator.ofFloat(ribbonLayout, "scaleY", 0.0f, 1.0f);
        scaleInX2.setDuration(1000L);
        scaleInY2.setDuration(1000L);
        ObjectAnimator translateYIn = ObjectAnimator.ofFloat(ribbonLayout, "translationY", -context.getResources().getDimension(R.dimen.psd_ribbon_drop), 1.0f);
        translateYIn.setDuration(1000L);

        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(scaleInX2, scaleInY2, translateYIn);
        animatorSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                ribbonLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Started from a listener rather than added as a step, so the bounce back and the
                // top roll overlap the following steps instead of delaying them.
                super.onAnimationEnd(animation);
                ObjectAnimator translateY3 = ObjectAnimator.ofFloat(bounceIcon, "translationY", -DeviceUtils.dpToPx(18), 1.0f);
                translateY3.setDuration(500L);
                translateY3.start();
                // The roll runs on its own; when NumberRollView reports it is near its end,
                // topRollView and topText slide left together by psd_top_roll_shift over 0.5 s.
                topRollView.startRoll(19, PrivateSpaceApplication.priceRollTarget + 2, true, 3000, new NumberRollView.RollEndListener() {
                    @Override
                    public void onRollNearEnd() {
                        ObjectAnimator animateTranslateX1 = ObjectAnimator.ofFloat(topRollView, "translationX", 1.0f, -context.getResources().getDimension(R.dimen.psd_top_roll_shift));
                        ObjectAnimator animateTranslateX2 = ObjectAnimator.ofFloat(topText, "translationX", 1.0f, -context.getResources().getDimension(R.dimen.psd_top_roll_shift));
                        animateTranslateX1.setDuration(500L);
                        animateTranslateX2.setDuration(500L);
                        AnimatorSet animatorRoll = new AnimatorSet();
                        animatorRoll.playTogether(animateTranslateX1, animateTranslateX2);
                        animatorRoll.start();
                    }
                });
            }
        });

        // Step 4: a repeat count of 5 plays the 0.7 s glow six times, 4.2 s in all, before step 5
        // may start.
        ObjectAnimator fadeIn1 = ObjectAnimator.ofFloat(glowIcon, "alpha", 0.0f, 0.5f, 1.0f);
        fadeIn1.setDuration(700L);
        fadeIn1.setRepeatCount(5);
        fadeIn1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                glowIcon.setVisibility(View.VISIBLE);
            }
        });

        // Step 5, 1 s: bubbleLayout shrinks to 0.2 and fades while moving onto centerLayout, which
        // is shown as the step starts and is hidden at its end.
        ObjectAnimator scaleOutX1 = ObjectAnimator.ofFloat(bubbleLayout, "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY1 = ObjectAnimator.ofFloat(bubbleLayout, "scaleY", 1.0f, 0.2f);
        scaleOutX1.setDuration(1000L);
        scaleOutY1.setDuration(1000L);
        // The offset uses getTop() values read when the entrance is built, not when step 5 runs;
        // tops of 300 and 100 px, for example, move the bubble 200 px down.
        ObjectAnimator translateOutY = ObjectAnimator.ofFloat(bubbleLayout, "translationY", 1.0f, (float)(centerLayout.getTop() - bubbleLayout.getTop()));
        ObjectAnimator translateOutX = ObjectAnimator.ofFloat(bubbleLayout, "translationX", 1.0f, -DeviceUtils.dpToPx((int)context.getResources().getDimension(R.dimen.psd_shift_x)));
        translateOutY.setDuration(1000L);
        translateOutX.setDuration(1000L);
        ObjectAnimator fadeOut1 = ObjectAnimator.ofFloat(bubbleLayout, "alpha", 1.0f, 0.0f);
        fadeOut1.setDuration(1000L);

        AnimatorSet animatorSet3 = new AnimatorSet();
        animatorSet3.play(scaleOutX1).with(scaleOutY1).with(translateOutY).with(translateOutX).with(fadeOut1);
        animatorSet3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                centerLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bubbleLayout.setVisibility(View.INVISIBLE);
            }
        });

        // Step 6, 3 s: centerLayout swells to 1.3 times its size while the bottom roll starts
        // alongside, sliding bottomRollView and bottomText left by psd_bottom_roll_shift near its
        // end.
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(centerLayout, "scaleX", 1.0f, 1.3f);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(centerLayout, "scaleY", 1.0f, 1.3f);
        scaleUpX.setDuration(3000L);
        scaleUpY.setDuration(3000L);

        AnimatorSet animatorSet4 = new AnimatorSet();
        animatorSet4.playTogether(scaleUpX, scaleUpY);
        animatorSet4.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                bottomRollView.startRoll(19, PrivateSpaceApplication.priceRollTarget + 2, false, 3000, new NumberRollView.RollEndListener() {
                    @Override
                    public void onRollNearEnd() {
                        ObjectAnimator animateBottomTranslateX1 = ObjectAnimator.ofFloat(bottomRollView, "translationX", 1.0f, -context.getResources().getDimension(R.dimen.psd_bottom_roll_shift));
                        ObjectAnimator animateBottomTranslateX2 = ObjectAnimator.ofFloat(bottomText, "translationX", 1.0f, -context.getResources().getDimension(R.dimen.psd_bottom_roll_shift));
                        animateBottomTranslateX1.setDuration(500L);
                        animateBottomTranslateX2.setDuration(500L);
                        AnimatorSet animatorBottom = new AnimatorSet();
                        animatorBottom.playTogether(animateBottomTranslateX1, animateBottomTranslateX2);
                        animatorBottom.start();
                    }
                });
            }
        });

        // Step 7: pulseLayout wobbles through 1.2 and 0.8; a repeat count of 2 gives three cycles,
        // 1.5 s in all.
        ObjectAnimator scaleUpX2 = ObjectAnimator.ofFloat(pulseLayout, "scaleX", 1.0f, 1.2f, 1.0f, 0.8f, 1.0f);
        ObjectAnimator scaleUpY2 = ObjectAnimator.ofFloat(pulseLayout, "scaleY", 1.0f, 1.2f, 1.0f, 0.8f, 1.0f);
        scaleUpX2.setDuration(500L);
        scaleUpX2.setRepeatCount(2);
        scaleUpY2.setDuration(500L);
        scaleUpY2.setRepeatCount(2);

        AnimatorSet animatorSet5 = new AnimatorSet();
        animatorSet5.playTogether(scaleUpX2, scaleUpY2);
        animatorSet5.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });

        // Step 8, 0.2 s: centerLayout shrinks back from 1.3 to its normal size.
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(centerLayout, "scaleX", 1.3f, 1.0f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(centerLayout, "scaleY", 1.3f, 1.0f);
        scaleDownX.setDuration(200L);
        scaleDownY.setDuration(200L);

        AnimatorSet animatorSet6 = new AnimatorSet();
        animatorSet6.playTogether(scaleDownX, scaleDownY);

        // Step 9, 0.8 s: badgeIcon pops from zero size, is hidden again at the end, and the owner
        // is then told through onPopupFinished.
        ObjectAnimator burstScaleX = ObjectAnimator.ofFloat(this.badgeIcon, "scaleX", 0.0f, 1.0f);
        ObjectAnimator burstScaleY = ObjectAnimator.ofFloat(this.badgeIcon, "scaleY", 0.0f, 1.0f);
        burstScaleX.setDuration(800L);
        burstScaleY.setDuration(800L);

        AnimatorSet animatorSet7 = new AnimatorSet();
        animatorSet7.playTogether(burstScaleX, burstScaleY);
        animatorSet7.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                badgeIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                badgeIcon.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onPopupFinished();
                }
            }
        });

        // Step 10, 1 s: centerLayout fades out, and once it has gone the window dim drops to zero
        // until step 11 sets it back to 0.6.
        ObjectAnimator fadeOut2 = ObjectAnimator.ofFloat(centerLayout, "alpha", 1.0f, 0.0f);
        fadeOut2.setDuration(1000L);
        fadeOut2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setDimAmount(0.0f);
            }
        });

        // Step 11, 1 s: closeLayout grows from 0.2, and its start restores the dim, stores the
        // deadline and starts the countdown.
        ObjectAnimator scaleInX3 = ObjectAnimator.ofFloat(closeLayout, "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY3 = ObjectAnimator.ofFloat(closeLayout, "scaleY", 0.2f, 1.0f);
        scaleInX3.setDuration(1000L);
        scaleInY3.setDuration(1000L);

        AnimatorSet animatorSet8 = new AnimatorSet();
        animatorSet8.playTogether(scaleInX3, scaleInY3);
        animatorSet8.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setDimAmount(0.6f);
                closeLayout.setVisibility(View.VISIBLE);
                // A stored time of zero means no deadline yet; a deadline already past is replaced
                // too, while a future one is kept, so reopening does not extend it. Stored 0 or a
                // time an hour ago both get getTimeAfter24Hours, while one due in an hour stays.
                long redPacketCountdownTime = AppPrefs.getRedPacketCountdownTime(context);
                long currentTimeMillis = System.currentTimeMillis();
                if (redPacketCountdownTime != 0L) {
                    if (redPacketCountdownTime < currentTimeMillis) {
                        Long timeAfter24Hours = DeviceUtils.getTimeAfter24Hours();
                        AppPrefs.setRedPacketCountdownTime(context, timeAfter24Hours);
                    }
                } else {
                    Long timeAfter24Hours2 = DeviceUtils.getTimeAfter24Hours();
                    AppPrefs.setRedPacketCountdownTime(context, timeAfter24Hours2);
                }
                // First tick runs at once; startCountdown re-arms it every second after that.
                countdownHandler.sendEmptyMessage(0);
            }
        });

        // Step 12: clickIcon pulses forever, so mainAnimatorSet never ends on its own and is
        // stopped only by dismiss.
        ObjectAnimator pulseX = ObjectAnimator.ofFloat(clickIcon, "scaleX", 1.0f, 1.1f, 0.9f, 1.0f);
        ObjectAnimator pulseY = ObjectAnimator.ofFloat(clickIcon, "scaleY", 1.0f, 1.1f, 0.9f, 1.0f);
        pulseX.setDuration(1000L);
        pulseY.setDuration(1000L);
        pulseY.setRepeatCount(ValueAnimator.INFINITE);
        pulseX.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet animatorSet9 = new AnimatorSet();
        animatorSet9.playTogether(pulseX, pulseY);

        mainAnimatorSet = new AnimatorSet();
        // playSequentially starts each step when the previous one ends; steps 1 to 11 add up to
        // 15.2 s before the endless pulse.
        mainAnimatorSet.playSequentially(animatorSet1, translateY1, animatorSet2, fadeIn1, animatorSet3,
                animatorSet4, animatorSet5, animatorSet6, animatorSet7, fadeOut2, animatorSet8, animatorSet9);
        mainAnimatorSet.start();
    }

    /**
     * Must run before playEntranceAnimations or onClick, which use these fields without null
     * checks.
     */
    public final void bindViews() {
        bubbleLayout = findViewById(R.id.rl_balloon_layout);
        rotateIcon = findViewById(R.id.iv_rotate);
        glowIcon = findViewById(R.id.iv_light);
        bounceIcon = findViewById(R.id.iv_bounce);
        ribbonLayout = findViewById(R.id.rl_red_tag);
        titleText = findViewById(R.id.tv_layout_title);

        topRollView = findViewById(R.id.tv_top_roll);
        topText = findViewById(R.id.tv_top_red);
        // The same 19 that startRoll later receives as its first argument.
        topRollView.setContent(19);

        centerLayout = findViewById(R.id.rl_center_layout);
        badgeIcon = findViewById(R.id.iv_burst);
        bottomRollView = findViewById(R.id.tv_roll);
        bottomText = findViewById(R.id.tv_bottom_red);

        oldPriceText = findViewById(R.id.tv_old_price);
        // setFlags replaces the whole flag set and so clears anti-aliasing, which is turned back
        // on next.
        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        oldPriceText.getPaint().setAntiAlias(true);

        bottomRollView.setContent(19);
        pulseLayout = findViewById(R.id.rl_click_red);
        closeLayout = findViewById(R.id.rl_close_layout);
        clickIcon = findViewById(R.id.iv_click);
        expireText = findViewById(R.id.tv_text_expire);
        clickIcon.setOnClickListener(this);
    }

    /**
     * Replaces any earlier callback; passing null turns callbacks off.
     */
    public void setListener(PopupCallback listener) {
        this.listener = listener;
    }

    public final void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dialog window fills the screen.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Writes the full attributes back so the change takes effect; called with 0 after step 10 and
     * with 0.6 at step 11.
     */
    public final void setDimAmount(float dimAmount) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = dimAmount;
        window.setAttributes(layoutParams);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_private_space;
    }

    @Override
    public AnimatorSet getEnterAnimator() {
        // Returns null; the entrance is driven from onWindowFocusChanged instead.
        return null;
    }

    @Override
    public AnimatorSet getExitAnimator() {
        // Returns null; the click path runs its own shrink before calling dismiss.
        return null;
    }
}
