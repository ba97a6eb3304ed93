/*
 * A plain LinearLayoutManager subclass used for each day's nested period list; it adds no
 * behaviour of its own.
 */
package ch.abacus.android.abaclik2.display.ReportSyncDialog;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class NestedRecyclerLinearLayoutManager extends LinearLayoutManager {
	public NestedRecyclerLinearLayoutManager(Context context) {
		super(context);
	}
}
