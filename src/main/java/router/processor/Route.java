/*
 * Marks a class with its route paths, which RouteProcessor reads at compile time; the annotation
 * is not kept at runtime.
 */
package router.processor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标记Activity和Fragment子类的页面路由
 *
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Route {

    String[] value();

}
