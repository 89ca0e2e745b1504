// Stand-in for a part class of Kotlin's kotlin.coroutines.intrinsics facade: hands on to IntrinsicsKt.
package h.v2.m;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public class d_2 extends c_2 {

    d_2() {
    }

    public static Object a() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
