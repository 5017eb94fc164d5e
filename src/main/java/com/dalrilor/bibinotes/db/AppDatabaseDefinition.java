/*
 * Registers the app database's tables and upgrade steps with DBFlow by hand. The constructor adds
 * one model adapter per table, then pins each column-adding migration to a database version from 7
 * to 16. On upgrade DBFlow runs the migrations whose version lies above the stored version and up
 * to the new one, in ascending order. The three overrides tie this definition to AppDatabase's
 * class, name and version.
 */
package com.dalrilor.bibinotes.db;

import com.dalrilor.bibinotes.migration.BijiMigration;
import com.dalrilor.bibinotes.migration.BijiMigration1;
import com.dalrilor.bibinotes.migration.BijiPageMigration;
import com.dalrilor.bibinotes.migration.BijiPageMigration1;
import com.dalrilor.bibinotes.migration.BijiPageMigration2;
import com.dalrilor.bibinotes.migration.BijiPageMigration3;
import com.dalrilor.bibinotes.migration.BijilistMigration;
import com.dalrilor.bibinotes.migration.BookTypeMigration;
import com.dalrilor.bibinotes.migration.OcrMigration;
import com.dalrilor.bibinotes.migration.PenMigration;
import com.dalrilor.bibinotes.model.Biji;
import com.dalrilor.bibinotes.model.BijiPage;
import com.dalrilor.bibinotes.model.BijiPage_Table;
import com.dalrilor.bibinotes.model.Biji_Table;
import com.dalrilor.bibinotes.model.Bijilist;
import com.dalrilor.bibinotes.model.Bijilist_Table;
import com.dalrilor.bibinotes.model.BookType;
import com.dalrilor.bibinotes.model.BookType_Table;
import com.dalrilor.bibinotes.model.FunctionList_Table;
import com.dalrilor.bibinotes.model.Mark_Table;
import com.dalrilor.bibinotes.model.Ocr;
import com.dalrilor.bibinotes.model.Ocr_Table;
import com.dalrilor.bibinotes.model.Pen;
import com.dalrilor.bibinotes.model.Pen_Table;
import com.dalrilor.bibinotes.model.Zpen_Table;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;

/**
 * AppDatabase as DBFlow's annotation processor would have described it; FlowManager loads it by
 * name. The migrations carry no version, so each gets its own version in the order its table's
 * columns were appended (7 to 16). On upgrade every table is created first if missing, and a
 * migration skips columns that already exist.
 */
public final class AppDatabaseDefinition extends DatabaseDefinition {

    /**
     * One adapter per model lets DBFlow create and map that model's table; all nine are in place
     * before any migration is registered.
     */
    public AppDatabaseDefinition() {
        addModelAdapter(new Biji_Table(this));
        addModelAdapter(new BijiPage_Table(this));
        addModelAdapter(new Bijilist_Table(this));
        addModelAdapter(new BookType_Table(this));
        addModelAdapter(new FunctionList_Table(this));
        addModelAdapter(new Mark_Table(this));
        addModelAdapter(new Ocr_Table(this));
        addModelAdapter(new Pen_Table(this));
        addModelAdapter(new Zpen_Table(this));
        // BijiPage is altered by four migrations at 7, 8, 13 and 14, and these numbers alone fix
        // their order; a new migration needs a number above 16 and a matching rise in
        // AppDatabase.VERSION to ever run.
        addMigration(7, new BijiPageMigration(BijiPage.class));
        addMigration(8, new BijiPageMigration1(BijiPage.class));
        addMigration(9, new BijiMigration(Biji.class));
        addMigration(10, new PenMigration(Pen.class));
        addMigration(11, new OcrMigration(Ocr.class));
        addMigration(12, new BijilistMigration(Bijilist.class));
        addMigration(13, new BijiPageMigration2(BijiPage.class));
        addMigration(14, new BijiPageMigration3(BijiPage.class));
        addMigration(15, new BookTypeMigration(BookType.class));
        addMigration(16, new BijiMigration1(Biji.class));
    }

    /**
     * Lets DBFlow match this definition to the AppDatabase class it describes.
     */
    @Override
    public Class<?> getAssociatedDatabaseClassFile() {
        return AppDatabase.class;
    }

    @Override
    public String getDatabaseName() {
        // The name the database file is opened under; a different name would open a separate
        // database.
        return AppDatabase.NAME;
    }

    @Override
    public int getDatabaseVersion() {
        // Compared with the stored version on open, e.g. a database stored at 12 runs migrations
        // 13, 14, 15 and 16 in that order.
        return AppDatabase.VERSION;
    }
}
