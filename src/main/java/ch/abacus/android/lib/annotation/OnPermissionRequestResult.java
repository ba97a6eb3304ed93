package ch.abacus.android.lib.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a {@code BaseActivity} as handler of the permission request result of the given request code. The
 * method takes {@code (String[] permissions, int[] grantResults)}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnPermissionRequestResult {

    /** The request code handled. */
    int value();

}
