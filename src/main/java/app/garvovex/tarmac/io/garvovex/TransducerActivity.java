/*
 * Shows live pressure from a bound transducer in a header and steps the user through three pager
 * pages: pick an offline product, pick a droplet size, then monitor. Adapter callbacks store each
 * choice and advance the pager, and back steps it back one page while clearing the choice being
 * left. Once the device service binds and the device is connected, loadData registers a listener
 * whose readings are posted to the main thread, converted when the unit preference calls for it,
 * shown in the header and passed to the monitoring fragment. setStatus colours the header and runs
 * a pulsing alpha animator for off-target states, and the monitoring fragment is added as a second
 * listener on that same animator.
 */
package app.garvovex.tarmac.io.garvovex;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.garvovex.tarmac.io.garvovex.adapters.DropletSizeAdapter;
import app.garvovex.tarmac.io.garvovex.adapters.OfflineProductsAdapter;
import app.garvovex.tarmac.io.garvovex.domain.DropletSize;
import app.garvovex.tarmac.io.garvovex.domain.Product;
import app.garvovex.tarmac.io.garvovex.fragments.DropletSizesFragment;
import app.garvovex.tarmac.io.garvovex.fragments.MonitoringFragment;
import app.garvovex.tarmac.io.garvovex.fragments.OfflineProductsFragment;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.networking.RestClientConstants;
import app.garvovex.tarmac.io.garvovex.services.SprayDeviceMgt;
import app.garvovex.tarmac.io.garvovex.services.TransducerMgt;
import app.garvovex.tarmac.io.garvovex.views.MonitoringDropletSizeView;

import io.tarmac.commons.ui.SmartFragmentStatePagerAdapter;

import java.math.BigDecimal;

import org.parceler.Parcels;

public class TransducerActivity extends DeviceAwareActivity implements OfflineProductsAdapter.OfflineProductsListener,
        DropletSizeAdapter.DropletSizeListener,
        ValueAnimator.AnimatorUpdateListener {

    /**
     * Bundle keys under which the two selections survive activity recreation.
     */
    private static final String EXTRA_CURRENT_PRODUCT = "currentProduct";
    private static final String EXTRA_CURRENT_DROPLET_SIZE = "currentDropletSize";

    private TextView mPressureFieldTV;
    private TextView mPressureUnitTV;
    private ViewPager mBottomContainerVP;
    private RelativeLayout mPressureHeaderRL;
    private MyPagerAdapter mMyPagerAdapter;
  
    private TransducerMgt mTransducerMgt;

    /**
     * Null until setStatus is first called, and isAnimationRequired treats null as not pulsing.
     */
    private MonitoringDropletSizeView.Status mStatus;
    private ValueAnimator mAlphaAnimator;

    private DropletSize mCurrentDropletSize;
    private Product mCurrentOfflineProduct;

    /**
     * Created in onCreate, so posted work runs on the main thread's queue, where the pager
     * callback and pressure updates touch views.
     */
    private Handler mHandler;

    /**
     * Page indexes follow the selection flow, and getItem must return a fragment for every index
     * below PAGE_COUNT.
     */
    private static final int PAGE_COUNT = 3;
    private static final int PAGE_INDEX_OFFLINE_PRODUCTS = 0;
    private static final int PAGE_INDEX_DROPLET_SIZE = 1;
    private static final int PAGE_INDEX_MONITORING = 2;
    private AppPreferenceManager mAppPreferences;

    @Override
    protected int getContentLayoutId() {
        return R.layout.content_transducer;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, TransducerActivity.class);
    }

    /**
     * The device id is stored under the base class's extra key.
     */
    public static Intent createIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, TransducerActivity.class);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPressureFieldTV = findViewById(R.id.pressureValueTV);
        mPressureUnitTV = findViewById(R.id.pressureUnitTV);

        mBottomContainerVP = findViewById(R.id.bottomContainerVP);
        mMyPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mBottomContainerVP.setAdapter(mMyPagerAdapter);

        mPressureHeaderRL = findViewById(R.id.pressureHeaderRL);

        mHandler = new Handler();

        mAlphaAnimator = createStatusAlphaAnimator();
        mAlphaAnimator.addUpdateListener(this);

        // Restores both choices, and jumps straight to monitoring only when both a product and a
        // droplet size were chosen; otherwise the pager stays on its default page.
        if (savedInstanceState != null) {
            mCurrentOfflineProduct = Parcels.unwrap(savedInstanceState.getParcelable(EXTRA_CURRENT_PRODUCT));
            mCurrentDropletSize = Parcels.unwrap(savedInstanceState.getParcelable(EXTRA_CURRENT_DROPLET_SIZE));

            if (mCurrentOfflineProduct != null && mCurrentDropletSize != null) {
                mBottomContainerVP.setCurrentItem(PAGE_INDEX_MONITORING);
            }
        }

        mAppPreferences = new AppPreferenceManager(this);

        mPressureUnitTV.setText(RestClientConstants.getUnitLabelForParameter(this, RestClientConstants.DROPLET_PRESSURE));

        // A limit of 3 on each side keeps all three pages alive, so the registered fragments are
        // not torn down while the user moves between pages.
        mBottomContainerVP.setOffscreenPageLimit(PAGE_COUNT);
        mBottomContainerVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Posting defers the margin change until after the page switch has been handled.
                // On the monitoring page the header's top margin becomes the fragment's
                // actual-pressure y, rounded to whole pixels (123.6 gives 124). On other pages the
                // margin returns to 0.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPressureHeaderRL.getLayoutParams();
                        if (position == PAGE_INDEX_MONITORING) {
                            layoutParams.setMargins(0, Math.round(getMonitoringFragment().getYForActualPressure()), 0, 0);
                        } else {
                            layoutParams.setMargins(0, 0, 0, 0);
                        }
                        mPressureHeaderRL.setLayoutParams(layoutParams);
                    }
                });

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen stays on only while this activity is in the foreground, because onPause
        // clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Restarts the pulse after onPause cancelled it, but only for off-target states.
        if (isAnimationRequired()) {
            mAlphaAnimator.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (mAlphaAnimator != null) {
            mAlphaAnimator.cancel();
        }
    }

    @Override
    public void offlineProductSelected(Product product) {
        mCurrentOfflineProduct = product;
        mBottomContainerVP.setCurrentItem(PAGE_INDEX_DROPLET_SIZE);
        // The product is stored before the droplet sizes are loaded, and the pager moves to that
        // page first.
        getDropletSizesFragment().loadDropletSizes();
    }

    @Override
    public void dropletSizeSelected(DropletSize dropletSize) {
        mCurrentDropletSize = dropletSize;
        mBottomContainerVP.setCurrentItem(PAGE_INDEX_MONITORING);
    }

    /**
     * Null until a droplet size is picked, and reset to null when back leaves the monitoring page.
     */
    public DropletSize getCurrentDropletSize() {
        return mCurrentDropletSize;
    }

    public Product getCurrentOfflineProduct() {
        return mCurrentOfflineProduct;
    }

    @Override
    protected void onDeviceServiceBound() {
        // Without a bound device there is nothing to read from, so the screen keeps its default
        // title and loads nothing.
        if (mSprayDevice == null) return;

        // The cast requires this device's management object to be a TransducerMgt.
        mTransducerMgt = (TransducerMgt)mSprayDevice.getSprayDeviceMgt();

        // A custom name takes priority over the device name, and if both are null the title is
        // left unchanged.
        if (mSprayDevice.getCustomName() != null) {
            setTitle(mSprayDevice.getCustomName());
        } else if (mSprayDevice.getName() != null) {
            setTitle(mSprayDevice.getName());
        }

        // A device that is not yet connected gets its data later, when onConnectionStatusChanged
        // sees the Connected state.
        if (mSprayDevice.isConnected()) {
            loadData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Detaching the listener stops pressure updates while the activity is hidden, and only
        // another loadData call registers a new one.
        if (mTransducerMgt != null) {
            mTransducerMgt.setListener(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(EXTRA_CURRENT_PRODUCT, Parcels.wrap(mCurrentOfflineProduct));
        outState.putParcelable(EXTRA_CURRENT_DROPLET_SIZE, Parcels.wrap(mCurrentDropletSize));
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.transducer_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_transducer_settings:
                // Without a bound device there are no settings to open.
                if (mSprayDevice != null) {
                    startActivity(TransducerSettingsActivity.createIntent(this, mSprayDevice.getId()));
                }
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onConnectionStatusChanged() {
        // If there is no TransducerMgt, any connection change closes the screen before the base
        // class handles it.
        if (mTransducerMgt == null) {
            finish();
            return;
        }
        super.onConnectionStatusChanged();
        // Connected reloads the data and Disconnected hides the overlay, while any other state
        // leaves the overlay as it is.
        if (mTransducerMgt.getState() == SprayDeviceMgt.State.Connected) {
            loadData();
        } else if (mTransducerMgt.getState() == SprayDeviceMgt.State.Disconnected) {
            hideLoadingLayer();
        }

    }

    /**
     * The loading layer stays up until the first reading reaches updatePressureInPSI, which hides
     * it. Each call replaces the previous listener.
     */
    public void loadData() {
        showLoadingLayer();
        this.mTransducerMgt.setListener(new TransducerMgt.TransducerListener() {
            @Override
            public void pressureChanged(final BigDecimal pressureInPSI) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePressureInPSI(pressureInPSI);
                    }
                });
            }
        });
    }

    /**
     * The reading is converted from PSI only when the unit preference matches that id; otherwise
     * the raw PSI value is used. It is then formatted with one decimal place, sent to the
     * monitoring fragment if that fragment exists, and the loading layer is hidden.
     */
    private void updatePressureInPSI(BigDecimal pressureInPSI) {
        // Units id 3 shows pressure in bar
        if(mAppPreferences.getUnitsId()==AppPreferenceManager.UNITS_ID_LITRES_PER_HA) {
            pressureInPSI = FormatUtils.convertPsiToBar(pressureInPSI);
        }

        mPressureFieldTV.setText(FormatUtils.formatDecimalValue(pressureInPSI, true, 1));

        // Without both a product and a droplet size there is no target to compare against, so the
        // header falls back to NORMAL; with both, the status is left for other callers of
        // setStatus to set.
        if (mCurrentOfflineProduct == null || mCurrentDropletSize == null) {
            setStatus(MonitoringDropletSizeView.Status.NORMAL);
        }

        // The fragment is null when the adapter has not registered the monitoring page yet.
        MonitoringFragment fragment = getMonitoringFragment();
        if (fragment != null) {
            fragment.setPressure(pressureInPSI);
        }

        hideLoadingLayer();
    }

    private MonitoringFragment getMonitoringFragment() {
        return (MonitoringFragment)mMyPagerAdapter.getRegisteredFragment(PAGE_INDEX_MONITORING);
    }

    private DropletSizesFragment getDropletSizesFragment() {
        return (DropletSizesFragment)mMyPagerAdapter.getRegisteredFragment(PAGE_INDEX_DROPLET_SIZE);
    }

    @Override
    public void deleteOfflineProduct(Product product) {

    }

    /**
     * Back steps one page and clears the choice made on the page being left. From monitoring (2),
     * the droplet size is cleared and the pager goes to page 1. From the droplet page (1), the
     * product is cleared and the pager goes to page 0. On page 0 the default back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        int currentItem = mBottomContainerVP.getCurrentItem();
        if (currentItem > 0) {
            if (currentItem == PAGE_INDEX_MONITORING) {
                mCurrentDropletSize = null;
            } else if (currentItem == PAGE_INDEX_DROPLET_SIZE) {
                mCurrentOfflineProduct = null;
            }

            mBottomContainerVP.setCurrentItem(currentItem - 1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the three pages by index, and the base adapter keeps the instances that the activity
     * looks up with getRegisteredFragment.
     */
    public class MyPagerAdapter extends SmartFragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case PAGE_INDEX_OFFLINE_PRODUCTS:
                    return new OfflineProductsFragment();
                case PAGE_INDEX_DROPLET_SIZE:
                    return new DropletSizesFragment();
                case PAGE_INDEX_MONITORING:
                    return new MonitoringFragment();
                default:
                    // getCount never asks for a position outside 0 to 2, so this branch is not
                    // reached.
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == PAGE_INDEX_MONITORING) {
                // Each time the monitoring fragment is instantiated, it is added to the header
                // animator's listeners, so it receives the same animated alpha values as the
                // header.
                mAlphaAnimator.addUpdateListener((MonitoringFragment) fragment);
            }

            return fragment;
        }

    }

    /**
     * Only the two off-target states pulse the header.
     */
    private boolean isAnimationRequired() {
        return mStatus == MonitoringDropletSizeView.Status.OFF_TARGET ||
                mStatus == MonitoringDropletSizeView.Status.WAY_OFF_TARGET;
    }

    /**
     * Returns early for an unchanged status, so repeated readings do not restart the pulse.
     * Otherwise it cancels any running pulse, resets alpha to 1 so steady states are fully opaque,
     * restarts the pulse when needed, and picks the colour for the new status.
     */
    public void setStatus(MonitoringDropletSizeView.Status status) {
        if (mStatus == status) return;

        mStatus = status;

        if (mAlphaAnimator != null) {
            mAlphaAnimator.cancel();
        }

        mPressureHeaderRL.setAlpha(1);

        if (isAnimationRequired()) {
            mAlphaAnimator.start();
        }

        switch (status) {
            case OFF_TARGET:
                mPressureHeaderRL.setBackgroundColor(getResources().getColor(R.color.off_target));
                break;
            case WAY_OFF_TARGET:
                mPressureHeaderRL.setBackgroundColor(getResources().getColor(R.color.way_off_target));
                break;
            case ON_TARGET:
                mPressureHeaderRL.setBackgroundColor(getResources().getColor(R.color.target));
                break;
            case NORMAL:
                mPressureHeaderRL.setBackgroundColor(getResources().getColor(R.color.colorPrimaryLight));
                break;
        }
    }

    /**
     * Returns 0 until the header has been measured by a layout pass.
     */
    public int getActualPressureHeight() {
        return mPressureHeaderRL.getMeasuredHeight();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The value moves between 1 and 0.75, set by createStatusAlphaAnimator.
        float value = (Float)animation.getAnimatedValue();
        mPressureHeaderRL.setAlpha(value);
    }

    /**
     * Fades from 1 to 0.75 over 350 ms and then back, with no end, so one full pulse takes 700 ms;
     * cancel is the only way to stop it.
     */
    public static ValueAnimator createStatusAlphaAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0.75f).setDuration(350);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }
}
