/*
 * Shared screen for each application type. It builds one filter input per nozzle parameter of that
 * type, checks the inputs and opens the search results. onCreate wires the two buttons, asks the
 * subclass for its type id and then calls loadParameters. loadParameters queries the offline store
 * for each parameter and hands every result to addFilter. addFilter and removeFilter keep
 * mFilterInputViews and the visible container in step, and parameters flagged as needing no view
 * sit only in the list. openSearchResult checks the visible inputs, then createSearchParams turns
 * every listed input into a SearchField.
 */
package app.garvovex.tarmac.io.garvovex;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.garvovex.tarmac.io.garvovex.domain.BaseSearchParams;
import app.garvovex.tarmac.io.garvovex.domain.BoomTipReference;
import app.garvovex.tarmac.io.garvovex.domain.NozzleCalculatorParameterValue;
import app.garvovex.tarmac.io.garvovex.domain.Parameter;
import app.garvovex.tarmac.io.garvovex.domain.ParameterValue;
import app.garvovex.tarmac.io.garvovex.domain.SearchField;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;
import app.garvovex.tarmac.io.garvovex.networking.RestClientConstants;
import app.garvovex.tarmac.io.garvovex.offline.GarvovexRealmAPI;
import app.garvovex.tarmac.io.garvovex.offline.RealmConstants;
import app.garvovex.tarmac.io.garvovex.views.BaseFilterInputView;
import app.garvovex.tarmac.io.garvovex.views.FilterInputDecimalView;
import app.garvovex.tarmac.io.garvovex.views.FilterInputItemSelectView;

import io.realm.RealmResults;
import io.tarmac.commons.offline.RealmRequestExecutor;
import io.tarmac.commons.ui.BaseActivityWithToolbar;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseApplicationTypeActivity extends BaseActivityWithToolbar {
	
	/**
	 * Holds every filter input, including ones for parameters that need no view; the container
	 * holds only the shown ones, so the two can differ in size.
	 */
	protected List<BaseFilterInputView<ParameterValue>>	mFilterInputViews	= new ArrayList<>();
	protected LinearLayout						mFilterInputViewsContainerLL;
	private Button								mFindMyProductBTN;
	private Button								mClearDataBTN;
	private int									mApplicationTypeId;
	private AppPreferenceManager				mAppPreferences;
	
	/**
	 * Package-private, so only classes in this package can extend it; the activity_base layout is
	 * handed to the toolbar base class.
	 */
	BaseApplicationTypeActivity () {
		super(R.layout.activity_base);
	}
	
	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		mFilterInputViewsContainerLL = findViewById( R.id.filterInputViewsContainerLL );
		mFindMyProductBTN = findViewById( R.id.findMyProductBTN );
		mFindMyProductBTN.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick ( View v ) {
				openSearchResult();
			}
		} );
		mClearDataBTN = findViewById( R.id.clearDataBTN );
		mClearDataBTN.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick ( View v ) {
				clearData();
			}
		} );
		// Read once here, before loadParameters needs it; a subclass must not rely on state it
		// sets after calling super.onCreate, since this runs inside that call.
		mApplicationTypeId = getApplicationTypeId();
		mAppPreferences = new AppPreferenceManager( this );
		loadParameters();
	}
	
	@Override
	protected int getContentLayoutId () {
		return R.layout.content_base_application_type_activity;
	}
	
	/**
	 * Resets each listed input, hidden ones included, to its default through loadDefaultValue; no
	 * input is added or removed.
	 */
	private void clearData () {
		for ( BaseFilterInputView<ParameterValue> baseFilterInputView : mFilterInputViews ) {
			baseFilterInputView.loadDefaultValue();
		}
	}
	
	private void loadParameters () {
		String[] nozzleParameters = RealmConstants.getNozzleParameters( mApplicationTypeId );
		// A type with no nozzle parameters gets no filters at all, not even the boom tip
		// reference.
		if ( nozzleParameters == null ) {
			return;
		}
		// Only the BoomXtender type gets the boom tip filter; it is requested before the
		// per-parameter queries and built with the current units id.
		if ( mApplicationTypeId == RealmConstants.APPLICATION_TYPE_BOOMXTENDER ) {
			//load boom tip reference separately to sort it by flow
			executeRealmCallSync( GarvovexRealmAPI.getInstance( BoomTipReference.class ).getAllElementsSorted( "referenceFlowLPM", true ),
					new RealmRequestExecutor.RealmCallResult<RealmResults<BoomTipReference>>() {
						@Override
						public void success ( RealmResults<BoomTipReference> boomTipReferences, Object... additionalResults ) {
							addFilter( new Parameter( RealmConstants.BOOM_TIP_REFERENCE, boomTipReferences, mAppPreferences.getUnitsId() ) );
						}
					} );
		}
		for (int i=0;i<nozzleParameters.length; i++) {
			// The raw parameter key is passed as an extra argument, so the callback gets it back
			// as additionalResults[0] and names the Parameter with it; the query itself uses the
			// key's label and the units id.
			executeRealmCallSync( GarvovexRealmAPI.getInstance( NozzleCalculatorParameterValue.class ).getNozzleCalculatorParameters( mAppPreferences.getUnitsId(), RealmConstants.getNozzleParameterLabel( nozzleParameters[i] ) ),
					new RealmRequestExecutor.RealmCallResult<RealmResults<NozzleCalculatorParameterValue>>() {
						@Override
						public void success ( RealmResults<NozzleCalculatorParameterValue> elements, Object... additionalResults ) {
							addFilter( new Parameter( (String) additionalResults[0], elements ) );
						}
					}, nozzleParameters[i]);
		}
	}
	
	/**
	 * Picks a decimal entry view for manual-input parameters and an item picker otherwise, and
	 * labels it with the display name for the parameter key. It gives the view full width and a
	 * top margin of the line_height_unit_octave dimension.
	 */
	protected void addFilter ( Parameter parameter ) {
		BaseFilterInputView filterInputView;
		if ( parameter.isManualInput() ) {
			filterInputView = new FilterInputDecimalView( this, null );
		} else {
			filterInputView = new FilterInputItemSelectView( this, null );
		}
		filterInputView.setParameter( parameter );
		filterInputView.setFieldName( RestClientConstants.getNameForParameter( this, parameter.getParameter() ) );
		LinearLayout.LayoutParams filterInputViewParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		int topMargin = getResources().getDimensionPixelSize( R.dimen.line_height_unit_octave );
		filterInputViewParams.setMargins( 0, topMargin, 0, 0 );
		// Listed even when no view is needed, so createSearchParams still sends the parameter;
		// only parameters that need a view join the layout.
		mFilterInputViews.add( filterInputView );
		if ( !parameter.isNoViewNeeded() ) {
			mFilterInputViewsContainerLL.addView( filterInputView, filterInputViewParams );
		}
	}
	
	/**
	 * Removes only the first match from the list and the first matching child from the layout;
	 * with a duplicate name the later copies stay, and an unknown name changes nothing.
	 */
	protected void removeFilter ( String parameterName ) {
		//remove from filterInputViewList
		for ( BaseFilterInputView<ParameterValue> filterInputView : mFilterInputViews ) {
			if ( filterInputView.getParameter()
					.getParameter()
					.equals( parameterName ) ) {
				// The break right after removing keeps the for-each loop from throwing a
				// ConcurrentModificationException.
				mFilterInputViews.remove( filterInputView );
				break;
			}
		}
		//remove from linearLayout
		for ( int i = 0; i < mFilterInputViewsContainerLL.getChildCount(); i++ ) {
			View child = mFilterInputViewsContainerLL.getChildAt( i );
			// The container may hold other views, so only filter inputs are compared.
			if ( child instanceof BaseFilterInputView ) {
				if ( ( (BaseFilterInputView) child ).getParameter()
						.getParameter()
						.equals( parameterName ) ) {
					mFilterInputViewsContainerLL.removeViewAt( i );
					break;
				}
			}
		}
	}
	
	private void loadFilters ( List<Parameter> parameters ) {
		for ( Parameter parameter : parameters ) {
			addFilter( parameter );
		}
	}
	
	/**
	 * Stops at the first visible input without a value and shows the filter_input_missing text
	 * filled with that parameter's display name; hidden inputs may stay empty.
	 */
	protected void openSearchResult () {
		//check if all needed values are set
		for ( BaseFilterInputView<ParameterValue> baseFilterInputView : mFilterInputViews ) {
			if ( baseFilterInputView.getValue() == null && !baseFilterInputView.getParameter()
					.isNoViewNeeded() ) {
				showError( String.format( getString( R.string.filter_input_missing ), RestClientConstants.getNameForParameter( this, baseFilterInputView.getParameter()
						.getParameter() ) ) );
				return;
			}
		}

		BaseSearchParams searchParams = createSearchParams();

		// Every type opens the broadcast search intent, passed through TransducerUtils together
		// with this activity's own intent.
		startActivity( TransducerUtils.passFromTransducer(getIntent(),
			SearchResultActivity.createBroadcastSearchIntent(this, searchParams)));
	}
	
	/**
	 * Builds one SearchField per listed input, in list order, and hidden parameters are sent
	 * without a value. For example, three inputs with one hidden give three fields, two of which
	 * carry values.
	 */
	protected BaseSearchParams createSearchParams () {
		BaseSearchParams searchParams = new BaseSearchParams();
		searchParams.setApplicationTypeId( mApplicationTypeId );
		List<SearchField> searchFields = new ArrayList<>();
		for ( BaseFilterInputView<ParameterValue> baseFilterInputView : mFilterInputViews ) {
			SearchField searchField = new SearchField();
			searchField.setParameter( baseFilterInputView.getParameter() );
			if ( !baseFilterInputView.getParameter().isNoViewNeeded() ) {
				searchField.setValue( baseFilterInputView.getParameterValue() );
			}
			searchFields.add( searchField );
		}
		searchParams.setSearchField( searchFields );
		return searchParams;
	}
	
	/**
	 * Called once from onCreate; the result decides which nozzle parameters load and is stored in
	 * the search params.
	 */
	protected abstract int getApplicationTypeId ();
}
