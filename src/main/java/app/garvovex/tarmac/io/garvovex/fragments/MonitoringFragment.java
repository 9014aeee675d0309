/*
 * Shows which droplet size the live pressure produces for the current product and target droplet
 * size, and how far that is from the target; both values come from the hosting TransducerActivity.
 * loadData builds an ordered list of pressure intervals: one per distinct droplet size, plus a
 * band below the product's minimum and a band above its maximum. It also adds one indicator view
 * per interval, keyed by size string. setPressure stores a reading, and updateTargetData finds the
 * interval that holds it, sets every indicator's status and reports the overall status back to the
 * activity. Readings have no visible effect until loadData has run, and it runs again each time
 * the fragment becomes visible.
 */
package app.garvovex.tarmac.io.garvovex.fragments;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.garvovex.tarmac.io.garvovex.FormatUtils;
import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.TransducerActivity;
import app.garvovex.tarmac.io.garvovex.domain.DropletSize;
import app.garvovex.tarmac.io.garvovex.domain.ParameterValue;
import app.garvovex.tarmac.io.garvovex.domain.PressureForDropletSize;
import app.garvovex.tarmac.io.garvovex.domain.Product;
import app.garvovex.tarmac.io.garvovex.domain.SearchField;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.managers.OfflineProductManager;
import app.garvovex.tarmac.io.garvovex.offline.RealmConstants;
import app.garvovex.tarmac.io.garvovex.views.MonitoringDropletSizeView;
import app.garvovex.tarmac.io.garvovex.views.SearchFieldsPanel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MonitoringFragment extends Fragment implements ValueAnimator.AnimatorUpdateListener {
  private SearchFieldsPanel mSearchFieldsSFP;
  private TextView mPressureRangeTV;
  private ScrollView mScrollSV;
  private LinearLayout mMonitoringIndicatorsLL;

  /**
   * Keyed by droplet size string, including the two out-of-range keys; only
   * addDropletSizeMonitoringView fills it, so it stays empty until loadData has built the
   * intervals.
   */
  private Map<String, MonitoringDropletSizeView> mMonitoringViews = new HashMap<>();

  private OfflineProductManager mOfflineProductManager;
  private BigDecimal mPressureInCurrentUnits;

  private DropletSize mCurrentDropletSize;

  private ImageView mCloseMonitoringIV;

  /**
   * The map and the list hold the same interval objects. The list fixes the order (below-minimum
   * band, sizes in first-appearance order, above-maximum band) used for matching a pressure, for
   * size distance and for indicator order.
   */
  private Map<String, DropletSizeInterval> mIntervalsMap;
  private List<DropletSizeInterval> mIntervalsList;

  private View mActualPressureEmptySpaceV;

  /**
   * Stand as size keys for the two bands outside the product's pressure range and share the map
   * with real size strings.
   */
  private static final String OUT_OF_RANGE_MIN_KEY = "minOutOfRange";
  private static final String OUT_OF_RANGE_MAX_KEY = "maxOutOfRange";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_transducer_monitoring, container, false);
    mSearchFieldsSFP = rootView.findViewById(R.id.searchFieldsSFP);
    mPressureRangeTV = rootView.findViewById(R.id.pressureRangeTV);
    mScrollSV = rootView.findViewById(R.id.scrollSV);
    mMonitoringIndicatorsLL = rootView.findViewById(R.id.monitoringIndicatorsLL);

    mCloseMonitoringIV = rootView.findViewById(R.id.closeMonitoringIV);
    mCloseMonitoringIV.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Back-press is called twice, so one tap undoes two back-stack steps.
        getActivity().onBackPressed();
        getActivity().onBackPressed();
      }
    });

    mOfflineProductManager = new OfflineProductManager(getContext());

    mActualPressureEmptySpaceV = rootView.findViewById(R.id.actualPressureEmptySpaceV);
    // Posted to the main-thread queue so it runs after onCreateView returns; the fragment may be
    // detached by then, hence the null check.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        if (getActivity() == null) {
          return;
        }
        ViewGroup.LayoutParams layoutParams = mActualPressureEmptySpaceV.getLayoutParams();
        // The host must be a TransducerActivity; the spacer takes the activity's actual-pressure
        // height so getYForActualPressure lines up with it.
        layoutParams.height = ((TransducerActivity)getActivity()).getActualPressureHeight();
        mActualPressureEmptySpaceV.setLayoutParams(layoutParams);
      }
    });

    return rootView;
  }

  private Product getProduct() {
    return getTransducerActivity().getCurrentOfflineProduct();
  }

  private DropletSize getTargetDropletSize() {
    return getTransducerActivity().getCurrentDropletSize();
  }

  public void setPressure(BigDecimal pressure) {
    this.mPressureInCurrentUnits = pressure;
    updateTargetData();
  }

  public void loadData() {
    Product product = getProduct();
    DropletSize targetDropletSize = getTargetDropletSize();

    // Without a product or target size, the previous filter, indicators and intervals stay as they
    // were.
    if (product == null || targetDropletSize == null) {
      return;
    }

    List<SearchField> list = new ArrayList<>();
    list.add(new SearchField(RealmConstants.CHEMICAL_FAMILY, new ParameterValue(product.getFamily().getName())));
    list.add(new SearchField("productName", new ParameterValue(product.getJoinedNames())));
    list.add(new SearchField("dropletSize", new ParameterValue(targetDropletSize.getFullName(getContext()))));
    mSearchFieldsSFP.setFilterData(list);


    // Both must be cleared together, because addDropletSizeMonitoringView skips any size already
    // in the map. The current size goes with them, as the new product may not have it.
    mMonitoringIndicatorsLL.removeAllViews();
    mMonitoringViews.clear();
    mCurrentDropletSize = null;

    // Must come before the loop below, because it replaces mIntervalsList.
    createDropletSizeIntervals(product);


    // Indicators are added in interval-list order, so they appear top to bottom from below-minimum
    // to above-maximum.
    for (DropletSizeInterval interval : mIntervalsList) {
      addDropletSizeMonitoringView(interval.dropletSize);
    }
    mMonitoringIndicatorsLL.requestLayout();
    mScrollSV.requestLayout();
    updateTargetData();
  }

  private void createDropletSizeIntervals(Product product) {
    mIntervalsMap = new HashMap<>();
    mIntervalsList = new ArrayList<>();
    List<PressureForDropletSize> recommendedDropletSizes = product.getRecommendedDropletSizesWithData(new AppPreferenceManager(getContext()).getUnitsId());
    DropletSizeInterval minInterval = new DropletSizeInterval();
    minInterval.dropletSize = new DropletSize();
    minInterval.dropletSize.setSize(OUT_OF_RANGE_MIN_KEY);
    // The below-minimum band has no start; isValueInsideInterval checks only its end.
    minInterval.endExclusive = product.getMinPressure();
    mIntervalsMap.put(OUT_OF_RANGE_MIN_KEY, minInterval);
    mIntervalsList.add(minInterval);
    for(int i = 0; i < recommendedDropletSizes.size(); ++i){
      PressureForDropletSize pressure = recommendedDropletSizes.get(i);
      String size = pressure.getDropletSize().getSize();
      // A repeated size reuses its interval: the start stays at the first entry and the end is
      // overwritten by the latest one, e.g. F@1, M@2, F@3, max 4 gives F [1,4) and M [2,3).
      DropletSizeInterval interval = mIntervalsMap.get(size);
      if (interval == null) {
        interval = new DropletSizeInterval();
        interval.dropletSize = pressure.getDropletSize();
        interval.startInclusive = pressure.getPressure();
        mIntervalsMap.put(size, interval);
        mIntervalsList.add(interval);
      }
      // Each interval ends at the next entry's pressure; the last one ends at the product's
      // maximum pressure.
      if (i < recommendedDropletSizes.size() - 1) {
        interval.endExclusive = recommendedDropletSizes.get(i + 1).getPressure();
      }else {
        interval.endExclusive = product.getMaxPressure();
      }
    }
    DropletSizeInterval maxInterval = new DropletSizeInterval();
    maxInterval.dropletSize = new DropletSize();
    maxInterval.dropletSize.setSize(OUT_OF_RANGE_MAX_KEY);
    maxInterval.startInclusive = product.getMaxPressure();
    mIntervalsMap.put(OUT_OF_RANGE_MAX_KEY, maxInterval);
    mIntervalsList.add(maxInterval);


    // Non-null here because loadData checked it. If the target size has no data, the range text
    // keeps its old value and updateTargetData later stops at the missing target view.
    DropletSizeInterval targetInterval = mIntervalsMap.get(getTargetDropletSize().getSize());
    if (targetInterval == null) {
      Toast.makeText(getContext(), R.string.transducer_no_dropletsize_pressure_info_for_product, Toast.LENGTH_LONG).show();
      return;
    }
    mPressureRangeTV.setText(FormatUtils.formatPressureRange(getContext(), targetInterval.startInclusive,
                                                             targetInterval.endExclusive));

  }

  private void updateTargetData() {
    // A non-empty view map implies createDropletSizeIntervals has run, so mIntervalsList is set
    // below.
    if (mPressureInCurrentUnits == null || mMonitoringViews.isEmpty() || getActivity() == null || getTargetDropletSize() == null) {
      return;
    }
    DropletSize targetDropletSize = getTargetDropletSize();
    MonitoringDropletSizeView targetView = mMonitoringViews.get(targetDropletSize.getSize());
    // The product may have no pressure data for the target droplet size
    if (targetView == null) {
      return;
    }
    // Set first; when the current size equals the target, the status below overwrites it.
    targetView.setStatus(MonitoringDropletSizeView.Status.TARGET);
    if (!mIntervalsList.isEmpty()) {
      mCurrentDropletSize = calculateCurrentDropletSize();
      if (mCurrentDropletSize != null) {
        MonitoringDropletSizeView.Status status;
        if (mCurrentDropletSize.getSize().equals(targetDropletSize.getSize())) {
          status = MonitoringDropletSizeView.Status.ON_TARGET;
        } else if (dropletSizeDistance(targetDropletSize.getSize(), mCurrentDropletSize.getSize()) > 1 || mCurrentDropletSize.getSize().equals(OUT_OF_RANGE_MAX_KEY) || mCurrentDropletSize.getSize().equals(OUT_OF_RANGE_MIN_KEY)) {
          status = MonitoringDropletSizeView.Status.WAY_OFF_TARGET;
        } else {
          status = MonitoringDropletSizeView.Status.OFF_TARGET;
        }
        MonitoringDropletSizeView currentView = mMonitoringViews.get(mCurrentDropletSize.getSize());
        currentView.setStatus(status);
        setToNormalStateAllNotIn(targetDropletSize.getSize(), mCurrentDropletSize.getSize());
        getTransducerActivity().setStatus(status);
      }else {
        getTransducerActivity().setStatus(MonitoringDropletSizeView.Status.WAY_OFF_TARGET);
        setToNormalStateAllNotIn(targetDropletSize.getSize());
      }
    }
  }

  /**
   * Resets every indicator whose key is not among the given sizes to NORMAL.
   */
  private void setToNormalStateAllNotIn(String... exclude) {
    Set<String> excludeSet = new HashSet<>();
    Collections.addAll(excludeSet, exclude);
    Set<String> keys = mMonitoringViews.keySet();
    for (String key : keys) {
      if (!excludeSet.contains(key)) {
        MonitoringDropletSizeView view = mMonitoringViews.get(key);
        view.setStatus(MonitoringDropletSizeView.Status.NORMAL);
      }
    }
  }

  /**
   * Distance in list positions, e.g. list [min, F, M, C, max] gives F to C = |3 - 1| = 2.
   */
  private int dropletSizeDistance(String targetSize, String currentSize) {
    int targetIndex, currentIndex;
    targetIndex = mIntervalsList.indexOf(mIntervalsMap.get(targetSize));
    currentIndex = mIntervalsList.indexOf(mIntervalsMap.get(currentSize));
    return Math.abs(currentIndex - targetIndex);
  }

  /**
   * Where intervals overlap, the first one in list order wins.
   */
  private DropletSize calculateCurrentDropletSize() {
    for (DropletSizeInterval interval : mIntervalsList) {
      if(interval.isValueInsideInterval(mPressureInCurrentUnits)) {
        return interval.dropletSize;
      }
    }
    return null;
  }

  private void addDropletSizeMonitoringView(DropletSize dropletSize) {
    // One view per size string; repeated sizes are ignored.
    if (mMonitoringViews.containsKey(dropletSize.getSize())) {
      return;
    }
    MonitoringDropletSizeView monitoringView = new MonitoringDropletSizeView(getContext(), null);
    monitoringView.setData(dropletSize);
    mMonitoringIndicatorsLL.addView(monitoringView);
    mMonitoringViews.put(dropletSize.getSize(), monitoringView);
  }

  private TransducerActivity getTransducerActivity() {
    return (TransducerActivity) getActivity();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      loadData();
    }
  }

  /**
   * Y position in parent coordinates of the spacer sized in onCreateView.
   */
  public float getYForActualPressure() {
    return mActualPressureEmptySpaceV.getY();
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animator) {
    // Fades only the current size's indicator; the animator must produce Float values, or the cast
    // fails.
    if (!mMonitoringViews.isEmpty() && mCurrentDropletSize != null) {
      mMonitoringViews.get(mCurrentDropletSize.getSize()).setAlpha((Float) animator.getAnimatedValue());
    }
  }

  /**
   * Half-open pressure range [startInclusive, endExclusive) for one droplet size; the out-of-range
   * bands leave one bound null.
   */
  class DropletSizeInterval {
    BigDecimal startInclusive;
    BigDecimal endExclusive;
    DropletSize dropletSize;

    /**
     * compareTo ignores scale, so 2.0 and 2.00 count as equal when compared to a bound.
     */
    boolean isValueInsideInterval(BigDecimal pressure) {
      if (dropletSize.getSize().equals(OUT_OF_RANGE_MIN_KEY)) {
        return pressure.compareTo(endExclusive) < 0;
      }else if (dropletSize.getSize().equals(OUT_OF_RANGE_MAX_KEY)) {
        return startInclusive.compareTo(pressure) <= 0;
      }
      return startInclusive.compareTo(pressure) <= 0 && pressure.compareTo(endExclusive) < 0;
    }
  }
}
