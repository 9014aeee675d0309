/*
 * Lets the user pick a chemical, optionally narrowed by the company that makes it, and then opens
 * the family screen for that chemical. On create it starts two Realm calls: one for the companies
 * and one for an unfiltered chemical list. The company list is cut down to names that carry the
 * current region's country suffixes. Choosing a company runs the chemical load again with that
 * company's id and sets the chemical options anew. The view button reads the selected chemical
 * from the name filter, and the clear button resets both filters.
 */
package app.garvovex.tarmac.io.garvovex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.garvovex.tarmac.io.garvovex.domain.Chemical;
import app.garvovex.tarmac.io.garvovex.domain.ChemicalCompany;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.offline.GarvovexRealmAPI;
import app.garvovex.tarmac.io.garvovex.offline.RealmConstants;
import app.garvovex.tarmac.io.garvovex.views.FilterInputView;

import io.realm.RealmResults;
import io.tarmac.commons.offline.RealmRequestExecutor;
import io.tarmac.commons.ui.BaseActivityWithToolbar;

import java.util.ArrayList;
import java.util.List;

public class SelectByChemicalActivity extends BaseActivityWithToolbar {

    public static final String TAG = SelectByChemicalActivity.class.getSimpleName();

    /**
     * Company picker; its selection listener, set in loadCompanies, drives what the chemical
     * picker offers.
     */
    private FilterInputView<ChemicalCompany> mChooseChemicalCompanyFV;
    private FilterInputView<Chemical>mChooseChemicalNameFV;
    private Button mViewRecommendedFamilyBTN;
    private Button mClearFieldsBTN;
    private AppPreferenceManager mAppPreferences;

    public SelectByChemicalActivity() {
        super(R.layout.activity_base);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.content_select_by_chemical;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be bound here, before the listeners and loads below use them.
        mChooseChemicalCompanyFV = findViewById(R.id.chooseChemicalCompanyFV);
        mChooseChemicalNameFV = findViewById(R.id.chooseChemicalNameFV);
        mViewRecommendedFamilyBTN = findViewById(R.id.viewRecommendedFamilyBTN);
        mClearFieldsBTN = findViewById(R.id.clearFieldsBTN);

        mViewRecommendedFamilyBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecommendedFamily();
            }
        });

        mClearFieldsBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes position -1 to both filters to reset them; no reload is started from this
                // handler.
                mChooseChemicalCompanyFV.setSelectedPosition(-1);
                mChooseChemicalNameFV.setSelectedPosition(-1);
            }
        });

        // Only the chemical picker gets a searchable option list with its own hint.
        mChooseChemicalNameFV.setShowOptionsWithSearch(true);
        mChooseChemicalNameFV.setSearchHint(getString(R.string.search_by_chemical_filter_hint));

        // Must be built before loadCompanies, because filterByCountry reads the region id from it.
        mAppPreferences = new AppPreferenceManager(this);

        loadCompanies();
        loadChemicals(null); // preload chemicals without filtering by company
    }

    private void openRecommendedFamily() {
        // A null selection means no chemical was chosen, so a long toast is shown and nothing
        // opens.
        Chemical selectedChemical = mChooseChemicalNameFV.getSelectedValue();
        if (selectedChemical == null) {
            Toast.makeText(this, R.string.error_no_family_selected, Toast.LENGTH_LONG).show();
            return;
        }
        // Only the chemical's id goes into the new intent; data carried by the incoming intent is
        // then copied over by TransducerUtils before the screen starts.
        Intent intent = FamilyActivity.createFamilyIntent(this, selectedChemical.getId());
        intent = TransducerUtils.passFromTransducer(getIntent(), intent);
        startActivity(intent);
    }

    private void loadCompanies() {
        // The loading layer is hidden only in the success callback below.
        showLoadingLayer();
        executeRealmCall(GarvovexRealmAPI.getInstance(ChemicalCompany.class).getChemicalCompanies(RealmConstants.SORT_BY_NAME, RealmConstants.ORDER_ASC),
                new RealmRequestExecutor.RealmCallResult<RealmResults<ChemicalCompany>>() {
                    @Override
                    public void success(RealmResults<ChemicalCompany> result, Object... additionalArgs) {
                        // Results come sorted by name ascending, so the filtered list keeps that
                        // order and is cut at MAX_RESULTS_FOR_QUERIES.
                        List<ChemicalCompany> companies = filterByCountry(result, RealmConstants.MAX_RESULTS_FOR_QUERIES);
                        mChooseChemicalCompanyFV.setValues(companies);
                        // The count in the field name is the filtered size, not the query size:
                        // for example, 7 kept companies puts 7 into the label.
                        mChooseChemicalCompanyFV.setFieldName(String.format(getString(R.string.choose_chemical_company), companies.size()));
                        hideLoadingLayer();
                    }
                });

        // Registered after the query is issued; each company the user selects is passed straight
        // to loadChemicals.
        mChooseChemicalCompanyFV.setListener(new FilterInputView.FilterInputListener<ChemicalCompany>() {
            @Override
            public void valueSelected(ChemicalCompany selectedItem) {
                loadChemicals(selectedItem);
            }
        });
    }

    /**
     * Keeps the companies whose upper-cased name contains any suffix of the region. For example,
     * in North America a name containing "Canada" becomes "...CANADA", matches "CANADA" and is
     * kept, while a name with neither "USA" nor "CANADA" is dropped. Any other region gives no
     * suffixes, so the result is empty.
     */
    private List<ChemicalCompany> filterByCountry(RealmResults<ChemicalCompany> list, int maxValues) {
        List<String> suffixes = getSuffixesForCountriesInRegion(
                mAppPreferences.getRegionId());
        List<ChemicalCompany> filteredList = new ArrayList<>();
        int count = 0;
        for (ChemicalCompany element : list) {
            // An element is added and counted once, at its first matching suffix.
            for (String suffix : suffixes) {
                // This is a substring test anywhere in the name, not only at its end, so "AU" also
                // matches inside a longer word.
                if (element.getName().toUpperCase().contains(suffix)) {
                    filteredList.add(element);
                    count++;
                    break;
                }
            }
            // The limit is checked after each element, so the list stops at maxValues.
            if (count >= maxValues) {
                break;
            }
        }
        return filteredList;
    }

    /**
     * returns the suffixes corresponding to the countries in the given region
     *
     * @param regionId the region id to filter
     * @return a list of the corresponding suffixes
     *
     */
    private List<String> getSuffixesForCountriesInRegion(int regionId) {
        List<String> suffixes = new ArrayList<>();
        // The suffixes are upper case to match the upper-cased names compared in filterByCountry.
        if (regionId == RealmConstants.REGION_ID_AUSTRALIA) {
            suffixes.add("AU");
        }
        else if (regionId == RealmConstants.REGION_ID_NORTH_AMERICA) {
            suffixes.add("USA");
            suffixes.add("CANADA");
        }
        return suffixes;
    }

    private void loadChemicals(ChemicalCompany company) {
        showLoadingLayer();

        // A null company gives a null id, which is the form used for the unfiltered preload in
        // onCreate.
        final Integer companyId = company == null ? null : company.getId();
        executeRealmCall(GarvovexRealmAPI.getInstance(Chemical.class).getChemicals(companyId, RealmConstants.SORT_BY_NAME, RealmConstants.ORDER_ASC),
                new RealmRequestExecutor.RealmCallResult<RealmResults<Chemical>>() {
                    @Override
                    public void success(RealmResults<Chemical> result, Object... additionalArgs) {
                        // Capped at the same MAX_RESULTS_FOR_QUERIES as the company list.
                        List<Chemical> chemicals = GarvovexRealmAPI.toList(result, RealmConstants.MAX_RESULTS_FOR_QUERIES);
                        // Set the different names to use for chemicals
                        for (Chemical chemical : chemicals) {
                            // Each chemical's display name is the select_by_chemical_usa_suffix
                            // format string with the chemical's own name filled in. It is set
                            // before the list reaches the picker.
                            chemical.setFormattedName(getString(R.string.select_by_chemical_usa_suffix, chemical.getName()));
                        }
                        mChooseChemicalNameFV.setValues(chemicals);
                        // The label shows the count of the list just loaded, so it follows each
                        // company change.
                        mChooseChemicalNameFV.setFieldName(String.format(getString(R.string.choose_chemical_name), chemicals.size()));
                        hideLoadingLayer();
                    }
                });
    }
}
