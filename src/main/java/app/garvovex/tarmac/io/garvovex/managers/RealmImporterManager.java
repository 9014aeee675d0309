/*
 * Gives two static helpers over the default Realm. deleteAll removes every object of a fixed list
 * of model classes in one transaction. importFromJson streams a JSON array and inserts or updates
 * each element as an object of a given class. Each helper opens its own Realm instance and closes
 * it before returning.
 */
package app.garvovex.tarmac.io.garvovex.managers;

import app.garvovex.tarmac.io.garvovex.domain.ApplicationType;
import app.garvovex.tarmac.io.garvovex.domain.BoomTipReference;
import app.garvovex.tarmac.io.garvovex.domain.Chemical;
import app.garvovex.tarmac.io.garvovex.domain.ChemicalCompany;
import app.garvovex.tarmac.io.garvovex.domain.ChemicalFamily;
import app.garvovex.tarmac.io.garvovex.domain.ChemicalFixedProduct;
import app.garvovex.tarmac.io.garvovex.domain.ChemicalType;
import app.garvovex.tarmac.io.garvovex.domain.DropletSize;
import app.garvovex.tarmac.io.garvovex.domain.FamilyRegionRanking;
import app.garvovex.tarmac.io.garvovex.domain.Language;
import app.garvovex.tarmac.io.garvovex.domain.NozzleCalculatorParameterValue;
import app.garvovex.tarmac.io.garvovex.domain.OnlineStore;
import app.garvovex.tarmac.io.garvovex.domain.Product;
import app.garvovex.tarmac.io.garvovex.domain.ProductLanguage;
import app.garvovex.tarmac.io.garvovex.domain.Region;
import app.garvovex.tarmac.io.garvovex.domain.Store;
import app.garvovex.tarmac.io.garvovex.domain.interfaces.IRealmObjectHasCompositeKey;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import io.realm.Realm;
import io.realm.RealmObject;
import io.tarmac.commons.utils.LogUtil;

import java.io.InputStream;
import java.io.InputStreamReader;

public class RealmImporterManager {
	private static final String TAG = RealmImporterManager.class.getSimpleName();

	/**
	 * Every delete runs in one transaction. Because the exception is caught inside execute, the
	 * transaction still commits the deletes that ran before a failure, and the error is only
	 * logged.
	 */
	public static void deleteAll() {
		Realm realm = Realm.getDefaultInstance();
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				try {
					realm.delete(ApplicationType.class);
					realm.delete(BoomTipReference.class);

					realm.delete(Chemical.class);
					realm.delete(ChemicalCompany.class);
					realm.delete(ChemicalFixedProduct.class);
					realm.delete(ChemicalType.class);
					realm.delete(DropletSize.class);

					realm.delete(ChemicalFamily.class);
					realm.delete(FamilyRegionRanking.class);

					realm.delete(Language.class);
					realm.delete(NozzleCalculatorParameterValue.class);
                    realm.delete(OnlineStore.class);
					realm.delete(Product.class);
					realm.delete(ProductLanguage.class);
					realm.delete(Region.class);
                    realm.delete(Store.class);
				} catch (Exception e) {
					LogUtil.e(TAG, "Fallo al borrar todo" + e.getStackTrace());
				}
			}
		});
		// Pairs with getDefaultInstance above; each instance obtained must be closed.
		realm.close();
	}

	/**
	 * The stream must hold one top-level JSON array, and clazz must be a RealmObject subclass
	 * whose fields match the JSON. The reader parses one element at a time, so the whole file is
	 * never held in memory. Any failure is rethrown and the whole import is rolled back.
	 */
	public static void importFromJson(final InputStream jsonArray, final Class clazz) {
		LogUtil.e(TAG, "createAllFromJson Task starting...\t" + clazz + "\t" + System.currentTimeMillis());
		Realm realm = Realm.getDefaultInstance();
		try {
			realm.executeTransaction(new Realm.Transaction() {
				@Override
				public void execute(Realm realm) {
					// Closing the reader closes jsonArray as well, also when the import fails.
					try (JsonReader reader = new JsonReader(new InputStreamReader(jsonArray, "UTF-8"))) {
                        Gson gson = new Gson();
                        // Throws if the top-level value is not an array, which goes to the catch
                        // below and rolls the transaction back.
                        reader.beginArray();
                        while (reader.hasNext()) {
							RealmObject realmObject = (RealmObject) gson.fromJson(reader, clazz);
							// The composite key is built from the parsed fields before the insert,
							// so insertOrUpdate can match it against an existing row.
							if (realmObject instanceof IRealmObjectHasCompositeKey) {
								((IRealmObjectHasCompositeKey)realmObject).initCompositeKey();
							}
							realm.insertOrUpdate(realmObject);
						}
					} catch (Exception e) {
						LogUtil.e(TAG, "createAllFromJson Task Exception\t" + clazz, e);
						// Thrown on, so the transaction rolls back the rows already inserted and the
						// caller learns that the import failed.
						throw new RuntimeException(e);
					}
				}
			});
		} finally {
			// Closed only after the transaction has finished, also when it failed.
			if (!realm.isClosed()) {
				// Errors from close are only logged, so they do not replace an exception already
				// thrown by the transaction.
				try{realm.close();}catch(Exception e){LogUtil.e(TAG, "createAllFromJson Task Exception\t" + clazz, e);}
			}
		}
		// Reached only when the import succeeded, since a failure is rethrown as a
		// RuntimeException.
		LogUtil.e(TAG, "createAllFromJson Task completed\t" + clazz + "\t" + System.currentTimeMillis());
	}
}
