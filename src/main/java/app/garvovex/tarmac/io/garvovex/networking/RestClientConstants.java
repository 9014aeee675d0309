/*
 * Holds the query values and server ids shared with the backend, and turns server parameter keys
 * and ids into localized display text. getNameForParameter maps a parameter key to a string
 * resource and falls back to the key itself. getUnitLabelForParameter reads the saved unit id and
 * chooses a metric or imperial label. getNameForApplicationId names application types, and
 * getLanguageIdForLocale turns a locale tag into the server's language id.
 */
package app.garvovex.tarmac.io.garvovex.networking;

import android.content.Context;

import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;

public class RestClientConstants {

    /**
     * Keys for REST parameter
     */
    // Languages
    public static final String LANGUAGE_CODE_ENGLISH = "en";
    /**
     * These codes are matched against the part of a locale before the first "-" in
     * getLanguageIdForLocale.
     */
    public static final String LANGUAGE_CODE_SPANISH = "es";
    public static final String LANGUAGE_CODE_FRENCH = "fr";
    public static final String LANGUAGE_CODE_PORTUGUESE = "pt";
    public static final String LANGUAGE_CODE_RUSSIAN = "ru";
    public static final String LANGUAGE_CODE_GERMAN = "de";

    // Languages ID (server)
    public static final int LANGUAGE_ID_ENGLISH = 1;
    /**
     * Each id pairs with the language code of the same name above, so "es" maps to 2 and "de" maps
     * to 6.
     */
    public static final int LANGUAGE_ID_SPANISH = 2;
    public static final int LANGUAGE_ID_FRENCH = 3;
    public static final int LANGUAGE_ID_PORTUGUESE = 4;
    public static final int LANGUAGE_ID_RUSSIAN = 5;
    public static final int LANGUAGE_ID_GERMAN = 6;

    // General
    public static final String ORDER_ASC = "asc";
    public static final String ORDER_DESC = "desc";
    public static final String SORT_BY_NAME = "name";
    /**
     * Passed as the max query value when a list should not be cut short.
     */
    public static final int MAX_RESULTS_FOR_QUERIES = 2000;

    // Countries related
    public static final int REGION_ID_NORTH_AMERICA = 5;

    // Application Type
    public static final int APPLICATION_TYPE_BROADCAST = 1;
    /**
     * Sent as applicationType.id. BOOMXTENDER_FROM_PRODUCT has no display name in
     * getNameForApplicationId.
     */
    public static final int APPLICATION_TYPE_BANDING = 2;
    public static final int APPLICATION_TYPE_BOOMLESS = 3;
    public static final int APPLICATION_TYPE_BOOMXTENDER = 4;
    public static final int APPLICATION_TYPE_BOOMXTENDER_FROM_PRODUCT = 5;

    // Parameters
    public static final String TIPS_PER_BAND = "tipsPerBand";
    /**
     * These strings are the keys the lookups below switch on. Several also equal query names in
     * GarvovexAPI, such as bandWidth, swathPerSide and tipSpacing.
     */
    public static final String BANDWIDTH = "bandWidth";
    public static final String SWATH_PER_SIDE = "swathPerSide";
    public static final String SPEED = "speed";
    public static final String APPLICATION_RATE = "applicationRate";
    public static final String SOLUTION_DENSITY = "solutionDensity";
    public static final String TIP_SPACING = "tipSpacing";
    public static final String PRODUCT_NAME = "productName";
    public static final String DROPLET_SIZE = "dropletSize";
    /**
     * DROPLET_PRESSURE has a unit label but no case in getNameForParameter, so its display name is
     * the raw key "dropletPressure".
     */
    public static final String DROPLET_PRESSURE = "dropletPressure";
    public static final String REQUIRED_SWATH = "requiredSwath";
    public static final String REQUIRED_PRESSURE = "requiredPressure";
    public static final String FLOW_RATE = "flowRate";
    public static final String OPTIMAL_BOOM_HEIGHT_1 = "optimalBoomHeight1";
    public static final String OPTIMAL_BOOM_HEIGHT_2 = "optimalBoomHeight2";
    public static final String CHEMICAL_COMPANY = "chemicalCompany";
    public static final String CHEMICAL_FAMILY = "chemicalFamily";
    public static final String CHEMICAL_NAME = "chemicalName";
    public static final String BOOM_TIP_REFERENCE = "boomTipReference";

    // Search Type
    public static final String TEXT_QUERY = "textSearch";

    /**
     * Returns the display name from the API param name
     *
     * @param parameter name of parameter from API
     * @return name to display in app
     */
    public static String getNameForParameter(Context context, String parameter) {
        // Switching on a null String throws NullPointerException, so parameter must be non-null.
        switch (parameter) {
            // Broadcast
            case TIP_SPACING:
                return context.getString(R.string.broadcast_tip_spacing);
            case SPEED:
                return context.getString(R.string.broadcast_speed);
            // The qualified name refers to the same constant as APPLICATION_RATE.
            case RestClientConstants.APPLICATION_RATE:
                return context.getString(R.string.broadcast_application_rate);
            case SOLUTION_DENSITY:
                return context.getString(R.string.broadcast_solution_density);

            // Boomless
            case SWATH_PER_SIDE:
                return context.getString(R.string.boomless_swath_per_side);

            // Banding
            case TIPS_PER_BAND:
                return context.getString(R.string.banding_tip_per_band);
            case BANDWIDTH:
                return context.getString(R.string.banding_band_width);

            // Boomxtender
            case TEXT_QUERY:
                return context.getString(R.string.text_query);
            case REQUIRED_SWATH:
                return context.getString(R.string.search_result_required_swatch);
            case REQUIRED_PRESSURE:
                return context.getString(R.string.search_result_required_field_name);
            case FLOW_RATE:
                return context.getString(R.string.at_flow_rate_field_name);
            case OPTIMAL_BOOM_HEIGHT_1:
                return context.getString(R.string.optimal_boom_height_1);
            case OPTIMAL_BOOM_HEIGHT_2:
                return context.getString(R.string.optimal_boom_height_2);
            case CHEMICAL_COMPANY:
                return context.getString(R.string.chemical_company);
            case CHEMICAL_FAMILY:
                return context.getString(R.string.chemical_family);
            case CHEMICAL_NAME:
                return context.getString(R.string.chemical_name);
            case PRODUCT_NAME:
                return context.getString(R.string.product_name);
            case BOOM_TIP_REFERENCE:
                return context.getString(R.string.boom_tip_reference);
            case DROPLET_SIZE:
                return context.getString(R.string.droplet_size);

        }
        // Keys with no case fall through to here and are shown unchanged, so "dropletPressure" is
        // returned as is.
        return parameter;
    }

    public static String getUnitLabelForParameter(Context context, String parameter) {
        // The unit id is read from preferences on every call, so labels follow the current setting
        // without any caching here.
        AppPreferenceManager preferenceManager = new AppPreferenceManager(context);
        int unitId = preferenceManager.getUnitsId();
        // 3 is the metric unit system
        if (unitId == AppPreferenceManager.UNITS_ID_LITRES_PER_HA) {
            // Only UNITS_ID_LITRES_PER_HA gets metric labels; every other unit id takes the
            // imperial branch below.
            switch (parameter) {
                // Metric Units
                case TIP_SPACING:
                // These cases fall through, so tip spacing and both boom heights share the
                // centimetre label.
                case OPTIMAL_BOOM_HEIGHT_1:
                case OPTIMAL_BOOM_HEIGHT_2:
                    return context.getString(R.string.units_metric_cm);
                case SPEED:
                    return context.getString(R.string.units_metric_kph);
                case APPLICATION_RATE:
                    return context.getString(R.string.units_metric_litres_per_ha);
                case SOLUTION_DENSITY:
                    return context.getString(R.string.units_metric_kg_per_litre);
                case BANDWIDTH:
                    return context.getString(R.string.units_metric_cm);
                case REQUIRED_PRESSURE:
                case DROPLET_PRESSURE:
                    return context.getString(R.string.units_metric_bar);
                case FLOW_RATE:
                    return context.getString(R.string.units_metric_lpm);
                case SWATH_PER_SIDE:
                case REQUIRED_SWATH:
                    return context.getString(R.string.units_metres);
            }
        } else {
            // Imperial Units
            switch (parameter) {
                case TIP_SPACING:
                case OPTIMAL_BOOM_HEIGHT_1:
                case OPTIMAL_BOOM_HEIGHT_2:
                    return context.getString(R.string.units_imperial_inches);
                case SPEED:
                    return context.getString(R.string.units_imperial_mph);
                case APPLICATION_RATE:
                    // Imperial application rate is the only label that depends on which non-metric
                    // id is set. UNITS_ID_GPA gives gallons per acre, and any other id gives
                    // gallons per 1000 sq ft.
                    if (unitId == AppPreferenceManager.UNITS_ID_GPA) {
                        return context.getString(R.string.units_imperial_gpa);
                    } else {
                        return context.getString(R.string.units_imperial_gal_1000sqft);
                    }
                case SOLUTION_DENSITY:
                    return context.getString(R.string.units_imperial_lb_per_gal);
                case BANDWIDTH:
                    return context.getString(R.string.units_imperial_inches);
                case DROPLET_PRESSURE:
                case REQUIRED_PRESSURE:
                    return context.getString(R.string.units_imperial_psi);
                case FLOW_RATE:
                    return context.getString(R.string.units_imperial_gpm);
                case SWATH_PER_SIDE:
                case REQUIRED_SWATH:
                    return context.getString(R.string.units_imperial_ft);
            }
        }
        // Returned for keys with no unit in the chosen system, such as TIPS_PER_BAND, PRODUCT_NAME
        // or DROPLET_SIZE, so callers get "" rather than null.
        return "";
    }

    /**
     * Returns the display name to be displayed in the UI for Application Type ID
     */
    public static String getNameForApplicationId(Context context, int applicationTypeId) {
        // Covers ids 1 to 4 only. APPLICATION_TYPE_BOOMXTENDER_FROM_PRODUCT (5) and unknown ids
        // reach the null return below.
        switch (applicationTypeId) {
            case RestClientConstants.APPLICATION_TYPE_BROADCAST:
                return context.getString(R.string.search_by_application_broadcast);
            case RestClientConstants.APPLICATION_TYPE_BANDING:
                return context.getString(R.string.search_by_application_banding);
            case RestClientConstants.APPLICATION_TYPE_BOOMLESS:
                return context.getString(R.string.search_by_application_boomless);
            case RestClientConstants.APPLICATION_TYPE_BOOMXTENDER:
                return context.getString(R.string.search_by_application_boomxtender);
        }
        // Callers must handle null for ids without a case.
        return null;
    }

    /**
     * Returns language id based on the locale
     */
    public static int getLanguageIdForLocale(String locale) {
        // Every switch branch assigns languageId, so this starting value is always overwritten.
        int languageId = LANGUAGE_ID_ENGLISH;
        // Keeps the text before the first "-": "pt-BR" gives "pt" and then 4, and "en" with no
        // dash stays "en". A tag joined with "_", such as "pt_BR", is kept whole, matches no case
        // and yields -1.
        String languageCode = locale.split("-")[0];
        switch (languageCode) {
            case LANGUAGE_CODE_ENGLISH:
                languageId = LANGUAGE_ID_ENGLISH;
                break;
            case LANGUAGE_CODE_SPANISH:
                languageId = LANGUAGE_ID_SPANISH;
                break;
            case LANGUAGE_CODE_FRENCH:
                languageId = LANGUAGE_ID_FRENCH;
                break;
            case LANGUAGE_CODE_PORTUGUESE:
                languageId = LANGUAGE_ID_PORTUGUESE;
                break;
            case LANGUAGE_CODE_RUSSIAN:
                languageId = LANGUAGE_ID_RUSSIAN;
                break;
            case LANGUAGE_CODE_GERMAN:
                languageId = LANGUAGE_ID_GERMAN;
                break;
            default:
                // An unmatched code yields -1, not English, so "it-IT" returns -1.
                languageId = -1;
                break;
        }
        return languageId;
    }
}
