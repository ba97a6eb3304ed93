/*
 * Shows beacons as rows of the beacon_row layout with name, rounded distance, id and major/minor
 * values, and passes a tapped row's beacon to the Listener set through setItemActionListener.
 * Beacon equality decides item identity, and the scaled distance decides whether an item's content
 * changed.
 */
package ch.abacus.android.abaclik2.activity.beacon;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;

import java.util.Comparator;
import java.util.Locale;

import org.altbeacon.beacon.Beacon;

/**
 * The beacon find adapter.
 */
public class BeaconFindListAdapter extends SimpleRecyclerViewAdapter<Beacon, Object> {

	/**
	 * Beacon comparator by id.
	 */
	public static final Comparator<Beacon> BEACON_LIST_ID_COMPARATOR = new Comparator<Beacon>() {
		@Override
		public int compare(Beacon beacon1, Beacon beacon2) {
			// Equal beacons give 0; any other pair gives -1 whatever the argument order.
			return beacon1.equals(beacon2) ? 0 : -1;
		}
	};
	/**
	 * Beacon comparator by content.
	 */
	public static final Comparator<Beacon> BEACON_LIST_CONTENT_COMPARATOR = new Comparator<Beacon>() {
		@Override
		public int compare(Beacon beacon1, Beacon beacon2) {
			// Distances are compared in truncated hundredths. For example, 1.234 and 1.239 both
			// give 123 and count as unchanged, while 1.25 gives 125.
			return beacon1.equals(beacon2)
					? Integer.compare((int) (beacon1.getDistance() * 100), (int) (beacon2.getDistance() * 100)) : -1;
		}
	};

	/**
	 * Creates a beacon find list adapter.
	 *
	 * @param context the owner context.
	 */
	public BeaconFindListAdapter(Context context) {
		super(context, BEACON_LIST_ID_COMPARATOR, BEACON_LIST_CONTENT_COMPARATOR, BeaconFindListViewHolder.class);
	}

	/**
	 * Sets the item action listener.
	 *
	 * @param listener the item action listener to set.
	 */
	public void setItemActionListener(Listener listener) {
		setViewHolderListener(BeaconFindListViewHolder.class, listener);
	}

	@InjectContent(R.layout.beacon_row)
	public static class BeaconFindListViewHolder extends ButterKnifeViewHolder<Beacon, Listener> {
		@BindView(R.id.nameText)
		TextView nameText;
		@BindView(R.id.distanceText)
		TextView distanceText;
		@BindView(R.id.numberText)
		TextView numberText;
		@BindView(R.id.beaconMajor)
		TextView majorText;
		@BindView(R.id.beaconMinor)
		TextView minorText;

		/**
		 * Creates the beacon find list view holder.
		 *
		 * @param itemView the base view.
		 */
		public BeaconFindListViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bind(Beacon item, int position) {
			nameText.setText(item.getBluetoothName());

			double distance = item.getDistance();
			// Any value below 1, negative ones included, shows "< 1 m". Finite larger values show
			// one decimal in the default locale, so 2.46 gives "~ 2.5 m".
			if (distance < 1) {
				distanceText.setText("< 1 m");
			} else {
				if (Double.isInfinite(distance)) {
					// Positive infinity is printed as Java renders it, "Infinity", with no unit.
					distanceText.setText(String.format("%s", distance));
				} else {
					distanceText.setText(String.format(Locale.getDefault(), "~ %.1f m", distance));
				}
			}

			numberText.setText(item.getId1().toString());
			majorText.setText("Major: " + item.getId2().toString());
			minorText.setText("Minor: " + item.getId3().toString());
		}

		@OnClick(R.id.beaconRow)
		public void onClick() {
			// Passes the holder's current item, so the listener receives the beacon last bound to
			// this row.
			getListener().onClick(getItem());
		}
	}

	interface Listener {
		/**
		 * Beacon item clicked.
		 *
		 * @param beacon the clicked beacon.
		 */
		void onClick(Beacon beacon);
	}
}
