/*
 * Hosts the search fragment declared in its content layout, and lets Back leave text search mode
 * before the normal back handling runs.
 */
package app.garvovex.tarmac.io.garvovex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.garvovex.tarmac.io.garvovex.fragments.SearchFragment;

import io.tarmac.commons.ui.BaseActivityWithToolbar;

public class SelectByActivity extends BaseActivityWithToolbar {

    private SearchFragment mSearchFragment;

    public SelectByActivity() {
        super(R.layout.activity_base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSearchFragment = ((SearchFragment) getSupportFragmentManager().findFragmentById(R.id.searchFragment));
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.content_select_by;
    }

    /**
     * Stores under TransducerUtils.EXTRA_FROM_TRANSDUCER whether this screen was opened from the
     * transducer screen.
     */
    public static Intent createIntent(Context context, boolean openedFromTransducerScreen) {
        Intent intent = new Intent(context, SelectByActivity.class);
        intent.putExtra(TransducerUtils.EXTRA_FROM_TRANSDUCER, openedFromTransducerScreen);

        return intent;
    }

    @Override
    public void onBackPressed() {
        // Back first turns off text search mode; only when it is already off does the default back
        // handling run.
        if (mSearchFragment.isTextSearchMode()) {
            mSearchFragment.setTextSearchMode(false, null);
        } else {
            super.onBackPressed();
        }
    }
}
