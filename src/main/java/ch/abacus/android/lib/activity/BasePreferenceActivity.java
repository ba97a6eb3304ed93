/*
 * Prepares a preference screen the same way: it takes the application's Dagger graph, runs
 * InjectContentProcessor after the framework's onCreate, binds views and injects, then drops the
 * graph and the view bindings on destroy.
 */
package ch.abacus.android.lib.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import ch.abacus.android.lib.injection.InjectContentProcessor;
import ch.abacus.android.lib.injection.ObjectGraphHolder;

import dagger.ObjectGraph;

/**
 * Base preference activity. This class performs Dependency Injection.
 */
public abstract class BasePreferenceActivity extends PreferenceActivity {

    private ObjectGraph objectGraph;

    private Unbinder butterKnifeUnbinder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Fetched before super.onCreate; the cast throws ClassCastException if the Application is
        // not an ObjectGraphHolder.
        objectGraph = ((ObjectGraphHolder) getApplication()).getObjectGraph();

        super.onCreate(savedInstanceState);

        InjectContentProcessor.process(this);

        // Initialize view bindings:
        butterKnifeUnbinder = ButterKnife.bind(this);

        objectGraph.inject(this);

    }

    @Override
    protected void onDestroy() {

        objectGraph = null;

        butterKnifeUnbinder.unbind();

        super.onDestroy();

    }

}
