/*
 * Creates the SQLite table that holds theme rows for ThemesProvider, at schema version 1.
 */
package com.telrarex.flashlight.theme;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ThemesDbHelper extends SQLiteOpenHelper
{
  // themes
  public static final String DATABASE_NAME   = "themes.db";
  public static final String TABLE_THEMES      = "themes";
  public static final String THEMES_COLUMN_TI  = "ti"; // the theme id
  public static final String THEMES_COLUMN_NAME  = "name";
  public static final String THEMES_COLUMN_FILE  = "file";
  public static final String THEMES_COLUMN_UD  = "ud"; // user data
  public static final String THEMES_COLUMN_STATE = "state";

  /**
   * The column order _id, ti, name, file, ud, state is what ThemeRepository.getAllThemes reads by
   * index. ti has no unique constraint, so keeping one row per id rests on saveTheme's lookup
   * before insert. Columns declared BLOB store the strings as given.
   */
  private static final String  TABLE_THEMES_CREATE = "CREATE TABLE IF NOT EXISTS "
                                      + TABLE_THEMES + "(_id INTEGER primary key autoincrement,"
                                      + THEMES_COLUMN_TI + " INTEGER," 
                                      + THEMES_COLUMN_NAME + " BLOB,"
                                      + THEMES_COLUMN_FILE + " BLOB,"
                                      + THEMES_COLUMN_UD + " BLOB,"
                                      + THEMES_COLUMN_STATE + " INTEGER"
                                      + ");";
  
  private static final int     DATABASE_VERSION = 1;
  
  public ThemesDbHelper(Context context)
  {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }
  
  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // always create the table
    db.execSQL(TABLE_THEMES_CREATE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
  }
  
  /**
   * Overriding this stops SQLiteOpenHelper's default exception on a downgrade; with IF NOT EXISTS,
   * an existing table and its rows stay as they are.
   */
  @Override  
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // always re-create the table
    onCreate(db);
  }
}
