/*
 * Holds integer resource identifiers for a dimension and a view tag, each set once by its nested
 * class's static initializer.
 */
package org.quabetra;

/*
 * Resource identifiers used by the grid view.
 */
public final class ResourceIds {

public static final class Dimens {
        public static final int dgv_overlap_if_switch_straight_line;

        static {
            // Set in a static block, so not a compile-time constant; callers read it at run time.
            dgv_overlap_if_switch_straight_line = 2131165303;
        }
    }

    public static final class Tags {
        public static final int dgv_wobble_tag;

        static {
            dgv_wobble_tag = 2131296362;
        }
    }
}
