/*
 * Sets up an account authenticator screen: after the framework's onCreate it runs
 * InjectContentProcessor, binds views with ButterKnife and injects from the application's Dagger
 * graph, then releases the view bindings in onDestroy.
 */
package ch.abacus.android.lib.activity;

import android.accounts.AccountAuthenticatorActivity;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import ch.abacus.android.lib.injection.InjectContentProcessor;
import ch.abacus.android.lib.injection.ObjectGraphHolder;

import dagger.ObjectGraph;

/**
 * Base authentication activity. This class performs Dependency Injection.
 */
public abstract class BaseAccountAuthenticatorActivity extends AccountAuthenticatorActivity {

    private Unbinder butterKnifeUnbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The cast requires the Application to implement ObjectGraphHolder; otherwise onCreate
        // throws ClassCastException before anything else runs.
        final ObjectGraph objectGraph = ((ObjectGraphHolder) getApplication()).getObjectGraph();

        super.onCreate(savedInstanceState);

        InjectContentProcessor.process(this);

        butterKnifeUnbinder = ButterKnife.bind(this);

        objectGraph.inject(this);

    }

    @Override
    protected void onDestroy() {

        butterKnifeUnbinder.unbind();

        super.onDestroy();

    }

}
