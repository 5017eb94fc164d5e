/*
 * Maps Ocr objects to the `Ocr` SQLite table for DBFlow. It defines the ten columns as Property
 * constants, the CREATE, INSERT, UPDATE and DELETE SQL, and the code that binds model fields to
 * statement parameters and reads cursor rows back into fields. Ocr uses the static Property
 * fields, such as pageid and words_result, to build its where and order clauses. Inserts leave out
 * id so that SQLite's AUTOINCREMENT assigns it, and updateAutoIncrement then copies the value into
 * the model; updates, deletes and existence checks all key on id. Parameters are bound by
 * position, so each binder must follow the column order of its SQL string.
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
 * This is generated code. Please do not modify
 */
public final class Ocr_Table extends ModelAdapter<Ocr> {
    /**
     * Typed column handles that the query builder turns into column references; each generic type
     * matches the Java type of the field.
     */
    public static final Property<Integer> id = new Property<Integer>(Ocr.class, "id");
    public static final Property<Integer> pagetype = new Property<Integer>(Ocr.class, "pagetype");
    public static final Property<String> pageid = new Property<String>(Ocr.class, "pageid");
    public static final Property<Long> pageno = new Property<Long>(Ocr.class, "pageno");
    public static final Property<String> imageurl = new Property<String>(Ocr.class, "imageurl");
    public static final Property<String> updatetime = new Property<String>(Ocr.class, "updatetime");
    public static final Property<String> createtime = new Property<String>(Ocr.class, "createtime");
    public static final Property<String> words_result = new Property<String>(Ocr.class, "words_result");
    public static final Property<Integer> status = new Property<Integer>(Ocr.class, "status");
    public static final Property<String> bijiid = new Property<String>(Ocr.class, "bijiid");
    /**
     * Column order here follows the CREATE TABLE definition.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, pagetype, pageid, pageno, imageurl,
            updatetime, createtime, words_result, status, bijiid};

    public Ocr_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<Ocr> getModelClass() {
        return Ocr.class;
    }

    @Override
    public final Property getProperty(String name) {
        // quoteIfNeeded wraps a bare name in backticks, so both "status" and "`status`" reach the
        // same case.
        final String quoted = QueryBuilder.quoteIfNeeded(name);
        switch (quoted) {
            case "`id`": {
                return id;
            }
            case "`pagetype`": {
                return pagetype;
            }
            case "`pageid`": {
                return pageid;
            }
            case "`pageno`": {
                return pageno;
            }
            case "`imageurl`": {
                return imageurl;
            }
            case "`updatetime`": {
                return updatetime;
            }
            case "`createtime`": {
                return createtime;
            }
            case "`words_result`": {
                return words_result;
            }
            case "`status`": {
                return status;
            }
            case "`bijiid`": {
                return bijiid;
            }
            default: {
                // A name that is not one of the ten columns throws instead of returning null.
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    @Override
    public final void updateAutoIncrement(Ocr model, Number id) {
        // Receives the row id that SQLite generated on insert; intValue narrows it to the int
        // field.
        model.id = id.intValue();
    }

    @Override
    public final Number getAutoIncrementingId(Ocr model) {
        return model.id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final Ocr newInstance() {
        return new Ocr();
    }

    @Override
    public final ModelSaver<Ocr> createSingleModelSaver() {
        // The auto-increment saver sends new rows through the insert statement without id and
        // afterwards calls updateAutoIncrement.
        return new AutoIncrementModelSaver<Ocr>();
    }

    @Override
    public final String getTableName() {
        return "`Ocr`";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final String getCreationQuery() {
        // id is the only key column and is generated; every other column is nullable, and pageno
        // is stored as INTEGER, which holds the full long value.
        return "CREATE TABLE IF NOT EXISTS `Ocr`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `pagetype` INTEGER, `pageid`"
                + " TEXT, `pageno` INTEGER, `imageurl` TEXT, `updatetime` TEXT, `createtime` TEXT, `words_result` "
                + "TEXT, `status` INTEGER, `bijiid` TEXT)";
    }

    @Override
    public final void bindToInsertValues(ContentValues values, Ocr model) {
        // id is left out, so inserts built from these ContentValues let SQLite choose it;
        // bindToContentValues adds id for the paths that need it.
        values.put("`pagetype`", model.pagetype);
        values.put("`pageid`", model.pageid);
        values.put("`pageno`", model.pageno);
        values.put("`imageurl`", model.imageurl);
        values.put("`updatetime`", model.updatetime);
        values.put("`createtime`", model.createtime);
        values.put("`words_result`", model.words_result);
        values.put("`status`", model.status);
        values.put("`bijiid`", model.bijiid);
    }

    @Override
    public final void bindToContentValues(ContentValues values, Ocr model) {
        values.put("`id`", model.id);
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, Ocr model, int start) {
        // Positions are offset by start. With start 0 they fill slots 1 to 9 of
        // getInsertStatementQuery; with start 1 they fill slots 2 to 10, after id, in
        // getCompiledStatementQuery.
        statement.bindLong(start + 1, model.pagetype);
        statement.bindStringOrNull(start + 2, model.pageid);
        statement.bindLong(start + 3, model.pageno);
        statement.bindStringOrNull(start + 4, model.imageurl);
        statement.bindStringOrNull(start + 5, model.updatetime);
        statement.bindStringOrNull(start + 6, model.createtime);
        statement.bindStringOrNull(start + 7, model.words_result);
        statement.bindLong(start + 8, model.status);
        statement.bindStringOrNull(start + 9, model.bijiid);
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, Ocr model) {
        // id takes slot 1, then bindToInsertStatement with start 1 fills slots 2 to 10, which
        // matches the ten placeholders of getCompiledStatementQuery.
        statement.bindLong(1, model.id);
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, Ocr model) {
        // Slots 1 to 10 feed the SET list, which rewrites id with its own value, and slot 11 feeds
        // WHERE `id`=?, so id is bound twice.
        statement.bindLong(1, model.id);
        statement.bindLong(2, model.pagetype);
        statement.bindStringOrNull(3, model.pageid);
        statement.bindLong(4, model.pageno);
        statement.bindStringOrNull(5, model.imageurl);
        statement.bindStringOrNull(6, model.updatetime);
        statement.bindStringOrNull(7, model.createtime);
        statement.bindStringOrNull(8, model.words_result);
        statement.bindLong(9, model.status);
        statement.bindStringOrNull(10, model.bijiid);
        statement.bindLong(11, model.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, Ocr model) {
        // The single placeholder is the id in getDeleteStatementQuery.
        statement.bindLong(1, model.id);
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, Ocr model) {
        // The OrDefault getters return 0 or null when a column is absent or NULL, so a row with a
        // NULL status loads as status 0 and a NULL pageid loads as null.
        model.id = cursor.getIntOrDefault("id");
        model.pagetype = cursor.getIntOrDefault("pagetype");
        model.pageid = cursor.getStringOrDefault("pageid");
        model.pageno = cursor.getLongOrDefault("pageno");
        model.imageurl = cursor.getStringOrDefault("imageurl");
        model.updatetime = cursor.getStringOrDefault("updatetime");
        model.createtime = cursor.getStringOrDefault("createtime");
        model.words_result = cursor.getStringOrDefault("words_result");
        model.status = cursor.getIntOrDefault("status");
        model.bijiid = cursor.getStringOrDefault("bijiid");
    }

    @Override
    public final boolean exists(Ocr model, DatabaseWrapper database) {
        // An id of 0 or less, which is the value before insert, returns false without querying;
        // otherwise a COUNT over the primary-key clause decides.
        return model.id > 0 && SQLite.selectCountOf()
                .from(Ocr.class).where(getPrimaryConditionClause(model)).hasData(database);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(Ocr model) {
        OperatorGroup clause = OperatorGroup.clause();
        // The primary clause is id alone, matching the WHERE used by the update and delete
        // statements.
        clause.and(id.eq(model.id));
        return clause;
    }

    @Override
    public final String getInsertStatementQuery() {
        // Nine placeholders, one for each column except id, in the same order as
        // bindToInsertStatement with start 0.
        return "INSERT INTO `Ocr`(`pagetype`,`pageid`,`pageno`,`imageurl`,`updatetime`,`createtime`,`words_result`,"
                + "`status`,`bijiid`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Ten placeholders with id first; bindToStatement fills them.
        return "INSERT INTO `Ocr`(`id`,`pagetype`,`pageid`,`pageno`,`imageurl`,`updatetime`,`createtime`,`words_resul"
                + "t`,`status`,`bijiid`) VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `Ocr` SET `id`=?,`pagetype`=?,`pageid`=?,`pageno`=?,`imageurl`=?,`updatetime`=?,`createtime`"
                + "=?,`words_result`=?,`status`=?,`bijiid`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `Ocr` WHERE `id`=?";
    }
}
