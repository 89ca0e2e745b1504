/*
 * One-way conversion of a value of type F into a value of type T.
 */
package net.fenrezo.android.core.http.converter;

public interface Converter<F, T> {

    T convert(F value);

}
