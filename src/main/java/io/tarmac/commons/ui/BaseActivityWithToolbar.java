package io.tarmac.commons.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.garvovex.tarmac.io.garvovex.R;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.tarmac.commons.networking.ServerRequestExecutor;
import io.tarmac.commons.offline.RealmRequestExecutor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base screen: a layout with the toolbar as action bar, the content layout of the subclass inside
 * it and a loading layer over the content.
 */
public abstract class BaseActivityWithToolbar extends AppCompatActivity implements RealmRequestExecutor, ServerRequestExecutor {

    private final int mBaseLayout;
    private View mLoadingLayer;

    public BaseActivityWithToolbar(int baseLayout) {
        mBaseLayout = baseLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getBaseActivityLayout());

        ViewGroup content = findViewById(R.id.contentFL);
        LayoutInflater.from(this).inflate(getContentLayoutId(), content, true);
        mLoadingLayer = findViewById(R.id.loadingLayerFL);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(isShowBackButton());
    }

    protected int getBaseActivityLayout() {
        return mBaseLayout;
    }

    protected abstract int getContentLayoutId();

    protected boolean isShowBackButton() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showLoadingLayer() {
        mLoadingLayer.setVisibility(View.VISIBLE);
    }

    public void hideLoadingLayer() {
        mLoadingLayer.setVisibility(View.GONE);
    }

    public boolean isLoading() {
        return mLoadingLayer.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the message; the screen stays as it is.
     */
    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Hands the loaded data to the callback on the UI thread, after the current work (such as
     * onCreate) has finished. Raw types, so that the untyped results of GarvovexRealmAPI can be
     * passed.
     */
    @Override
    public void executeRealmCall(final Object data, final RealmCallResult realmCallResult, final Object... parameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                executeRealmCallSync(data, realmCallResult, parameters);
            }
        });
    }

    /**
     * Like executeRealmCall, but the callback has run when this returns.
     */
    public void executeRealmCallSync(Object data, RealmCallResult realmCallResult, Object... parameters) {
        if (data instanceof RealmResults) {
            ((RealmResults) data).load();
        } else if (data instanceof RealmObject) {
            ((RealmObject) data).load();
        }
        realmCallResult.success(data, parameters);
    }

    @Override
    public <R> void executeServerCall(Call<R> call, final ServerCallResult<R> serverCallResult) {
        call.enqueue(new Callback<R>() {
            @Override
            public void onResponse(Call<R> call, Response<R> response) {
                if (response.isSuccess()) {
                    serverCallResult.success(response.body());
                } else {
                    showError(response.message());
                }
            }

            @Override
            public void onFailure(Call<R> call, Throwable t) {
                showError(t.getMessage());
            }
        });
    }
}
