/*
 * Maps Zpen objects to the Zpen SQLite table for DBFlow. It declares one Property per column,
 * binds model fields to insert, update and delete statements by fixed positions, and reads rows
 * back from a cursor. It also supplies the SQL text for each statement. The column order id, name,
 * xinghao, mac, createtime, pow, space, isopenupload, phone, remainingprocess, deviceversion,
 * status, protocalversion is shared by ALL_COLUMN_PROPERTIES, the SQL strings and every bind
 * method, so a column added or moved must change in all of them together.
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
 * DB表对象属性
 */

public final class Zpen_Table extends ModelAdapter<Zpen> {

  /**
   * Primary Key!
   */
  public static final Property<Integer> id = new Property<Integer>(Zpen.class, "id");

  public static final Property<String> name = new Property<String>(Zpen.class, "name");

  public static final Property<String> xinghao = new Property<String>(Zpen.class, "xinghao");

  public static final Property<String> mac = new Property<String>(Zpen.class, "mac");

  public static final Property<String> createtime = new Property<String>(Zpen.class, "createtime");

  public static final Property<String> pow = new Property<String>(Zpen.class, "pow");

  public static final Property<String> space = new Property<String>(Zpen.class, "space");

  /**
   * Declared as Boolean but stored in an INTEGER column as 1 or 0.
   */
  public static final Property<Boolean> isopenupload = new Property<Boolean>(Zpen.class, "isopenupload");

  public static final Property<String> phone = new Property<String>(Zpen.class, "phone");

  public static final Property<String> remainingprocess = new Property<String>(Zpen.class, "remainingprocess");

  public static final Property<String> deviceversion = new Property<String>(Zpen.class, "deviceversion");

  public static final Property<Integer> status = new Property<Integer>(Zpen.class, "status");

  public static final Property<String> protocalversion = new Property<String>(Zpen.class, "protocalversion");

  /**
   * getAllColumnProperties returns this same array instance, so writing into the result changes it
   * for every caller.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,name,xinghao,mac,createtime,pow,space,isopenupload,phone,remainingprocess,deviceversion,status,protocalversion};

  public Zpen_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Zpen> getModelClass() {
    return Zpen.class;
  }

  @Override
  public final Zpen newInstance() {
    return new Zpen();
  }

  @Override
  public final Property getProperty(String name) {
      // The cases compare backtick-quoted names, so the input is passed through quoteIfNeeded
      // first; a name that matches no case leaves the switch and reaches the exception.
      switch (QueryBuilder.quoteIfNeeded(name)) {
          case "`id`" : {
              return id;
          } case "`name`" : {
              // Qualified with the class name because the parameter called name would otherwise
              // shadow the column property.
              return Zpen_Table.name;
          } case "`xinghao`" : {
              return xinghao;
          } case "`mac`" : {
              return mac;
          } case "`createtime`" : {
              return createtime;
          } case "`pow`" : {
              return pow;
          } case "`space`" : {
              return space;
          } case "`isopenupload`" : {
              return isopenupload;
          } case "`phone`" : {
              return phone;
          } case "`remainingprocess`" : {
              return remainingprocess;
          } case "`deviceversion`" : {
              return deviceversion;
          } case "`status`" : {
              return status;
          } case "`protocalversion`" : {
              return protocalversion;
          } default : {
              break;
          }
      }
    throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
  }

  @Override
  public final void updateAutoIncrement(Zpen model, Number id) {
    // Receives the id the database generated on insert and narrows it to int.
    model.id = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(Zpen model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final ModelSaver<Zpen> createSingleModelSaver() {
    // Works with getAutoIncrementingColumnName and updateAutoIncrement to save rows whose id the
    // database generates.
    return new AutoIncrementModelSaver<Zpen>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Zpen model) {
    // Leaves id out so SQLite can assign it, and converts the boolean to 1 or 0 to fit its INTEGER
    // column.
    values.put("`name`", model.name);
    values.put("`xinghao`", model.xinghao);
    values.put("`mac`", model.mac);
    values.put("`createtime`", model.createtime);
    values.put("`pow`", model.pow);
    values.put("`space`", model.space);
    values.put("`isopenupload`", model.isopenupload ? 1 : 0);
    values.put("`phone`", model.phone);
    values.put("`remainingprocess`", model.remainingprocess);
    values.put("`deviceversion`", model.deviceversion);
    values.put("`status`", model.status);
    values.put("`protocalversion`", model.protocalversion);
  }

  @Override
  public final void bindToContentValues(ContentValues values, Zpen model) {
    // Puts id in front of the insert values so a full-row write keeps the existing key.
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Zpen model, int start) {
    // Positions are 1-based and shifted by start. With start 0 the twelve values fill the twelve
    // placeholders of getInsertStatementQuery; with start 1 they fill positions 2 to 13 after id.
    statement.bindStringOrNull(start + 1, model.name);
    statement.bindStringOrNull(start + 2, model.xinghao);
    statement.bindStringOrNull(start + 3, model.mac);
    statement.bindStringOrNull(start + 4, model.createtime);
    statement.bindStringOrNull(start + 5, model.pow);
    statement.bindStringOrNull(start + 6, model.space);
    statement.bindLong(start + 7, model.isopenupload ? 1L : 0L);
    statement.bindStringOrNull(start + 8, model.phone);
    statement.bindStringOrNull(start + 9, model.remainingprocess);
    statement.bindStringOrNull(start + 10, model.deviceversion);
    statement.bindLong(start + 11, model.status);
    statement.bindStringOrNull(start + 12, model.protocalversion);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Zpen model) {
    // id takes position 1 and the other columns follow at 2 to 13, matching the thirteen
    // placeholders of getCompiledStatementQuery.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Zpen model) {
    // Positions 1 to 13 fill the SET list in column order and position 14 fills WHERE id. Both use
    // the model's own id, so the row keeps its key.
    statement.bindLong(1, model.id);
    statement.bindStringOrNull(2, model.name);
    statement.bindStringOrNull(3, model.xinghao);
    statement.bindStringOrNull(4, model.mac);
    statement.bindStringOrNull(5, model.createtime);
    statement.bindStringOrNull(6, model.pow);
    statement.bindStringOrNull(7, model.space);
    statement.bindLong(8, model.isopenupload ? 1L : 0L);
    statement.bindStringOrNull(9, model.phone);
    statement.bindStringOrNull(10, model.remainingprocess);
    statement.bindStringOrNull(11, model.deviceversion);
    statement.bindLong(12, model.status);
    statement.bindStringOrNull(13, model.protocalversion);
    statement.bindLong(14, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Zpen model) {
    // The delete matches on id alone.
    statement.bindLong(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Zpen model) {
    // The OrDefault getters give 0 or null when a column is absent or NULL.
    model.id = cursor.getIntOrDefault("id");
    model.name = cursor.getStringOrDefault("name");
    model.xinghao = cursor.getStringOrDefault("xinghao");
    model.mac = cursor.getStringOrDefault("mac");
    model.createtime = cursor.getStringOrDefault("createtime");
    model.pow = cursor.getStringOrDefault("pow");
    model.space = cursor.getStringOrDefault("space");
    int index_isopenupload = cursor.getColumnIndex("isopenupload");
    // getColumnIndex returns -1 for an absent column, and both that case and a NULL value read as
    // false.
    if (index_isopenupload != -1 && !cursor.isNull(index_isopenupload)) {
      model.isopenupload = cursor.getBoolean(index_isopenupload);
    } else {
      model.isopenupload = false;
    }
    model.phone = cursor.getStringOrDefault("phone");
    model.remainingprocess = cursor.getStringOrDefault("remainingprocess");
    model.deviceversion = cursor.getStringOrDefault("deviceversion");
    model.status = cursor.getIntOrDefault("status");
    model.protocalversion = cursor.getStringOrDefault("protocalversion");
  }

  @Override
  public final boolean exists(Zpen model, DatabaseWrapper wrapper) {
    // An id of 0 or less counts as not stored without touching the database; otherwise the row
    // exists if the id clause matches any row.
    return model.id > 0 && SQLite.selectCountOf()
    .from(Zpen.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Zpen model) {
    // The primary key is id alone, so the clause is a single equality on it.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS leaves an existing table as it is, so this statement never adds new columns to
    // it.
    return "CREATE TABLE IF NOT EXISTS `Zpen`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `xinghao` TEXT, `mac` TEXT, `createtime` TEXT, `pow` TEXT, `space` TEXT, `isopenupload` INTEGER, `phone` TEXT, `remainingprocess` TEXT, `deviceversion` TEXT, `status` INTEGER, `protocalversion` TEXT)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Twelve placeholders with no id, filled by bindToInsertStatement with start 0.
    return "INSERT INTO `Zpen`(`name`,`xinghao`,`mac`,`createtime`,`pow`,`space`,`isopenupload`,`phone`,`remainingprocess`,`deviceversion`,`status`,`protocalversion`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Thirteen placeholders including id, filled by bindToStatement.
    return "INSERT INTO `Zpen`(`id`,`name`,`xinghao`,`mac`,`createtime`,`pow`,`space`,`isopenupload`,`phone`,`remainingprocess`,`deviceversion`,`status`,`protocalversion`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Fourteen placeholders: thirteen for SET and the last for the WHERE id.
    return "UPDATE `Zpen` SET `id`=?,`name`=?,`xinghao`=?,`mac`=?,`createtime`=?,`pow`=?,`space`=?,`isopenupload`=?,`phone`=?,`remainingprocess`=?,`deviceversion`=?,`status`=?,`protocalversion`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Zpen` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    // Backtick-quoted like the column names used in the SQL strings.
    return "`Zpen`";
  }
}
