/*
 * Three drawer positions: left open, right open, closed.
 */
package fenrezo.android.ui;

public enum DrawerState {
    LEFTOPEN,
    RIGHTOPEN,
    CLOSE
}
