/*
 * Serves the themes table through a content provider with one Uri,
 * "<package>.ThemesProvider/theme", matched to code 1. Each operation maps the Uri to a code,
 * takes the lock for that code, opens the writable database through a lazily built ThemesDbHelper
 * and runs the call on that code's table. The base and theme Uris are static and are built either
 * here or by getThemeUri, so clients can get the Uri before the provider exists; both build the
 * same strings.
 */
package com.telrarex.flashlight.theme;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public final class ThemesProvider extends ContentProvider
{
  private static UriMatcher uriMatcher;
  
  private static Uri         baseUri;
  private static Uri         themeUri;
  
  private ThemesDbHelper     dbHelper;
  /**
   * Static, so every access to the themes database in the process is serialized, across provider
   * instances too.
   */
  private static final Object      lock = new Object();
  
  private Context            context;
  
  public ThemesProvider()
  {

  }
  
  
  @Override
  public boolean onCreate()
  {
    context = getContext();
   
    initMatcher(context);
    return true;
  }

  private void initMatcher(Context context)
  {
    uriMatcher = buildMatcher(context.getPackageName() + ".ThemesProvider");    
  }
  
  /** 
   * create all Uri
   */
  private static UriMatcher buildMatcher(String auth)
  {
    
    baseUri = Uri.parse("content://" + auth);
    themeUri = Uri.withAppendedPath(baseUri, "theme");
    
    UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);    
    matcher.addURI(auth, "theme", 1);
    
    return matcher;
  }
  
  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder)
  {
    // Unmatched Uris give UriMatcher.NO_MATCH, which is -1, and a null or empty Uri gives -1 from
    // matchUri, so all of them return null here.
    int matchCode = matchUri(uri);
    if (matchCode <= 0)
    {
      return null;
    }
    synchronized (getLock(matchCode))
    {
      SQLiteDatabase db = getDatabase(getContext(), matchCode);
      return db.query(getTableName(matchCode), projection, selection,
          selectionArgs, null, null, sortOrder);
    }
  }

  @Override
  public String getType(Uri uri)
  {
    int matchCode = uriMatcher.match(uri);
    if (matchCode != 1)
    {
      return "vnd.android.cursor.dir/unkown";
    }
    return "vnd.android.cursor.dir" + "/theme";
  }

  @Override
  public Uri insert(Uri uri, ContentValues values)
  {
    int matchCode = matchUri(uri);
    if (matchCode <= 0 || matchCode > 9)
    {
      return null;
    }
    synchronized (getLock(matchCode))
    {
      SQLiteDatabase db = getDatabase(getContext(), matchCode);
      db.insert(getTableName(matchCode), null, values);
    }
    // Returns the request Uri as passed; the new row id from db.insert is not reported.
    return uri;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs)
  {
    int matchCode = matchUri(uri);
    if (matchCode <= 0 || matchCode > 9)
    {
      return -1;
    }
    synchronized (getLock(matchCode))
    {
      SQLiteDatabase db = getDatabase(getContext(), matchCode);
      return db.delete(getTableName(matchCode), selection, selectionArgs);
    }
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
      String[] selectionArgs)
  {
    int matchCode = matchUri(uri);
    // Update and delete return -1 for a Uri that does not match, and otherwise the count of
    // affected rows.
    if (matchCode <= 0 || matchCode > 9)
    {
      return -1;
    }
    
    synchronized (getLock(matchCode))
    {
      SQLiteDatabase db = getDatabase(getContext(), matchCode);
      return db.update(getTableName(matchCode), values, selection, selectionArgs);
    }    
  }
  
  private int matchUri(Uri uri)
  {
    // Compared by reference with Uri.EMPTY, which getThemeUri returns for unknown codes.
    if (uri == null || Uri.EMPTY == uri)
    {
      return -1;
    }
    return uriMatcher.match(uri);
  }
  
  
  /**
   * Builds the helper on first use and returns null for any code other than 1.
   */
  private SQLiteDatabase getDatabase(Context context, int matchCode)
  {
    SQLiteDatabase db = null;
    
    switch (matchCode)
    {
      case 1:
        if (dbHelper == null)
        {
          dbHelper = new ThemesDbHelper(context);
        }
        
        // On any open failure the database file is deleted and opened once more; a second failure
        // is not caught and reaches the caller.
        try
        {
          db = dbHelper.getWritableDatabase();
        }
        catch (Exception e)
        {
          // try to delete the database if it is corruption
          context.deleteDatabase(ThemesDbHelper.DATABASE_NAME);
          
          // try again
          db = dbHelper.getWritableDatabase();
        }
        break;
    }
    
    return db;
  }
  
  private Object getLock(int matchCode)
  {
    switch (matchCode)
    {
      case 1:
        return lock;
      default:
        return null;
    }
  }
  
  /**
   * Usable before the provider's onCreate runs; only code 1 gives the theme Uri, other values give
   * Uri.EMPTY.
   */
  public static Uri getThemeUri(Context context, int code)
  {
    Uri uri = Uri.EMPTY;
    
    if (baseUri == null)
    {
      String auth = context.getPackageName() + ".ThemesProvider"; 
      baseUri = Uri.parse("content://" + auth);
    }
    
    if (themeUri == null)
    {
      themeUri = Uri.withAppendedPath(baseUri, "theme");
    }

    switch (code)
    {
      case 1:
        uri = themeUri;
        break;
      default:
        break;
    }
    
    return uri;
  }
  
  private String getTableName(int matchCode)
  {
    switch (matchCode)
    {
      case 1:
        return ThemesDbHelper.TABLE_THEMES;
      default:
        return null;
    }
  }
}
