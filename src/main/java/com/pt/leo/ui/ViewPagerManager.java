/*
 * Runs an auto-scrolling image banner with page dots. start fetches the image list off the main
 * thread and hides the parent on failure or an empty list; otherwise it builds the dots and hands
 * the list to showViewPager. The pager has two wrap pages, item 0 and item size + 1, around the
 * real items 1 to size, and its listeners map them to real pages and jump there once scrolling
 * stops. A java.util.Timer sends a message every 3 s to a Handler, which advances one page while
 * mIsLoop is true. Touching the pager clears mIsLoop, and releasing it restarts the timer.
 */
package com.pt.leo.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.pt.leo.R;
import com.pt.leo.api.ImageListRequest;
import com.pt.leo.api.model.Image;
import com.pt.leo.ui.widget.ViewPagerFixed;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.ResponseHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ViewPagerManager {
    private static final String TAG = "ViewPagerManager";
    /**
     * Message code that tells the handler to advance one page.
     */
    private static final int UPDATE_VIEWPAGER = 0X11;
    /**
     * Item 1 is the first real image; item 0 is the wrap page before it.
     */
    private static final int FIRST_PAGE = 1;

    private Context mContext;
    private ViewGroup mParent;
    private ViewPagerFixed mViewPager;
    private LinearLayout mLineLayoutDot;
    /**
     * One dot per image, indexed by real position minus 1; null when there are fewer than two
     * images.
     */
    private List<View> mDots;
    private Timer mTimer;
    private ImagePagerAdapter mAdapter;
    /**
     * Real position (1 to size) of the last selected page; it starts at 1 to match FIRST_PAGE.
     */
    private int previousPosition = 1;
    /**
     * Cleared while a finger is on the pager. Both the timer task and the handler check it, so a
     * tick already queued does not move the page during a touch.
     */
    private boolean mIsLoop = true;
    private ImageListRequest mImageListRequest;

    /**
     * Built with no Looper argument, so it handles messages on the thread that constructed this
     * manager; the timer thread only sends messages, which keeps setCurrentItem on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_VIEWPAGER) {
                if (mIsLoop) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                }
            }
        }
    };

    public ViewPagerManager(
            Context context,
            ViewPagerFixed viewPager,
            LinearLayout dotLayout,
            ViewGroup parent) {
        mParent = parent;
        mViewPager = viewPager;
        mContext = context;
        mLineLayoutDot = dotLayout;
        mImageListRequest = new ImageListRequest();
    }

    /**
     * Sets a new adapter for the list, attaches page, touch and attach listeners that all read the
     * same imageDetails, then shows the first real page and starts the timer. mDots must already
     * be set, since setFirstLocation and onPageSelected read it.
     */
    private void showViewPager(final List<Image> imageDetails) {
        if (mAdapter != null) {
            mAdapter = null;
        }
        mAdapter = new ImagePagerAdapter(imageDetails, mContext);
        mViewPager.setAdapter(mAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {
                // At rest on a wrap page, jump without animation to the real page of the same image.
                int item = mViewPager.getCurrentItem();
                if (state == ViewPager.SCROLL_STATE_IDLE && (item == 0 || item == imageDetails.size() + 1)) {
                    mViewPager.setCurrentItem(item == 0 ? imageDetails.size() : 1, false);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // With 3 images, item 4 is reported as real position 1 and item 0 as position 3,
                // so the dots update as if the wrap had already happened.
                if (position == imageDetails.size() + 1) {
                    position = 1;
                } else if (position == 0) {
                    position = imageDetails.size();
                }

                MyLog.d(TAG, "previousPosition=" + previousPosition + " currentPosition=" + position);

                if (mDots != null) {
                    // The previous position's dot gets ic_dot_focused and the new one gets
                    // ic_dot_normal, the same pairing setFirstLocation uses for the first page.
                    mDots.get(previousPosition - 1).setBackgroundResource(R.drawable.ic_dot_focused);
                    mDots.get(position - 1).setBackgroundResource(R.drawable.ic_dot_normal);
                }

                previousPosition = position;
            }
        });

        mViewPager.setOnViewPagerTouchListener(new ViewPagerFixed.OnViewPagerTouchListener() {

            @Override
            public void onTouchDown() {
                mIsLoop = false;
            }

            @Override
            public void onTouchUp() {
                mIsLoop = true;
                // setTimer cancels the old timer, so after release the next advance comes a full 3
                // s later.
                setTimer(imageDetails.size());
            }
        });

        // The timer runs only while the pager is attached, so a destroyed screen leaves none behind.
        mViewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Reattaching restarts the timer that detaching cancelled.
                setTimer(imageDetails.size());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mTimer != null) {
                    mTimer.cancel();
                }
            }
        });

        setFirstLocation();
        setTimer(imageDetails.size());
    }

    /**
     * A single image gets no timer. Otherwise any earlier timer is cancelled and a new one fires
     * after 3 s and then every 3 s, each tick sending UPDATE_VIEWPAGER while mIsLoop holds.
     */
    private void setTimer(int size) {
        if (size == 1) {
            // don't scroll if there's only one image
            return;
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            public void run() {
                if (mIsLoop) {
                    Message message = new Message();
                    message.what = UPDATE_VIEWPAGER;
                    mHandler.sendMessage(message);
                }
            }

        }, 3000, 3000);
    }

    public void start() {
        // The banner is visible during loading and is hidden again if the request fails, errors or
        // returns no images.
        mParent.setVisibility(View.VISIBLE);
        ViewPagerManager manager = this;
        this.mImageListRequest.requestImageList()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (ResponseHelper.checkSuccessAuto(result)) {
                        List<Image> imageDetails = result.data.items;
                        if (imageDetails.size() < 1) {
                            MyLog.e("error when request image list, image list size is " + imageDetails.size());
                            manager.mParent.setVisibility(View.GONE);
                            return;
                        }
                        // The dots are built before showViewPager so that its first-page setup can
                        // mark dot 0.
                        manager.mDots = this.addDots(this.mLineLayoutDot,
                                ViewPagerManager.fromResToDrawable(this.mContext, R.drawable.ic_dot_focused),
                                imageDetails.size());
                        manager.showViewPager(imageDetails);
                    } else {
                        manager.mParent.setVisibility(View.GONE);
                    }
                }, e -> {
                    manager.mParent.setVisibility(View.GONE);
                    MyLog.e(e, "error when request image list");
                });
    }

    /**
     * Looks up the resource through ContextCompat; addDots receives one such Drawable and sets it
     * on every dot.
     */
    public static Drawable fromResToDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Adds number dots to the layout and returns them in order; with fewer than two, nothing is
     * added and null is returned, which every dot update checks for.
     */
    private List<View> addDots(LinearLayout layout, Drawable drawable, int number) {
        if (number < 2) {
            // we don't need dots if there's fewer than two images
            return null;
        }
        List<View> dots = new ArrayList<>();
        for (int i = 0; i < number; ++i) {
            int id = addDot(layout, drawable);
            dots.add(layout.findViewById(id));
        }
        return dots;
    }

    private int addDot(LinearLayout layout, Drawable drawable) {
        View view = new View(this.mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sizes and margins are raw pixels: each dot is 28 by 8 px with 5 px on each side, so it
        // takes 38 px of width.
        params.width = 28;
        params.height = 8;
        params.setMargins(5, 0, 5, 0);
        view.setLayoutParams(params);
        view.setBackground(drawable);
        // The generated id lets addDots find the view again in the layout.
        view.setId(View.generateViewId());
        layout.addView(view);
        return view.getId();
    }

    private void setFirstLocation() {
        // Starts on the first real image rather than the wrap page at item 0, and marks dot 0 to
        // match the initial previousPosition of 1.
        mViewPager.setCurrentItem(FIRST_PAGE);
        if (mDots != null) {
            mDots.get(0).setBackgroundResource(R.drawable.ic_dot_normal);
        }
    }
}
