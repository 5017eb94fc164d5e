/*
 * Maps Bijilist objects to the `Bijilist` SQLite table for DBFlow. The static Property fields name
 * the ten columns for query building, and the adapter methods copy model fields into ContentValues
 * or statement parameters and read them back from a cursor. The SQL strings below and the bind
 * methods must list columns in the same order, because parameters are bound by position. Saving
 * goes through an AutoIncrementModelSaver, which relies on the id getters and on
 * updateAutoIncrement to store the generated key on the model.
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
 * Bijilist表的操作
 */
public final class Bijilist_Table extends ModelAdapter<Bijilist> {

    /**
     * Column handles used to build typed WHERE clauses and selections; each wraps the unquoted
     * column name.
     */
    public static final Property<Integer> id = new Property<Integer>(Bijilist.class, "id");

    public static final Property<Integer> pagetype = new Property<Integer>(Bijilist.class, "pagetype");

    public static final Property<Long> start_row = new Property<Long>(Bijilist.class, "start_row");

    public static final Property<Long> end_row = new Property<Long>(Bijilist.class, "end_row");

    public static final Property<String> width = new Property<String>(Bijilist.class, "width");

    public static final Property<String> height = new Property<String>(Bijilist.class, "height");

    public static final Property<String> pagedanliang = new Property<String>(Bijilist.class, "pagedanliang");

    public static final Property<String> pagebgurl = new Property<String>(Bijilist.class, "pagebgurl");

    public static final Property<Long> pagecount = new Property<Long>(Bijilist.class, "pagecount");

    public static final Property<String> typename = new Property<String>(Bijilist.class, "typename");

    /**
     * Keeps the column order of getCreationQuery and getCompiledStatementQuery;
     * getAllColumnProperties returns this same array instance.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, pagetype, start_row,
            end_row, width, height, pagedanliang, pagebgurl, pagecount, typename};

    public Bijilist_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<Bijilist> getModelClass() {
        return Bijilist.class;
    }

    @Override
    public final Bijilist newInstance() {
        return new Bijilist();
    }

    @Override
    public final Property getProperty(String name) {
        // Quoting first lets callers pass either id or `id`, since both end up in the backticked
        // form the cases compare against. Any other name, including a column of another table,
        // falls to the default case and throws.
        String columnName = QueryBuilder.quoteIfNeeded(name);
        switch(columnName) {
            case "`id`": {
                return id;
            }
            case "`pagetype`": {
                return pagetype;
            }
            case "`start_row`": {
                return start_row;
            }
            case "`end_row`": {
                return end_row;
            }
            case "`width`": {
                return width;
            }
            case "`height`": {
                return height;
            }
            case "`pagedanliang`": {
                return pagedanliang;
            }
            case "`pagebgurl`": {
                return pagebgurl;
            }
            case "`pagecount`": {
                return pagecount;
            }
            case "`typename`": {
                return typename;
            }
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    /**
     * Called after an insert to store the key SQLite generated; the Number is narrowed to int to
     * fit the model field.
     */
    @Override
    public final void updateAutoIncrement(Bijilist model, Number id) {
        model.id = id.intValue();
    }

    /**
     * Together with getAutoIncrementingColumnName, tells DBFlow which field and column hold the
     * key that SQLite assigns.
     */
    @Override
    public final Number getAutoIncrementingId(Bijilist model) {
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
        return "`Bijilist`";
    }

    /**
     * Writes all ten columns: it adds id and then reuses bindToInsertValues for the other nine.
     */
    @Override
    public final void bindToContentValues(ContentValues values, Bijilist model) {
        values.put("`id`", model.id);
        bindToInsertValues(values, model);
    }

    /**
     * Leaves id out so SQLite assigns it; the keys are backticked to match the quoted column names
     * in the SQL.
     */
    @Override
    public final void bindToInsertValues(ContentValues values, Bijilist model) {
        values.put("`pagetype`", model.pagetype);
        values.put("`start_row`", model.start_row);
        values.put("`end_row`", model.end_row);
        values.put("`width`", model.width);
        values.put("`height`", model.height);
        values.put("`pagedanliang`", model.pagedanliang);
        values.put("`pagebgurl`", model.pagebgurl);
        values.put("`pagecount`", model.pagecount);
        values.put("`typename`", model.typename);
    }

    /**
     * Fills the ten placeholders of getCompiledStatementQuery: id goes at index 1, then start 1
     * shifts the remaining columns to 2 through 10.
     */
    @Override
    public final void bindToStatement(DatabaseStatement statement, Bijilist model) {
        statement.bindLong(1, model.id);
        bindToInsertStatement(statement, model, 1);
    }

    /**
     * Indexes are offset by start: with start 0 the nine values fill placeholders 1 to 9 of
     * getInsertStatementQuery, and with start 1 they follow id. String columns use
     * bindStringOrNull so that a null field is bound as SQL NULL.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, Bijilist model, int start) {
        statement.bindLong(1 + start, model.pagetype);
        statement.bindLong(2 + start, model.start_row);
        statement.bindLong(3 + start, model.end_row);
        statement.bindStringOrNull(4 + start, model.width);
        statement.bindStringOrNull(5 + start, model.height);
        statement.bindStringOrNull(6 + start, model.pagedanliang);
        statement.bindStringOrNull(7 + start, model.pagebgurl);
        statement.bindLong(8 + start, model.pagecount);
        statement.bindStringOrNull(9 + start, model.typename);
    }

    /**
     * Binds eleven parameters for getUpdateStatementQuery. id is bound twice, at 1 for the SET
     * list and at 11 for the WHERE clause, so the row is found by its key and keeps that key.
     */
    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, Bijilist model) {
        statement.bindLong(1, model.id);
        statement.bindLong(2, model.pagetype);
        statement.bindLong(3, model.start_row);
        statement.bindLong(4, model.end_row);
        statement.bindStringOrNull(5, model.width);
        statement.bindStringOrNull(6, model.height);
        statement.bindStringOrNull(7, model.pagedanliang);
        statement.bindStringOrNull(8, model.pagebgurl);
        statement.bindLong(9, model.pagecount);
        statement.bindStringOrNull(10, model.typename);
        statement.bindLong(11, model.id);
    }

    /**
     * The single parameter for the WHERE `id`=? of getDeleteStatementQuery.
     */
    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, Bijilist model) {
        statement.bindLong(1, model.id);
    }

    /**
     * A model with id 0 or below returns false without any query, which covers objects never
     * saved. Otherwise a count query on the primary key decides.
     */
    @Override
    public final boolean exists(Bijilist model, DatabaseWrapper wrapper) {
        return model.id > 0 && SQLite.selectCountOf()
                .from(Bijilist.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    /**
     * Builds the primary-key condition from id alone; exists uses it for its count query.
     */
    @Override
    public final OperatorGroup getPrimaryConditionClause(Bijilist model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(model.id));
        return clause;
    }

    /**
     * Reads columns by name, so the cursor's column order does not matter. The OrDefault getters
     * fall back to 0 for numbers and null for strings when a column is absent or NULL.
     */
    @Override
    public final void loadFromCursor(FlowCursor cursor, Bijilist model) {
        model.id = cursor.getIntOrDefault("id");
        model.pagetype = cursor.getIntOrDefault("pagetype");
        model.start_row = cursor.getLongOrDefault("start_row");
        model.end_row = cursor.getLongOrDefault("end_row");
        model.width = cursor.getStringOrDefault("width");
        model.height = cursor.getStringOrDefault("height");
        model.pagedanliang = cursor.getStringOrDefault("pagedanliang");
        model.pagebgurl = cursor.getStringOrDefault("pagebgurl");
        model.pagecount = cursor.getLongOrDefault("pagecount");
        model.typename = cursor.getStringOrDefault("typename");
    }

    /**
     * IF NOT EXISTS makes creation a no-op when the table is already there; AUTOINCREMENT keeps
     * SQLite from reusing the ids of deleted rows.
     */
    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `Bijilist`(`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `pagetype` INTEGER, `start_row` INTEGER, `end_row` INTEGER, `width` TEXT, " +
                "`height` TEXT, `pagedanliang` TEXT, `pagebgurl` TEXT, `pagecount` INTEGER, " +
                "`typename` TEXT)";
    }

    /**
     * Nine columns without id, for inserts where SQLite generates the key; pairs with
     * bindToInsertValues and bindToInsertStatement.
     */
    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `Bijilist`(`pagetype`,`start_row`,`end_row`,`width`,`height`,`pagedanliang`," +
                "`pagebgurl`,`pagecount`,`typename`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Ten-column insert that includes id; pairs with bindToStatement.
     */
    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `Bijilist`(`id`,`pagetype`,`start_row`,`end_row`,`width`,`height`,`pagedanliang`,`pagebgurl`,`pagecount`,`typename`) VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `Bijilist` SET `id`=?,`pagetype`=?,`start_row`=?,`end_row`=?,`width`=?,`height`=?," +
                "`pagedanliang`=?,`pagebgurl`=?,`pagecount`=?,`typename`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `Bijilist` WHERE `id`=?";
    }

    /**
     * With the auto-increment saver, saving a new model inserts without an id and then records the
     * generated key through updateAutoIncrement.
     */
    @Override
    public final ModelSaver<Bijilist> createSingleModelSaver() {
        return new AutoIncrementModelSaver<Bijilist>();
    }
}
