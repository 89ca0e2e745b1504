/*
 * Empty class with no members; instances carry no data.
 */
package app.model;

public class VoidModel {
}
