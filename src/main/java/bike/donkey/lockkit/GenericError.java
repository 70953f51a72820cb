/*
 * ApiError built from an optional message; null is replaced by an empty string, so the superclass
 * never receives null.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.Nullable;

public final class GenericError extends ApiError {
  public GenericError( @Nullable String message) {
      super(message != null ? message : "");
  }
}
