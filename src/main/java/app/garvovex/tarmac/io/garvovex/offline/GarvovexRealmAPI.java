/*
 * Answers offline lookups and nozzle calculations from the local Realm database. Simple lookups
 * add conditions to the query inherited from RealmClient and then call one of its getters, which
 * runs that query and starts a fresh one. The family and nozzle methods instead query realm
 * directly. The calculate* entry points differ only in which inputs they pass to calculateNozzles,
 * which derives a required flow, picks candidate products, and then either scores single products
 * by the pressure they need or hands them to pairProducts for two-nozzle combinations.
 */
package app.garvovex.tarmac.io.garvovex.offline;

import app.garvovex.tarmac.io.garvovex.domain.BoomTipReference;
import app.garvovex.tarmac.io.garvovex.domain.Chemical;
import app.garvovex.tarmac.io.garvovex.domain.ChemicalCompany;
import app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily;
import app.garvovex.tarmac.io.garvovex.domain.ChemicalFixedProduct;
import app.garvovex.tarmac.io.garvovex.domain.DoubleNozzle;
import app.garvovex.tarmac.io.garvovex.domain.MeasurementUnit;
import app.garvovex.tarmac.io.garvovex.domain.NozzleCalculatorParameterValue;
import app.garvovex.tarmac.io.garvovex.domain.OnlineStore;
import app.garvovex.tarmac.io.garvovex.domain.PressureForDropletSize;
import app.garvovex.tarmac.io.garvovex.domain.Product;
import app.garvovex.tarmac.io.garvovex.domain.ProductLanguage;
import app.garvovex.tarmac.io.garvovex.domain.Region;
import app.garvovex.tarmac.io.garvovex.domain.SearchResult;
import app.garvovex.tarmac.io.garvovex.domain.SearchResultItem;
import app.garvovex.tarmac.io.garvovex.domain.Store;

import io.realm.Case;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.tarmac.commons.utils.BigDecimalUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lookups that go through the inherited query need an instance built with getInstance(Class) for
 * the entity they return, because only that constructor creates the shared query.
 */
public class GarvovexRealmAPI<T> extends RealmClient {
    /**
     * Bounds on the flow difference between the two nozzles of a pair in pairProducts. Litres per
     * hectare uses the LPM pair and other units use the GPM pair; each lower bound is exclusive
     * and each upper bound inclusive.
     */
    private static final BigDecimal MIN_FLOW_GPM_DOUBLE_NOZZLE = BigDecimal.ZERO;
    private static final BigDecimal MAX_FLOW_GPM_DOUBLE_NOZZLE = new BigDecimal(6);
    private static final BigDecimal MIN_FLOW_LPM_DOUBLE_NOZZLE = new BigDecimal(0.2);
    private static final BigDecimal MAX_FLOW_LPM_DOUBLE_NOZZLE = new BigDecimal(26);

    public GarvovexRealmAPI() {
        super();
    }

    public GarvovexRealmAPI(Class cls) {
        super(cls);
    }

    /**
     * Each call builds a new client, which calls Realm.getDefaultInstance(). This form sets no
     * entity class, so it leaves the shared query unset.
     */
    public static GarvovexRealmAPI getInstance() {
        return new GarvovexRealmAPI();
    }

    public static GarvovexRealmAPI getInstance(Class cls) {
        return new GarvovexRealmAPI(cls);
    }

    public static List toList(RealmResults realmResults) {
        return toList(realmResults, null);
    }

    /**
     * Copies the results into an ArrayList and returns a view of its first limit elements; a null
     * limit, or one larger than the size, keeps all of them. Example: 10 results with limit 3 give
     * 3 items, and with limit 20 give all 10. Null results return null.
     */
    public static List toList(RealmResults realmResults, Integer limit) {
        List list = null;
        if (realmResults != null) {
            limit = (limit != null && (realmResults.size() > limit)) ? limit : realmResults.size();
            list = (new ArrayList<Object>(realmResults)).subList(0, limit);
        }
        return list;
    }

    public RealmResults<ChemicalCompany> getChemicalCompanies(String sortByField, String order) {
        // Sorts by the name field constant. It sorts ascending only when order equals ORDER_ASC,
        // so any other value, null included, sorts descending.
        return getAllElementsSorted(RealmConstants.SORT_BY_NAME, RealmConstants.ORDER_ASC.equals(order));
    }

    public RealmResults<Chemical> getChemicals(Integer companyId, String sortByField, String order) {
        // A null companyId is skipped by applyEqualTo, so the filter then matches chemicals of
        // every company.
        Map<String, Object> filters = new HashMap<String, Object>();
        filters.put("company.id", companyId);
        return getFilteredElementsSorted(filters, sortByField, RealmConstants.ORDER_ASC.equals(order));
    }


    public Chemical getChemical(int chemicalId) {
        return (Chemical) getElementById(chemicalId);
    }

    public RealmResults<Product> getProducts() {
        return getAllElements();
    }


    /**
     * @return The details of the product with ID "productId", in the language with ID "languageId"
     */
    public ProductLanguage getProductDetails(int productId, int languageId) {
        // Both conditions are ANDed on the shared query. The object comes from findFirstAsync, so
        // Realm loads its data asynchronously.
        Map<String, Object> filters = new HashMap<String, Object>();
        filters.put("product.id", productId);
        filters.put("language.id", languageId);
        return (ProductLanguage) getFilteredElement(filters);

    }

    /**
     * Given a language and the IDs of a subset of products, retrieve the details of each one of those products for the given language
     */
    public RealmResults<ProductLanguage> getProductsDetails(Set<Integer> productIdSubSet, int languageId) {
        // The language condition must go on the shared query first, because takeQuery hands over
        // that query, condition included, before in() adds the product IDs.
        applyEqualTo("language.id", languageId);
        Integer[] ids = productIdSubSet.toArray(new Integer[productIdSubSet.size()]);
        return takeQuery().in("product.id", ids).findAllAsync();
    }


    public RealmResults<Product> searchProducts(String searchString) {

        // Matches products where any of the four fields contains searchString, ignoring case. Each
        // applyOr between two conditions makes them alternatives, and getAllElements then runs and
        // resets the query.
        applyContains("fastCapNumber", searchString, Case.INSENSITIVE).
                applyOr().
                applyContains("partNumber", searchString, Case.INSENSITIVE).
                applyOr().
                applyContains("family.name", searchString, Case.INSENSITIVE).
                applyOr().
                applyContains("family.code", searchString, Case.INSENSITIVE);
        return getAllElements();
    }


    public RealmResults<Region> getRegions() {
        return getAllElements();
    }

    public Region getRegion(int regionId) {
        return (Region) getElementById(regionId);
    }

    public RealmResults<MeasurementUnit> getUnits() {
        return getAllElements();
    }

    public RealmResults<OnlineStore> getOnlineStores() {
        return getAllElements();
    }

    public RealmResults<Store> getStoresForRegion(int regionId) {
        Map<String, Object> filters = new HashMap<String, Object>();
        filters.put("region.id", regionId);
        // Distinct on country keeps one store per country. getFilteredElementsSorted combines it
        // with the region condition and sorts by country, ascending.
        applyDistinct("country");
        return getFilteredElementsSorted(filters, "country", true);
    }

    public RealmResults<Store> getStores(int regionId, String zipCode, String country) {
        Map<String, Object> filters = new HashMap<String, Object>();
        filters.put("region.id", regionId);
        // Each filter is skipped when its value is null.
        if (country != null) {
            // contains gives partial, case-insensitive matches, so a country of "ger" matches any
            // country containing those letters. These conditions are ANDed with the region
            // condition that getFilteredElementsSorted adds later, and results sort ascending by
            // store type name.
            applyContains("country", country, Case.INSENSITIVE);
        }
        if (zipCode != null) {
            applyContains("zipCode", zipCode, Case.INSENSITIVE);
        }
        return getFilteredElementsSorted(filters, "type.name", true);
    }

    public RealmResults<NozzleCalculatorParameterValue> getNozzleCalculatorParameters(int unitId, String kind) {
        Map<String, Object> filters = new HashMap<String, Object>();
        filters.put("unit.id", unitId);
        filters.put("parameter.name", kind);
        // Values are sorted ascending. A null kind adds no parameter name condition, because
        // applyEqualTo ignores null.
        return getFilteredElementsSorted(filters, "value", true);

    }


    /*
    Collects the distinct droplet sizes recommended for the products of the given families
    and attaches them to the first family found among those products.
    */
    public ChemicalFamily getFamilyWithDropletSizes(List<String> familyCodes) {
        String[] codeList = familyCodes.toArray(new String[0]);
        // Queries realm directly, so the shared query is left untouched.
        RealmResults<Product> chemicalProducts = realm.where(Product.class).in("family.code", codeList).findAll();

        // A HashSet drops repeated droplet sizes by their equals. Its order is not defined, so the
        // list stored on the family has no fixed order.
        Set diffRecommendedDropletSizes = new HashSet<>();
        ChemicalFamily chemicalFamily = null;
        for (Product product : chemicalProducts) {
            for (PressureForDropletSize pressureForDropletSize : product.getRecommendedDropletSizes()) {
                if (pressureForDropletSize.getDropletSize() != null) {
                    diffRecommendedDropletSizes.add(pressureForDropletSize.getDropletSize());
                }
            }
            // The family is taken from the first product, in result order, that has one; later
            // products only add droplet sizes.
            if (chemicalFamily == null) {
                if (product.getFamily() != null) {
                    chemicalFamily = product.getFamily();
                }

            }
        }
        // If no matching product has a family, null is returned and the collected sizes are
        // discarded.
        if (chemicalFamily != null) {
            chemicalFamily.setDropletSizes(new ArrayList<>(diffRecommendedDropletSizes));
        }
        return chemicalFamily;
    }


    public SearchResult calculateNozzlesForFamilies(List<String> familyCodes, int applicationTypeId, int unitId, BigDecimal tipSpacing, BigDecimal speed, BigDecimal applicationRate, BigDecimal density, boolean doubleNozzleSearch) {
        // Passes familyCodes as the code filter, with no chemical. Only this wrapper and
        // calculateNozzlesBroadcast can request a pair search.
        return calculateNozzles(applicationTypeId, unitId, null, density, tipSpacing, speed, applicationRate, null, null, null, familyCodes.toArray(new String[0]), doubleNozzleSearch);
    }

    public SearchResult calculateNozzlesBroadcast(final Integer chemicalId, int applicationTypeId, int unitId, BigDecimal tipSpacing, BigDecimal speed, BigDecimal applicationRate, BigDecimal density, boolean doubleNozzleSearch) {
        // A non-null chemicalId lets calculateNozzles restrict the search to that chemical's fixed
        // products or to its family.
        return calculateNozzles(applicationTypeId, unitId, chemicalId, density, tipSpacing, speed, applicationRate, null, null, null, null, doubleNozzleSearch);
    }

    public SearchResult calculateNozzlesBanding(int applicationTypeId, int unitId, BigDecimal tipsPerBand, BigDecimal bandWidth, BigDecimal speed, BigDecimal applicationRate, BigDecimal density) {
        // Banding passes tips per band and band width instead of tip spacing, and never searches
        // pairs.
        return calculateNozzles(applicationTypeId, unitId, null, density, null, speed, applicationRate, tipsPerBand, bandWidth, null, null, false);
    }

    public SearchResult calculateNozzlesBoomless(int applicationTypeId, int unitId, BigDecimal swathWidth, BigDecimal speed, BigDecimal applicationRate, BigDecimal density) {
        // Boomless passes the swath width. calculateNozzles keeps boomless products even when no
        // droplet size brackets their pressure.
        return calculateNozzles(applicationTypeId, unitId, null, density, null, speed, applicationRate, null, null, swathWidth, null, false);
    }

    public SearchResult calculateNozzlesBoomXtenderFromApplication(int unitId, BigDecimal tipSpacing, BigDecimal referenceFlow) {
        // Litres per hectare reads the LPM reference column and other units read the GPM one. The
        // match is on String.valueOf(referenceFlow), so the BigDecimal's scale counts: 0.20 gives
        // "0.20", which does not equal a stored "0.2".
        String key = unitId == MeasurementUnit.LITRES_PER_HA_ID ? "referenceFlowLPM" : "referenceFlowGPM";
        BoomTipReference boomTipReference = realm.where(BoomTipReference.class).equalTo(key, String.valueOf(referenceFlow)).findFirst();
        return calculateNozzlesBoomXtenderTypes(unitId, tipSpacing, boomTipReference);
    }

    public SearchResult calculateNozzlesBoomXtender(int unitId, BigDecimal tipSpacing, int productId) {
        // Derives a tip size from the product, then takes the first reference whose tipSize ends
        // with it. An unknown productId leaves the reference null, which yields an empty result.
        Product product = realm.where(Product.class).equalTo("id", productId).findFirst();
        BoomTipReference boomTipReference = null;
        if (product != null) {
            String tipSize = product.getFastCapNumber();
            if (tipSize == null) {
                tipSize = product.getPartNumber();
            } else {
                // Keep only the tip size digits at the end of the FastCap number
                tipSize = tipSize.replaceAll(".*(-|110|XT)([0-9]{2,3})[P]?$", "$2");
            }

            boomTipReference = realm.where(BoomTipReference.class).endsWith("tipSize", tipSize).findFirst();
        }
        return calculateNozzlesBoomXtenderTypes(unitId, tipSpacing, boomTipReference);
    }

    private SearchResult calculateNozzlesBoomXtenderTypes(int unitId, BigDecimal tipSpacing, BoomTipReference boomTipReference) {
        SearchResult result = new SearchResult();
        if (boomTipReference != null) {
            // Reports the reference flow for the unit as the at-flow rate, then checks every
            // product of the two XT family codes.
            result.setAtFlowRate(boomTipReference.getReferenceFlow(unitId));
            for (Product product : realm.where(Product.class).equalTo("family.code", ChemicalFamily.XT_FAMILY).or().equalTo("family.code", ChemicalFamily.FC_XT_FAMILY).findAll()) {
                product.loadProductDetails(null, unitId);
                // Example for litres per hectare: tip spacing 50, product reference flow 0.8 and
                // extender reference 0.2 give 50·0.8/(0.2·100) = 2.0. That passes the 1.5 minimum
                // if the product's max swath is at least 2.0.
                Double extenderSwath = NozzleCalculatorUtils.getExtenderSwath(unitId, tipSpacing.doubleValue(), boomTipReference, product);
                if (extenderSwath >= NozzleCalculatorUtils.getMinimumSwath(unitId) && extenderSwath <= product.getMaxSwath().doubleValue()) {//If the extender swath is too low or too high, do not add it to products
                    result.addProduct(new SearchResultItem(null, extenderSwath.toString(), product, null));
                }
            }
        }
        return result;
    }

    /**
     * Tries every ordered pair from list, including a product with itself. A pair is kept when
     * both products share a family and the second's reference flow exceeds the first's by more
     * than the unit's lower bound and by at most its upper bound. The difference must be positive,
     * so each pair appears once, lower flow first, and ids number the kept pairs from 0. Example
     * in GPM: flows 0.40 and 1.00 give 0.60 and are kept as (0.40, 1.00); the reverse order gives
     * -0.60 and is dropped.
     */
    private List<DoubleNozzle> pairProducts(RealmResults<Product> list, Double requiredFlow, int unitId, BigDecimal applicationRate, BigDecimal tipSpacing) {
        List<DoubleNozzle> nozzles = new ArrayList<>();
        int id = 0;
        for (Product p1 : list) {
            for (Product p2 : list) {
                // setScale(2) without a rounding mode throws ArithmeticException when the
                // difference has non-zero digits past the second decimal.
                BigDecimal diff = p2.getReferenceFlow(unitId).subtract(p1.getReferenceFlow(unitId)).setScale(2);
                Boolean correctDiff = false;
                //LPM
                if (unitId == MeasurementUnit.LITRES_PER_HA_ID)
                    correctDiff = !(diff.compareTo(MAX_FLOW_LPM_DOUBLE_NOZZLE) > 0 || diff.compareTo(MIN_FLOW_LPM_DOUBLE_NOZZLE) <= 0);
                else
                    //GPM or gallon
                    correctDiff = !(diff.compareTo(MAX_FLOW_GPM_DOUBLE_NOZZLE) > 0 || diff.compareTo(MIN_FLOW_GPM_DOUBLE_NOZZLE) <= 0);
                if (correctDiff && sameFamily(p1, p2)) {
                    // Details are loaded for the unit before the pair is built. A product that
                    // appears in several pairs is loaded each time.
                    p1.loadProductDetails(null, unitId);
                    p2.loadProductDetails(null, unitId);
                    nozzles.add(new DoubleNozzle(p1, p2, id, unitId, applicationRate, tipSpacing));
                    id++;
                }
            }
        }
        return nozzles;
    }

    private boolean sameFamily(Product p1, Product p2) {
        return p1.getFamily().equals(p2.getFamily());
    }

    private SearchResult calculateDoubleNozzle(RealmResults<Product> list, int unitId, BigDecimal tipSpacing, BigDecimal applicationRate, Double requiredFlow, SearchResult result, Double flow) {
        // calculateDropletsProduct receives the density-adjusted flow.
        List<DoubleNozzle> doubleNozzles = pairProducts(list, requiredFlow, unitId, applicationRate, tipSpacing);
        for (DoubleNozzle doubleNozzle : doubleNozzles) {
            // Both nozzles are checked against the same density-adjusted flow. Each list therefore
            // holds the droplet sizes one nozzle would give if it carried that whole flow.
            List<PressureForDropletSize> d1 = calculateDropletsProduct(doubleNozzle.getFirstNozzle(), unitId, flow);
            List<PressureForDropletSize> d2 = calculateDropletsProduct(doubleNozzle.getSecondNozzle(), unitId, flow);
            result.addProduct(new SearchResultItem(doubleNozzle, d1, d2));
        }
        return result;
    }

    private List<PressureForDropletSize> calculateDropletsProduct(Product product, int unitId, Double flow) {
        // Square-law pressure, scaled from the product's reference flow and pressure. Example:
        // reference 0.4 at 40 and flow 0.5 give 40·0.25/0.16 = 62.5. pairProducts has already
        // called loadProductDetails on both nozzles.
        Double referenceFlow = product.getReferenceFlow().doubleValue();
        Double requiredPressure = flow * flow * (product.getReferencePressure()).doubleValue();
        requiredPressure = requiredPressure / (referenceFlow * referenceFlow);
        PressureForDropletSize previousDrop = null;

        List<PressureForDropletSize> dropsizes = new ArrayList<>();
        // Walks the droplet sizes in the order returned and stops at the first whose pressure
        // reaches the required one. It keeps that entry and the entry before it, each only when it
        // has a size; if no entry reaches the pressure, the list is empty.
        for (PressureForDropletSize drop : product.getRecommendedDropletSizes(unitId)) {
            if (drop.getPressure().doubleValue() >= requiredPressure) {
                if (previousDrop != null && previousDrop.getDropletSize() != null) {
                    dropsizes.add(previousDrop);
                }
                if (drop.getDropletSize() != null) {
                    dropsizes.add(drop);
                }
                break;
            }
            previousDrop = drop;
        }
        return dropsizes;
    }

    /**
     * When a chemical is given and it has fixed products, only those products are considered.
     */
    private SearchResult calculateNozzles(final int applicationTypeId, final int unitId, final Integer chemicalId, BigDecimal liquidDensity, BigDecimal tipSpacing, BigDecimal speed, BigDecimal applicationRate, BigDecimal tipsPerBand, final BigDecimal bandWidth, final BigDecimal swathWidth, String[] codeList, boolean doubleNozzleSearch) {
        final SearchResult searchResult = new SearchResult();
        // applicationTypeId chooses the formula. The result reports this raw flow, while the
        // density-adjusted value below drives the pressures.
        Double requiredFlow = NozzleCalculatorUtils.getRequiredFlow(applicationTypeId, unitId, tipSpacing, speed, applicationRate, tipsPerBand, bandWidth, swathWidth);
        searchResult.setAtFlowRate(BigDecimalUtils.fromDouble(requiredFlow));
        // Required flow scaled by the square root of the liquid density relative to water
        Double density = (liquidDensity == null ? BigDecimal.valueOf(NozzleCalculatorUtils.getWaterDensity(unitId)) : liquidDensity).doubleValue();
        // From here density holds the adjusted flow; with no liquid density the factor is 1.
        // Example in GPA: flow 0.25 with liquid 10 against water 8.34 gives sqrt(1.199)·0.25 ≈
        // 0.274.
        density = Math.sqrt(density / NozzleCalculatorUtils.getWaterDensity(unitId)) * requiredFlow;

        Chemical selectedChemical = chemicalId != null ? realm.where(Chemical.class).equalTo("id", chemicalId).findFirst() : null;
        boolean areChemicalSpecificProducts = false;
        RealmResults<Product> fixedProducts = null;
        if (selectedChemical != null) {
            // Fixed products are matched to the chemical by its name, not by its id.
            RealmResults<ChemicalFixedProduct> fixed = realm.where(ChemicalFixedProduct.class).equalTo("chemicalName", selectedChemical.getName()).findAll();
            if (!fixed.isEmpty()) {
                areChemicalSpecificProducts = true;
                RealmQuery<Product> query = realm.where(Product.class);
                // Collects every product whose FastCap number is one of the chemical's fixed
                // products. or() goes only between two conditions; a trailing one fails the find.
                for (int i = 0; i < fixed.size(); i++) {
                    query = (i == 0 ? query : query.or()).equalTo("fastCapNumber", fixed.get(i).getProductFastCapPartNumber());
                }
                fixedProducts = query.findAll();
            }
        }
        RealmResults<Product> products;
        // Once the chemical has any fixed entries, only their products are used. If no product
        // matches their FastCap numbers, the result is empty.
        if (areChemicalSpecificProducts || (fixedProducts != null && !fixedProducts.isEmpty())) {
            products = fixedProducts;
        } else {
            // Single-nozzle searches keep only products whose flow range, in the unit's columns,
            // contains the raw required flow. Pair searches skip that range, because pairs are
            // judged by flow difference instead.
            RealmQuery<Product> query = doubleNozzleSearch ?
                    realm.where(Product.class).equalTo("applicationType.id", applicationTypeId) :
                    realm.where(Product.class)
                            .equalTo("applicationType.id", applicationTypeId)
                            .greaterThanOrEqualTo((unitId == MeasurementUnit.LITRES_PER_HA_ID ? "maxFlowLPM" : "maxFlowGPM"), requiredFlow)
                            .lessThanOrEqualTo((unitId == MeasurementUnit.LITRES_PER_HA_ID ? "minFlowLPM" : "minFlowGPM"), requiredFlow);

            // A chosen chemical restricts products to its family; otherwise the family codes, if
            // given, restrict them.
            if (selectedChemical != null) {
                query = query.equalTo("family.id", selectedChemical.getFamily().getId());
            } else if (codeList != null) {
                query = query.in("family.code", codeList);
            }
            products = query.findAll();

        }
        if (doubleNozzleSearch) {
            searchResult.setDoubleNozzleSearch(true);
            searchResult.setSpeedSelected(speed);
            // Pair search passes the density-adjusted flow for the droplet lookup and returns the
            // filled result directly.
            return calculateDoubleNozzle(products, unitId, tipSpacing, applicationRate, requiredFlow, searchResult, density);
        } else {
            for (Product product : products) {
                product.loadProductDetails(null, unitId);
                Double referenceFlow = product.getReferenceFlow().doubleValue();
                // Same square law as calculateDropletsProduct, using the density-adjusted flow.
                Double requiredPressure = density * density * (product.getReferencePressure()).doubleValue();
                requiredPressure = requiredPressure / (referenceFlow * referenceFlow);
                Boolean validPressure;
                // Chemical-specific products are judged by the pressure range of their
                // fixed-product entry, found by FastCap number; other products by their own range.
                // Both bounds are inclusive.
                if (areChemicalSpecificProducts) {
                    ChemicalFixedProduct fixedProduct = realm.where(ChemicalFixedProduct.class).equalTo("productFastCapPartNumber", product.getFastCapNumber()).findFirst();
                    fixedProduct.loadFixedProductDetails(unitId);
                    validPressure = (fixedProduct.getMinPressure().doubleValue() <= requiredPressure && requiredPressure <= fixedProduct.getMaxPressure().doubleValue());
                } else {
                    validPressure = (product.getMinPressure().doubleValue() <= requiredPressure && requiredPressure <= product.getMaxPressure().doubleValue());
                }
                if (validPressure) {
                    List<PressureForDropletSize> dropsizes = new ArrayList<>();
                    PressureForDropletSize previousDrop = null;
                    // Same bracketing as calculateDropletsProduct: the first entry that reaches
                    // the required pressure and the entry before it.
                    for (PressureForDropletSize drop : product.getRecommendedDropletSizes(unitId)) {
                        if (drop.getPressure().doubleValue() >= requiredPressure) {
                            if (previousDrop != null && previousDrop.getDropletSize() != null) {
                                dropsizes.add(previousDrop);
                            }
                            if (drop.getDropletSize() != null) {
                                dropsizes.add(drop);
                            }
                            break;
                        }
                        previousDrop = drop;
                    }
                    // Products with no bracketing droplet size are dropped, except in boomless
                    // searches, which keep them with an empty list.
                    if (!dropsizes.isEmpty() || applicationTypeId == RealmConstants.APPLICATION_TYPE_BOOMLESS) {
                        // The item carries the required pressure as text.
                        searchResult.addProduct(new SearchResultItem(requiredPressure.toString(), null, product, dropsizes));
                    }
                }
            }
            return searchResult;
        }
    }
}
