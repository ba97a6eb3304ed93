/*
 * Implemented by the application context so that components such as BaseFragment can reach the
 * shared Dagger object graph.
 */
package ch.abacus.android.lib.injection;

import dagger.ObjectGraph;

public interface ObjectGraphHolder {

	public ObjectGraph getObjectGraph();
}
