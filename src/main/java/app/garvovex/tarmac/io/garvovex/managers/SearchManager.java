/*
 * Saves and loads search history as a Gson JSON list in a private SharedPreferences file
 * "searches". The oldest search comes first. saveSearch marks and timestamps each search, appends
 * it, and drops the oldest entry once the list grows past 20.
 */
package app.garvovex.tarmac.io.garvovex.managers;

import android.content.Context;
import android.content.SharedPreferences;

import app.garvovex.tarmac.io.garvovex.domain.BaseSearchParams;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Manager used to save and load search history
 */
public class SearchManager {

	private static final String TAG = SearchManager.class.getSimpleName();

	private Context mContext;

	//Shared preferences keys
	private static final String KEY_SEARCH_HISTORY = "history";

	/**
	 * Example: with 20 saved searches, a 21st is appended, index 0 is removed and 20 remain.
	 */
	private static final int MAX_SEARCH_HISTORY = 20;

	//Shared preferences
	private static final String SHARED_PREFERENCES_FILE_NAME = "searches";

	private final Gson mGson;

	public SearchManager(Context context) {
		this.mContext = context;
		mGson = new Gson();
	}

	private SharedPreferences getSharedPreferences() {
		return mContext.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Mutates the object passed in, setting saved to true and the current time in milliseconds,
	 * before storing it. Only one entry is removed per call.
	 */
	public void saveSearch(BaseSearchParams baseSearchParams){
		List<BaseSearchParams> searchHistory = getSearchHistory();
		baseSearchParams.setSaved(true);
		baseSearchParams.setTimestamp(System.currentTimeMillis());
		searchHistory.add(baseSearchParams);

		//If search history has reach max element number, remove first
		if(searchHistory.size() > MAX_SEARCH_HISTORY) {
			searchHistory.remove(0);
		}
        saveSearchHistory(searchHistory);
	}

	/**
	 * With nothing stored, a new empty ArrayList is returned, which saveSearch can add to.
	 */
	public List<BaseSearchParams> getSearchHistory() {
		List<BaseSearchParams> searchHistory;
		String searchHistoryString = getSharedPreferences().getString(KEY_SEARCH_HISTORY, null);
		if(searchHistoryString == null) {
			searchHistory = new ArrayList<BaseSearchParams>();
		} else {
			Type type = new TypeToken<List<BaseSearchParams>>(){}.getType();
			searchHistory = mGson.fromJson(searchHistoryString, type);
		}
		return searchHistory;
	}

	/**
	 * Writes the list exactly as given, with no cap applied.
	 */
	public void saveSearchHistory(List<BaseSearchParams> searchHistory) {
		getSharedPreferences().edit().putString(KEY_SEARCH_HISTORY, mGson.toJson(searchHistory)).commit();
	}


	public void clearSearchHistory() {
		getSharedPreferences().edit().remove(KEY_SEARCH_HISTORY).commit();
	}


}
