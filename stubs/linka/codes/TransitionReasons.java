// Stand-in for the Linka kit's codes.TransitionReasons: names of the reason a lock last changed state.
// 2 = timed out, 3 = commanded, 10/11 = unlock/lock jam as LockConnectionService reads them; 4 = stall is this stand-in's pick.
package codes;

public class TransitionReasons {
    public static final int NONE = 0, TIMEOUT = 2, COMMAND = 3, STALL = 4, UNLOCK_JAM = 10, LOCK_JAM = 11;

    public static String describe(int reason) {
        switch (reason) {
            case NONE: return "None";
            case TIMEOUT: return "Timeout";
            case COMMAND: return "Command";
            case STALL: return "Stall";
            case UNLOCK_JAM: return "Unlock Jam";
            case LOCK_JAM: return "Lock Jam";
            default: return "Unknown";
        }
    }
}
