/*
 * Plays a burst of flower particles from a random horizontal position. A bitmap decoded from a
 * resource is shown in an ImageView, placed at a random left margin, and used as the anchor for a
 * Leonids particle emission. The image is then hidden shortly afterwards. The resource-id
 * constructor needs an Activity context, because it reads the display size through it, and
 * playAnim casts the context to Activity for the particle system and the UI-thread callback.
 */
package com.wellavan.dhcloud.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.plattysoft.leonids.ParticleSystem;

import java.util.Random;

public class ScatterFlowerView extends RelativeLayout{
	public ImageView flowerImage;
	private RelativeLayout.LayoutParams layoutParams;
	private Bitmap bitmap;
	private Context context;
	private Random random = new Random();
	private int screenHeight;
	private int screenWidth;

    private ParticleSystem particleSystem;
	
	/**
	 * Reads the display width and height once; playAnim later picks its margin from that width.
	 */
	public ScatterFlowerView(Context context,int resId) {
		super(context);
		this.context = context;
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        screenWidth = d.getWidth();
        screenHeight = d.getHeight();
		initView(context);
	}

    public void initParticleSystem() {
        // Built fresh on every playAnim call. It holds up to 1000 particles of the flower bitmap,
        // each living 3000 ms, scaled 0.5 to 1, spinning at 90 to 180 degrees per second, and
        // fading over its last 200 ms on an accelerating curve.
        particleSystem = new ParticleSystem((Activity)context, 1000, bitmap, 3000L);
        particleSystem.setScaleRange(0.5f, 1);
        particleSystem.setSpeedRange(0.06f, 0.5f);
        particleSystem.setRotationSpeedRange(90.0F, 180.0F);
        particleSystem.setFadeOut(200L, new AccelerateInterpolator());
    }
	
	public ScatterFlowerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ScatterFlowerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	
	public void initView(Context cxt) {
		flowerImage = new ImageView(cxt);
		flowerImage.setImageBitmap(bitmap);
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		flowerImage.setLayoutParams(layoutParams);
		addView(flowerImage);
	}

	public void playAnim() {
		flowerImage.setVisibility(View.VISIBLE);
        // nextInt gives a margin from 0 to screenWidth - 1, for example 0 to 1079 on a display
        // 1080 pixels wide.
        int x = random.nextInt(screenWidth);
        layoutParams.leftMargin = x;
        flowerImage.setLayoutParams(layoutParams);
        initParticleSystem();
        final ParticleSystem system = particleSystem;
        // Emits 300 particles per second for 1000 ms from the top centre of the image, once the
        // image has been laid out at its new margin.
        flowerImage.post(new Runnable() {
            @Override
            public void run() {
                system.emitWithGravity(flowerImage, Gravity.TOP | Gravity.CENTER_HORIZONTAL , 300 , 1000);
            }
        });
        // A background thread waits 100 ms and then hides the image on the UI thread, so the image
        // itself is visible only briefly while the particles carry the effect.
        new Thread() {
            public void run() {
                SystemClock.sleep(100);
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        flowerImage.setVisibility(View.GONE);
                    }
                });
            }
        }.start();
	}

}
