/*
 * Shows where to buy one product: the product row sits at the top, and a tab bar below it switches
 * a ViewFlipper between an online-stores child (index 0) and a stores-near-you child (index 1).
 * The region id from preferences drives the screen. loadRegion runs on each start, and again on
 * resume after the preferences screen returns OK. It labels the region, then either calls
 * updateData with no country or first loads the region's stores to pick one. updateData hands
 * region and country to the near-you fragment and rebuilds the tabs, so the online tab exists only
 * for the North America region.
 */
package app.garvovex.tarmac.io.garvovex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.garvovex.tarmac.io.garvovex.adapters.SearchResultAdapter;
import app.garvovex.tarmac.io.garvovex.domain.Country;
import app.garvovex.tarmac.io.garvovex.domain.Region;
import app.garvovex.tarmac.io.garvovex.domain.SearchResultItem;
import app.garvovex.tarmac.io.garvovex.domain.Store;
import app.garvovex.tarmac.io.garvovex.fragments.BuyNearYouFragment;
import app.garvovex.tarmac.io.garvovex.fragments.OnlineStoresFragment;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.offline.GarvovexRealmAPI;
import app.garvovex.tarmac.io.garvovex.offline.RealmConstants;

import com.google.android.material.tabs.TabLayout;

import io.realm.RealmResults;
import io.tarmac.commons.offline.RealmRequestExecutor;
import io.tarmac.commons.ui.BaseActivityWithToolbar;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class WhereToBuyActivity extends BaseActivityWithToolbar {
  public static final String EXTRA_PRODUCT_INFO = "productInfo";
  /**
   * Label, then value in bold and underline once passed through Html.fromHtml; with label "Region"
   * and name "Europe" it gives "Region: <b><u>Europe</u></b>".
   */
  public static final String FIELD_FORMAT = "%s: <b><u>%s</u></b>";

  private static final int REQUEST_CODE_SELECT_REGION = 1;
  private TabLayout mWhereToBuyTL;
  private ViewFlipper mWhereToBuyVF;
  private TextView mCurrentRegionTV;
  private TextView mCurrentCountryTV;

  private Country mCurrentCountry;
  private int mCurrentRegionId;
  private AppPreferenceManager mAppPreferences;
  private BuyNearYouFragment mBuyNearYouFragment;
  private OnlineStoresFragment mOnlineStoresFragment;

  /**
   * Set in onActivityResult, which runs before onResume, so the same resume sees it and reloads.
   */
  private boolean mRefreshData;

  public WhereToBuyActivity() {
    super(R.layout.activity_base);
  }

  /**
   * The product travels as a Parcels wrapper under EXTRA_PRODUCT_INFO, which onCreate unwraps, so
   * the activity should be started through this intent.
   */
  public static Intent createWhereToBuyIntent(Context context, SearchResultItem info) {
    Intent whereToBuyIntent = new Intent(context, WhereToBuyActivity.class);
    whereToBuyIntent.putExtra(EXTRA_PRODUCT_INFO, Parcels.wrap(info));
    return whereToBuyIntent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    SearchResultItem productInfo = Parcels.unwrap(getIntent().getParcelableExtra(EXTRA_PRODUCT_INFO));

    View view = findViewById(R.id.productItemLL);
    // Reuses the search-result row holder to draw the product; the null second argument gives it
    // no listener, and the where-to-buy icon is hidden on this screen.
    SearchResultAdapter.SearchResultViewHolder holder =
        new SearchResultAdapter.SearchResultViewHolder(view, null);
    holder.bindTo(productInfo);
    view.findViewById(R.id.whereToBuyIV).setVisibility(View.GONE);

    mWhereToBuyTL = findViewById(R.id.whereToBuyTL);
    mWhereToBuyVF = findViewById(R.id.containerVF);

    mWhereToBuyTL.setTabGravity(TabLayout.GRAVITY_FILL);
    addTabs(true);

    mWhereToBuyTL.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override public void onTabSelected(TabLayout.Tab tab) {
        // Tab callbacks fired while a load runs leave the flipper alone; updateData sets the shown
        // child itself.
        if (isLoading()) return;

        if (mCurrentRegionId == RealmConstants.REGION_ID_NORTH_AMERICA) { // region 5 has both tabs to show.
          mWhereToBuyVF.setDisplayedChild(tab.getPosition());
        } else { // only show the buy near you tab.
          // Outside North America the only tab sits at position 0 but stands for the near-you
          // child, so the tab position cannot be used directly.
          mWhereToBuyVF.setDisplayedChild(1);
        }
      }

      @Override public void onTabUnselected(TabLayout.Tab tab) {
      }

      @Override public void onTabReselected(TabLayout.Tab tab) {
      }
    });

    mOnlineStoresFragment = (OnlineStoresFragment) getSupportFragmentManager().findFragmentById(
        R.id.onlineStoresF);
    mBuyNearYouFragment = (BuyNearYouFragment) getSupportFragmentManager().findFragmentById(
        R.id.storesNearYouF);
    mAppPreferences = new AppPreferenceManager(this);

    mCurrentRegionTV = findViewById(R.id.currentRegionTV);
    mCurrentRegionTV.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Both labels open the preferences screen under the same request code, so one check in
        // onActivityResult covers either change.
        startActivityForResult(new Intent(WhereToBuyActivity.this, PreferencesActivity.class),
            REQUEST_CODE_SELECT_REGION);
      }
    });

    mCurrentCountryTV = findViewById(R.id.currentCountryTV);
    mCurrentCountryTV.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivityForResult(new Intent(WhereToBuyActivity.this, PreferencesActivity.class),
            REQUEST_CODE_SELECT_REGION);
      }
    });
  }

  /**
   * With buyOnline the online tab comes first, so tab positions match the flipper's child indexes:
   * 0 online, 1 near you.
   */
  private void addTabs(boolean buyOnline) {
    if (buyOnline) {
      mWhereToBuyTL.addTab(
          mWhereToBuyTL.newTab().setText(R.string.where_to_buy_online_store));
    }
    mWhereToBuyTL.addTab(
        mWhereToBuyTL.newTab().setText(R.string.where_to_buy_stores_near_you));
  }

  @Override protected void onStart() {
    super.onStart();
    loadRegion();
  }

  @Override protected void onResume() {
    super.onResume();
    // after changing region refresh data
    if (mRefreshData) {
      // Cleared before reloading so a later resume does not reload again.
      mRefreshData = false;
      loadRegion();
    }
  }

  private void loadRegion() {
    mCurrentRegionId = mAppPreferences.getRegionId();
    executeRealmCall(GarvovexRealmAPI.getInstance(Region.class).getRegion(mCurrentRegionId),
        new RealmRequestExecutor.RealmCallResult<Region>() {
          @Override public void success(Region response, Object... params) {
            mCurrentRegionTV.setText(Html.fromHtml(
                String.format(FIELD_FORMAT, getString(R.string.current_region),
                    response.getName())));
            // North America skips the country lookup and passes no country, which hides the
            // country label.
            if (mCurrentRegionId == RealmConstants.REGION_ID_NORTH_AMERICA) {
              updateData(null);
            } else {
              loadCountries(mCurrentRegionId);
            }
          }
        });
  }

  private void loadCountries(int regionId) {
    executeRealmCall(GarvovexRealmAPI.getInstance(Store.class).getStoresForRegion(regionId),
        new RealmRequestExecutor.RealmCallResult<RealmResults<Store>>() {
      @Override public void success(RealmResults<Store> response, Object... params) {
        // One Country per store that has a country, so a country with several stores appears
        // several times; stores without one are skipped.
        List<Country> countries = new ArrayList<>();
        for (Store store : response) {
          if (store.getCountry() == null) continue;
          countries.add(new Country(store.getCountry()));
        }

        Country current = mAppPreferences.getCountry(countries);
        // An empty store list means no country, hiding the country label; otherwise the preference
        // manager chooses from the built list.
        updateData(response.isEmpty() ? null : current);
      }
    });
  }

  private void updateData(Country country) {
    mCurrentCountryTV.setVisibility(View.GONE);
    if (country != null) {
      mCurrentCountryTV.setVisibility(View.VISIBLE);
      mCurrentCountryTV.setText(Html.fromHtml(
          String.format(FIELD_FORMAT, getString(R.string.current_country), country.getName())));
    }
    mCurrentCountry = country;
    mBuyNearYouFragment.setRegionData(mCurrentRegionId, mCurrentCountry);

    // The shown child is set here after the tabs are rebuilt, so the flipper matches the region
    // even when the tab listener skipped its update during loading.
    mWhereToBuyTL.removeAllTabs();
    if (mCurrentRegionId == RealmConstants.REGION_ID_NORTH_AMERICA) { // region 5 has both tabs to show.
      addTabs(true);
      mWhereToBuyVF.setDisplayedChild(0);
    } else { // only show the buy near you tab.
      addTabs(false);
      mWhereToBuyVF.setDisplayedChild(1);
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a confirmed result marks the data for reload; a cancelled return keeps the current
    // region and country.
    if (requestCode == REQUEST_CODE_SELECT_REGION && resultCode == RESULT_OK) {
      mRefreshData = true;
    }
  }

  @Override protected int getBaseActivityLayout() {
    return R.layout.activity_where_to_buy;
  }

  @Override protected int getContentLayoutId() {
    return R.layout.content_where_to_buy;
  }
}
