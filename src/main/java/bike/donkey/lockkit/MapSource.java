/*
 * Supplies a map from string keys to AutoRetryBleConfig values. EmptyMapSource is a singleton that
 * always returns one shared, empty map.
 */
package bike.donkey.lockkit;

import java.util.Map;

import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

public interface MapSource {
    @NotNull
    Map<String, AutoRetryBleConfig> getMap();

    public final class EmptyMapSource implements MapSource {

        @NotNull
        public static final EmptyMapSource INSTANCE = new EmptyMapSource();

        /**
         * A single shared instance, so getMap allocates nothing per call.
         */
        @NotNull
        private static final Map<String, AutoRetryBleConfig> EMPTY_MAP = MapsKt.emptyMap();

        private EmptyMapSource() {
        }

        @Override
        @NotNull
        public Map<String, AutoRetryBleConfig> getMap() {
            return EMPTY_MAP;
        }
    }
}
