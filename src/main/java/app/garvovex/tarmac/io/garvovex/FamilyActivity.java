/*
 * Shows one chemical family: its name, image, a comment, the droplet sizes it lists, and a button
 * that opens search results. onCreate picks one of two sources for the screen. One is a family
 * plus search parameters wrapped into the intent with Parceler, which fill the views at once. The
 * other is a chemical id looked up through the Realm API, whose family then fills the views in the
 * success callback. The source also decides what goToSearchResult sends on: the stored search
 * parameters when set, otherwise the loaded chemical's id.
 */
package app.garvovex.tarmac.io.garvovex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.garvovex.tarmac.io.garvovex.domain.BaseSearchParams;
import app.garvovex.tarmac.io.garvovex.domain.Chemical;
import app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily;
import app.garvovex.tarmac.io.garvovex.domain.DropletSize;
import app.garvovex.tarmac.io.garvovex.domain.ParameterValue;
import app.garvovex.tarmac.io.garvovex.domain.SearchField;
import app.garvovex.tarmac.io.garvovex.offline.GarvovexRealmAPI;
import app.garvovex.tarmac.io.garvovex.offline.RealmConstants;
import app.garvovex.tarmac.io.garvovex.views.DropletSizeView;
import app.garvovex.tarmac.io.garvovex.views.SearchFieldsPanel;

import com.squareup.picasso.Picasso;

import io.tarmac.commons.offline.RealmRequestExecutor;
import io.tarmac.commons.ui.BaseActivityWithToolbar;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class FamilyActivity extends BaseActivityWithToolbar {

    /**
     * Intent extra keys shared by the two factory methods and onCreate; onCreate tells the two
     * launch modes apart only by whether the family extra is present.
     */
    private static final String EXTRA_CHEMICAL_ID = "chemicalId";
    private static final String EXTRA_SEARCH_PARAMS = "searchParams";
    private static final String EXTRA_CHEMICAL_FAMILY = "chemicalFamily";

    private TextView mDisclaimerTV;
    private TextView mFamilyNameTV;
    private ImageView mFamilyImageIV;
    private LinearLayout mDropletSizesLL;
    private Button mConfigureTipBTN;
    private TextView mCommentTV;
    private TextView mDropletSizedTitleTV;
    private SearchFieldsPanel mSearchPanelFieldsSP;

    /**
     * Filled in only by the chemical lookup callback, so it stays null on the decision tree path.
     */
    private Chemical mChemical;
    private ChemicalFamily mChemicalFamily;
    /**
     * Stays null on the chemical-id path, which is what makes goToSearchResult fall back to the
     * chemical id.
     */
    private BaseSearchParams mSearchParams;

    public FamilyActivity()
    {
        super(R.layout.activity_base);
    }

    /**
     * Launch by chemical id; no family extra is set, so onCreate takes the Realm lookup path.
     */
    public static Intent createFamilyIntent(Context context, int chemicalId) {
        Intent intent = new Intent(context, FamilyActivity.class);
        intent.putExtra(EXTRA_CHEMICAL_ID, chemicalId);
        return intent;
    }

    /**
     * Launch with a ready family and the search parameters that led to it; both are wrapped with
     * Parcels so onCreate can unwrap them, and the family extra selects this path.
     */
    public static Intent createFamilyIntent(Context context, ChemicalFamily family, BaseSearchParams searchParams) {
        Intent intent = new Intent(context, FamilyActivity.class);
        intent.putExtra(EXTRA_SEARCH_PARAMS, Parcels.wrap(searchParams));
        intent.putExtra(EXTRA_CHEMICAL_FAMILY, Parcels.wrap(family));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mConfigureTipBTN = findViewById(R.id.configureTipBTN);
        mFamilyNameTV = findViewById(R.id.familyNameTV);
        mFamilyImageIV = findViewById(R.id.familyImageIV);
        mDropletSizesLL = findViewById(R.id.dropletSizesLL);
        mCommentTV = findViewById(R.id.commentTV);
        mDisclaimerTV = findViewById(R.id.disclaimerTV);
        mDropletSizedTitleTV = findViewById(R.id.dropletSizedTitleTV);
        mSearchPanelFieldsSP = findViewById(R.id.searchPanelFieldsSP);

        mConfigureTipBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSearchResult();
            }
        });

        // A null family here means the intent came from the chemical-id factory.
        mChemicalFamily = Parcels.unwrap(getIntent().getParcelableExtra(EXTRA_CHEMICAL_FAMILY));
        if (null != mChemicalFamily) {
            mSearchParams = Parcels.unwrap(getIntent().getParcelableExtra(EXTRA_SEARCH_PARAMS));
            loadDecisionTreeData();
        } else {
            // If the id extra is missing, -1 is passed to the lookup as is.
            loadChemicalData(getIntent().getIntExtra(EXTRA_CHEMICAL_ID, -1));
        }

        // Underlines the disclaimer text, which opens the disclaimer dialog when tapped.
        mDisclaimerTV.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mDisclaimerTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDisclaimer();
            }
        });
    }

    private void openDisclaimer() {
        // Does nothing once the activity is finishing, so no dialog is attached to a window that
        // is going away.
        if (isFinishing()) {
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.disclaimer_title)
                .setMessage(R.string.family_disclaimer_content)
                .setPositiveButton(R.string.close_dialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    /**
     * Both branches build the broadcast intent and hand it to TransducerUtils.passFromTransducer
     * together with this activity's own incoming intent.
     */
    private void goToSearchResult() {
        if (null != mSearchParams) {
            startActivity(TransducerUtils.passFromTransducer(getIntent(),
                    BroadcastActivity.createBroadcastIntent(this, mSearchParams)));
        } else {
            startActivity(TransducerUtils.passFromTransducer(getIntent(),
                    BroadcastActivity.createBroadcastIntent(this, mChemical.getId())));
        }
    }

    private void loadChemicalData(Integer chemicalId){
        // The views are filled only inside the success callback, so until the lookup returns the
        // screen shows what the layout defines.
        executeRealmCall(GarvovexRealmAPI.getInstance(Chemical.class).getChemical(chemicalId),
                new RealmRequestExecutor.RealmCallResult<Chemical>() {
            @Override
            public void success(Chemical chemical, Object... additionalData) {
                mChemical = chemical;
                ChemicalFamily family  = mChemical.getFamily();

                mFamilyNameTV.setText(family.getName());

                // The search panel gets two filter fields in this order: the chemical's company
                // name, then the chemical name.
                List<SearchField> list = new ArrayList<>();
                list.add(new SearchField(RealmConstants.CHEMICAL_COMPANY,
                        new ParameterValue(mChemical.getChemicalCompany().getName())));
                list.add(new SearchField(RealmConstants.CHEMICAL_NAME,
                        new ParameterValue(mChemical.getName())));
                mSearchPanelFieldsSP.setFilterData(list);

                // fit plus centerInside scales the image to the view's size without cropping it.
                Picasso.with(FamilyActivity.this).load(family.getImage(FamilyActivity.this))
                        .fit().centerInside().into(mFamilyImageIV);

                mCommentTV.setText(chemical.getComments());
                // Runs after setText so web addresses in the comment text become tappable links.
                Linkify.addLinks(mCommentTV, Linkify.WEB_URLS);

                // Droplet sizes are listed only when the chemical uses tip sizing; otherwise null
                // is passed, which makes setDropletSizes hide the title.
                setDropletSizes(chemical.isTipSizing() ? chemical.getDropletSizes() : null);
                // On this path the button is shown whatever the droplet sizes are.
                mConfigureTipBTN.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Fills the screen synchronously from the unwrapped intent data; mSearchParams must be
     * non-null here because its search fields feed the panel.
     */
    private void loadDecisionTreeData(){
        mFamilyNameTV.setText(mChemicalFamily.getName());
        mSearchPanelFieldsSP.setFilterData(mSearchParams.getSearchField());
        Picasso.with(FamilyActivity.this).load(mChemicalFamily.getImage(this))
                .fit().centerInside().into(mFamilyImageIV);
        setDropletSizes(mChemicalFamily.getDropletSizes());

        // Only the family whose code is "3D" gets the fixed note; for other families the comment
        // view keeps what the layout holds.
        if (TextUtils.equals(mChemicalFamily.getCode(), "3D")) {
            mCommentTV.setText(getString(R.string.nozzle_suggestion_3d_note));
        }

        // Unlike the chemical path, the button is hidden when the family lists no droplet sizes.
        mConfigureTipBTN.setVisibility(
                mChemicalFamily.getDropletSizes().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Appends one inflated row per size to mDropletSizesLL without clearing it first, so each call
     * adds to the rows already there; a null or empty list only hides the title.
     */
    private void setDropletSizes(List<DropletSize> sizes) {
        if (null == sizes || sizes.isEmpty()) {
            mDropletSizedTitleTV.setVisibility(View.GONE);
        } else {

            LayoutInflater inflater = LayoutInflater.from(this);
            for (DropletSize dropletSize : sizes) {
                // attachToRoot is false so the parent supplies the layout params while the addView
                // call below does the attaching.
                View dropletSizeView = inflater.inflate(R.layout.layout_dropletsize_family_list_item,
                        mDropletSizesLL, false);
                DropletSizeView dropletV = dropletSizeView.findViewById(R.id.dropletSizeDV);
                dropletV.setData(dropletSize);
                mDropletSizesLL.addView(dropletSizeView);
            }
        }

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.content_family;
    }
}
