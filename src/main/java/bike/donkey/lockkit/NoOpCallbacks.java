/*
 * Shared do-nothing Kotlin callbacks: a zero-argument action and a one-argument consumer. Both are
 * created once in the static initializer and returned by the getters wherever a callback is
 * required.
 */
package bike.donkey.lockkit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class NoOpCallbacks {
  @NotNull
  private final static Function0<Unit> noOpAction;
  @NotNull
  private final static Function1<Object, Unit> noOpConsumer;

  public static int counter = 0;

  private static Unit noOp() {
    return Unit.INSTANCE;
  }

  private static Unit noOpWithValue(Object it) {
    // The consumer still rejects null, because getClass throws NullPointerException.
    it.getClass();
    return Unit.INSTANCE;
  }

  @NotNull
  public static final Function0<Unit> getNoOpAction() {
      return noOpAction;
  }

  @NotNull
  public static final Function1<Object, Unit> getNoOpConsumer() {
      return noOpConsumer;
  }

  static {
    noOpAction = NoOpCallbacks::noOp;
    noOpConsumer = NoOpCallbacks::noOpWithValue;
  }

}
