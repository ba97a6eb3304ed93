/*
 * Entry screen for incoming links: after the base setup it installs its toolbar as the action bar
 * and lets LinkHandler resolve the launch intent.
 */
package ch.abacus.android.abaclik2.activity.link;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;

public class LinkActivity extends AbaCliKActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);

        LinkHandler.handle(this);
    }
}
