/*
 * Marks fields for InstanceStateHelper. Runtime retention lets its reflection see the annotation
 * when saving and restoring.
 */
package app.ui.base;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface SavedState {
}
