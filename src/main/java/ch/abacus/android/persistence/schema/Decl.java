/*
 * Names a schema object and orders it among its own kind.
 */
package ch.abacus.android.persistence.schema;

/**
 * Generic database object.
 */
public interface Decl<T> extends Comparable<T> {

	String getFullyQualifiedName();

}
