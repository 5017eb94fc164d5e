// Stands in for DBFlow 4's PropertyFactory (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.sql.language.property;

import java.util.Collections;

public class PropertyFactory {
    /** A value used where a column could stand; it is bound as a parameter. */
    public static Property<Long> from(long value) {
        return new Property<>("?", Collections.singletonList(value));
    }
}
