/*
 * Maps FunctionList objects to and from the `FunctionList` SQLite table for DBFlow. It names the
 * table and columns, supplies the SQL text for create, insert, update and delete, and binds model
 * fields to statement parameters at the exact positions those SQL strings expect. FunctionList's
 * queries use the column Property constants in their where clauses. Because `id` is an
 * auto-increment key, plain inserts leave it out and updateAutoIncrement writes the assigned value
 * back, while exists and the primary condition clause match rows on `id` alone.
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

public final class FunctionList_Table extends ModelAdapter<FunctionList> {
    /**
     * Column handles used to build typed where clauses, such as page_no.eq(...) in FunctionList.
     */
    public static final Property<Integer> id = new Property<Integer>(FunctionList.class, "id");

    public static final Property<String> functionlist = new Property<String>(FunctionList.class, "functionlist");

    public static final Property<String> page_type = new Property<String>(FunctionList.class, "page_type");

    public static final Property<String> page_no = new Property<String>(FunctionList.class, "page_no");

    public static final Property<String> createtime = new Property<String>(FunctionList.class, "createtime");

    public static final Property<String> updatetime = new Property<String>(FunctionList.class, "updatetime");

    /**
     * Same order as the columns in the creation query and in getCompiledStatementQuery.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, functionlist, page_type, page_no, createtime, updatetime};

    public FunctionList_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<FunctionList> getModelClass() {
        return FunctionList.class;
    }

    @Override
    public final String getTableName() {
        return "`FunctionList`";
    }

    @Override
    public final FunctionList newInstance() {
        return new FunctionList();
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Property getProperty(String columnName) {
        // Quoting first lets both id and `id` reach the same case; any other name falls to the
        // default and throws.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`id`": {
                return id;
            }

            case "`functionlist`": {
                return functionlist;
            }

            case "`page_type`": {
                return page_type;
            }

            case "`page_no`": {
                return page_no;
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
    public final void updateAutoIncrement(FunctionList model, Number id) {
        // Called with the row id the database assigned on insert; the value is narrowed to int.
        model.id = id.intValue();
    }

    @Override
    public final Number getAutoIncrementingId(FunctionList model) {
        return model.id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final String getCreationQuery() {
        // Every column except id is TEXT, including page_no, so page lookups compare strings.
        return "CREATE TABLE IF NOT EXISTS `FunctionList`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `functionlist` TEXT, `page_type` TEXT, `page_no` TEXT, `createtime` TEXT, `updatetime` TEXT)";
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, FunctionList model, int start) {
        // start shifts every index. It is 0 for getInsertStatementQuery, whose five parameters
        // omit id, and 1 for getCompiledStatementQuery, where id takes index 1. With start = 1,
        // functionlist binds at 2 and updatetime at 6.
        sqLiteStatement.bindStringOrNull(1 + start, model.functionlist);
        sqLiteStatement.bindStringOrNull(2 + start, model.page_type);
        sqLiteStatement.bindStringOrNull(3 + start, model.page_no);
        sqLiteStatement.bindStringOrNull(4 + start, model.createtime);
        sqLiteStatement.bindStringOrNull(5 + start, model.updatetime);
    }

    @Override
    public final void bindToContentValues(ContentValues values, FunctionList model) {
        // Only this variant writes id; bindToInsertValues leaves it out so the database can assign
        // one.
        values.put("`id`", model.id);
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertValues(ContentValues values, FunctionList model) {
        values.put("`functionlist`", model.functionlist);
        values.put("`page_type`", model.page_type);
        values.put("`page_no`", model.page_no);
        values.put("`createtime`", model.createtime);
        values.put("`updatetime`", model.updatetime);
    }

    @Override
    public final void bindToStatement(DatabaseStatement sqLiteStatement, FunctionList model) {
        sqLiteStatement.bindLong(1, model.id);
        // Offset 1 moves the remaining five fields to indexes 2 through 6, behind id.
        bindToInsertStatement(sqLiteStatement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, FunctionList model) {
        // Binds seven parameters. Index 1 sets `id` in the SET list and index 7 is the WHERE key,
        // and both come from model.id, so the key is rewritten to its own value.
        sqLiteStatement.bindLong(1, model.id);
        sqLiteStatement.bindStringOrNull(2, model.functionlist);
        sqLiteStatement.bindStringOrNull(3, model.page_type);
        sqLiteStatement.bindStringOrNull(4, model.page_no);
        sqLiteStatement.bindStringOrNull(5, model.createtime);
        sqLiteStatement.bindStringOrNull(6, model.updatetime);
        sqLiteStatement.bindLong(7, model.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, FunctionList model) {
        sqLiteStatement.bindLong(1, model.id);
    }

    @Override
    public final boolean exists(FunctionList model, DatabaseWrapper wrapper) {
        // An id of 0 or less counts as unsaved without any query; otherwise a count query on the
        // primary key decides.
        return model.id > 0 && SQLite.selectCountOf()
                .from(FunctionList.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(FunctionList model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(model.id));
        return clause;
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `FunctionList`(`functionlist`,`page_type`,`page_no`,`createtime`,`updatetime`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `FunctionList`(`id`,`functionlist`,`page_type`,`page_no`,`createtime`,`updatetime`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, FunctionList model) {
        // Reads each column by name, so the select's column order does not matter; absent or null
        // values fall back to the cursor's defaults.
        model.id = cursor.getIntOrDefault("id");
        model.functionlist = cursor.getStringOrDefault("functionlist");
        model.page_type = cursor.getStringOrDefault("page_type");
        model.page_no = cursor.getStringOrDefault("page_no");
        model.createtime = cursor.getStringOrDefault("createtime");
        model.updatetime = cursor.getStringOrDefault("updatetime");
    }

    @Override
    public final String getDeleteStatementQuery() {
        // One parameter, bound by bindToDeleteStatement from model.id.
        return "DELETE FROM `FunctionList` WHERE `id`=?";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `FunctionList` SET `id`=?,`functionlist`=?,`page_type`=?,`page_no`=?,`createtime`=?,`updatetime`=? WHERE `id`=?";
    }

    @Override
    public final ModelSaver<FunctionList> createSingleModelSaver() {
        return new AutoIncrementModelSaver<>();
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }
}
