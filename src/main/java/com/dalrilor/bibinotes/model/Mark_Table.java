/*
 * Maps Mark objects to and from the `Mark` SQLite table for DBFlow. It holds the table and column
 * names, the SQL text for each statement, and the code that binds fields into those statements by
 * position. Mark's queries use the Property constants here for typed conditions. The `id` column
 * auto-increments: inserts omit it, updateAutoIncrement stores the assigned value on the model,
 * and exists and getPrimaryConditionClause identify a row by `id` only.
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

public final class Mark_Table extends ModelAdapter<Mark> {
    /**
     * Typed column handles; Mark.selectAll builds on title.like and selectOne on id.eq.
     */
    public static final Property<Integer> id = new Property<Integer>(Mark.class, "id");

    public static final Property<String> title = new Property<String>(Mark.class, "title");

    /**
     * color is the only integer column besides the key, so it is bound with bindLong rather than
     * as a string.
     */
    public static final Property<Integer> color = new Property<Integer>(Mark.class, "color");

    public static final Property<String> createtime = new Property<String>(Mark.class, "createtime");

    public static final Property<String> updatetime = new Property<String>(Mark.class, "updatetime");

    /**
     * Same order as the columns in the creation query.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, title, color, createtime, updatetime};

    public Mark_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<Mark> getModelClass() {
        return Mark.class;
    }

    @Override
    public final String getTableName() {
        return "`Mark`";
    }

    @Override
    public final Mark newInstance() {
        return new Mark();
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Property getProperty(String columnName) {
        // Quoting first makes title and `title` equivalent; unknown names throw.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`id`": {
                return id;
            }

            case "`title`": {
                return title;
            }

            case "`color`": {
                return color;
            }

            case "`createtime`": {
                return createtime;
            }

            case "`updatetime`": {
                return updatetime;
            }

            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    @Override
    public final void updateAutoIncrement(Mark model, Number id) {
        // Receives the row id the database assigned after an insert; the value is narrowed to int.
        model.id = id.intValue();
    }

    @Override
    public final Number getAutoIncrementingId(Mark model) {
        return model.id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `Mark`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `title` TEXT, `color` INTEGER, `createtime` TEXT, `updatetime` TEXT)";
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, Mark model, int start) {
        // Offset 0 fills the four parameters of getInsertStatementQuery. Offset 1 leaves index 1
        // for id in getCompiledStatementQuery, which puts title at 2 and updatetime at 5.
        sqLiteStatement.bindStringOrNull(1 + start, model.title);
        sqLiteStatement.bindLong(2 + start, model.color);
        sqLiteStatement.bindStringOrNull(3 + start, model.createtime);
        sqLiteStatement.bindStringOrNull(4 + start, model.updatetime);
    }

    @Override
    public final void bindToContentValues(ContentValues values, Mark model) {
        // Only this variant writes id; bindToInsertValues omits it so the database assigns one.
        values.put("`id`", model.id);
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertValues(ContentValues values, Mark model) {
        values.put("`title`", model.title);
        values.put("`color`", model.color);
        values.put("`createtime`", model.createtime);
        values.put("`updatetime`", model.updatetime);
    }

    @Override
    public final void bindToStatement(DatabaseStatement sqLiteStatement, Mark model) {
        sqLiteStatement.bindLong(1, model.id);
        // Offset 1 places the four data fields at indexes 2 through 5.
        bindToInsertStatement(sqLiteStatement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, Mark model) {
        // Binds six parameters: index 1 is `id` in SET and index 6 is `id` in WHERE, both taken
        // from model.id.
        sqLiteStatement.bindLong(1, model.id);
        sqLiteStatement.bindStringOrNull(2, model.title);
        sqLiteStatement.bindLong(3, model.color);
        sqLiteStatement.bindStringOrNull(4, model.createtime);
        sqLiteStatement.bindStringOrNull(5, model.updatetime);
        sqLiteStatement.bindLong(6, model.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, Mark model) {
        sqLiteStatement.bindLong(1, model.id);
    }

    @Override
    public final boolean exists(Mark model, DatabaseWrapper wrapper) {
        // The id check short-circuits, so a new Mark with id 0 counts as absent without a query
        // and save inserts it.
        return model.id > 0 && SQLite.selectCountOf()
                .from(Mark.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(Mark model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(model.id));
        return clause;
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `Mark`(`title`,`color`,`createtime`,`updatetime`) VALUES (?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `Mark`(`id`,`title`,`color`,`createtime`,`updatetime`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, Mark model) {
        // Columns are looked up by name; missing or null ones take the cursor's defaults.
        model.id = cursor.getIntOrDefault("id");
        model.title = cursor.getStringOrDefault("title");
        model.color = cursor.getIntOrDefault("color");
        model.createtime = cursor.getStringOrDefault("createtime");
        model.updatetime = cursor.getStringOrDefault("updatetime");
    }

    @Override
    public final String getDeleteStatementQuery() {
        // One parameter, bound from model.id by bindToDeleteStatement.
        return "DELETE FROM `Mark` WHERE `id`=?";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `Mark` SET `id`=?,`title`=?,`color`=?,`createtime`=?,`updatetime`=? WHERE `id`=?";
    }

    @Override
    public final ModelSaver<Mark> createSingleModelSaver() {
        return new AutoIncrementModelSaver<>();
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }
}
