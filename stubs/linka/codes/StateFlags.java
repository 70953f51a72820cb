// Stand-in for the Linka kit's codes.StateFlags: names of the state flag bits of a lock status packet.
package codes;

public class StateFlags {
    static final String[] NAMES = {"Charging", "TETHER"};

    public static String describe(int flags) {
        StringBuilder names = new StringBuilder();
        for (int bit = 0; bit < NAMES.length; bit++) {
            if ((flags & (1 << bit)) != 0) {
                names.append(NAMES[bit]).append(' ');
            }
        }
        return names.toString().trim();
    }
}
