/*
 * Empty class without members; its instances hold no state.
 */
package app.model;

public class StubModel {
}
