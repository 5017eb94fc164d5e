// Stands in for DBFlow 4's Method (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.ArrayList;
import java.util.List;

public class Method {
    public static Property<Object> max(IProperty property) {
        StringBuilder s = new StringBuilder("MAX(");
        List<Object> args = new ArrayList<>();
        property.appendTo(s, args);
        return new Property<>(s.append(')').toString(), args);
    }
}
