/*
 * Holds the database name and its schema version number as constants.
 */
package com.dalrilor.bibinotes.db;

public class AppDatabase {

    public static final String NAME = "AppDatabase";
    public static final int VERSION = 16;

}
