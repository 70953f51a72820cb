/*
 * Coroutine exception handler that prints each uncaught exception's stack trace to standard error.
 * It does nothing more, so the failure is neither rethrown nor reported elsewhere.
 */
package bike.donkey.lockkit;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class LoggingExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

  public LoggingExceptionHandler(final CoroutineExceptionHandler.Key key) {
    super(key);
  }

  @Override
  public final void handleException(CoroutineContext context, Throwable exception) {
    exception.printStackTrace();
  }
}
