/*
 * ApiError whose message is the localized socket-timeout string from resources.
 */
package bike.donkey.lockkit;

public final class SocketTimeoutError extends ApiError {
  public SocketTimeoutError() {
      super(ResourceStrings.getString(R.string.error_socket_timeout));
  }
}
