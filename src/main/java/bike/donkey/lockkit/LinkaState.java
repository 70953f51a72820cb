/*
 * Describes lock states with two flags: terminal and recoverable. LockStateBase gives every
 * subclass the pair terminal plus recoverable. LockStateFlags derives recoverability from bit 0 of
 * an int and marks such states non-terminal, while its no-argument form sets both flags.
 * NoLockState is the singleton for the absence of a state and reports neither flag. The singleton
 * states in this package (BluetoothOff, LockingTimeout, ScanTimeout, UnexpectedDisconnect,
 * UnlockingTimeout) all extend LockStateBase.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LinkaState {
    boolean isRecoverable();
    boolean isTerminal();

    /**
     * Both flags are fixed for every subclass: isRecoverable returns true, and both constructors
     * set terminal to true.
     */
    public abstract class LockStateBase implements LinkaState {
        private final boolean terminal;

        @Override
        public final boolean isTerminal() {
            return terminal;
        }

        @Override
        public final boolean isRecoverable() {
            return true;
        }

        /**
         * The flags argument is not read, so UnexpectedDisconnect, which passes 0, gets the same
         * flags as the no-argument constructor.
         */
        public LockStateBase(int flags) {
            this.terminal = true;
        }
        public LockStateBase() {
            this.terminal = true;
        }
    }

    public abstract class LockStateFlags implements LinkaState {
        private final boolean recoverable;
        private final boolean terminal;

        @Override
        public final boolean isTerminal() {
            return terminal;
        }

        @Override
        public final boolean isRecoverable() {
            return recoverable;
        }


        /**
         * A clear bit 0 means recoverable: flags 0 gives recoverable true, and flags 1 or 3 gives
         * false. States built this way are never terminal.
         */
        public LockStateFlags(int flags) {
            this.recoverable = (flags & 1) == 0;
            this.terminal = false;
        }

        /**
         * The no-argument form gives the same pair as LockStateBase: terminal and recoverable.
         */
        public LockStateFlags() {
            this.terminal = true;
            this.recoverable = true;
        }
    }

    /**
     * Singleton meaning no lock state. It is neither terminal nor recoverable, and it prints as
     * "None".
     */
    public static final class NoLockState implements LinkaState {
        @NotNull
        public static final NoLockState INSTANCE;

        static {
            INSTANCE = new NoLockState();
        }

        private NoLockState() {
        }

        @Override
        public final boolean isTerminal() {
            return false;
        }


        @Override
        public final boolean isRecoverable() {
            return false;
        }

        @Override
        @NotNull
        public String toString() {
            return "None";
        }

        @Override
        public int hashCode() {
            return 1019302898;
        }

        @Override
        public boolean equals(@Nullable Object other) {
            if (this == other) {
                return true;
            }
            return other instanceof NoLockState;
        }
    }
}
