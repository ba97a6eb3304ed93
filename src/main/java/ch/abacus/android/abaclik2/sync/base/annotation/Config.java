/*
 * Runtime-retained annotation for types that declares a sync handler's task dependencies as a
 * required array.
 */
package ch.abacus.android.abaclik2.sync.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Config {
    /**
     * Task dependencies of the sync handler.
     */
    Dependency[] dependencies();
}
