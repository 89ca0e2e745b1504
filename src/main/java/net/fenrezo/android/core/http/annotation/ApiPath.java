/*
 * Marks an interface method with its endpoint path; RUNTIME retention keeps the value visible to
 * reflection.
 */
package net.fenrezo.android.core.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口路径，相对于 base url
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiPath {
    String value();
}
