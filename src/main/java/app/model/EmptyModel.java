/*
 * Empty class declaring nothing; instances carry no fields or behaviour.
 */
package app.model;

public class EmptyModel {
}
