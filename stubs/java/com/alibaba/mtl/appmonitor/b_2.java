// Stand-in for Alibaba AppMonitor's internal state under its shipped short name appmonitor.b: the monitor service is not in this build, so d() is false and nothing is sent.
package com.alibaba.mtl.appmonitor;

import android.os.RemoteException;

import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.Map;

final class b_2 {
    /** Runs the monitor's tasks. */
    static final Tasks c = new Tasks();
    /** The monitor service: takes no records here. */
    static final Monitor f = new Monitor();

    private b_2() {
    }

    /** Whether the monitor service is started. */
    static boolean d() {
        return false;
    }

    static final class Tasks {
        void a(Runnable task) {
            task.run();
        }
    }

    static final class Monitor {
        void a(String module, String point, Map<String, String> args) {
        }

        void a(String module, String point, String arg, Map<String, String> args) {
        }

        void a(String module, String point, String arg1, String arg2, Map<String, String> args) {
        }

        void a(String module, String point, String arg1, String arg2, String arg3, Map<String, String> args) {
        }

        void a(String module, String point, String counterName, double value, Map<String, String> args) {
        }

        void b(String module, String point, double value, Map<String, String> args) throws RemoteException {
        }

        void a(String module, String point, DimensionValueSet dimensions, double value, Map<String, String> args)
                throws RemoteException {
        }

        void a(String module, String point, DimensionValueSet dimensions, MeasureValueSet values,
               Map<String, String> args) throws RemoteException {
        }
    }
}
