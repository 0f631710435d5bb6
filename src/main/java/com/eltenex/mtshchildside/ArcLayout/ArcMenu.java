/*
 * A RelativeLayout that inflates arc_menu, which holds an ArcLayout of menu items and a control
 * area with a hint icon. Pressing the control toggles the ArcLayout and swaps the hint icon.
 * addItem wraps each item's click listener. On a tap, the tapped item grows and fades over 400 ms
 * while the others shrink and fade over 300 ms, and the caller's listener runs at once. When the
 * tapped item's animation ends, collapse clears every item's animation and closes the arc. Setup
 * order matters: initView creates itemLayout, which applyAttributes then writes into.
 */
package com.eltenex.mtshchildside.ArcLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltenex.mtshchildside.R;

public class ArcMenu extends RelativeLayout {

    /**
     * Every item added through addItem becomes a child here, and clearItems removes them all.
     */
    public ArcLayout itemLayout;
    /**
     * Assigned in initView only after the touch listener is set. The listener reads it on later
     * touches, by which time it is filled.
     */
    public ImageView controlHint;

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initView must come before applyAttributes, which writes the arc range and child size
        // into itemLayout.
        initView(context);
        applyAttributes(attrs);
    }
    /**
     * No attributes are given here, so the ArcLayout keeps its own arc and child-size settings.
     */
    public ArcMenu(Context context) {
        super(context);
        initView(context);
    }

    public void clearItems(){
        itemLayout.removeAllViews();
    }

    public final void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.arc_menu, this);

        itemLayout = findViewById(R.id.item_layout);
        final ViewGroup controlLayout = findViewById(R.id.control_layout);
        controlLayout.setClickable(true);
        controlLayout.setOnTouchListener(new OnTouchListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The icon is picked from the state before toggling. An expanded menu about to
                // close shows family_phone_number_weibo; otherwise family_phone_number_boda is
                // shown.
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    if (itemLayout.isExpanded()) {
                        controlHint.setImageResource(R.drawable.family_phone_number_weibo);
                    } else {
                        controlHint.setImageResource(R.drawable.family_phone_number_boda);
                    }
                    itemLayout.switchState(true);
                }
                // Returning false leaves the event unconsumed, so the control layout's own
                // clickable touch handling still runs.
                return false;
            }
        });

        controlHint = findViewById(R.id.control_hint);
    }

    public final void applyAttributes(AttributeSet attrs) {
        // With null attrs nothing changes. A missing childSize attribute falls back to
        // itemLayout's current size, so the size is left as it is.
        if (attrs != null) {
            // The 270 to 360 defaults give a quarter arc.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ArcLayout, 0, 0);

            float fromDegrees = typedArray.getFloat(R.styleable.ArcLayout_fromDegrees, 270.0f);
            float toDegrees = typedArray.getFloat(R.styleable.ArcLayout_toDegrees, 360.0f);
            itemLayout.setArc(fromDegrees, toDegrees);

            int childSize = typedArray.getDimensionPixelSize(R.styleable.ArcLayout_childSize, itemLayout.getChildSize());
            itemLayout.setChildSize(childSize);

            // The TypedArray is returned to the system once all values are read; it must not be
            // used after this.
            typedArray.recycle();
        }
    }

    public void addItem(View item, OnClickListener listener) {
        itemLayout.addView(item);
        // The listener may be null. In that case a tap still plays the animations and collapses
        // the menu.
        item.setOnClickListener(wrapClickListener(listener));
    }

    public final OnClickListener wrapClickListener(final OnClickListener listener) {
        return new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The tapped item gets the longer 400 ms animation, against 300 ms for the others,
                // so its end, which triggers collapse, comes after the others have finished.
                Animation expandAnimation = applyAnimation(view, true, 400);
                expandAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A zero delay defers collapse to a later pass of the UI thread's queue
                        // instead of running it inside this animation callback.
                        ArcMenu.this.postDelayed(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
                            @Override
                            public void run() {
                                collapse();
                            }
                        }, 0);
                    }
                });

                int itemCount = itemLayout.getChildCount();
                for (int i = 0; i < itemCount; i++) {
                    View item = itemLayout.getChildAt(i);
                    if (view != item) {
                        applyAnimation(item, false, 300);
                    }
                }
                // setAnimation only attaches the animations. They begin at the next draw, which
                // this invalidate requests.
                itemLayout.invalidate();
                controlHint.setImageResource(R.drawable.family_phone_number_weibo);
                if (listener != null) {
                    // The listener runs immediately, before any animation finishes.
                    listener.onClick(view);
                }
            }
        };
    }

    public final Animation applyAnimation(View view, boolean expand, long duration) {
        Animation animation = createAnimation(duration, expand);
        view.setAnimation(animation);
        return animation;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public final void collapse() {
        int itemCount = itemLayout.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            itemLayout.getChildAt(i).clearAnimation();
        }
        itemLayout.switchState(false);
    }

    public static Animation createAnimation(long duration, boolean expand) {
        // The true argument makes the set's interpolator, set below, apply to both child
        // animations.
        AnimationSet set = new AnimationSet(true);

        // The pivot is each view's centre (0.5 of its own size). The scale runs from 1 to 2 when
        // expanding and from 1 to 0 otherwise, while the alpha below fades from 1 to 0 in both
        // cases.
        Animation scale = new ScaleAnimation(
                1.0f,
                expand ? 2.0f : 0.0f,
                1.0f,
                expand ? 2.0f : 0.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        set.addAnimation(scale);

        Animation alpha = new AlphaAnimation(1.0f, 0.0f);
        set.addAnimation(alpha);

        set.setDuration(duration);
        set.setInterpolator(new DecelerateInterpolator());
        set.setFillAfter(true);

        return set;

    }

}
