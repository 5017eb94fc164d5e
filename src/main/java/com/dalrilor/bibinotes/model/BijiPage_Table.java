/*
 * Maps BijiPage objects to and from the SQLite table `BijiPage` through DBFlow's ModelAdapter
 * contract, with one typed Property per column and the SQL text for create, insert, update and
 * delete. The framework picks a query string from the getters near the end and fills its
 * placeholders with the matching bind method, so the column order in each string must match the
 * binding positions. The integer `id` is the autoincrement key, and it is the only column used to
 * find, update, delete or check a row. Reading goes the other way: loadFromCursor copies each
 * column by name back onto the model, with defaults for missing or null values.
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

public final class BijiPage_Table extends ModelAdapter<BijiPage> {

  /**
   * Primary Key
   */
  public static final Property<Integer> id = new Property<>(BijiPage.class, "id");

  /**
   * Each Property ties a column name to its Java type, so queries can use typed conditions such as
   * id.eq(...) as getPrimaryConditionClause does.
   */
  public static final Property<Integer> pagetype = new Property<>(BijiPage.class, "pagetype");

  public static final Property<Integer> biji_id = new Property<>(BijiPage.class, "biji_id");

  public static final Property<String> imageurl = new Property<>(BijiPage.class, "imageurl");

  public static final Property<String> updatetime = new Property<>(BijiPage.class, "updatetime");

  public static final Property<String> createtime = new Property<>(BijiPage.class, "createtime");

  public static final Property<Long> pageno = new Property<>(BijiPage.class, "pageno");

  public static final Property<String> pagenol = new Property<>(BijiPage.class, "pagenol");

  public static final Property<Boolean> ishaveuse = new Property<>(BijiPage.class, "ishaveuse");

  public static final Property<String> list_mark = new Property<>(BijiPage.class, "list_mark");

  public static final Property<String> fileurl = new Property<>(BijiPage.class, "fileurl");

  public static final Property<String> danliang = new Property<>(BijiPage.class, "danliang");

  public static final Property<String> width = new Property<>(BijiPage.class, "width");

  public static final Property<String> height = new Property<>(BijiPage.class, "height");

  public static final Property<Integer> isupdate = new Property<>(BijiPage.class, "isupdate");

  public static final Property<Long> updatebmptime = new Property<>(BijiPage.class, "updatebmptime");

  public static final Property<String> md5 = new Property<>(BijiPage.class, "md5");

  public static final Property<String> url = new Property<>(BijiPage.class, "url");

  public static final Property<String> dpi = new Property<>(BijiPage.class, "dpi");

  public static final Property<String> bgfileurl = new Property<>(BijiPage.class, "bgfileurl");

  public static final Property<Integer> status = new Property<>(BijiPage.class, "status");

  public static final Property<Integer> pagestatus = new Property<>(BijiPage.class, "pagestatus");

  /**
   * Lists the columns in the same order as the creation query and the compiled insert.
   * getAllColumnProperties returns this same array instance, not a copy.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, pagetype, biji_id, imageurl, updatetime, createtime, pageno, pagenol, ishaveuse, list_mark, fileurl, danliang, width, height, isupdate, updatebmptime, md5, url, dpi, bgfileurl, status, pagestatus};

  public BijiPage_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<BijiPage> getModelClass() {
    return BijiPage.class;
  }

  @Override
  public final BijiPage newInstance() {
    return new BijiPage();
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded wraps a bare name in backticks, so "pageno" and "`pageno`" both reach the case
    // for `pageno`. Matching is exact and case-sensitive, so any other spelling goes to the
    // default branch and throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`":{
        return id;
      }
      case "`pagetype`":{
        return pagetype;
      }
      case "`biji_id`":{
        return biji_id;
      }
      case "`imageurl`":{
        return imageurl;
      }
      case "`updatetime`":{
        return updatetime;
      }
      case "`createtime`":{
        return createtime;
      }
      case "`pageno`":{
        return pageno;
      }
      case "`pagenol`":{
        return pagenol;
      }
      case "`ishaveuse`":{
        return ishaveuse;
      }
      case "`list_mark`":{
        return list_mark;
      }
      case "`fileurl`":{
        return fileurl;
      }
      case "`danliang`":{
        return danliang;
      }
      case "`width`":{
        return width;
      }
      case "`height`":{
        return height;
      }
      case "`isupdate`":{
        return isupdate;
      }
      case "`updatebmptime`":{
        return updatebmptime;
      }
      case "`md5`":{
        return md5;
      }
      case "`url`":{
        return url;
      }
      case "`dpi`":{
        return dpi;
      }
      case "`bgfileurl`":{
        return bgfileurl;
      }
      case "`status`":{
        return status;
      }
      case "`pagestatus`":{
        return pagestatus;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final void updateAutoIncrement(BijiPage model, Number id) {
    // Called after an insert to store the key the database assigned. The Number is narrowed to int
    // because the model field is an int.
    model.id = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(BijiPage model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    // The column name is unquoted here, while the ContentValues keys and SQL strings use
    // backticks.
    return "id";
  }

  @Override
  public final ModelSaver<BijiPage> createSingleModelSaver() {
    // The autoincrement saver relies on getAutoIncrementingId and updateAutoIncrement above to
    // read the key and write back the one assigned on insert.
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, BijiPage model) {
    // Leaves out `id` so SQLite's AUTOINCREMENT chooses the key. The boolean ishaveuse is stored
    // as 1 or 0 to fit its INTEGER column.
    contentValues.put("`pagetype`", model.pagetype);
    contentValues.put("`biji_id`", model.biji_id);
    contentValues.put("`imageurl`", model.imageurl);
    contentValues.put("`updatetime`", model.updatetime);
    contentValues.put("`createtime`", model.createtime);
    contentValues.put("`pageno`", model.pageno);
    contentValues.put("`pagenol`", model.pagenol);
    contentValues.put("`ishaveuse`", model.ishaveuse ? 1 : 0);
    contentValues.put("`list_mark`", model.list_mark);
    contentValues.put("`fileurl`", model.fileurl);
    contentValues.put("`danliang`", model.danliang);
    contentValues.put("`width`", model.width);
    contentValues.put("`height`", model.height);
    contentValues.put("`isupdate`", model.isupdate);
    contentValues.put("`updatebmptime`", model.updatebmptime);
    contentValues.put("`md5`", model.md5);
    contentValues.put("`url`", model.url);
    contentValues.put("`dpi`", model.dpi);
    contentValues.put("`bgfileurl`", model.bgfileurl);
    contentValues.put("`status`", model.status);
    contentValues.put("`pagestatus`", model.pagestatus);
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, BijiPage model) {
    // Puts `id` first, then reuses the insert binding for the other 21 columns. Together they give
    // a full row, key included.
    contentValues.put("`id`", model.id);
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, BijiPage model, int start) {
    // Positions are offset by start. With start 0 the 21 values fill placeholders 1 to 21 of
    // getInsertStatementQuery. With start 1 they fill 2 to 22, after the id. The order here must
    // follow the column list in those query strings.
    statement.bindLong(1 + start, model.pagetype);
    statement.bindLong(2 + start, model.biji_id);
    statement.bindStringOrNull(3 + start, model.imageurl);
    statement.bindStringOrNull(4 + start, model.updatetime);
    statement.bindStringOrNull(5 + start, model.createtime);
    statement.bindLong(6 + start, model.pageno);
    statement.bindStringOrNull(7 + start, model.pagenol);
    // Same 1/0 encoding as in bindToInsertValues, so both binding paths store the same value for
    // true.
    statement.bindLong(8 + start, model.ishaveuse ? 1 : 0);
    statement.bindStringOrNull(9 + start, model.list_mark);
    statement.bindStringOrNull(10 + start, model.fileurl);
    statement.bindStringOrNull(11 + start, model.danliang);
    statement.bindStringOrNull(12 + start, model.width);
    statement.bindStringOrNull(13 + start, model.height);
    statement.bindLong(14 + start, model.isupdate);
    statement.bindLong(15 + start, model.updatebmptime);
    statement.bindStringOrNull(16 + start, model.md5);
    statement.bindStringOrNull(17 + start, model.url);
    statement.bindStringOrNull(18 + start, model.dpi);
    statement.bindStringOrNull(19 + start, model.bgfileurl);
    statement.bindLong(20 + start, model.status);
    statement.bindLong(21 + start, model.pagestatus);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, BijiPage model) {
    // Fills placeholder 1 of getCompiledStatementQuery with the key. Passing start 1 then shifts
    // pagetype to 2 and pagestatus to 22, which uses all 22 placeholders.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, BijiPage model) {
    // getUpdateStatementQuery has 23 placeholders: 22 in the SET list, starting with `id` itself,
    // then one in the WHERE clause. So the key is bound twice, here and at position 23. A row is
    // rewritten under the same id it is found by.
    statement.bindLong(1, model.id);
    statement.bindLong(2, model.pagetype);
    statement.bindLong(3, model.biji_id);
    statement.bindStringOrNull(4, model.imageurl);
    statement.bindStringOrNull(5, model.updatetime);
    statement.bindStringOrNull(6, model.createtime);
    statement.bindLong(7, model.pageno);
    statement.bindStringOrNull(8, model.pagenol);
    statement.bindLong(9, model.ishaveuse ? 1 : 0);
    statement.bindStringOrNull(10, model.list_mark);
    statement.bindStringOrNull(11, model.fileurl);
    statement.bindStringOrNull(12, model.danliang);
    statement.bindStringOrNull(13, model.width);
    statement.bindStringOrNull(14, model.height);
    statement.bindLong(15, model.isupdate);
    statement.bindLong(16, model.updatebmptime);
    statement.bindStringOrNull(17, model.md5);
    statement.bindStringOrNull(18, model.url);
    statement.bindStringOrNull(19, model.dpi);
    statement.bindStringOrNull(20, model.bgfileurl);
    statement.bindLong(21, model.status);
    statement.bindLong(22, model.pagestatus);
    // Fills the WHERE `id`=? placeholder. Without it the update would have no row condition bound.
    statement.bindLong(23, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, BijiPage model) {
    // Fills the single placeholder of getDeleteStatementQuery, so only the row with this model's
    // id is removed.
    statement.bindLong(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, BijiPage model) {
    // The ...OrDefault readers look columns up by name and fall back to a default when the column
    // is absent from the cursor or NULL. This lets a query that selects only some columns still
    // fill the model.
    model.id = cursor.getIntOrDefault("id");
    model.pagetype = cursor.getIntOrDefault("pagetype");
    model.biji_id = cursor.getIntOrDefault("biji_id");
    model.imageurl = cursor.getStringOrDefault("imageurl");
    model.updatetime = cursor.getStringOrDefault("updatetime");
    model.createtime = cursor.getStringOrDefault("createtime");
    model.pageno = cursor.getLongOrDefault("pageno");
    model.pagenol = cursor.getStringOrDefault("pagenol");
    // ishaveuse is read by index by hand. A column missing from the cursor (index -1) or holding
    // NULL gives false. Otherwise the stored integer is read as a boolean.
    int index_ishaveuse = cursor.getColumnIndex("ishaveuse");
    if(index_ishaveuse != -1 && !cursor.isNull(index_ishaveuse)) {
      model.ishaveuse = cursor.getBoolean(index_ishaveuse);
    } else {
      model.ishaveuse = false;
    }
    model.list_mark = cursor.getStringOrDefault("list_mark");
    model.fileurl = cursor.getStringOrDefault("fileurl");
    model.danliang = cursor.getStringOrDefault("danliang");
    model.width = cursor.getStringOrDefault("width");
    model.height = cursor.getStringOrDefault("height");
    // isupdate, status and pagestatus pass an explicit default of 0 for a missing or NULL value.
    model.isupdate = cursor.getIntOrDefault("isupdate", 0);
    model.updatebmptime = cursor.getLongOrDefault("updatebmptime");
    model.md5 = cursor.getStringOrDefault("md5");
    model.url = cursor.getStringOrDefault("url");
    model.dpi = cursor.getStringOrDefault("dpi");
    model.bgfileurl = cursor.getStringOrDefault("bgfileurl");
    model.status = cursor.getIntOrDefault("status", 0);
    model.pagestatus = cursor.getIntOrDefault("pagestatus", 0);
  }

  @Override
  public final boolean exists(BijiPage model, DatabaseWrapper wrapper) {
    // The check on `id > 0` comes first and short-circuits, so a model whose id is still 0 or
    // negative counts as not existing without running a query. Otherwise a SELECT COUNT filtered
    // by id decides the result.
    return model.id > 0 && SQLite.selectCountOf()
    .from(BijiPage.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(BijiPage model) {
    // The condition uses only the primary key, so two models with the same id match the same row
    // whatever their other fields hold.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes running this again on an existing table a no-op. AUTOINCREMENT on `id`
    // keeps SQLite from reusing keys of deleted rows. Adding a column here also needs a Property,
    // a getProperty case, cursor loading and every bind method and query string updated to match.
    return "CREATE TABLE IF NOT EXISTS `BijiPage`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `pagetype` INTEGER, `biji_id` INTEGER, `imageurl` TEXT, `updatetime` TEXT, `createtime` TEXT, `pageno` INTEGER, `pagenol` TEXT, `ishaveuse` INTEGER, `list_mark` TEXT, `fileurl` TEXT, `danliang` TEXT, `width` TEXT, `height` TEXT, `isupdate` INTEGER, `updatebmptime` INTEGER, `md5` TEXT, `url` TEXT, `dpi` TEXT, `bgfileurl` TEXT, `status` INTEGER, `pagestatus` INTEGER)";
  }

  @Override
  public final String getTableName() {
    // The name is returned in backticks, the same quoting the query strings below use.
    return "`BijiPage`";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Has 22 placeholders with `id` first, filled by bindToStatement. Because the key is written
    // explicitly, an existing id collides with the primary key rather than producing a new row.
    return "INSERT INTO `BijiPage`(`id`,`pagetype`,`biji_id`,`imageurl`,`updatetime`,`createtime`,`pageno`,`pagenol`,`ishaveuse`,`list_mark`,`fileurl`,`danliang`,`width`,`height`,`isupdate`,`updatebmptime`,`md5`,`url`,`dpi`,`bgfileurl`,`status`,`pagestatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Has 21 placeholders without `id`, filled by bindToInsertStatement with start 0.
    return "INSERT INTO `BijiPage`(`pagetype`,`biji_id`,`imageurl`,`updatetime`,`createtime`,`pageno`,`pagenol`,`ishaveuse`,`list_mark`,`fileurl`,`danliang`,`width`,`height`,`isupdate`,`updatebmptime`,`md5`,`url`,`dpi`,`bgfileurl`,`status`,`pagestatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `BijiPage` SET `id`=?,`pagetype`=?,`biji_id`=?,`imageurl`=?,`updatetime`=?,`createtime`=?,`pageno`=?,`pagenol`=?,`ishaveuse`=?,`list_mark`=?,`fileurl`=?,`danliang`=?,`width`=?,`height`=?,`isupdate`=?,`updatebmptime`=?,`md5`=?,`url`=?,`dpi`=?,`bgfileurl`=?,`status`=?,`pagestatus`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // Has one placeholder, filled by bindToDeleteStatement with the model's id.
    return "DELETE FROM `BijiPage` WHERE `id`=?";
  }
}
