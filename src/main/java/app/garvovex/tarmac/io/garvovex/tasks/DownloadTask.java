/*
 * Brings the local Realm database up to date with the server as a background task, with a progress
 * dialog on screen the whole time. It first fetches a JSON descriptor holding a lastUpdated
 * timestamp and a zip path. Only when that timestamp is later than the sync time stored in shared
 * preferences does it download the zip and rebuild every table from it. executeServerCall runs
 * each Retrofit call synchronously on the worker thread and hands the body to a callback, so the
 * zip download is nested inside the first call's success callback. Failures are only logged, and
 * onPostExecute always dismisses the dialog.
 */
package app.garvovex.tarmac.io.garvovex.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import app.garvovex.tarmac.io.garvovex.MainActivity;
import app.garvovex.tarmac.io.garvovex.R;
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
import app.garvovex.tarmac.io.garvovex.managers.OfflineProductManager;
import app.garvovex.tarmac.io.garvovex.managers.RealmImporterManager;
import app.garvovex.tarmac.io.garvovex.managers.SearchManager;
import app.garvovex.tarmac.io.garvovex.networking.RestClient;

import com.google.gson.JsonObject;

import io.realm.Realm;
import io.tarmac.commons.networking.ServerRequestExecutor;
import io.tarmac.commons.utils.FileUtils;
import io.tarmac.commons.utils.LogUtil;
import io.tarmac.commons.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements ServerRequestExecutor so that both network calls and the import share one blocking,
 * log-on-failure wrapper.
 */
public class DownloadTask extends AsyncTask<Void, Void, String> implements ServerRequestExecutor {

    private static final String TAG = DownloadTask.class.getSimpleName();
    /**
     * Must be a MainActivity whenever isFirstTime is true, because onPostExecute casts it.
     */
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Holds the last successful sync as epoch milliseconds under the key garvovex_sync_date.
     */
    private SharedPreferences prefs;
    /**
     * When true, the preferences dialog is shown once the sync finishes.
     */
    private boolean isFirstTime;

    public DownloadTask(Context context, boolean isFirstTime) {
        this.context = context;
        this.progressDialog = new ProgressDialog(context);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.isFirstTime = isFirstTime;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is indeterminate because the task never publishes progress, and outside taps
        // cannot close it mid-import.
        this.progressDialog.setMessage(context.getString(R.string.sync_server_database));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... args) {

        LogUtil.e(TAG, "Downloading file");
        try {
            // A missing key reads as 0, the epoch, so on a fresh install any server timestamp is
            // later and the full download runs.
            long dbSyncDate = prefs.getLong("garvovex_sync_date", 0);

            if (dbSyncDate >= 0) {
                final Date dateSync = new Date(dbSyncDate);
                // The call blocks until the response arrives, so this callback and any import it
                // starts finish before doInBackground returns.
                executeServerCall(RestClient.getInstance().getPentiarAPI().getJSONSyncFile(), new ServerCallResult<JsonObject>() {

                    @Override
                    public void success(JsonObject jsonObject) {

                        // The literal 'Z' in the pattern is not parsed as a zone, so the zone has
                        // to be set to UTC explicitly; without it the device's offset would shift
                        // the parsed instant.
                        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                        dtFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        try {
                            JsonObject jsonObjectRes = jsonObject.getAsJsonObject();
                            // A missing lastUpdated field throws a NullPointerException rather
                            // than a ParseException; executeServerCall's catch-all logs it, and
                            // nothing is imported.
                            Date dateSyncServer = dtFormat.parse(jsonObjectRes.get("lastUpdated").getAsString());

                            // The comparison is strict: stored 0 against any later server time
                            // downloads, while equal times skip the download.
                            if (dateSync.before(dateSyncServer)) {

                                String zipPath = jsonObjectRes.get("path").getAsString();
                                executeServerCall(RestClient.getInstance().getPentiarAPI().getSyncDBZipFile(zipPath), new ServerCallResult<ResponseBody>() {

                                    @Override
                                    public void success(final ResponseBody responseBody) {
                                        // The stream is consumed on this same thread, so the
                                        // response body is fully read before executeServerCall
                                        // returns.
                                        syncDatabase(responseBody.byteStream());
                                    }
                                });
                            }

                        } catch (ParseException e) {
                            LogUtil.e(TAG, "Failed to parse json");
                        }
                    }
                });
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "Failed to retrieve json");
        }
        // onPostExecute ignores this value; the outcome is only visible through the stored sync
        // date.
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        progressDialog.dismiss();
        // Runs after the sync attempt whether or not it succeeded.
        if (this.isFirstTime) {
            ((MainActivity) context).showPreferencesDialog();
        }
    }

    /**
     * Opens one exported table file and hands it to the importer with its target Realm class. A
     * missing file is logged and that table is left empty, and syncDatabase carries on with the
     * next call.
     */
    private void parseToRealm(String path, Class clazz) {

        try {
            RealmImporterManager.importFromJson(new FileInputStream(path), clazz);

        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, e.getStackTrace().toString());
        }
    }

    /**
     * Steps run in a set order: unzip, clear local data, empty the tables, import every table,
     * link rankings to families, then record the sync time.
     */
    private void syncDatabase(InputStream stream) {

        File datadir = FileUtils.getDataDir(context);
        // The trailing slash matters because table file names are appended to this path directly.
        String unzipFolder = datadir.getAbsolutePath() + "/garvovexDbUnzipped/";
        boolean res = ZipUtils.unzip(stream, unzipFolder);

        // A failed unzip returns before anything is cleared, so the existing data stays usable.
        if (!res) {
            return;
        }

        LogUtil.e(TAG, "Unzip Done: " + datadir.getAbsolutePath() + "/garvovexDbUnzipped/");
        // This is device time taken before the import; the next run compares it with the server's
        // lastUpdated.
        final Date date = new Date(System.currentTimeMillis());

        // Clear data before import
        new OfflineProductManager(context).clearOfflineProducts();
        new SearchManager(context).clearSearchHistory();

        // One transaction empties the tables; instances that screens keep open don't block it.
        RealmImporterManager.deleteAll();

        // File names do not always match class names: Family.json feeds ChemicalFamily,
        // ProductLang.json feeds ProductLanguage, and Vendor.json feeds Store.
        parseToRealm(unzipFolder + "ApplicationType.json", ApplicationType.class);
        parseToRealm(unzipFolder + "BoomTipReference.json", BoomTipReference.class);
        parseToRealm(unzipFolder + "Chemical.json", Chemical.class);
        parseToRealm(unzipFolder + "ChemicalCompany.json", ChemicalCompany.class);
        parseToRealm(unzipFolder + "ChemicalFixedProduct.json", ChemicalFixedProduct.class);
        parseToRealm(unzipFolder + "ChemicalType.json", ChemicalType.class);
        parseToRealm(unzipFolder + "DropletSize.json", DropletSize.class);
        parseToRealm(unzipFolder + "Family.json", ChemicalFamily.class);
        parseToRealm(unzipFolder + "FamilyRegionRanking.json", FamilyRegionRanking.class);
        parseToRealm(unzipFolder + "Language.json", Language.class);
        parseToRealm(unzipFolder + "NozzleCalculatorParameterValue.json", NozzleCalculatorParameterValue.class);
        parseToRealm(unzipFolder + "OnlineStore.json", OnlineStore.class);
        parseToRealm(unzipFolder + "ProductLang.json", ProductLanguage.class);
        parseToRealm(unzipFolder + "Product.json", Product.class);
        parseToRealm(unzipFolder + "Region.json", Region.class);
        parseToRealm(unzipFolder + "Vendor.json", Store.class);

        // Runs after every table is imported, because it needs both rankings and families present.
        // Each ranking is added to its family's list, and the family is written back. A ranking
        // whose family is null throws inside the transaction, which aborts the transaction and
        // ends syncDatabase before the sync date is saved.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (FamilyRegionRanking ranking : realm.where(FamilyRegionRanking.class).findAll()) {
                    ChemicalFamily chemFamily = ranking.getFamily();
                    chemFamily.addFamilyRegionRanking(ranking);
                    realm.copyToRealmOrUpdate(chemFamily);
                }
            }
        });
        // Closes the instance opened above so this worker thread does not keep a Realm reference
        // open.
        realm.close();

        // Written last, so returning early at the unzip step, or a table that fails to import,
        // leaves the sync date unchanged and the next run downloads again.
        prefs.edit().putLong("garvovex_sync_date", date.getTime()).apply();
    }

    /**
     * Executes the call synchronously on the calling thread. A successful response passes its body
     * to callResult. A non-success response only logs the error body. Any exception, including one
     * thrown from inside the callback, is logged and swallowed, so callers never see a failure.
     */
    @Override
    public <ResultType> void executeServerCall(Call<ResultType> call, ServerCallResult<ResultType> callResult) {
        try {
            Response<ResultType> response = call.execute();
            if (response.isSuccess()) {
                ResultType result = response.body();
                callResult.success(result);
            } else {
                try {
                    LogUtil.e(TAG, response.errorBody().string(), null);
                } catch (IOException e) {
                    LogUtil.e(TAG, "Error retrieving error body", e);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Error", e);
        }
    }
}
