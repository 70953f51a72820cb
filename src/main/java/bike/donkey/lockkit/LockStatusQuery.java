package bike.donkey.lockkit;

public interface LockStatusQuery {
    public boolean isUnlocked();
    public boolean isLocked();
    public boolean isTransitioning();
}
