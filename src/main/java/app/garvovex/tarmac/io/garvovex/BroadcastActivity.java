/*
 * Broadcast variant of the application type screen that adds a chemical and a single/double nozzle
 * tab switch. After the base onCreate has loaded the filters, it looks up the chemical from the
 * intent extra, builds the two tabs and captures the solution density and double nozzle
 * parameters. onTabSelected swaps these two in and out of the filter set. createSearchParams adds
 * the chemical family carried in from the launching intent and the loaded chemical's id to the
 * base result.
 */
package app.garvovex.tarmac.io.garvovex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.garvovex.tarmac.io.garvovex.domain.BaseSearchParams;
import app.garvovex.tarmac.io.garvovex.domain.Chemical;
import app.garvovex.tarmac.io.garvovex.domain.Parameter;
import app.garvovex.tarmac.io.garvovex.domain.ParameterValue;
import app.garvovex.tarmac.io.garvovex.offline.GarvovexRealmAPI;
import app.garvovex.tarmac.io.garvovex.offline.RealmConstants;
import app.garvovex.tarmac.io.garvovex.views.BaseFilterInputView;

import com.google.android.material.tabs.TabLayout;

import io.tarmac.commons.offline.RealmRequestExecutor;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class BroadcastActivity extends BaseApplicationTypeActivity implements TabLayout.BaseOnTabSelectedListener {

    /**
     * Intent keys shared by the createBroadcastIntent factories and the reads in onCreate and
     * createSearchParams.
     */
    private static final String EXTRA_CHEMICAL_ID = "chemicalId";
    private static final String EXTRA_SEARCH_PARAMS = "searchParams";
	private Chemical mChemical;
	private Parameter mDoubleNozzleParameter;
	private Parameter mSolutionDensityParameter;
	private NozzleSearch mSearch;

    /**
     * @param context     context to start activity from
     * @param chemicalId  optional parameter. if null chemical will be empty
     * @return an intent that launches the activity with some predefined chemical if it's id is given
     */
    public static Intent createBroadcastIntent(Context context, Integer chemicalId) {
        Intent intent = new Intent(context, BroadcastActivity.class);
        if (chemicalId != null) {
            intent.putExtra(EXTRA_CHEMICAL_ID, chemicalId);
        }
        return intent;
    }

    /**
     * Wraps the params with Parceler; createSearchParams later reuses only their chemical family.
     */
    public static Intent createBroadcastIntent(Context context, BaseSearchParams searchParams) {
        Intent intent = new Intent(context, BroadcastActivity.class);
        intent.putExtra(EXTRA_SEARCH_PARAMS, Parcels.wrap(searchParams));
        return intent;
    }

	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
        // Read back as a Serializable cast to Integer, matching the boxed value that
        // createBroadcastIntent stores; an absent extra means no chemical.
        Integer chemicalIntExtra = ( Integer ) getIntent().getSerializableExtra(EXTRA_CHEMICAL_ID);
        if (chemicalIntExtra != null) {
		    executeRealmCall( GarvovexRealmAPI.getInstance( Chemical.class ).getChemical( chemicalIntExtra ),
			    new RealmRequestExecutor.RealmCallResult<Chemical>() {
				    @Override
				    public void success ( Chemical result, Object... additionalResults ) {
					    // Stays null until this callback runs, and while it is null
					    // createSearchParams sends a null chemical id.
					    mChemical = result;
				    }
			    } );
		}
		TabLayout tabLayout = findViewById( R.id.tabs );
		tabLayout.setVisibility( View.VISIBLE );
		tabLayout.addTab( tabLayout.newTab().setText( getString( R.string.single ) ) );
		tabLayout.addTab( tabLayout.newTab().setText( getString( R.string.doubleNozzle ) ) );
		tabLayout.addOnTabSelectedListener( this );
		// Must run after super.onCreate, since it searches the filters loaded there; it returns
		// null if the type has no solution density filter.
		mSolutionDensityParameter = getSolutionDensityParameter();
		mDoubleNozzleParameter = getDoubleNozzleParameter();
	}
	
	/**
	 * Built in memory with an empty value list instead of values read from the store.
	 */
	private Parameter getDoubleNozzleParameter () {
		Parameter doubleNozzleParameter = new Parameter();
		doubleNozzleParameter.setParameter( RealmConstants.DOUBLE_NOZZLE );
		doubleNozzleParameter.setValues( new ArrayList<>() );
		return doubleNozzleParameter;
	}
	
	private Parameter getSolutionDensityParameter () {
		for ( BaseFilterInputView<ParameterValue> filterInputView : mFilterInputViews ) {
			if ( filterInputView.getParameter()
					.getParameter()
					.equals( RealmConstants.SOLUTION_DENSITY ) ) {
				return filterInputView.getParameter();
			}
		}
		return null;
	}
	
	@Override
	protected BaseSearchParams createSearchParams () {
		// Only the chemical family is kept from the launching params; the base method rebuilds
		// everything else from the current inputs.
		BaseSearchParams searchParams = Parcels.unwrap( getIntent().getParcelableExtra( EXTRA_SEARCH_PARAMS ) );
		List chemicalFamily = searchParams != null ? searchParams.getChemicalFamily() : null;

		searchParams = super.createSearchParams();
		searchParams.setChemicalFamily( chemicalFamily );
		searchParams.setChemicalId( mChemical != null ? mChemical.getId() : null );
		return searchParams;
	}
	
	/**
	 * Compares the tab text with the single label. Single adds a new solution density input and
	 * drops the double nozzle one, and any other tab does the reverse. Both Parameter objects are
	 * reused, so each switch creates a new view for the same Parameter.
	 */
	@Override
	public void onTabSelected ( TabLayout.Tab tab ) {
		if ( getString( R.string.single ).equals( tab.getText() ) ) {
			mSearch = NozzleSearch.SINGLE;
			addFilter( mSolutionDensityParameter );
			removeFilter( mDoubleNozzleParameter.getParameter() );
		} else {
			mSearch = NozzleSearch.MIXED;
			addFilter( mDoubleNozzleParameter );
			removeFilter( mSolutionDensityParameter.getParameter() );
		}
	}
	
	@Override
	public void onTabUnselected ( TabLayout.Tab tab ) {
		
	}
	
	@Override
	public void onTabReselected ( TabLayout.Tab tab ) {
		
	}
	
	@Override
	protected int getApplicationTypeId () {
		return RealmConstants.APPLICATION_TYPE_BROADCAST;
	}
	
	private enum NozzleSearch {SINGLE, MIXED}
}
