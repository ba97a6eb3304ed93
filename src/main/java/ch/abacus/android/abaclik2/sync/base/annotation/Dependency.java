package ch.abacus.android.abaclik2.sync.base.annotation;

import ch.abacus.android.abaclik2.sync.base.SyncHandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only usable inside other annotations, such as Config.dependencies; each listed handler class
 * becomes a dependency.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE})
public @interface Dependency {
    Class<? extends SyncHandler>[] value();

    /**
     * Optional flag to let the TaskGraph know that resolved Dependencies are to be executed AFTER the corresponding SyncHandler.
     * <p>
     * Usually, resolved Dependencies are to be executed before the corresponding SyncHandler (i.e. the resolved Dependency's
     * Task is registered as parent-Task of the corresponding SyncHandler in the TaskGraph). With 'runAfter=true' the
     * resolved Dependency's Task is registered as child-Task in the TaskGraph instead.
     * <p>
     * Use with care!
     */
    boolean runAfter() default false;
}
