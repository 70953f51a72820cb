/*
 * API error built from the localized critical-upgrade resource string.
 */
package bike.donkey.lockkit;

public final class UpgradeRequiredError extends ApiError {
    public UpgradeRequiredError() {
        super(ResourceStrings.getString(R.string.critical_upgrade_available));
    }
}
