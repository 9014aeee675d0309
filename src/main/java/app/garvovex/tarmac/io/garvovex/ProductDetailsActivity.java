/*
 * Shows the details of one spray product picked from a search result. The launching screen packs
 * the result item, the search parameters and a flow-rate parameter into the intent. onCreate
 * unpacks them, sets up the tooltip and the broadcast-only button, then starts a Realm query whose
 * success callback fills every view through setData. The options menu switches whether the product
 * is kept for offline use, recolouring the download icon after each change, and opens either the
 * product's web page or a dealer screen. Most members read mSearchResultItem.getProduct() and the
 * preference and offline managers, so onCreate must set these first.
 */
package app.garvovex.tarmac.io.garvovex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.garvovex.tarmac.io.garvovex.domain.BaseSearchParams;
import app.garvovex.tarmac.io.garvovex.domain.ParameterValue;
import app.garvovex.tarmac.io.garvovex.domain.PressureForDropletSize;
import app.garvovex.tarmac.io.garvovex.domain.Product;
import app.garvovex.tarmac.io.garvovex.domain.ProductLanguage;
import app.garvovex.tarmac.io.garvovex.domain.SearchResultItem;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.managers.OfflineProductManager;
import app.garvovex.tarmac.io.garvovex.networking.RestClientConstants;
import app.garvovex.tarmac.io.garvovex.offline.GarvovexRealmAPI;
import app.garvovex.tarmac.io.garvovex.offline.RealmConstants;
import app.garvovex.tarmac.io.garvovex.views.DropletSizeView;
import app.garvovex.tarmac.io.garvovex.views.TooltipHelper;

import com.squareup.picasso.Picasso;

import io.tarmac.commons.offline.RealmRequestExecutor;
import io.tarmac.commons.ui.BaseActivityWithToolbar;

import java.math.BigDecimal;

import org.parceler.Parcels;

public class ProductDetailsActivity extends BaseActivityWithToolbar {

    public static final String TAG = ProductDetailsActivity.class.getSimpleName();

    /**
     * The factory and onCreate share these keys; renaming one on only one side leaves onCreate
     * reading an extra that was never put.
     */
    private static final String EXTRA_SEARCH_RESULT_ITEM = "searchResultItem";
    private static final String EXTRA_SEARCH_PARAMS = "searchParams";
    private static final String EXTRA_AT_FLOW_RATE = "atFlowRate";

    private TextView mPartNumberNozzleNameTV;
    private TextView mFamilyNameTV;
    private TextView mRequiredPressureFieldTV;
    private TextView mAtFlowRateFieldTV;
    private LinearLayout mPressureDataLL;
    private Button mFindBoomXtender;

    /**
     * Must not be null: onCreate reads its product id at once to load data, and the menu handlers
     * read it again later.
     */
    private SearchResultItem mSearchResultItem;
    private BaseSearchParams mSearchParams;
    /**
     * May be null; setData then hides the flow-rate field instead of formatting it.
     */
    private ParameterValue mAtFlowRateParameter;

    private AppPreferenceManager mAppPreferences;
    private LinearLayout mDropletToPressureLL;
    /**
     * Read from an extra the factory never sets, so it stays false unless the caller adds it to
     * the intent; it enables the tooltip override and the dialog's back-to-transducer button.
     */
    private boolean mFromTransducer;
    private Button mOkGotItBTN;
    private RelativeLayout mTooltipContainerRL;

    private OfflineProductManager mOfflineProductManager;

    /**
     * Set only in onCreateOptionsMenu; updateOfflineStatus dereferences it, so it must not run
     * before the menu exists.
     */
    private MenuItem mDownloadItem;

    /**
     * The base class gets the outer activity_base layout here, while getContentLayoutId returns
     * the inner product layout.
     */
    public ProductDetailsActivity() {
        super(R.layout.activity_base);
    }

    /**
     * Parceler wraps each object into a Parcelable so it can travel in the intent; onCreate
     * unwraps it with the same keys.
     */
    public static Intent createProductDetailsActivityIntent(Context context, SearchResultItem searchItem, BaseSearchParams searchParams, ParameterValue atFlowRate) {
        Intent intent = new Intent(context, ProductDetailsActivity.class);
        intent.putExtra(EXTRA_SEARCH_RESULT_ITEM, Parcels.wrap(searchItem));
        intent.putExtra(EXTRA_SEARCH_PARAMS, Parcels.wrap(searchParams));
        intent.putExtra(EXTRA_AT_FLOW_RATE, Parcels.wrap(atFlowRate));
        return intent;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.content_product_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPartNumberNozzleNameTV = findViewById(R.id.partNumberNozzleNameTV);
        mFamilyNameTV = findViewById(R.id.familyNameTV);
        mRequiredPressureFieldTV = findViewById(R.id.requiredPressureFieldTV);
        mAtFlowRateFieldTV = findViewById(R.id.atFlowRateFieldTV);
        mPressureDataLL = findViewById(R.id.pressureDataLL);
        mDropletToPressureLL = findViewById(R.id.dropletToPressureLL);
        mTooltipContainerRL = findViewById(R.id.tooltipContainerRL);
        mOkGotItBTN = findViewById(R.id.okGotItBTN);
        // The tooltip is set up first, so the transducer case further down can override its
        // visibility.
        TooltipHelper.setupTooltip(AppPreferenceManager.Tooltip.PRODUCT_SAVE_OFFLINE, mOkGotItBTN, mTooltipContainerRL);

        mSearchParams = Parcels.unwrap(getIntent().getParcelableExtra(EXTRA_SEARCH_PARAMS));
        mAtFlowRateParameter = Parcels.unwrap(getIntent().getParcelableExtra(EXTRA_AT_FLOW_RATE));
        mSearchResultItem = Parcels.unwrap(getIntent().getParcelableExtra(EXTRA_SEARCH_RESULT_ITEM));

        // The null check lets the screen open without search parameters; the button is looked up
        // and shown only for broadcast searches, so mFindBoomXtender stays null otherwise.
        if (mSearchParams != null && mSearchParams.getApplicationTypeId() == RealmConstants.APPLICATION_TYPE_BROADCAST) {
            mFindBoomXtender = findViewById(R.id.findBoomXtender);
            mFindBoomXtender.setVisibility(View.VISIBLE);
            mFindBoomXtender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBoomXtender();
                }
            });
        }

        mAppPreferences = new AppPreferenceManager(this);
        mOfflineProductManager = new OfflineProductManager(this);
        // The factory method does not set this extra, so callers coming from the transducer screen
        // must add it themselves; without it the value is false and the transducer-only tooltip
        // and dialog button never appear.
        mFromTransducer = getIntent().getBooleanExtra(TransducerUtils.EXTRA_FROM_TRANSDUCER, false);
        // From the transducer screen with the product not yet stored offline, the tooltip
        // container is forced visible and its OK button is hidden.
        if (mFromTransducer && !mOfflineProductManager.isOfflineProduct(mSearchResultItem.getProduct().getId())) {
            mOkGotItBTN.setVisibility(View.GONE);
            mTooltipContainerRL.setVisibility(View.VISIBLE);
        }
        // Views keep their layout defaults until the query's success callback runs setData.
        loadData(mSearchResultItem.getProduct().getId());
    }

    private void openBoomXtender() {
        // Gallon units end the flow with an error message and no navigation.
        if (mAppPreferences.getUnitsId() == AppPreferenceManager.UNITS_ID_GAL) {
            showError(getString(R.string.application_not_available_for_units));
            return;
        }
        // The new parameters carry only the tip-spacing field copied from the current search and
        // this product's id, with the application type switched to the from-product variant.
        BaseSearchParams baseSearchParams = new BaseSearchParams();
        baseSearchParams.setApplicationTypeId(RealmConstants.APPLICATION_TYPE_BOOMXTENDER_FROM_PRODUCT);
        baseSearchParams.getSearchField().add(mSearchParams.getSearchFieldForParameter(RealmConstants.TIP_SPACING));
        baseSearchParams.setProductId(mSearchResultItem.getProduct().getId());
        startActivity(SearchResultActivity.createBroadcastSearchIntent(this, baseSearchParams));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product_details_menu, menu);
        mDownloadItem = menu.findItem(R.id.action_download_data);
        // Sets the icon to the current stored state as soon as the menu item exists.
        updateOfflineStatus();
        return true;
    }

    /**
     * Green icon means the product is stored offline, white means it is not.
     */
    private void updateOfflineStatus() {
        if (mOfflineProductManager.isOfflineProduct(mSearchResultItem.getProduct().getId())) {
            mDownloadItem.setIcon(R.drawable.ic_file_download_green_500_24dp);
        } else {
            mDownloadItem.setIcon(R.drawable.ic_file_download_white_24dp);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_where_to_buy:
                // A product URL opens in an external viewer; without one, the in-app where-to-buy
                // screen is used.
                String url = mSearchResultItem.getProduct().getUrl();
                if (url != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    startActivity(WhereToBuyActivity.createWhereToBuyIntent(this, mSearchResultItem));
                }
                return true;
            case R.id.action_download_data:
                // One menu item acts as a toggle: download when the product is not stored, remove
                // it when it is.
                if (!mOfflineProductManager.isOfflineProduct(mSearchResultItem.getProduct().getId())) {
                    downloadDataForOfflineUse();
                } else {
                    removeOfflineProduct();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void removeOfflineProduct() {
        mOfflineProductManager.removeProduct(mSearchResultItem.getProduct().getId());
        updateOfflineStatus();
    }

    /**
     * The icon is refreshed from isOfflineProduct right after the download request, then the
     * confirmation dialog opens.
     */
    private void downloadDataForOfflineUse() {
        mOfflineProductManager.downloadOfflineProductData(mSearchResultItem.getProduct().getId());
        updateOfflineStatus();
        openProductOfflineDialog();
    }

    private void openProductOfflineDialog() {
        // Skips the dialog when the activity is already closing, since a dialog cannot be shown
        // over a finishing window.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.product_offline_use_dialog_title)
                .setMessage(R.string.product_details_info_saved_for_offline_use)
                .setNegativeButton(R.string.dialog_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Only transducer-launched screens get a second button leading back there.
        if (mFromTransducer) {
            builder.setPositiveButton(R.string.product_details_back_to_transducer, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    goBackToTransducer();
                }
            });
        }
        builder.show();
    }

    private void goBackToTransducer() {
        // CLEAR_TOP with SINGLE_TOP makes an existing TransducerActivity in the task come forward
        // with activities above it finished, and receive the intent in onNewIntent rather than
        // being recreated.
        Intent intent = TransducerActivity.createIntent(this);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void loadData(int productId) {
        // Queries the product's language record for the saved language id; on success, the record
        // is converted to a Product in the saved units before display.
        executeRealmCall(GarvovexRealmAPI.getInstance(ProductLanguage.class).getProductDetails(productId, mAppPreferences.getLanguageId()), new RealmRequestExecutor.RealmCallResult<ProductLanguage>() {
            @Override
            public void success(ProductLanguage data, Object... requestIds) {
                setData(data.getProductDetailed(mAppPreferences.getUnitsId()));
            }
        });
    }

    private void setData(Product product) {
        mPartNumberNozzleNameTV.setText(product.getJoinedNames());
        mFamilyNameTV.setText(product.getFamily().getName());

        // The field is hidden only when both required pressure and required swath are null; when
        // both are set, swath wins the text.
        mRequiredPressureFieldTV.setVisibility((mSearchResultItem.getRequiredPressure() == null && mSearchResultItem.getRequiredSwath() == null) ? View.GONE : View.VISIBLE);
        if (mSearchResultItem.getRequiredSwath() != null) {
            mRequiredPressureFieldTV.setText(FormatUtils.formatField(this, RestClientConstants.REQUIRED_SWATH, mSearchResultItem.getRequiredSwath()));
        } else {
            mRequiredPressureFieldTV.setText(FormatUtils.formatField(this, RestClientConstants.REQUIRED_PRESSURE, mSearchResultItem.getRequiredPressure()));
        }
        mAtFlowRateFieldTV.setVisibility(mAtFlowRateParameter == null ? View.GONE :View.VISIBLE);
        if (mAtFlowRateParameter != null) {
            mAtFlowRateFieldTV.setText(FormatUtils.formatField(this, RestClientConstants.FLOW_RATE, mAtFlowRateParameter));
        }

        // Recommended sizes go to one container and the search result's droplets to another; rows
        // are appended without clearing, and entries with no droplet size are skipped.
        for (PressureForDropletSize pressureForDropletSize : product.getRecommendedDropletSizes(mAppPreferences.getUnitsId())) {
            addPressureForDropletSize(mDropletToPressureLL, pressureForDropletSize);
        }
        if (mSearchResultItem.getDroplets() != null) {
            for (PressureForDropletSize pressureForDropletSize : mSearchResultItem.getDroplets()) {
                addPressureForDropletSize(mPressureDataLL, pressureForDropletSize);
            }
        }

        // Hide the drift header when the product has no driftable data
        TextView driftHeader = findViewById(R.id.driftHeaderTV);
        // The header checks the driftable values, while the rows below show the getDriftFine
        // values, each row hidden on its own when null.
        driftHeader.setVisibility(noDriftableDataFound(product) ? View.GONE : View.VISIBLE);

        // centerInside with fit lets Picasso wait for the ImageView's measured size and scale the
        // image to fit inside it.
        Picasso.with(this).load(product.getImage(this)).centerInside().fit().into((ImageView) findViewById(R.id.productImageIV));

        setFieldValue(R.id.patternTV, R.string.pattern_field_name, product.getPattern());
        setFieldValue(R.id.technologyTV, R.string.technology_field_name, product.getTechnology());
        // This row is never hidden: the formatted string is never null, even when the angle is.
        setFieldValue(R.id.sprayAngleTV, R.string.spray_angle_field_name, String.format("%s°", product.getSprayAngle()));
        setFieldValue(R.id.pressureRangeTV, R.string.pressure_range_field_name, FormatUtils.formatPressureRange(this, product.getMinPressure(), product.getMaxPressure()));
        setFieldValue(R.id.bodyTV, R.string.body_field_name, product.getBodyMaterial());
        setFieldValue(R.id.orificeTV, R.string.orifice_field_name, product.getOrificeMaterial());

        // These go through the BigDecimal overload, so the label comes from the parameter name
        // rather than a string resource.
        setFieldValue(R.id.optimalBoomHeight1TV, RestClientConstants.OPTIMAL_BOOM_HEIGHT_1, product.getOptimalBoomHeight1());
        setFieldValue(R.id.optimalBoomHeight2TV, RestClientConstants.OPTIMAL_BOOM_HEIGHT_2, product.getOptimalBoomHeight2());

        setFieldValue(R.id.configurationTV, R.string.configuration_field_name, product.getConfiguration());

        // The null check keeps the row hideable; a mesh of 50 shows as "<label>: 50 mesh".
        setFieldValue(R.id.strainerTV, R.string.strainer_field_name, product.getStrainerMesh() == null ? null : String.format("%s mesh", product.getStrainerMesh()));

        setFieldValue(R.id.psi10TV, R.string.psi10, product.getDriftFine10());
        setFieldValue(R.id.psi15TV, R.string.psi15, product.getDriftFine15());
        setFieldValue(R.id.psi20TV, R.string.psi20, product.getDriftFine20());
        setFieldValue(R.id.psi30TV, R.string.psi30, product.getDriftFine30());
        setFieldValue(R.id.psi40TV, R.string.psi40, product.getDriftFine40());
        setFieldValue(R.id.psi50TV, R.string.psi50, product.getDriftFine50());
        setFieldValue(R.id.psi60TV, R.string.psi60, product.getDriftFine60());
        setFieldValue(R.id.psi70TV, R.string.psi70, product.getDriftFine70());
        setFieldValue(R.id.psi80TV, R.string.psi80, product.getDriftFine80());
        setFieldValue(R.id.psi90TV, R.string.psi90, product.getDriftFine90());
        setFieldValue(R.id.psi100TV, R.string.psi100, product.getDriftFine100());
        setFieldValue(R.id.psi115TV, R.string.psi115, product.getDriftFine115());

        // Only the exact text "false" shows "no"; any other value shows "yes". A null label means
        // the text is shown without a prefix.
        setFieldValue(R.id.pwmCompatibleTV, null, getString(product.getPwmCompatible().equals("false") ? R.string.no : R.string.yes));
    }

    private boolean noDriftableDataFound(Product product) {
        // True only when all twelve driftable values are null; a single non-null value shows the
        // drift header.
        return product.getDriftableFine10() == null &&
            product.getDriftableFine15() == null &&
            product.getDriftableFine20() == null &&
            product.getDriftableFine30() == null &&
            product.getDriftableFine40() == null &&
            product.getDriftableFine50() == null &&
            product.getDriftableFine60() == null &&
            product.getDriftableFine70() == null &&
            product.getDriftableFine80() == null &&
            product.getDriftableFine90() == null &&
            product.getDriftableFine100() == null &&
            product.getDriftableFine115() == null;
    }

    /**
     * A null droplet size adds no row; inflating with attachToRoot false takes layout params from
     * the container, and the row is added by hand at the end.
     */
    private void addPressureForDropletSize(LinearLayout container, PressureForDropletSize pressureForDropletSize) {
        if (pressureForDropletSize.getDropletSize() == null) {
            return;
        }
        View pressureItem = LayoutInflater.from(this).inflate(R.layout.layout_pressure_for_dropletsize_item,
                container,
                false);

        DropletSizeView dropletImageview = pressureItem.findViewById(R.id.dropletSizeDV);
        dropletImageview.setData(pressureForDropletSize.getDropletSize());

        TextView pressureTV = pressureItem.findViewById(R.id.pressureTV);
        pressureTV.setText(FormatUtils.formatParameter(this, RestClientConstants.DROPLET_PRESSURE, pressureForDropletSize.getPressure()));
        container.addView(pressureItem);
    }

    /**
     * A null value hides the view and never shows it again. With a label, the text reads "<label>:
     * <value>", for example "<pattern label>: Flat fan"; with a null label, the value stands
     * alone.
     */
    private void setFieldValue(int id, Integer labelId, String value) {
        TextView view = findViewById(id);
        if (value == null) {
            view.setVisibility(View.GONE);
        } else if (labelId != null) {
            view.setText(String.format("%s: %s", getString(labelId), value));
        } else {
            view.setText(value);
        }
    }

    private void setFieldValue(int id, String parameterName, BigDecimal value) {
        TextView view = findViewById(id);
        if (value == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(String.format("%s: %s", RestClientConstants.getNameForParameter(this, parameterName), FormatUtils.formatParameter(this, parameterName, value)));
        }
    }
}
