/*
 * Non-instantiable class of static forwarders. The three Continuation overloads pass their
 * arguments to the matching a of c_2, and the no-argument a returns d_2.a() from its superclass.
 */
package h.v2.m;

import kotlin.SinceKotlin;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import org.jetbrains.annotations.NotNull;

public final class b_2 extends d_2 {

    private b_2() {
    }

    /**
     * SinceKotlin(1.3) limits the three Continuation overloads to Kotlin callers targeting API 1.3
     * or later; the no-argument a has no such limit.
     */
    @SinceKotlin(version = "1.3")
    @NotNull
    public static <T> Continuation<Unit> a(@NotNull Function1<? super Continuation<? super T>, ? extends Object> block, @NotNull Continuation<? super T> completion) {
        return c_2.a(block, completion);
    }

    @SinceKotlin(version = "1.3")
    @NotNull
    public static <R, T> Continuation<Unit> a(@NotNull Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, @NotNull Continuation<? super T> completion) {
        return c_2.a(block, receiver, completion);
    }

    @SinceKotlin(version = "1.3")
    @NotNull
    public static <T> Continuation<T> a(@NotNull Continuation<? super T> continuation) {
        return c_2.a(continuation);
    }

    @NotNull
    public static Object a() {
        return d_2.a();
    }
}
