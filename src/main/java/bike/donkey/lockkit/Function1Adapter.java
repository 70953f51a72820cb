/*
 * Adapts a Kotlin Function1 to an RxJava Function, so Kotlin lambdas and method references can be
 * passed to Rx operators. apply forwards its argument and returns whatever the wrapped function
 * returns.
 */
package bike.donkey.lockkit;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

public final class Function1Adapter implements Function {
    private final Function1 function;

    public Function1Adapter(Function1 function) {
        this.function = function;
    }

    @Override
    public final Object apply(@NonNull Object obj) {
        return this.function.invoke(obj);
    }
}
