/*
 * Tracks a start time for measuring elapsed milliseconds and runs deferred actions on the Android
 * main thread. markStart records the current time, clearStart resets to the -1 sentinel, and
 * elapsedMillis reports 0 while cleared. scheduleAfterDelay starts a 1 ms RxJava timer and keeps
 * its subscription in a CompositeDisposable.
 */
package bike.donkey.lockkit;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class TimeoutTimer {
  private long startedAt = -1L;
  @NotNull
  private CompositeDisposable disposables = new CompositeDisposable();

  private static Unit runAction(Function0 action, Long it, Throwable errors) {
    action.invoke();
    return Unit.INSTANCE;
  }

  private static void invokeBoth(Function2 function, Object p0, Object p1) {
    function.invoke(p0, p1);
  }

  public final long elapsedMillis() {
    // The -1 sentinel maps to null, giving 0. For example, a start at 1000 read at 1250 gives 250.
    Number start = (this.startedAt != -1L) ? this.startedAt : null;
    return start != null ? System.currentTimeMillis() - start.longValue() : 0L;
  }

  public final void scheduleAfterDelay(@NotNull final Function0 action) {
    action.getClass();
      Single single = Single.timer(1L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
       // The action runs whether the timer emits a value or an error, because the subscriber
       // receives both and ignores them.
       Function2 function = (value, error) -> runAction(action, (Long) value, (Throwable) error);


    Disposable disposable = single.subscribe((t1,t2) -> invokeBoth(function, t1, t2));
    if (disposable != null) {
      this.disposables.add(disposable);
    }
  }

  public final void markStart() {
    this.startedAt = System.currentTimeMillis();
  }

  public final void clearStart() {
    this.startedAt = -1L;
  }
}
