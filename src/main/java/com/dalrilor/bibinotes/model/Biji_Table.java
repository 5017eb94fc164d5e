/*
 * Maps the Biji model onto the SQLite table `Biji`: it names the eighteen columns as typed
 * properties, writes model fields into ContentValues or prepared statements, reads them back from
 * a cursor, and supplies the SQL text those bindings must match. Every binder relies on the column
 * order fixed by the creation, insert and update queries, so the query strings,
 * ALL_COLUMN_PROPERTIES and the bind indices have to change together. The int id is the
 * autoincrement primary key: plain inserts leave it out, updateAutoIncrement writes it back onto
 * the model, and update, delete and existence checks use it alone to find a row.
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

public final class Biji_Table extends ModelAdapter<Biji> {

    public Biji_Table(DatabaseDefinition definition) {
        super(definition);
    }

    @Override
    public final Class<Biji> getModelClass() {
        return Biji.class;
    }

    /**
     * Creates an instance of the {@link Biji}
     */
    @Override
    public final Biji newInstance() {
        return new Biji();
    }

    /**
     * Each Property pairs the model class with a column name so that conditions such as id.eq(...)
     * can be built against this table; the generic type is the Java type used in comparisons, so
     * isdelete is Boolean although its column is INTEGER.
     */
    public final static Property<Integer> id = new Property<Integer>(Biji.class, "id");

    public final static Property<Integer> pagetype = new Property<Integer>(Biji.class, "pagetype");

    public final static Property<String> title = new Property<String>(Biji.class, "title");

    public final static Property<String> beizhu = new Property<String>(Biji.class, "beizhu");

    public final static Property<Long> pagecount = new Property<Long>(Biji.class, "pagecount");

    public final static Property<Long> pageno = new Property<Long>(Biji.class, "pageno");

    public final static Property<String> pageuse = new Property<String>(Biji.class, "pageuse");

    public final static Property<String> width = new Property<String>(Biji.class, "width");

    public final static Property<String> height = new Property<String>(Biji.class, "height");

    public final static Property<String> createtime = new Property<String>(Biji.class, "createtime");

    public final static Property<String> updatetime = new Property<String>(Biji.class, "updatetime");

    public final static Property<Boolean> isdelete = new Property<Boolean>(Biji.class, "isdelete");

    public final static Property<String> imgurl = new Property<String>(Biji.class, "imgurl");

    public final static Property<String> pagedanliang = new Property<String>(Biji.class, "pagedanliang");

    public final static Property<String> dirname = new Property<String>(Biji.class, "dirname");

    public final static Property<Integer> status = new Property<Integer>(Biji.class, "status");

    public final static Property<String> lastpageno = new Property<String>(Biji.class, "lastpageno");

    public final static Property<Integer> type = new Property<Integer>(Biji.class, "type");

    /**
     * Order matches the column order of getCreationQuery and getCompiledStatementQuery; a new
     * column must be placed here in the same position.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, pagetype, title, beizhu, pagecount, pageno, pageuse, width, height, createtime, updatetime, isdelete, imgurl, pagedanliang, dirname, status, lastpageno, type};

    @SuppressWarnings("unchecked")
    @Override
    public final Property getProperty(String columnName) {
        // quoteIfNeeded wraps a bare name in backticks, so both "title" and "`title`" reach the
        // `title` case; any other spelling, including a different letter case such as "Title",
        // falls through to the exception.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`id`":
                return id;
            case "`pagetype`":
                return pagetype;
            case "`title`":
                return title;
            case "`beizhu`":
                return beizhu;
            case "`pagecount`":
                return pagecount;
            case "`pageno`":
                return pageno;
            case "`pageuse`":
                return pageuse;
            case "`width`":
                return width;
            case "`height`":
                return height;
            case "`createtime`":
                return createtime;
            case "`updatetime`":
                return updatetime;
            case "`isdelete`":
                return isdelete;
            case "`imgurl`":
                return imgurl;
            case "`pagedanliang`":
                return pagedanliang;
            case "`dirname`":
                return dirname;
            case "`status`":
                return status;
            case "`lastpageno`":
                return lastpageno;
            case "`type`":
                return type;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final void updateAutoIncrement(Biji model, Number id) {
        // The incoming number is narrowed with intValue() to fit the int field, so it holds only
        // for ids up to Integer.MAX_VALUE.
        model.id = id.intValue();
    }

    @Override
    public final Number getAutoIncrementingId(Biji model) {
        // exists() treats an id of 0 or below as not stored, without querying.
        return model.id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    /**
     * Gets the {@link ModelSaver} for {@link Biji}.
     */
    @Override
    public final ModelSaver<Biji> createSingleModelSaver() {
        // AutoIncrementModelSaver matches the AUTOINCREMENT id column declared in
        // getCreationQuery.
        return new AutoIncrementModelSaver<>();
    }

    /**
     * Gets the table name of {@link Biji}.
     */
    @Override
    public final String getTableName() {
        return "`Biji`";
    }

    /**
     * Gets the array of properties for {@link Biji}. Make sure this
     * array is in the same order as defined in the class.
     */
    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    /**
     * Binds all columns except the auto-increment id to a {@link ContentValues}.
     */
    @Override
    public final void bindToInsertValues(ContentValues values, Biji model) {
        // Keys are backticked, the same spelling as the column names in the SQL strings below.
        values.put("`pagetype`", model.pagetype);
        values.put("`title`", model.title);
        values.put("`beizhu`", model.beizhu);
        values.put("`pagecount`", model.pagecount);
        values.put("`pageno`", model.pageno);
        values.put("`pageuse`", model.pageuse);
        values.put("`width`", model.width);
        values.put("`height`", model.height);
        values.put("`createtime`", model.createtime);
        values.put("`updatetime`", model.updatetime);
        // The column is INTEGER, so the flag is stored as 1 or 0; loadFromCursor turns it back
        // with getBoolean.
        values.put("`isdelete`", model.isdelete ? 1 : 0);
        values.put("`imgurl`", model.imgurl);
        values.put("`pagedanliang`", model.pagedanliang);
        values.put("`dirname`", model.dirname);
        values.put("`status`", model.status);
        values.put("`lastpageno`", model.lastpageno);
        values.put("`type`", model.type);
    }

    /**
     * Binds the {@link Biji} to a {@link ContentValues}.
     */
    @Override
    public final void bindToContentValues(ContentValues values, Biji model) {
        // id goes in first, then the shared insert columns, so this set differs from the insert
        // set only by the id key.
        values.put("`id`", model.id);
        bindToInsertValues(values, model);
    }

    /**
     * Fills the seventeen placeholders of getInsertStatementQuery in column order, shifted by
     * start: with start 0, pagetype lands on index 1 and type on 17; bindToStatement passes 1, so
     * they land on 2 and 18 behind the id. Strings go through bindStringOrNull, so a null field is
     * stored as SQL NULL, while int and long fields are widened into bindLong.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, Biji model, int start) {
        statement.bindLong(1 + start, model.pagetype);
        statement.bindStringOrNull(2 + start, model.title);
        statement.bindStringOrNull(3 + start, model.beizhu);
        statement.bindLong(4 + start, model.pagecount);
        statement.bindLong(5 + start, model.pageno);
        statement.bindStringOrNull(6 + start, model.pageuse);
        statement.bindStringOrNull(7 + start, model.width);
        statement.bindStringOrNull(8 + start, model.height);
        statement.bindStringOrNull(9 + start, model.createtime);
        statement.bindStringOrNull(10 + start, model.updatetime);
        statement.bindLong(11 + start, model.isdelete ? 1L : 0L);
        statement.bindStringOrNull(12 + start, model.imgurl);
        statement.bindStringOrNull(13 + start, model.pagedanliang);
        statement.bindStringOrNull(14 + start, model.dirname);
        statement.bindLong(15 + start, model.status);
        statement.bindStringOrNull(16 + start, model.lastpageno);
        statement.bindLong(17 + start, model.type);
    }

    /**
     * Serves getCompiledStatementQuery, whose eighteen placeholders begin with id: id takes index
     * 1 and start 1 pushes the other columns to 2 through 18.
     */
    @Override
    public final void bindToStatement(DatabaseStatement statement, Biji model) {
        statement.bindLong(1, model.id);
        bindToInsertStatement(statement, model, 1);
    }

    /**
     * Matches getUpdateStatementQuery's nineteen placeholders: 1 to 18 set every column, id
     * included, in table order, and 19 is the WHERE id. Both ids come from the same field, so the
     * row keeps its id, and the row updated is the one whose id equals model.id at call time.
     */
    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, Biji model) {
        statement.bindLong(1, model.id);
        statement.bindLong(2, model.pagetype);
        statement.bindStringOrNull(3, model.title);
        statement.bindStringOrNull(4, model.beizhu);
        statement.bindLong(5, model.pagecount);
        statement.bindLong(6, model.pageno);
        statement.bindStringOrNull(7, model.pageuse);
        statement.bindStringOrNull(8, model.width);
        statement.bindStringOrNull(9, model.height);
        statement.bindStringOrNull(10, model.createtime);
        statement.bindStringOrNull(11, model.updatetime);
        statement.bindLong(12, model.isdelete ? 1L : 0L);
        statement.bindStringOrNull(13, model.imgurl);
        statement.bindStringOrNull(14, model.pagedanliang);
        statement.bindStringOrNull(15, model.dirname);
        statement.bindLong(16, model.status);
        statement.bindStringOrNull(17, model.lastpageno);
        statement.bindLong(18, model.type);
        statement.bindLong(19, model.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, Biji model) {
        // The id is the only placeholder in getDeleteStatementQuery.
        statement.bindLong(1, model.id);
    }

    /**
     * Updates the {@link Biji} from a {@link FlowCursor}.
     */
    @Override
    public final void loadFromCursor(FlowCursor cursor, Biji model) {
        // Columns are looked up by name, not position, so a cursor with only some columns still
        // loads; the OrDefault getters give a default for a missing or NULL column instead of
        // throwing.
        model.id = cursor.getIntOrDefault("id");
        model.pagetype = cursor.getIntOrDefault("pagetype");
        model.title = cursor.getStringOrDefault("title");
        model.beizhu = cursor.getStringOrDefault("beizhu");
        model.pagecount = cursor.getLongOrDefault("pagecount");
        model.pageno = cursor.getLongOrDefault("pageno");
        model.pageuse = cursor.getStringOrDefault("pageuse");
        model.width = cursor.getStringOrDefault("width");
        model.height = cursor.getStringOrDefault("height");
        model.createtime = cursor.getStringOrDefault("createtime");
        model.updatetime = cursor.getStringOrDefault("updatetime");
        // isdelete is read by hand: index -1 means the cursor lacks the column and isNull covers a
        // stored NULL, and both set the flag to false rather than keeping the model's earlier
        // value.
        int index_isdelete = cursor.getColumnIndex("isdelete");
        if (index_isdelete != -1 && !cursor.isNull(index_isdelete)) {
            model.isdelete = cursor.getBoolean(index_isdelete);
        } else {
            model.isdelete = false;
        }
        model.imgurl = cursor.getStringOrDefault("imgurl");
        model.pagedanliang = cursor.getStringOrDefault("pagedanliang");
        model.dirname = cursor.getStringOrDefault("dirname");
        // status and type pass an explicit default of 0 for a missing or NULL column.
        model.status = cursor.getIntOrDefault("status", 0);
        model.lastpageno = cursor.getStringOrDefault("lastpageno");
        model.type = cursor.getIntOrDefault("type", 0);
    }

    /**
     * Returns true if the model exists in the underlying table, false otherwise.
     */
    @Override
    public final boolean exists(Biji model, DatabaseWrapper wrapper) {
        // The id check short-circuits: a model with id 0 or below reports false without touching
        // the database; otherwise a COUNT over the primary-key clause decides.
        return model.id > 0 && SQLite.selectCountOf()
                .from(Biji.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    /**
     * Returns the {@link OperatorGroup} that uniquely identifies the model.
     */
    @Override
    public final OperatorGroup getPrimaryConditionClause(Biji model) {
        // The primary key is the single id column, so the clause is just id = model.id, the same
        // match the update and delete statements use.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(model.id));
        return clause;
    }

    /**
     * Gets the creation query of {@link Biji}.
     */
    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS lets this run against a database that already has the table; isdelete is
        // INTEGER and width, height and lastpageno are TEXT, matching how the binders write them.
        return "CREATE TABLE IF NOT EXISTS `Biji`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `pagetype` INTEGER, `title` TEXT, `beizhu` TEXT, `pagecount` INTEGER, `pageno` INTEGER, `pageuse` TEXT, `width` TEXT, `height` TEXT, `createtime` TEXT, `updatetime` TEXT, `isdelete` INTEGER, `imgurl` TEXT, `pagedanliang` TEXT, `dirname` TEXT, `status` INTEGER, `lastpageno` TEXT, `type` INTEGER)";
    }

    /**
     * Gets the compiled insert statement query of {@link Biji}.
     */
    @Override
    public final String getCompiledStatementQuery() {
        // Paired with bindToStatement: eighteen placeholders with id first, so an explicit id is
        // written.
        return "INSERT INTO `Biji`(`id`,`pagetype`,`title`,`beizhu`,`pagecount`,`pageno`,`pageuse`,`width`,`height`,`createtime`,`updatetime`,`isdelete`,`imgurl`,`pagedanliang`,`dirname`,`status`,`lastpageno`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Gets the insert statement query of {@link Biji}.
     */
    @Override
    public final String getInsertStatementQuery() {
        // Paired with bindToInsertStatement at start 0: seventeen placeholders, id omitted so
        // AUTOINCREMENT assigns it.
        return "INSERT INTO `Biji`(`pagetype`,`title`,`beizhu`,`pagecount`,`pageno`,`pageuse`,`width`,`height`,`createtime`,`updatetime`,`isdelete`,`imgurl`,`pagedanliang`,`dirname`,`status`,`lastpageno`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Gets the update statement query of {@link Biji}.
     */
    @Override
    public final String getUpdateStatementQuery() {
        // The SET order must stay identical to bindToUpdateStatement; placeholder 19 is the WHERE
        // id.
        return "UPDATE `Biji` SET `id`=?,`pagetype`=?,`title`=?,`beizhu`=?,`pagecount`=?,`pageno`=?,`pageuse`=?,`width`=?,`height`=?,`createtime`=?,`updatetime`=?,`isdelete`=?,`imgurl`=?,`pagedanliang`=?,`dirname`=?,`status`=?,`lastpageno`=?,`type`=? WHERE `id`=?";
    }

    /**
     * Gets the delete statement query of {@link Biji}.
     */
    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `Biji` WHERE `id`=?";
    }
}
