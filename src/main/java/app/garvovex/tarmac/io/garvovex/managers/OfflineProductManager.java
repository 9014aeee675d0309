/*
 * Keeps the set of product ids marked for offline use and loads those products' details from
 * Realm. The ids live in a private SharedPreferences file "offlineProducts" as a Gson JSON array.
 * Each method that changes the set reads the whole set, changes it and writes it back. Realm
 * queries run through the RealmRequestExecutor passed in; results arrive in a RealmCallResult
 * success callback, are turned into plain lists and handed to the caller's ResponseListener.
 * Marking a product only records its id; loadProductList later reads only the ids recorded here.
 */
package app.garvovex.tarmac.io.garvovex.managers;

import android.content.Context;
import android.content.SharedPreferences;

import app.garvovex.tarmac.io.garvovex.domain.DropletSize;
import app.garvovex.tarmac.io.garvovex.domain.Product;
import app.garvovex.tarmac.io.garvovex.domain.ProductLanguage;
import app.garvovex.tarmac.io.garvovex.offline.GarvovexRealmAPI;
import app.garvovex.tarmac.io.garvovex.services.ResponseListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.RealmResults;
import io.tarmac.commons.offline.RealmRequestExecutor;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Manager used to save offline product data
 */
public class OfflineProductManager {

    private static final String TAG = OfflineProductManager.class.getSimpleName();

    private Context mContext;

    //Shared preferences
    private static final String SHARED_PREFERENCES_FILE_NAME = "offlineProducts";

    //Shared preferences keys
    private static final String KEY_PRODUCT_OFFLINE = "offlineProducts";

    private final Gson mGson;

    public OfflineProductManager(Context context) {
        this.mContext = context;
        mGson = new Gson();
    }

    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Get commons droplet size elements.
     *
     * @param realmRequestExecutor
     * @param onResponse receives the droplet size list
     */
    public void getDropletSizes(RealmRequestExecutor realmRequestExecutor, final ResponseListener<List<DropletSize>> onResponse){

        // Queries every stored DropletSize; the callback copies the RealmResults into a plain List
        // through GarvovexRealmAPI.toList before handing it to the listener.
        realmRequestExecutor.executeRealmCall( GarvovexRealmAPI.getInstance(DropletSize.class).getAllElements(),
                new RealmRequestExecutor.RealmCallResult<RealmResults<DropletSize>>() {
                    @Override
                    public void success(RealmResults<DropletSize> dropletSizes, Object... parameters) {
                        List<DropletSize> list = GarvovexRealmAPI.toList(dropletSizes);
                        onResponse.onResponse(list);
                    }
                });
    }


    /**
     * Only records the id in preferences; nothing is fetched in this method.
     */
    public void downloadOfflineProductData(final int productId) {
        saveOfflineProduct(productId);
    }

    /**
     * With nothing stored, a new empty HashSet is returned; otherwise Gson rebuilds the
     * Set<Integer> from the JSON array.
     */
    private Set<Integer> getOfflineProducts() {
        String offlineProductsString = getSharedPreferences().getString(KEY_PRODUCT_OFFLINE, null);
        Set<Integer> offlineProducts;
        if (offlineProductsString == null) {
            offlineProducts = new HashSet<Integer>();
        } else {
            Type type = new TypeToken<Set<Integer>>(){}.getType();
            offlineProducts = mGson.fromJson(offlineProductsString, type);
        }
        return offlineProducts;
    }

    /**
     * Adding an id that is already present leaves the set unchanged, but the set is still written
     * back.
     */
    private void saveOfflineProduct(Integer productId) {
        Set<Integer> offlineProducts = getOfflineProducts();
        offlineProducts.add(productId);
        saveOfflineProducts(offlineProducts);
    }

    private void saveOfflineProducts(Set<Integer> offlineProducts) {
        String savedOfflineProducts = mGson.toJson(offlineProducts);
        getSharedPreferences().edit().putString(KEY_PRODUCT_OFFLINE, savedOfflineProducts).commit();
    }


    /**
     * Removes the key, so the next read returns an empty set and loadProductList answers with an
     * empty list.
     */
    public void clearOfflineProducts() {
        getSharedPreferences().edit().remove(KEY_PRODUCT_OFFLINE).commit();
    }

    public void removeProduct(int productId) {
        Set<Integer> offlineProducts = getOfflineProducts();
        // The int is boxed to Integer so Set.remove matches by value; the set is written back only
        // when an id was actually removed.
        if(offlineProducts.remove(productId)) {
            saveOfflineProducts(offlineProducts);
        }
    }

    public boolean isOfflineProduct(int productId){
        Set<Integer> offlineProducts = getOfflineProducts();
        return offlineProducts.contains(productId);
    }

    /**
     * The measurement unit id is passed to getProductDetailed for each row, and languageId picks
     * the language of the details.
     */
    public void loadProductList(RealmRequestExecutor realmRequestExecutor, final Integer measurementUnitId, Integer languageId, final ResponseListener<List<Product>> onResponse) {
        Set<Integer> offlineProducts = getOfflineProducts();
        // With no offline ids, the listener is called at once with an empty list and no Realm
        // query runs.
        if(offlineProducts.isEmpty()) {
            onResponse.onResponse(new ArrayList<Product>());
        } else {
            realmRequestExecutor.executeRealmCall(GarvovexRealmAPI.getInstance(ProductLanguage.class).getProductsDetails(offlineProducts, languageId),
                    new RealmRequestExecutor.RealmCallResult<RealmResults<ProductLanguage>>() {

                        @Override
                        public void success(RealmResults<ProductLanguage> result, Object... parameters) {

                            List<Product> resultList = new ArrayList<Product>();
                            for (ProductLanguage productLanguage : result) {
                                resultList.add(productLanguage.getProductDetailed(measurementUnitId));
                            }
                            // Sorted ascending by joined names using String.compareTo, which is
                            // case-sensitive: "Zeta" sorts before "alpha" because uppercase
                            // letters have lower char codes.
                            Collections.sort(resultList, new Comparator<Product>() {
                                @Override
                                public int compare(Product product1, Product product2) {
                                    return product1.getJoinedNames().compareTo(product2.getJoinedNames());
                                }
                            });
                            onResponse.onResponse(resultList);
                        }
                    });
        }
    }
}
