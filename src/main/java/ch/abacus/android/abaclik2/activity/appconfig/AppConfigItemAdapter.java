package ch.abacus.android.abaclik2.activity.appconfig;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeItemViewHolder;
import ch.abacus.android.lib.viewmodel.itemview.ItemViewAdapter;
import ch.abacus.android.lib.widget.LayerSliderLayout;

/**
 * Shows the active app configuration of an account in an ItemView; a click runs the given action
 * (which opens the list of configurations).
 */
public class AppConfigItemAdapter extends ItemViewAdapter<AppConfigItem> {

    public AppConfigItemAdapter(Context context, Runnable onClick) {
        super(context, AppConfigViewHolder.class);
        setViewHolderListener(AppConfigViewHolder.class, onClick);
    }

    /**
     * Uses the name row of the zone chooser; the configuration cannot be cleared here.
     */
    @InjectContent(R.layout.zone_spinner)
    public static class AppConfigViewHolder extends ButterKnifeItemViewHolder<AppConfigItem, Runnable> {

        final LayerSliderLayout slider;
        final TextView nameText;
        final View clearButton;

        public AppConfigViewHolder(View view) {
            super(view);
            slider = view.findViewById(R.id.slider);
            nameText = view.findViewById(R.id.nameText);
            clearButton = view.findViewById(R.id.clear_button);

            slider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() != null) {
                        getListener().run();
                    }
                }
            });
        }

        @Override
        public void bind(AppConfigItem item) {
            slider.reset();
            nameText.setText(item != null ? item.description : null);
            slider.toggleChild(clearButton, false);
        }
    }
}
