/*
 * Shows a splash screen that plays a blink, then an alpha animation, then a fade-out, and at that
 * point opens MainActivity and closes itself. onCreate hides whichever action bar is present and
 * puts a randomly picked drawable on the image. It then chains the animations through listeners:
 * the end of animationBlink starts alphaAnimation, and the end of alphaAnimation starts the
 * fade-out and the next screen. Any exception in onCreate is shown as a long toast.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class ActivitySplashscreen extends AppCompatActivity {
    Context context;
    ImageView splashImage;
    TextView splashText;
    LinearLayout splashLayout;
    void showToast(String msg) {
        Toast.makeText(getBaseContext(),msg,Toast.LENGTH_LONG).show();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        try {
            context=ActivitySplashscreen.this;
            // Each hide call has its own try, so a null action bar of one kind throws and is
            // ignored without stopping the other from being hidden.
            try {
                getActionBar().hide();
            }catch (Exception  ex)
            {

            }

            try {
                getSupportActionBar().hide();
            }catch (Exception  ex)
            {

            }
            // This 1000 ms blink repeats without end; on the image and text it is replaced below
            // by animationBlink, because a view holds one animation at a time.
            Animation blinkAlphaAnimation=AnimationUtils.loadAnimation(context,R.anim.blink);
            blinkAlphaAnimation.setInterpolator(new LinearInterpolator());
            blinkAlphaAnimation.setRepeatCount(Animation.INFINITE);
            blinkAlphaAnimation.setDuration(1000);

            splashImage=findViewById(R.id.splash);
            splashText = findViewById(R.id.txtSplash);
            splashLayout=findViewById(R.id.lin_lay);

            splashLayout.setAnimation(blinkAlphaAnimation);
            splashImage.startAnimation(blinkAlphaAnimation);
            splashText.setAnimation(blinkAlphaAnimation);


            splashImage.setScaleType(ImageView.ScaleType.FIT_XY);

            // create array of wallpaper images
            int[] wallPicArray = new int[]{R.drawable.bg_notify,R.drawable.bg_notify,R.drawable.bg_notify};

            // create random number for select the randome wallpaper image
            Random  random=new Random();
            // nextInt(length) returns 0 to length-1, so with three entries the index is 0, 1 or 2
            // and always in range.
            int rndNumber = random.nextInt (wallPicArray.length);
            Drawable picDraw= context.getResources().getDrawable(wallPicArray[rndNumber]);


            splashImage.setImageDrawable(picDraw);



            final Animation alphaAnimation;
            final Animation animationBlink;
            final Animation out;
            alphaAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.alpha);
            animationBlink = AnimationUtils.loadAnimation(getBaseContext(), R.anim.blink);
            out = AnimationUtils.loadAnimation(getBaseContext(), R.anim.abc_fade_out);


            splashImage.startAnimation(animationBlink);
            splashText.startAnimation(animationBlink);

            // onCreate runs on the UI thread before any frame is drawn, so attaching the listeners
            // after startAnimation still catches the end of each animation.
            animationBlink.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Second stage: alphaAnimation replaces the finished blink on both views.
                    splashImage.startAnimation(alphaAnimation);
                    splashText.startAnimation(alphaAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Final stage: start the fade-out and launch MainActivity in the same
                    // callback; finish removes the splash, so Back from MainActivity does not
                    // return here.
                    splashImage.startAnimation(out);
                    splashText.startAnimation(out);
                    Intent i = new Intent(ActivitySplashscreen.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });









        }catch (Exception ex)
        {
            // After a failure here the screen stays open, because the move to MainActivity is only
            // triggered from the alpha listener.
            showToast(ex.getMessage());
        }

    }
}
