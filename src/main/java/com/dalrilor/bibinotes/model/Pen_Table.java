/*
 * Maps Pen objects onto the SQLite table Pen for DBFlow: the static properties name the columns
 * that Pen's queries filter and sort on, and the overrides bind fields into statements and read
 * them back from cursors. Every binder walks the columns in one fixed order (id, name, xinghao,
 * mac, createtime, updatetime, connecttime, pow, space, isopenupload, phone, remainingprocess,
 * deviceversion, status, protocalversion, newstFirmware, newstFirmwarefileurl), and that order
 * must match the column lists in the SQL strings at the bottom. id is the only key: it drives
 * exists, the primary clause, updates and deletes, and plain inserts leave it out so the database
 * assigns it.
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

public final class Pen_Table extends ModelAdapter<Pen> {
  /**
   * All of the properties/columns in this table
   */
  public static final Property<Integer> id = new Property<Integer>(Pen.class, "id");

  public static final Property<String> name = new Property<String>(Pen.class, "name");

  public static final Property<String> xinghao = new Property<String>(Pen.class, "xinghao");

  public static final Property<String> mac = new Property<String>(Pen.class, "mac");

  public static final Property<String> createtime = new Property<String>(Pen.class, "createtime");

  public static final Property<String> updatetime = new Property<String>(Pen.class, "updatetime");

  public static final Property<String> connecttime = new Property<String>(Pen.class, "connecttime");

  public static final Property<String> pow = new Property<String>(Pen.class, "pow");

  public static final Property<String> space = new Property<String>(Pen.class, "space");

  public static final Property<Boolean> isopenupload = new Property<Boolean>(Pen.class, "isopenupload");

  public static final Property<String> phone = new Property<String>(Pen.class, "phone");

  public static final Property<String> remainingprocess = new Property<String>(Pen.class, "remainingprocess");

  public static final Property<String> deviceversion = new Property<String>(Pen.class, "deviceversion");

  public static final Property<Integer> status = new Property<Integer>(Pen.class, "status");

  public static final Property<String> protocalversion = new Property<String>(Pen.class, "protocalversion");

  public static final Property<String> newstFirmware = new Property<String>(Pen.class, "newstFirmware");

  public static final Property<String> newstFirmwarefileurl = new Property<String>(Pen.class, "newstFirmwarefileurl");

  /**
   * Follows the shared binding order; a new column has to be added here, in getProperty, in each
   * binder, in loadFromCursor and in the SQL strings together, or positions shift.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = {id, name, xinghao, mac, createtime, updatetime, connecttime, pow, space, isopenupload, phone, remainingprocess, deviceversion, status, protocalversion, newstFirmware, newstFirmwarefileurl};

  /**
   * Takes the database definition this table belongs to and passes it to ModelAdapter.
   */
  public Pen_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Pen> getModelClass() {
    return Pen.class;
  }

  @Override
  public final String getTableName() {
    return "`Pen`";
  }

  @Override
  public final Pen newInstance() {
    return new Pen();
  }

  /**
   * Resolves a column name to its property; quoteIfNeeded adds backticks when they are absent, so
   * both name and `name` reach the same case. Matching is exact and case-sensitive, and any other
   * name throws IllegalArgumentException.
   */
  @Override
  public final Property getProperty(String name) {
    String columnName = QueryBuilder.quoteIfNeeded(name);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`name`": {
        // Qualified with the class because the parameter called name shadows the static field
        // inside this method.
        return Pen_Table.name;
      }
      case "`xinghao`": {
        return xinghao;
      }
      case "`mac`": {
        return mac;
      }
      case "`createtime`": {
        return createtime;
      }
      case "`updatetime`": {
        return updatetime;
      }
      case "`connecttime`": {
        return connecttime;
      }
      case "`pow`": {
        return pow;
      }
      case "`space`": {
        return space;
      }
      case "`isopenupload`": {
        return isopenupload;
      }
      case "`phone`": {
        return phone;
      }
      case "`remainingprocess`": {
        return remainingprocess;
      }
      case "`deviceversion`": {
        return deviceversion;
      }
      case "`status`": {
        return status;
      }
      case "`protocalversion`": {
        return protocalversion;
      }
      case "`newstFirmware`": {
        return newstFirmware;
      }
      case "`newstFirmwarefileurl`": {
        return newstFirmwarefileurl;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * Writes the database-generated key back after an insert; intValue narrows the Number, so a key
   * above Integer.MAX_VALUE would wrap.
   */
  @Override
  public final void updateAutoIncrement(Pen model, Number id) {
    model.id = id.intValue();
  }

  /**
   * Returns the current key, which is 0 before the first insert.
   */
  @Override
  public final Number getAutoIncrementingId(Pen model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  /**
   * Uses DBFlow's auto-increment saver, which works through getAutoIncrementingId and
   * updateAutoIncrement above.
   */
  @Override
  public final ModelSaver<Pen> createSingleModelSaver() {
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * Fills every column except id, for inserts where the database picks the key. The null checks
   * pass null through unchanged; isopenupload is stored as 1 or 0 to suit its INTEGER column.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, Pen model) {
    values.put("`name`", model.name != null ? model.name : null);
    values.put("`xinghao`", model.xinghao != null ? model.xinghao : null);
    values.put("`mac`", model.mac != null ? model.mac : null);
    values.put("`createtime`", model.createtime != null ? model.createtime : null);
    values.put("`updatetime`", model.updatetime != null ? model.updatetime : null);
    values.put("`connecttime`", model.connecttime != null ? model.connecttime : null);
    values.put("`pow`", model.pow != null ? model.pow : null);
    values.put("`space`", model.space != null ? model.space : null);
    values.put("`isopenupload`", model.isopenupload ? 1 : 0);
    values.put("`phone`", model.phone != null ? model.phone : null);
    values.put("`remainingprocess`", model.remainingprocess != null ? model.remainingprocess : null);
    values.put("`deviceversion`", model.deviceversion != null ? model.deviceversion : null);
    values.put("`status`", model.status);
    values.put("`protocalversion`", model.protocalversion != null ? model.protocalversion : null);
    values.put("`newstFirmware`", model.newstFirmware != null ? model.newstFirmware : null);
    values.put("`newstFirmwarefileurl`", model.newstFirmwarefileurl != null ? model.newstFirmwarefileurl : null);
  }

  /**
   * Same values plus id, for writes that must carry the existing key.
   */
  @Override
  public final void bindToContentValues(ContentValues values, Pen model) {
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  /**
   * Binds the 16 non-key columns to positions start+1 through start+16. With start 0 this fills
   * getInsertStatementQuery; bindToStatement passes 1, so the same values land in positions 2 to
   * 17 of getCompiledStatementQuery after id at 1.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Pen model, int start) {
    statement.bindStringOrNull(1 + start, model.name != null ? model.name : null);
    statement.bindStringOrNull(2 + start, model.xinghao != null ? model.xinghao : null);
    statement.bindStringOrNull(3 + start, model.mac != null ? model.mac : null);
    statement.bindStringOrNull(4 + start, model.createtime != null ? model.createtime : null);
    statement.bindStringOrNull(5 + start, model.updatetime != null ? model.updatetime : null);
    statement.bindStringOrNull(6 + start, model.connecttime != null ? model.connecttime : null);
    statement.bindStringOrNull(7 + start, model.pow != null ? model.pow : null);
    statement.bindStringOrNull(8 + start, model.space != null ? model.space : null);
    // The boolean goes in as 1 or 0, and status below binds as a long widened from the int.
    statement.bindLong(9 + start, model.isopenupload ? 1L : 0L);
    statement.bindStringOrNull(10 + start, model.phone != null ? model.phone : null);
    statement.bindStringOrNull(11 + start, model.remainingprocess != null ? model.remainingprocess : null);
    statement.bindStringOrNull(12 + start, model.deviceversion != null ? model.deviceversion : null);
    statement.bindLong(13 + start, model.status);
    statement.bindStringOrNull(14 + start, model.protocalversion != null ? model.protocalversion : null);
    statement.bindStringOrNull(15 + start, model.newstFirmware != null ? model.newstFirmware : null);
    statement.bindStringOrNull(16 + start, model.newstFirmwarefileurl != null ? model.newstFirmwarefileurl : null);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Pen model) {
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  /**
   * Binds id twice: position 1 for SET `id`=? and position 18 for WHERE `id`=?, so the row is
   * found by its key and rewritten with that same key. Positions 2 to 17 follow the shared column
   * order.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Pen model) {
    statement.bindLong(1, model.id);
    statement.bindStringOrNull(2, model.name != null ? model.name : null);
    statement.bindStringOrNull(3, model.xinghao != null ? model.xinghao : null);
    statement.bindStringOrNull(4, model.mac != null ? model.mac : null);
    statement.bindStringOrNull(5, model.createtime != null ? model.createtime : null);
    statement.bindStringOrNull(6, model.updatetime != null ? model.updatetime : null);
    statement.bindStringOrNull(7, model.connecttime != null ? model.connecttime : null);
    statement.bindStringOrNull(8, model.pow != null ? model.pow : null);
    statement.bindStringOrNull(9, model.space != null ? model.space : null);
    statement.bindLong(10, model.isopenupload ? 1L : 0L);
    statement.bindStringOrNull(11, model.phone != null ? model.phone : null);
    statement.bindStringOrNull(12, model.remainingprocess != null ? model.remainingprocess : null);
    statement.bindStringOrNull(13, model.deviceversion != null ? model.deviceversion : null);
    statement.bindLong(14, model.status);
    statement.bindStringOrNull(15, model.protocalversion != null ? model.protocalversion : null);
    statement.bindStringOrNull(16, model.newstFirmware != null ? model.newstFirmware : null);
    statement.bindStringOrNull(17, model.newstFirmwarefileurl != null ? model.newstFirmwarefileurl : null);
    statement.bindLong(18, model.id);
  }

  /**
   * Only the key is needed, for the single placeholder in getDeleteStatementQuery.
   */
  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Pen model) {
    statement.bindLong(1, model.id);
  }

  /**
   * Reads columns by name, so it also works on partial cursors such as the mac plus
   * MAX(connecttime) query in Pen.getLastPenMac; columns absent from the cursor or NULL take the
   * OrDefault getters' defaults.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, Pen model) {
    model.id = cursor.getIntOrDefault("id");
    model.name = cursor.getStringOrDefault("name");
    model.xinghao = cursor.getStringOrDefault("xinghao");
    model.mac = cursor.getStringOrDefault("mac");
    model.createtime = cursor.getStringOrDefault("createtime");
    model.updatetime = cursor.getStringOrDefault("updatetime");
    model.connecttime = cursor.getStringOrDefault("connecttime");
    model.pow = cursor.getStringOrDefault("pow");
    model.space = cursor.getStringOrDefault("space");
    // isopenupload is read by index instead: -1 means the cursor lacks the column, and both that
    // case and a NULL value give false.
    int index_isopenupload = cursor.getColumnIndex("isopenupload");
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
    model.newstFirmware = cursor.getStringOrDefault("newstFirmware");
    model.newstFirmwarefileurl = cursor.getStringOrDefault("newstFirmwarefileurl");
  }

  /**
   * A model whose id is 0 or below is reported absent without any query, so a fresh Pen is
   * inserted rather than updated; otherwise it checks for a row with the same id.
   */
  @Override
  public final boolean exists(Pen model, DatabaseWrapper wrapper) {
    return model.id > 0 && SQLite.selectCountOf()
    .from(Pen.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  /**
   * The primary condition is id alone; mac carries no uniqueness rule in the schema.
   */
  @Override
  public final OperatorGroup getPrimaryConditionClause(Pen model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  /**
   * Creates the table once; id is INTEGER PRIMARY KEY AUTOINCREMENT, the boolean is INTEGER, and
   * every timestamp is TEXT, so time ordering relies on the string format Pen writes.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `Pen`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `xinghao` TEXT, `mac` TEXT, `createtime` TEXT, `updatetime` TEXT, `connecttime` TEXT, `pow` TEXT, `space` TEXT, `isopenupload` INTEGER, `phone` TEXT, `remainingprocess` TEXT, `deviceversion` TEXT, `status` INTEGER, `protocalversion` TEXT, `newstFirmware` TEXT, `newstFirmwarefileurl` TEXT)";
  }

  /**
   * 16 placeholders for the non-key columns, filled by bindToInsertStatement with start 0.
   */
  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `Pen`(`name`,`xinghao`,`mac`,`createtime`,`updatetime`,`connecttime`,`pow`,`space`,`isopenupload`,`phone`,`remainingprocess`,`deviceversion`,`status`,`protocalversion`,`newstFirmware`,`newstFirmwarefileurl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * 17 placeholders including id, filled by bindToStatement.
   */
  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Pen`(`id`,`name`,`xinghao`,`mac`,`createtime`,`updatetime`,`connecttime`,`pow`,`space`,`isopenupload`,`phone`,`remainingprocess`,`deviceversion`,`status`,`protocalversion`,`newstFirmware`,`newstFirmwarefileurl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * 18 placeholders, 17 in SET plus the WHERE key, filled by bindToUpdateStatement.
   */
  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `Pen` SET `id`=?,`name`=?,`xinghao`=?,`mac`=?,`createtime`=?,`updatetime`=?,`connecttime`=?,`pow`=?,`space`=?,`isopenupload`=?,`phone`=?,`remainingprocess`=?,`deviceversion`=?,`status`=?,`protocalversion`=?,`newstFirmware`=?,`newstFirmwarefileurl`=? WHERE `id`=?";
  }

  /**
   * One placeholder, filled by bindToDeleteStatement.
   */
  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Pen` WHERE `id`=?";
  }
}
