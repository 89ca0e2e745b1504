// Stand-in for a part class of Kotlin's kotlin.coroutines.intrinsics facade: hands on to IntrinsicsKt.
package h.v2.m;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class c_2 {

    c_2() {
    }

    public static <T> Continuation<Unit> a(Function1<? super Continuation<? super T>, ? extends Object> block, Continuation<? super T> completion) {
        return IntrinsicsKt.createCoroutineUnintercepted(block, completion);
    }

    public static <R, T> Continuation<Unit> a(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        return IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
    }

    public static <T> Continuation<T> a(Continuation<? super T> continuation) {
        return IntrinsicsKt.intercepted(continuation);
    }
}
