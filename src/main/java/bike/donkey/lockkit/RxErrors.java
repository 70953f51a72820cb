/*
 * Helpers for RxJava 2 streams. They subscribe while discarding values and errors, attach error
 * side effects, wrap nullable values and bound the wait for a first item. The private no-op
 * functions are the callbacks passed to subscribe, so errors that reach these subscriptions are
 * consumed rather than passed to RxJava's global error handler.
 */
package bike.donkey.lockkit;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RxErrors {
    @NotNull
    public static final <T> Disposable subscribeMaybe(@NotNull Maybe<T> maybe) {
        Function1<Object, Unit> onSuccess = RxErrors::ignoreMaybeValue;
        Function1<Throwable, Unit> onError = RxErrors::ignoreMaybeError;
        return maybe.subscribe(value -> onSuccess.invoke(value), error -> onError.invoke(error), RxErrors::ignoreMaybeComplete);
    }

    @NotNull
    public static final <T> Maybe<T> doOnMaybeError(@NotNull Maybe<T> maybe, @NotNull Function1<? super Throwable, Unit> onError) {
        // Runs onError as a side effect; the error still reaches downstream.
        return maybe.doOnError(error -> onError.invoke(error));
    }

    @NotNull
    public static final <T> Observable<T> justOrEmpty(@Nullable T t) {
        // A null value becomes a stream that completes without emitting. Any other value is
        // emitted once.
        return t != null ? Observable.just(t) : Observable.empty();
    }

    private static final Unit ignoreMaybeValue(Object obj) {
        return Unit.INSTANCE;
    }

    private static final Unit ignoreMaybeError(Throwable th) {
        return Unit.INSTANCE;
    }

    private static final void ignoreMaybeComplete() {
    }

    private static final Unit ignoreValue(Object value) {
        return Unit.INSTANCE;
    }

    private static final Unit ignoreError(Throwable error) {
        return Unit.INSTANCE;
    }

    private static final void ignoreComplete() {
    }

    private static final ObservableSource neverEmit(Object value) {
        return Observable.never();
    }

    @NotNull
    public static final Disposable subscribeAndTrack(@NotNull Observable observable, @NotNull CompositeDisposable disposables) {
        Function1<Object, Unit> onNext = RxErrors::ignoreValue;
        Function1<Throwable, Unit> onError = RxErrors::ignoreError;
        Disposable disposable = observable.subscribe(value -> onNext.invoke(value), error -> onError.invoke((Throwable) error), RxErrors::ignoreComplete);
        disposables.add(disposable);
        return disposable;
    }

    // Only the first item is bounded by a 30 second timeout; later items never time out.
    @NotNull
    public static final Observable withTimeout(@NotNull Observable observable, @NotNull Scheduler scheduler) {
        // The first-item indicator is an empty stream whose completion is delayed 30 seconds on
        // the given scheduler. The per-item indicator comes from neverEmit. If nothing arrives
        // within 30 seconds, the stream fails with a TimeoutException.
        return observable.timeout(Observable.empty().delay(30L, TimeUnit.SECONDS, scheduler), new Function1Adapter(RxErrors::neverEmit));
    }

    @NotNull
    public static final Observable doOnObservableError(@NotNull final Function1 onError, @NotNull Observable observable) {
        return observable.doOnError(error -> onError.invoke(error));
    }
}
