/*
 * Shows one configured row as a horizontally paging slider that wraps around and can advance on
 * its own. After the view is created it fixes the pager height and scroll speed, then loads the
 * row's content asynchronously. The reply pads the list with copies of the last and first items,
 * and swap installs an adapter starting at index 1. Scroll-state callbacks jump off the padding
 * copies so paging looks endless. A main-looper handler flips pages on a timer that every page
 * change restarts, onPause cancels and onResume restarts. Tapping opens the current item, after
 * premium and login checks.
 */
package com.prinorix.ui.base.rows;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.base.BaseFragment;
import com.prinorix.ui.base.single.SectionPageFragment;
import com.prinorix.ui.utils.adapter.SlidePagerAdapter;
import com.prinorix.ui.view.custom.FixedSpeedScroller;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.SharedPreffUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class SliderRowFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Default auto-advance delay in milliseconds, used when constants are absent or give an
     * interval of 0.
     */
    private static final int DEFAULT_AUTO_FLIP_TIMER = 5000;
    protected static final String PARAM_ROW = "param_row";

    private Row row;

    protected ViewPager pager;
    protected SlidePagerAdapter adapter;

    private Handler mAutoFlipHandler;

    /**
     * Advances the pager one page with animation; the wrap handling in onPageScrollStateChanged
     * brings the index back onto a real item after it steps onto a padding copy.
     */
    protected Runnable mAutoFlipRunnable;

    public static SliderRowFragment newInstance(Row row) {
        SliderRowFragment fragment = new SliderRowFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_ROW, row);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            row = (Row) getArguments().getSerializable(PARAM_ROW);
        }

        setUpAutoFlipHandler();
    }

    private void setUpAutoFlipHandler() {
        mAutoFlipHandler = new Handler(Looper.getMainLooper());

        mAutoFlipRunnable = () -> {
            if (pager != null) {
                int i = pager.getCurrentItem() + 1;
                pager.setCurrentItem(i, true);
            }
        };
    }

    private void restartAutoFlipHandler() {
          // The interval comes from constants in seconds and is converted, so 3 gives 3000 ms,
          // while 0 or absent gives 5000 ms.
          long autoAdvanceTime = constants.map(Constants::getSliderAutoAdvanceInterval)
                .filter(s -> s != 0)
                .map(TimeUnit.SECONDS::toMillis)
                .orElse((long) DEFAULT_AUTO_FLIP_TIMER);

        // Pending flips are removed first, so at most one is ever scheduled; a new one is posted
        // only when the row enables auto-advance.
        mAutoFlipHandler.removeCallbacks(mAutoFlipRunnable);

        if (row != null && row.getAutoAdvance()){
            mAutoFlipHandler.postDelayed(mAutoFlipRunnable, autoAdvanceTime);
        }
    }

    protected void loadData() {
        showProgress();
        SharedPreffUtils.resetLastRefreshTime();
        if (App.graph().requestExecutor() != null && row != null) {
            // Loads page 0 of the row; the reply comes back through onDataReceived.
            App.graph().requestExecutor().<CODESContentObject>loadDataAsync(row, 0,
                    response -> onDataReceived(response));
        }
    }

    private void onDataReceived(ContentResponseContainer<CODESContentObject> response) {
        try {
            hideProgress();

            List<CODESContentObject> list = response.getData().getObjects();
            // Count of real items, taken before padding.
            int patchedCount = list.size();

            if (patchedCount > 0) {
                CODESContentObject firstIter = list.get(0);

                // Pad both ends so the pager can wrap around endlessly
                list.add(0, list.get(list.size() - 1));
                // A list [A, B, C] becomes [C, A, B, C, A], so index 1 is the first real item and
                // indexes 0 and 4 are copies.
                list.add(firstIter);

                swap(response.getData().getObjects());
                // Even with items, the row is hidden when swap set no adapter, which happens when
                // the fragment is no longer added.
                checkEmptyResult(adapter == null || adapter.getCount() == 0);
                return;
            }

            if (row != null) {
                Timber.w("list objects for '%s' is empty", row.getEndpoint());
            }
        } catch (DataRequestException e) {
            e.printStackTrace();
        }

        // Reached on an empty list or a failed read.
        checkEmptyResult(true);
    }

    /**
     * Switches this fragment's view between GONE and VISIBLE and reports whether there is content
     * to a SectionPageFragment parent.
     */
    private void checkEmptyResult(boolean isEmpty) {
        if (getView() != null) {
            CODESViewUtils.setVisibility(getView(), isEmpty ? View.GONE : View.VISIBLE);
        }

        if (getParentFragment() instanceof SectionPageFragment) {
            ((SectionPageFragment) getParentFragment()).checkIfNotEmpty(!isEmpty);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_featured, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewPager(view);
        // Installs the 1000 ms scroller before any data arrives.
        setScrollSpeed(1000);
        loadData();
    }

    @Override
    public void onDestroyView() {
        if (pager != null) {
            pager.setAdapter(null);
        }

        super.onDestroyView();
    }

    private void initViewPager(View view) {
        pager = (ViewPager) view.findViewById(R.id.horizontal_pager);

        if (pager != null) {
            // 16:9 aspect ratio (width / height)
            int sliderWidth = getSliderWidth();
            // Height is width / 16 * 9 in integer math, so a width of 1080 px gives 67 * 9 = 603
            // instead of the exact 607.5.
            pager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, sliderWidth / 16 * 9));
        }
    }

    protected int getSliderWidth() {
        // Uses the full screen width from system resources, not the container width; subclasses
        // can override it.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer resumes only once data has produced an adapter.
        if (adapter != null) {
            restartAutoFlipHandler();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAutoFlipHandler != null && mAutoFlipRunnable != null) {
            mAutoFlipHandler.removeCallbacks(mAutoFlipRunnable);
        }
    }

    /**
     * Replaces ViewPager's private mScroller field by reflection with a FixedSpeedScroller so page
     * changes take mDuration ms; if any reflection step fails, the stack trace is printed and the
     * pager keeps its current scroller.
     */
    public void setScrollSpeed(int mDuration) {
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            Interpolator interpolator = new AccelerateDecelerateInterpolator();
            FixedSpeedScroller scroller = new FixedSpeedScroller(pager.getContext(), interpolator);
            scroller.setFixedDuration(mDuration);
            mScroller.set(pager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void swap(List<CODESContentObject> data) {
        Timber.d("swap " + getActivity() + " " + isAdded() + " " + this);
        // getChildFragmentManager, used to build the adapter, needs the fragment to be attached.
        if (!isAdded()) {
            return;
        }
        Timber.d("swap1111");
        adapter = getViewPagerAdapter(data);
        if (pager != null && adapter != null) {
            try {
                pager.setAdapter(adapter);
                // Starts on index 1, the first real item, without animation, then registers for
                // page changes and starts the flip timer.
                pager.setCurrentItem(1, false);

                pager.setOnPageChangeListener(this);
                restartAutoFlipHandler();

            } catch (IllegalStateException ignored) {
            } catch (NullPointerException ignored) {
            }
        }
    }

    protected SlidePagerAdapter getViewPagerAdapter(List<CODESContentObject> data) {
        return new SlidePagerAdapter(getChildFragmentManager(), data);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    @Override
    public void onPageScrollStateChanged(int state) {

        // At rest the normal 1000 ms speed is restored; during a drag it drops to 100 ms.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            setScrollSpeed(1000);
            int position = pager.getCurrentItem();
            // Count without the two padding copies, which is also the index of the last real item.
            int patchedCount = pager.getAdapter().getCount() - 2;

            // A padding copy jumps without animation to its real twin; with [C, A, B, C, A],
            // patchedCount is 3, so index 0 goes to 3 and index 4 goes to 1.
            if (position == 0) {
                pager.setCurrentItem(patchedCount, false);
            } else if (position > patchedCount) {
                pager.setCurrentItem(1, false);
            }

        } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            setScrollSpeed(100);
        }
    }

    @Override
    public void onPageSelected(final int position) {
        // Every selected page, whether swiped or auto-flipped, resets the timer, so a full
        // interval passes after each change.
        restartAutoFlipHandler();
    }

    @Override
    public void onClick(View v) {
        final int pos = pager.getCurrentItem();
        if (adapter != null) {
            // The current index is either a real item or a padding copy holding the same object,
            // so the tap opens the visible item.
            final CODESObject object = adapter.getObject(pos);
            if (object != null) {
                Timber.d("route");
                checkIsPremiumAndOpen((CODESContentObject) object);
            }
        }
    }

    protected void checkIsPremiumAndOpen(CODESContentObject object) {
        // Premium items need a premium user: with no user name a login prompt is shown, otherwise
        // a premium prompt; every other item opens directly.
        if (object.isPremium() && !UserInfoLiveData.isPremiumUser()) {
            if (TextUtils.isEmpty(UserInfoLiveData.getUserName())) {
                DialogUtils.showLoginAlert(getActivity(),
                        getString(R.string.play_registered_only_description),
                        R.string.event_locked_alert,
                        (dialog, which) -> {
                            AnalyticsManager.logEvent(R.string.event_locked_alert, "Alert", "Login/Register");
                            redirectToNav("loginregister");
                        });
            } else {
                showAlertWithPremiumPrompt(getActivity(), object);
            }
        } else {
            openObject(object);
        }
    }

    private void showAlertWithPremiumPrompt(@Nullable Activity activity, CODESObject object) {
        // Learn more routes to the premium nav and cancel closes the dialog; both log the choice
        // under the locked alert event.
        DialogUtils.showAlert(activity,
                R.string.hey,
                R.string.play_premium_only_description,
                R.string.learn_more,
                (dialog, which) -> {
                    AnalyticsManager.logEvent(R.string.event_locked_alert, "Alert", "Learn More");
                    RoutingManager.routeToNav("premium");
                },
                R.string.cancel,
                (dialog, which) -> {
                    AnalyticsManager.logEvent(R.string.event_locked_alert, "Alert", "Cancel");
                    dialog.cancel();
                });
    }

    protected void openObject(CODESContentObject object) {
        Timber.d("openObject");
        // Opening is delegated to RoutingManager.route, which subclasses can override through this
        // method.
        RoutingManager.route(object);
    }
}
