/*
 * Declares the backend's REST endpoints for Retrofit, which turns each method into a GET request.
 * The relative paths resolve against the base URL set in RestClient, and every method returns a
 * Call that runs only when executed or enqueued. Primitive int parameters are always sent, while
 * boxed Integer and String parameters can be null, in which case Retrofit leaves that query
 * parameter out.
 */
package app.garvovex.tarmac.io.garvovex.networking;

import app.garvovex.tarmac.io.garvovex.domain.Chemical;
import app.garvovex.tarmac.io.garvovex.domain.ChemicalCompany;
import app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily;
import app.garvovex.tarmac.io.garvovex.domain.ChemicalType;
import app.garvovex.tarmac.io.garvovex.domain.Country;
import app.garvovex.tarmac.io.garvovex.domain.DropletSize;
import app.garvovex.tarmac.io.garvovex.domain.Language;
import app.garvovex.tarmac.io.garvovex.domain.MeasurementUnit;
import app.garvovex.tarmac.io.garvovex.domain.OnlineStore;
import app.garvovex.tarmac.io.garvovex.domain.Parameter;
import app.garvovex.tarmac.io.garvovex.domain.Product;
import app.garvovex.tarmac.io.garvovex.domain.Region;
import app.garvovex.tarmac.io.garvovex.domain.SearchResult;
import app.garvovex.tarmac.io.garvovex.domain.Store;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface GarvovexAPI {

    /**
     * Callers can pass MAX_RESULTS_FOR_QUERIES, SORT_BY_NAME and ORDER_ASC or ORDER_DESC from
     * RestClientConstants; passing null for any of them drops that parameter from the query.
     */
    @GET("chemical_company")
    Call<List<ChemicalCompany>> getChemicalCompanies(@Query("max") Integer max, @Query("sort") String sort, @Query("order") String order);

    @GET("family")
    Call<List<ChemicalFamily>> getFamilies(@Query("chemical.id") int chemicalId);

    // Store Related Queries
    @GET("region")
    Call<List<Region>> getRegions();

    /**
     * The id replaces {id} in the path, so id 5 requests region/5.
     */
    @GET("region/{id}")
    Call<Region> getRegion(@Path("id") int id);

    @GET("country")
    Call<List<Country>> getCountriesForRegion(@Query("region.id") int regionId);

    /**
     * zipCode and country are Strings, so a null value sends no filter for it, while regionId is
     * always sent.
     */
    @GET("vendor")
    Call<List<Store>> getStores(@Query("region.id") int regionId, @Query("zipcode") String zipCode, @Query("country") String country);

    @GET("online_store")
    Call<List<OnlineStore>> getOnlineStores();

    // Configurations
    @GET("language")
    Call<List<Language>> getLanguages();

    // Droplet Sizes
    @GET("droplet_size")
    Call<List<DropletSize>> getDropletSizes();

    // Units
    @GET("measurement_unit")
    Call<List<MeasurementUnit>> getUnits();

    // Sync file details
    @GET("sync_file")
    Call<JsonObject> getJSONSyncFile();

    @Streaming
    @GET
    Call<ResponseBody> getSyncDBZipFile(@Url String url);

    // Chemicals
    @GET("chemical")
    Call<List<Chemical>> getChemicals(@Query("company.id") Integer company, @Query("max") Integer max, @Query("sort") String sort, @Query("order") String order);

    @GET("chemical_type")
    Call<List<ChemicalType>> getChemicalTypes(@Query("max") Integer max);

    @GET("chemical/{id}")
    Call<Chemical> getChemical(@Path("id") int id);

    // Nozzle Calculator
    @GET("nozzle_calculator")
    Call<SearchResult> calculateNozzlesBanding(@Query("applicationType.id") int applicationType, @Query("measurementUnit.id") int measurementUnit, @Query("tipsPerBand") BigDecimal tipsPerBand, @Query("bandWidth") BigDecimal bandWidth, @Query("speed") BigDecimal speed, @Query("applicationRate") BigDecimal applicationRate, @Query("solutionDensity") BigDecimal densityRate);

    /**
     * All five calculator methods hit the same nozzle_calculator path and differ only in their
     * query parameters, with applicationType.id telling the server which calculation to run.
     * BigDecimal values are sent in their string form, so 0.5 becomes speed=0.5.
     */
    @GET("nozzle_calculator")
    Call<SearchResult> calculateNozzlesBoomless(@Query("applicationType.id") int applicationType, @Query("measurementUnit.id") int measurementUnit, @Query("swathPerSide") BigDecimal swath, @Query("speed") BigDecimal speed, @Query("applicationRate") BigDecimal rate, @Query("solutionDensity") BigDecimal density);

    /**
     * chemicalId is an Integer, so passing null runs the broadcast calculation with no chemical
     * filter.
     */
    @GET("nozzle_calculator")
    Call<SearchResult> calculateNozzlesBroadcast(@Query("chemical.id") Integer chemicalId, @Query("applicationType.id") int applicationType, @Query("measurementUnit.id") int measurementUnit, @Query("tipSpacing") BigDecimal spacing, @Query("speed") BigDecimal speed, @Query("applicationRate") BigDecimal rate, @Query("solutionDensity") BigDecimal density);

    /**
     * Takes a product.id where the next method takes a boomTipReference value instead.
     */
    @GET("nozzle_calculator")
    Call<SearchResult> calculateNozzlesBoomXtender(@Query("applicationType.id") int applicationType, @Query("measurementUnit.id") int measurementUnit, @Query("tipSpacing") BigDecimal spacing, @Query("product.id") int productId);

    @GET("nozzle_calculator")
    Call<SearchResult> calculateNozzlesBoomXtenderFromApplication(@Query("applicationType.id") int applicationType, @Query("measurementUnit.id") int measurementUnit, @Query("tipSpacing") BigDecimal spacing, @Query("boomTipReference") BigDecimal boomTipReference);

    /**
     * Fetches the input parameters for the given application type and unit system.
     */
    @GET("nozzle_calculator_parameter")
    Call<List<Parameter>> getNozzleCalculatorParameters(@Query("applicationType.id") int applicationType, @Query("measurementUnit.id") int measurementUnit);

    // Products
    @GET("product")
    Call<List<Product>> getProducts(@Query("max") int limit);

    /**
     * Same product path as getProducts with a q search term added; limit is a primitive and is
     * always sent.
     */
    @GET("product")
    Call<List<Product>> searchProducts(@Query("q") String searchParam, @Query("max") int limit);

    /**
     * languageId usually comes from RestClientConstants.getLanguageIdForLocale, which can return
     * -1; that value is sent unchanged.
     */
    @GET("product/{id}")
    Call<Product> getProductDetails(@Path("id") int id, @Query("language.id") int languageId, @Query("measurementUnit.id") int measurementUnit);

}
