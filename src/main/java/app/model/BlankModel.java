/*
 * Empty class with no members; an instance holds no state at all.
 */
package app.model;

public class BlankModel {
}
