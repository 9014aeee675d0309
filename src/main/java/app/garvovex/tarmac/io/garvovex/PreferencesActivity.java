/*
 * Settings screen for region, country and measurement units, plus links to the licenses, the EULA
 * and a privacy web page. Regions and units are loaded from Realm, put into pickers and
 * preselected from the saved preferences. Loading or picking a region then queries the stores for
 * that region and builds the country picker from their distinct country names. Each pick is saved
 * through AppPreferenceManager at once and sets RESULT_OK for the caller.
 */
package app.garvovex.tarmac.io.garvovex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.garvovex.tarmac.io.garvovex.domain.Country;
import app.garvovex.tarmac.io.garvovex.domain.MeasurementUnit;
import app.garvovex.tarmac.io.garvovex.domain.Region;
import app.garvovex.tarmac.io.garvovex.domain.Store;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.offline.GarvovexRealmAPI;
import app.garvovex.tarmac.io.garvovex.offline.RealmConstants;
import app.garvovex.tarmac.io.garvovex.views.BasePreferenceInputView;
import app.garvovex.tarmac.io.garvovex.views.PreferenceSelectItemInputView;

import io.realm.RealmResults;
import io.tarmac.commons.offline.RealmRequestExecutor;
import io.tarmac.commons.ui.BaseActivityWithToolbar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PreferencesActivity extends BaseActivityWithToolbar {
    private PreferenceSelectItemInputView<Region> mRegionPIV;
    private PreferenceSelectItemInputView<Country> mCountryPIV;
    private PreferenceSelectItemInputView<MeasurementUnit> mUnitsPIV;
    private TextView mLicensesTV;
    private TextView mPrivacyTV;
    private TextView mEulaTV;
    private AppPreferenceManager mAppPreferences;

    public PreferencesActivity() {
        super(R.layout.activity_base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRegionPIV = findViewById(R.id.regionPIV);
        mCountryPIV = findViewById(R.id.countryPIV);
        mUnitsPIV = findViewById(R.id.unitsPIV);
        mLicensesTV = findViewById(R.id.licensesTV);
        mEulaTV = findViewById(R.id.eulaTV);
        mPrivacyTV = findViewById(R.id.privacy);

        mAppPreferences = new AppPreferenceManager(this);

        // Both loads go through executeRealmCall and fill their pickers in the callbacks; loading
        // the regions also triggers the first country load.
        loadRegions();
        loadUnits();

        // The country picker starts hidden; loadCountries shows it only when a region's stores
        // name more than one country.
        mCountryPIV.setVisibility(View.GONE);

        mRegionPIV.setListener(new BasePreferenceInputView.PreferenceInputListener<Region>() {
            @Override
            public void valueSelected(Region value) {
                // Saves the new region id, then rebuilds the country picker for that region.
                mAppPreferences.setRegion(value.getId());
                setResult(Activity.RESULT_OK);

                loadCountries(value);
            }
        });

        mCountryPIV.setListener(new BasePreferenceInputView.PreferenceInputListener<Country>() {
            @Override
            public void valueSelected(Country value) {
                setResult(Activity.RESULT_OK);

                // Saves the Country object itself, where the region and unit listeners save ids.
                mAppPreferences.setCountryId(value);
            }
        });

        mUnitsPIV.setListener(new BasePreferenceInputView.PreferenceInputListener<MeasurementUnit>() {
            @Override
            public void valueSelected(MeasurementUnit value) {
                setResult(Activity.RESULT_OK);

                mAppPreferences.setUnits(value.getId());
            }
        });


        // Recorded on every open, so after the first visit MainActivity tells DownloadTask the
        // tooltip was already shown.
        mAppPreferences.setTooltipAlreadyShown(AppPreferenceManager.Tooltip.PREFERENCES);

        mLicensesTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PreferencesActivity.this, LicensesActivity.class));
            }
        });

        mEulaTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(EULAActivity.createIntent(PreferencesActivity.this, true));
            }
        });

        mPrivacyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy notice in whichever app handles web links.
                Intent openWebPage = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/en/privacy-notice.html"));
                startActivity(openWebPage);
            }
        });
    }

    private void loadUnits() {
        executeRealmCall(GarvovexRealmAPI.getInstance(MeasurementUnit.class).getUnits(),
            new RealmRequestExecutor.RealmCallResult<RealmResults<MeasurementUnit>>() {
                @Override
                public void success(RealmResults<MeasurementUnit> data, Object... additionalData) {
                    // Copies the Realm results into a plain list for the picker.
                    mUnitsPIV.setValues(GarvovexRealmAPI.<MeasurementUnit, RealmResults<MeasurementUnit>>toList(data));

                    // Only the saved id is set on this unit, which is then handed to the picker as
                    // the selected value.
                    MeasurementUnit unit = new MeasurementUnit();
                    unit.setId(mAppPreferences.getUnitsId());
                    mUnitsPIV.setSelectedValue(unit);
                }
            });
    }

    private void loadRegions() {
        executeRealmCall(GarvovexRealmAPI.getInstance(Region.class).getRegions(),
            new RealmRequestExecutor.RealmCallResult<RealmResults<Region>>() {
                @Override
                public void success(RealmResults<Region> data, Object... additionalData) {
                    mRegionPIV.setValues(GarvovexRealmAPI.<Region, RealmResults<Region>>toList(data));

                    // Only the saved region id is set here, and the same object is reused as the
                    // selected value and for the country load.
                    Region region = new Region();
                    region.setId(mAppPreferences.getRegionId());
                    mRegionPIV.setSelectedValue(region);
                    loadCountries(region);
                }
            });
    }

    private void loadCountries(Region region) {
        // North America never shows a country picker and skips the store query.
        if (region.getId() == RealmConstants.REGION_ID_NORTH_AMERICA) {
            mCountryPIV.setVisibility(View.GONE);
        } else {
            executeRealmCall(GarvovexRealmAPI.getInstance(Store.class).getStoresForRegion(region.getId()),
                new RealmRequestExecutor.RealmCallResult<RealmResults<Store>>() {
                    @Override
                    public void success(RealmResults<Store> data, Object... additionalData) {
                        // A region with no stores leaves the picker hidden and selects nothing.
                        if (data.isEmpty()) {
                            mCountryPIV.setVisibility(View.GONE);
                            return;
                        }
                        List<Country> values = new ArrayList<>();
                        Set<String> names = new HashSet<>();
                        for (Store store: data) {
                            // Stores without a country are skipped, and stores sharing a country
                            // add it once.
                            if (store.getCountry() == null || !names.add(store.getCountry())) {
                                continue;
                            }

                            values.add(new Country(store.getCountry()));
                        }
                        mCountryPIV.setValues(values);
                        mCountryPIV.setVisibility(View.VISIBLE);

                        // The preference manager picks the saved country from the freshly built
                        // list; a null result leaves the picker with no selection.
                        Country country = mAppPreferences.getCountry(values);
                        if (country != null) {
                            mCountryPIV.setSelectedValue(country);
                        }

                        // This counts countries. With a single country the saved country is still
                        // selected, but the picker is hidden, as it is with none.
                        if (values.size() <= 1) {
                            mCountryPIV.setVisibility(View.GONE);
                        }
                    }
                });
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.content_preferences;
    }
}
