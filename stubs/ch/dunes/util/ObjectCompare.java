// Stand-in for the orchestration server's platform class (stubs/): null-safe comparison.
package ch.dunes.util;

import java.util.Objects;

public final class ObjectCompare {

    private ObjectCompare() {
    }

    /** True when both are null or equal (arrays compared element by element). */
    public static boolean equals(Object a, Object b) {
        return Objects.deepEquals(a, b);
    }
}
