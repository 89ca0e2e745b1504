/*
 * Empty class with no fields or methods; instances carry nothing.
 */
package app.model;

public class PlainModel {
}
