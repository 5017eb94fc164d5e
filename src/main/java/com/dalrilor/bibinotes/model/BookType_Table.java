/*
 * Maps BookType objects to the `BookType` SQLite table for DBFlow, with static Property fields for
 * the five columns that BookType's queries filter on. The bind methods and the SQL strings must
 * agree on column order because parameters are positional. SQLite auto-increments the id column,
 * and updateAutoIncrement writes the new id back to the model after an insert made through the
 * AutoIncrementModelSaver.
 */
package com.dalrilor.bibinotes.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * DBflow表对象
 * BookType表的操作
 */
public final class BookType_Table extends ModelAdapter<BookType> {

    public static final Property<Integer> id = new Property<Integer>(BookType.class, "id");

    public static final Property<String> pagetype = new Property<String>(BookType.class, "pagetype");

    public static final Property<Long> pagestart = new Property<Long>(BookType.class, "pagestart");

    public static final Property<Long> pageend = new Property<Long>(BookType.class, "pageend");

    public static final Property<Integer> type = new Property<Integer>(BookType.class, "type");

    /**
     * Same order as the columns in getCreationQuery and getCompiledStatementQuery.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, pagetype, pagestart,
            pageend, type};

    public BookType_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<BookType> getModelClass() {
        return BookType.class;
    }

    @Override
    public final BookType newInstance() {
        return new BookType();
    }

    @Override
    public final Property getProperty(String name) {
        // Accepts quoted or unquoted names; an unknown name throws instead of returning null.
        String columnName = QueryBuilder.quoteIfNeeded(name);
        switch(columnName) {
            case "`id`": {
                return id;
            }
            case "`pagetype`": {
                return pagetype;
            }
            case "`pagestart`": {
                return pagestart;
            }
            case "`pageend`": {
                return pageend;
            }
            case "`type`": {
                return type;
            }
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    /**
     * Stores the key SQLite generated on insert, narrowed to int.
     */
    @Override
    public final void updateAutoIncrement(BookType model, Number id) {
        model.id = id.intValue();
    }

    @Override
    public final Number getAutoIncrementingId(BookType model) {
        return model.id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final String getTableName() {
        return "`BookType`";
    }

    /**
     * Writes the full row including id; the other four columns come from bindToInsertValues.
     */
    @Override
    public final void bindToContentValues(ContentValues values, BookType model) {
        values.put("`id`", model.id);
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertValues(ContentValues values, BookType model) {
        values.put("`pagetype`", model.pagetype);
        values.put("`pagestart`", model.pagestart);
        values.put("`pageend`", model.pageend);
        values.put("`type`", model.type);
    }

    /**
     * Fills the five placeholders of getCompiledStatementQuery: id comes first, then start 1
     * shifts pagetype through type to indexes 2 through 5.
     */
    @Override
    public final void bindToStatement(DatabaseStatement statement, BookType model) {
        statement.bindLong(1, model.id);
        bindToInsertStatement(statement, model, 1);
    }

    /**
     * With start 0 the four values fill placeholders 1 to 4 of getInsertStatementQuery. pagetype
     * is the only string column, and it is bound as NULL when null.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, BookType model, int start) {
        statement.bindStringOrNull(1 + start, model.pagetype);
        statement.bindLong(2 + start, model.pagestart);
        statement.bindLong(3 + start, model.pageend);
        statement.bindLong(4 + start, model.type);
    }

    /**
     * Six parameters: id at 1 for SET and again at 6 for WHERE, matching getUpdateStatementQuery.
     */
    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, BookType model) {
        statement.bindLong(1, model.id);
        statement.bindStringOrNull(2, model.pagetype);
        statement.bindLong(3, model.pagestart);
        statement.bindLong(4, model.pageend);
        statement.bindLong(5, model.type);
        statement.bindLong(6, model.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, BookType model) {
        statement.bindLong(1, model.id);
    }

    /**
     * An id of 0 or less returns false without a query; otherwise a count on the primary key
     * decides.
     */
    @Override
    public final boolean exists(BookType model, DatabaseWrapper wrapper) {
        return model.id > 0 && SQLite.selectCountOf()
                .from(BookType.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(BookType model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(model.id));
        return clause;
    }

    /**
     * Reads by column name; missing or NULL columns fall back to 0, or to null for pagetype.
     */
    @Override
    public final void loadFromCursor(FlowCursor cursor, BookType model) {
        model.id = cursor.getIntOrDefault("id");
        model.pagetype = cursor.getStringOrDefault("pagetype");
        model.pagestart = cursor.getLongOrDefault("pagestart");
        model.pageend = cursor.getLongOrDefault("pageend");
        model.type = cursor.getIntOrDefault("type");
    }

    /**
     * pagestart and pageend are INTEGER columns, so the range checks in BookType.selectOnebypage
     * compare numbers, not text.
     */
    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `BookType`(`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `pagetype` TEXT, `pagestart` INTEGER, `pageend` INTEGER, `type` INTEGER)";
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `BookType`(`pagetype`,`pagestart`,`pageend`,`type`) VALUES (?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `BookType`(`id`,`pagetype`,`pagestart`,`pageend`,`type`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `BookType` SET `id`=?,`pagetype`=?,`pagestart`=?,`pageend`=?," +
                "`type`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `BookType` WHERE `id`=?";
    }

    /**
     * Saving uses the auto-increment path so that new rows get their id from SQLite.
     */
    @Override
    public final ModelSaver<BookType> createSingleModelSaver() {
        return new AutoIncrementModelSaver<BookType>();
    }
}
