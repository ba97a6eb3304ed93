package ch.abacus.android.lib.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a {@code BaseActivity} as handler of the activity results of the given request codes. The method
 * takes {@code (int resultCode, Intent data)} or {@code (int resultCode, Intent data, Bundle userData)}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnActivityResult {

    /** The request codes handled. */
    int[] value();

}
