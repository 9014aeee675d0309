/*
 * Central table of string keys, integer ids and lookups shared by the offline query code. The
 * string keys name query parameters and double as switch labels that map them to localized display
 * names, to unit labels chosen by the stored unit preference, and to calculator labels.
 * Application type ids select a localized name and the ordered list of inputs a nozzle search
 * needs, while locale codes are turned into numeric language ids. All methods are static and keep
 * no state, except that unit labels read the current preference on each call.
 */
package app.garvovex.tarmac.io.garvovex.offline;

import android.content.Context;

import app.garvovex.tarmac.io.garvovex.R;
import app.garvovex.tarmac.io.garvovex.managers.AppPreferenceManager;

/**
 * Class used to hold the constants used by all classes in the offline package
 */
public class RealmConstants {

    // Sort field
    public static final String SORT_BY_NAME = "name";

    // Query parameters
    public static final String TIP_SPACING = "tipSpacing";
    /**
     * These keys, from TIP_SPACING on, are used as case labels in the lookup methods below, so
     * their values must stay distinct compile-time constants; two equal values would be a
     * duplicate case label and would not compile.
     */
    public static final String SPEED = "speed";
    public static final String APPLICATION_RATE = "applicationRate";
    public static final String SOLUTION_DENSITY = "solutionDensity";
    public static final String TIPS_PER_BAND = "tipsPerBand";
    public static final String SWATH_PER_SIDE = "swathPerSide";
    public static final String REQUIRED_SWATH = "requiredSwath";
    public static final String REQUIRED_PRESSURE = "requiredPressure";
    public static final String DROPLET_PRESSURE = "dropletPressure";
    public static final String DROPLET_SIZE = "dropletSize";
    public static final String FLOW_RATE = "flowRate";
    public static final String OPTIMAL_BOOM_HEIGHT_1 = "optimalBoomHeight1";
    public static final String OPTIMAL_BOOM_HEIGHT_2 = "optimalBoomHeight2";
    public static final String TEXT_QUERY = "textSearch";
    public static final String DOUBLE_NOZZLE = "doubleNozzle";
    public static final String BANDWIDTH = "bandWidth";
    public static final String BOOM_TIP_REFERENCE = "boomTipReference";
    public static final String CHEMICAL_COMPANY = "chemicalCompany";
    public static final String CHEMICAL_FAMILY = "chemicalFamily";
    public static final String CHEMICAL_NAME = "chemicalName";
    public static final String PRODUCT_NAME = "productName";

    // Application types
    public static final int APPLICATION_TYPE_BROADCAST = 1;
    /**
     * Type 5 is matched by none of the switches in this class, so getNameForApplicationId and
     * getNozzleParameters both return null for it.
     */
    public static final int APPLICATION_TYPE_BANDING = 2;
    public static final int APPLICATION_TYPE_BOOMLESS = 3;
    public static final int APPLICATION_TYPE_BOOMXTENDER = 4;
    public static final int APPLICATION_TYPE_BOOMXTENDER_FROM_PRODUCT = 5;

    // query ordering
    public static final String ORDER_ASC = "asc";
    public static final String ORDER_DESC = "desc";

    // Maximum number of results in each query
    public static final int MAX_RESULTS_FOR_QUERIES = 2000;

    // languages
    public static final int LANGUAGE_ID_ENGLISH = 1;
    /**
     * Each id pairs with the code of the same language below; getLanguageIdForLocale turns a code
     * into its id.
     */
    public static final int LANGUAGE_ID_SPANISH = 2;
    public static final int LANGUAGE_ID_FRENCH = 3;
    public static final int LANGUAGE_ID_PORTUGUESE = 4;
    public static final int LANGUAGE_ID_RUSSIAN = 5;
    public static final int LANGUAGE_ID_GERMAN = 6;
    public static final String LANGUAGE_CODE_ENGLISH = "en";
    public static final String LANGUAGE_CODE_SPANISH = "es";
    public static final String LANGUAGE_CODE_FRENCH = "fr";
    public static final String LANGUAGE_CODE_PORTUGUESE = "pt";
    public static final String LANGUAGE_CODE_RUSSIAN = "ru";
    public static final String LANGUAGE_CODE_GERMAN = "de";

    // regions
    public static final int REGION_ID_AFRICA = 1;
    public static final int REGION_ID_ASIA = 2;
    public static final int REGION_ID_AUSTRALIA = 3;
    public static final int REGION_ID_EUROPE = 4;
    public static final int REGION_ID_NORTH_AMERICA = 5;
    public static final int REGION_ID_CENTRAL_SOUTH_AMERICA = 6;

    /**
     * Get the name to be used for a particular selected application id
     *
     * @return String name
     */
    public static String getNameForApplicationId(Context context, int appId) {
        // Example: 2 yields the banding string, while 5 or any unknown id yields null, so the
        // result must be null-checked before it is displayed.
        switch (appId) {
            case APPLICATION_TYPE_BROADCAST:
                return context.getString(R.string.search_by_application_broadcast);
            case APPLICATION_TYPE_BANDING:
                return context.getString(R.string.search_by_application_banding);
            case APPLICATION_TYPE_BOOMLESS:
                return context.getString(R.string.search_by_application_boomless);
            case APPLICATION_TYPE_BOOMXTENDER:
                return context.getString(R.string.search_by_application_boomxtender);
            default:
                return null;
        }
    }

    /**
     * Unknown keys fall back to the key itself, so DROPLET_PRESSURE or DOUBLE_NOZZLE come back
     * unchanged as "dropletPressure" or "doubleNozzle". A null parameter throws
     * NullPointerException, because a switch on a String dereferences it.
     */
    public static String getNameForParameter(Context context, String parameter) {
        switch (parameter) {
            case SWATH_PER_SIDE:
                return context.getString(R.string.boomless_swath_per_side);
            case TIP_SPACING:
                return context.getString(R.string.broadcast_tip_spacing);
            case SPEED:
                return context.getString(R.string.broadcast_speed);
            case APPLICATION_RATE:
                return context.getString(R.string.broadcast_application_rate);
            case SOLUTION_DENSITY:
                return context.getString(R.string.broadcast_solution_density);
            case TIPS_PER_BAND:
                return context.getString(R.string.banding_tip_per_band);
            case BANDWIDTH:
                return context.getString(R.string.banding_band_width);
            case FLOW_RATE:
                return context.getString(R.string.at_flow_rate_field_name);
            case REQUIRED_PRESSURE:
                return context.getString(R.string.search_result_required_field_name);
            case DROPLET_SIZE:
                return context.getString(R.string.droplet_size);
            case REQUIRED_SWATH:
                return context.getString(R.string.search_result_required_swatch);
            case OPTIMAL_BOOM_HEIGHT_1:
                return context.getString(R.string.optimal_boom_height_1);
            case OPTIMAL_BOOM_HEIGHT_2:
                return context.getString(R.string.optimal_boom_height_2);
            case TEXT_QUERY:
                return context.getString(R.string.text_query);
            case CHEMICAL_COMPANY:
                return context.getString(R.string.chemical_company);
            case CHEMICAL_NAME:
                return context.getString(R.string.chemical_name);
            case BOOM_TIP_REFERENCE:
                return context.getString(R.string.boom_tip_reference);
            case CHEMICAL_FAMILY:
                return context.getString(R.string.chemical_family);
            case PRODUCT_NAME:
                return context.getString(R.string.product_name);
            default:
                return parameter;
        }
    }

    public static String getUnitLabelForParameter(Context context, String parameter) {
        // A new preference manager is built on every call, so the label always follows the unit
        // setting as it is at the moment of the call.
        AppPreferenceManager appPreferenceManager = new AppPreferenceManager(context);
        // units id 3 is metric
        if (appPreferenceManager.getUnitsId() == AppPreferenceManager.UNITS_ID_LITRES_PER_HA) {
            switch (parameter) {
                case SWATH_PER_SIDE:
                case REQUIRED_SWATH:
                    return context.getString(R.string.units_metres);
                case TIP_SPACING:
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
                case FLOW_RATE:
                    return context.getString(R.string.units_metric_lpm);
                case REQUIRED_PRESSURE:
                case DROPLET_PRESSURE:
                    return context.getString(R.string.units_metric_bar);
            }
        } else {
            // Every unit id other than litres per hectare lands here, and only application rate
            // tells the remaining ids apart: GPA gives gallons per acre and any other id gives
            // gallons per 1000 sq ft.
            switch (parameter) {
                case SWATH_PER_SIDE:
                case REQUIRED_SWATH:
                    return context.getString(R.string.units_imperial_ft);
                case TIP_SPACING:
                case OPTIMAL_BOOM_HEIGHT_1:
                case OPTIMAL_BOOM_HEIGHT_2:
                    return context.getString(R.string.units_imperial_inches);
                case SPEED:
                    return context.getString(R.string.units_imperial_mph);
                case APPLICATION_RATE:
                    if (appPreferenceManager.getUnitsId() == AppPreferenceManager.UNITS_ID_GPA) {
                        return context.getString(R.string.units_imperial_gpa);
                    } else {
                        return context.getString(R.string.units_imperial_gal_1000sqft);
                    }
                case SOLUTION_DENSITY:
                    return context.getString(R.string.units_imperial_lb_per_gal);
                case BANDWIDTH:
                    return context.getString(R.string.units_imperial_inches);
                case FLOW_RATE:
                    return context.getString(R.string.units_imperial_gpm);
                case REQUIRED_PRESSURE:
                case DROPLET_PRESSURE:
                    return context.getString(R.string.units_imperial_psi);
            }
        }
        // Reached when the parameter has no unit in the chosen system, such as DROPLET_SIZE,
        // TEXT_QUERY or the chemical keys, so the caller gets an empty label instead of null.
        return "";
    }

    public static int getLanguageIdForLocale(String locale) {
        // Only the part before the first hyphen is compared, and case matters: "pt-BR" gives "pt"
        // and so 4, while "en_US" does not split and "EN" does not match, so both give -1. An
        // empty string splits into one empty element and also gives -1; a null locale throws.
        String[] splitString = locale.split("-");
        String languageCode = splitString[0];

        switch (languageCode) {
            case LANGUAGE_CODE_ENGLISH:
                return LANGUAGE_ID_ENGLISH;
            case LANGUAGE_CODE_SPANISH:
                return LANGUAGE_ID_SPANISH;
            case LANGUAGE_CODE_FRENCH:
                return LANGUAGE_ID_FRENCH;
            case LANGUAGE_CODE_PORTUGUESE:
                return LANGUAGE_ID_PORTUGUESE;
            case LANGUAGE_CODE_RUSSIAN:
                return LANGUAGE_ID_RUSSIAN;
            case LANGUAGE_CODE_GERMAN:
                return LANGUAGE_ID_GERMAN;
            default:
                return -1;
        }
    }

    /**
     * Builds a new array on each call, listing the inputs in the order they are asked for.
     * Boom-extender needs only tip spacing, and type 5 or any unknown id gives null rather than an
     * empty array.
     */
    public static String[] getNozzleParameters(int applicationId) {
        String[] parameters;
        switch (applicationId) {
            case RealmConstants.APPLICATION_TYPE_BROADCAST:
                parameters = new String[] {
                        TIP_SPACING,
                        SPEED,
                        APPLICATION_RATE,
                        SOLUTION_DENSITY
                };
                break;
            case RealmConstants.APPLICATION_TYPE_BANDING:
                parameters = new String[] {
                        TIPS_PER_BAND,
                        BANDWIDTH,
                        SPEED,
                        APPLICATION_RATE,
                        SOLUTION_DENSITY
                };
                break;
            case RealmConstants.APPLICATION_TYPE_BOOMLESS:
                parameters = new String[] {
                        SWATH_PER_SIDE,
                        SPEED,
                        APPLICATION_RATE,
                        SOLUTION_DENSITY
                };
                break;
            case RealmConstants.APPLICATION_TYPE_BOOMXTENDER:
                parameters = new String[] {
                        TIP_SPACING,
                };
                break;
            default:
                parameters = null;
                break;
        }
        return parameters;
    }

    /**
     * Takes a db column label and return's the nozzle calculator label for that column
     */
    public static String getNozzleParameterLabel(String label) {
        // Most keys map to the upper-case name of their constant, but BANDWIDTH maps to
        // "BAND_WIDTH". FLOW_RATE is mapped although no list from getNozzleParameters contains it,
        // and any other key is passed through unchanged.
        switch (label) {
            case TIP_SPACING:
                return "TIP_SPACING";
            case SPEED:
                return "SPEED";
            case APPLICATION_RATE:
                return "APPLICATION_RATE";
            case SOLUTION_DENSITY:
                return "SOLUTION_DENSITY";
            case TIPS_PER_BAND:
                return "TIPS_PER_BAND";
            case BANDWIDTH:
                return "BAND_WIDTH";
            case SWATH_PER_SIDE:
                return "SWATH_PER_SIDE";
            case FLOW_RATE:
                return "FLOW_RATE";
            default:
                return label;
        }
    }
}
