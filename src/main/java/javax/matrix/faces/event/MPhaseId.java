/*
 * A closed, ordered set of phase constants. The private constructor allows only the seven
 * instances below, and they compare by ordinal, so ANY_PHASE sorts first and RENDER_RESPONSE last.
 */
package javax.matrix.faces.event;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The phases of the request-processing lifecycle, in order.
 */
public final class MPhaseId implements Comparable<MPhaseId> {
    private final int ordinal;
    private final String name;

    private MPhaseId(int ordinal, String name) {
        this.ordinal = ordinal;
        this.name = name;
    }

    public static final MPhaseId ANY_PHASE = new MPhaseId(0, "ANY");
    public static final MPhaseId RESTORE_VIEW = new MPhaseId(1, "RESTORE_VIEW");
    public static final MPhaseId APPLY_REQUEST_VALUES = new MPhaseId(2, "APPLY_REQUEST_VALUES");
    public static final MPhaseId PROCESS_VALIDATIONS = new MPhaseId(3, "PROCESS_VALIDATIONS");
    public static final MPhaseId UPDATE_MODEL_VALUES = new MPhaseId(4, "UPDATE_MODEL_VALUES");
    public static final MPhaseId INVOKE_APPLICATION = new MPhaseId(5, "INVOKE_APPLICATION");
    public static final MPhaseId RENDER_RESPONSE = new MPhaseId(6, "RENDER_RESPONSE");

    /**
     * Listed in ordinal order, so VALUES.get(n) has ordinal n, and the list cannot be modified.
     */
    public static final List<MPhaseId> VALUES = Collections.unmodifiableList(Arrays.asList(ANY_PHASE,
            RESTORE_VIEW, APPLY_REQUEST_VALUES, PROCESS_VALIDATIONS, UPDATE_MODEL_VALUES, INVOKE_APPLICATION,
            RENDER_RESPONSE));

    public int getOrdinal() {
        return ordinal;
    }

    /**
     * Ordinals run only from 0 to 6, so the difference cannot overflow; RESTORE_VIEW against
     * INVOKE_APPLICATION gives 1 - 5 = -4, which orders it earlier.
     */
    public int compareTo(MPhaseId other) {
        return ordinal - other.ordinal;
    }

    public String toString() {
        return name + " " + ordinal;
    }
}
