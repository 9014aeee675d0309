/*
 * Stores app-wide choices in one private SharedPreferences file named "app_preferences". It holds
 * the region and units ids as ints, tooltip and EULA flags as booleans, the chosen country by its
 * name, and a map of device metadata written as a Gson JSON string. The object keeps only the
 * context and the Gson instance, so each getter reads the file again and falls back to a default
 * when the key is absent. Device metadata is updated by read-modify-write: the whole map is
 * loaded, changed and written back. The language id is never stored; it is worked out from the
 * device's default locale on each call.
 */
package app.garvovex.tarmac.io.garvovex.managers;

import android.content.Context;
import android.content.SharedPreferences;

import app.garvovex.tarmac.io.garvovex.domain.Country;
import app.garvovex.tarmac.io.garvovex.networking.RestClientConstants;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Manager used to save global app preference like selected region and units
 */
public class AppPreferenceManager {

	private static final String TAG = AppPreferenceManager.class.getSimpleName();

    /**
     * Each constant becomes part of a preference key, prefix plus constant name, so PREFERENCES is
     * stored under "toolTipPREFERENCES"; renaming a constant loses the flag already saved for it.
     */
    public enum Tooltip {
        PREFERENCES,
        DEVICES,
        PRODUCT_SAVE_OFFLINE,
        ADD_OFFLINE_PRODUCTS
    }

    private static final int DEFAULT_REGION = RestClientConstants.REGION_ID_NORTH_AMERICA;
    /**
     * Same value as UNITS_ID_GPA, and returned by getUnitsId until setUnits has been called.
     */
    private static final int DEFAULT_UNITS = 1; //GPA

	/**
	 * Values that setUnits stores; setUnits accepts any int and does not check it against these
	 * three.
	 */
	public static final int UNITS_ID_GPA = 1;
	public static final int UNITS_ID_GAL = 2;
	public static final int UNITS_ID_LITRES_PER_HA = 3;

	private Context mContext;
	private static final String SHARED_PREFERENCES_FILE_NAME = "app_preferences";

	//Save keys
	private static final String DEVICE_METADATA = "devicesMetadata";

	private static final String FIRST_TIME_TOOLTIP_PREFIX = "toolTip";
    private static final String SELECTED_COUNTRY = "selected_country";
    private static final String SELECTED_REGION = "selected_region";
    private static final String SELECTED_UNITS = "selected_units";
    private static final String EULA_ACCEPTED = "eulaAccepted";

	private final Gson mGson;

	public AppPreferenceManager(Context context) {
		mContext = context;
		mGson = new Gson();
	}

	/**
	 * Opened on every access instead of being held in a field, so each call sees the latest stored
	 * values.
	 */
	private SharedPreferences getSharedPreferences() {
		return mContext.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
	}

	public void setRegion(int regionId) {
		// commit writes to disk synchronously before returning; its boolean result is ignored
		// here.
		getSharedPreferences().edit().putInt(SELECTED_REGION, regionId).commit();
	}

	public void setUnits(int unitsId) {
		getSharedPreferences().edit().putInt(SELECTED_UNITS, unitsId).commit();
	}

	public int getRegionId() {
		return getSharedPreferences().getInt(SELECTED_REGION, DEFAULT_REGION);
	}

	public int getLanguageId() {
		// Locale.getDefault().getLanguage() gives a lowercase ISO code such as "en", which
		// RestClientConstants maps to an id.
		return RestClientConstants.getLanguageIdForLocale(Locale.getDefault().getLanguage());
	}

	public int getUnitsId() {
		return getSharedPreferences().getInt(SELECTED_UNITS, DEFAULT_UNITS);
	}

    public boolean isTooltipAlreadyShown(Tooltip tooltip) {
        // A tooltip with no stored flag counts as not shown yet, so it is shown until
        // setTooltipAlreadyShown is called.
        return getSharedPreferences().getBoolean(FIRST_TIME_TOOLTIP_PREFIX + tooltip, false);
    }

    public void setTooltipAlreadyShown(Tooltip tooltip) {
        getSharedPreferences().edit().putBoolean(FIRST_TIME_TOOLTIP_PREFIX + tooltip, true).commit();
    }

	public void saveDevicesMetadata(Map<String, DeviceMetadata> deviceMetadataMap) {
		// Replaces the entire stored map, so callers must pass every entry they want to keep.
		getSharedPreferences().edit().putString(DEVICE_METADATA, mGson.toJson(deviceMetadataMap)).commit();
	}

	public Map<String, DeviceMetadata> getDeviceMetadata() {
		String deviceMetadataString = getSharedPreferences().getString(DEVICE_METADATA, null);
        Map<String, DeviceMetadata> deviceMetadataMap;
        // With nothing stored, a new mutable HashMap is returned, which lets saveDeviceMetadata
        // put into it directly.
        if (deviceMetadataString == null) {
            deviceMetadataMap = new HashMap<String, DeviceMetadata>();
        } else {
            Type type = new TypeToken<Map<String, DeviceMetadata>>(){}.getType();
            deviceMetadataMap = mGson.fromJson(deviceMetadataString, type);
        }
		return deviceMetadataMap;
	}

	/**
	 * Entries are keyed by address, so saving a second metadata object with the same address
	 * replaces the first.
	 */
	public void saveDeviceMetadata(DeviceMetadata deviceMetadata) {
		Map<String, DeviceMetadata> deviceMetadataMap = getDeviceMetadata();
		deviceMetadataMap.put(deviceMetadata.getAddress(), deviceMetadata);
		saveDevicesMetadata(deviceMetadataMap);
	}

	/**
	 * Never returns null: on a miss it builds a new DeviceMetadata holding only the address, which
	 * is not stored until passed to saveDeviceMetadata.
	 */
	public DeviceMetadata getDeviceMetadata(String address) {
		DeviceMetadata deviceMetadata = getDeviceMetadata().get(address);
        if(deviceMetadata == null) {
            deviceMetadata = new DeviceMetadata();
            deviceMetadata.setAddress(address);
        }
        return deviceMetadata;
	}

    public String getCountryName() {
        return getSharedPreferences().getString(SELECTED_COUNTRY, null);
    }

    /**
     * Matches the stored name against each country's name. If nothing is stored or no name
     * matches, the first country in the list is chosen and saved, so the next call matches it. For
     * example, with nothing stored and the list [A, B], A is returned and "A" is saved. An empty
     * list returns null and saves nothing.
     */
    public Country getCountry(List<Country> countryList) {
        String countryName = getCountryName();
        Country result = null;
        for(Country country : countryList) {
            if(country.getName().equals(countryName)) {
                result = country;
                break;
            }
        }
        if(result == null && !countryList.isEmpty()) {
            result = countryList.get(0);
            setCountryId(result);
        }
        return result;
    }

    /**
     * Saves the country's name, not an id, because getCountry matches countries by name.
     */
    public void setCountryId(Country country) {
        getSharedPreferences().edit().putString(SELECTED_COUNTRY, country.getName()).commit();
    }

	public boolean isEulaAccepted() {
		return getSharedPreferences().getBoolean(EULA_ACCEPTED, false);
	}

	public void setEulaAccepted() {
		// Uses apply, which writes to disk asynchronously, unlike the commit used by the other
		// setters; isEulaAccepted sees the new value at once.
		getSharedPreferences().edit().putBoolean(EULA_ACCEPTED, true).apply();
	}
}
