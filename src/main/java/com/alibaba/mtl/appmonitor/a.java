/*
 * Forwards monitoring calls to b_2.f through Runnables handed to b_2.c.a, and every public
 * overload follows the same steps. Each returns at once when b_2.d() is false; otherwise it wraps
 * its forwarded call in a Runnable. The map a_8 is filled once by the constructor with the app
 * key. It is the last argument of every forwarded call and is read from this instance when each
 * Runnable runs. The overloads differ only in which b_2.f method they reach and which exceptions
 * their Runnable catches.
 */
package com.alibaba.mtl.appmonitor;

import android.os.RemoteException;

import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import e.a.a.a.f.i_2;

import java.util.HashMap;
import java.util.Map;

public class a {

    /**
     * Extra arguments sent with every call. It gets its single entry in the constructor and is
     * changed nowhere else in this class, so every queued Runnable sees the same contents.
     */
    private Map<String, String> a_8 = new HashMap();

    /**
     * The app key is stored under the string form of e.a.a.a.g.a.APPKEY. The constructor is
     * protected, so instances can only be made from this package or by subclasses.
     */
    protected a(String appKey) {
        a_8.put(e.a.a.a.g.a.APPKEY.toString(), appKey);
    }

    public void a(final String module, final String monitorPoint) {
        // When b_2.d() is false, nothing is queued and the call has no effect; every overload
        // below repeats this check.
        if (!b_2.d()) {
            return;
        }
        // The parameters are final so the anonymous Runnable can capture them, while a_8 is read
        // through the enclosing instance.
        b_2.c.a(new Runnable() {
            public void run() {
                try {
                    b_2.f.a(module,
                            monitorPoint,
                            a_8);
                } catch (Throwable t) {
                    // Any Throwable from the forwarded call, including RemoteException, goes to
                    // i_2.a with the string "APTrack" and a null second argument instead of
                    // leaving run().
                    i_2.a("APTrack", null, t);
                }
            }
        });
    }

    /**
     * Same flow as the two-argument form, with one extra name string placed before a_8; the four-
     * and five-argument forms below add a second and a third.
     */
    public void a(final String module, final String monitorPoint, final String argName1) {
        if (!b_2.d()) {
            return;
        }
        b_2.c.a(new Runnable() {

            public void run() {
                try {
                    b_2.f.a(module,
                            monitorPoint,
                            argName1,
                            a_8);
                } catch (Throwable t) {
                    i_2.a("APTrack", null, t);
                }
            }
        });
    }

    public void a(final String module, final String monitorPoint, final String argName1, final String argName2) {
        if (!b_2.d()) {
            return;
        }
        b_2.c.a(new Runnable() {
            public void run() {
                try {
                    b_2.f.a(module,
                            monitorPoint,
                            argName1,
                            argName2,
                            a_8);
                } catch (Throwable t) {
                    i_2.a("APTrack", null, t);
                }
            }
        });
    }

    public void a(final String module, final String monitorPoint, final String argName1, final String argName2, final String argName3) {
        if (!b_2.d()) {
            return;
        }
        b_2.c.a(new Runnable() {
            public void run() {
                try {
                    b_2.f.a(module,
                            monitorPoint,
                            argName1,
                            argName2,
                            argName3,
                            a_8);
                } catch (Throwable t) {
                    i_2.a("APTrack", null, t);
                }
            }
        });
    }

    /**
     * Unlike the overloads around it, this one calls b_2.f.b rather than b_2.f.a. Its Runnable
     * catches only RemoteException, so any other exception from the call leaves run().
     */
    public void a(final String module, final String monitorPoint, final double value) {
        if (!b_2.d()) {
            return;
        }
        b_2.c.a(new Runnable() {
            public void run() {
                try {
                    b_2.f.b(module,
                            monitorPoint,
                            value,
                            a_8);
                } catch (RemoteException e) {
                    i_2.a("APTrack", null, e);
                }
            }
        });
    }

    /**
     * A double in fourth position selects this overload rather than the four-string one.
     */
    public void a(final String module, final String monitorPoint, final String counterName, final double counterValue) {
        if (!b_2.d()) {
            return;
        }
        b_2.c.a(new Runnable() {
            public void run() {
                try {
                    b_2.f.a(module,
                            monitorPoint,
                            counterName,
                            counterValue,
                            a_8);
                } catch (Throwable t) {
                    i_2.a("APTrack", null, t);
                }
            }
        });
    }

    /**
     * The DimensionValueSet is captured by reference and not copied in this class, so changes the
     * caller makes before the Runnable runs can reach b_2.f.a.
     */
    public void a(final String module, final String monitorPoint, final DimensionValueSet dimensions, final double value) {
        if (!b_2.d()) {
            return;
        }
        b_2.c.a(new Runnable() {
            public void run() {
                try {
                    b_2.f.a(module,
                            monitorPoint,
                            dimensions,
                            value,
                            a_8);
                } catch (RemoteException e) {

                }
            }
        });
    }

    /**
     * Same flow with a whole MeasureValueSet in place of a single double; like the overload above,
     * its Runnable catches only RemoteException.
     */
    public void a(final String module, final String monitorPoint, final DimensionValueSet dimensions, final MeasureValueSet values) {
        if (!b_2.d()) {
            return;
        }
        b_2.c.a(new Runnable() {
            public void run() {
                try {
                    b_2.f.a(module,
                            monitorPoint,
                            dimensions,
                            values,
                            a_8);
                } catch (RemoteException e) {

                }
            }
        });
    }
}
