// Stands in for DBFlow 4's IProperty (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.SQLOperator;

public interface IProperty extends SQLOperator {
}
