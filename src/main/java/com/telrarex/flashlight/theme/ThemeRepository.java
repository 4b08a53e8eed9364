/*
 * Keeps theme rows in the themes content provider and merges them with the bundled JSON asset. The
 * single instance, built on the first getInstance, reads the asset and runs loadThemes, which
 * decides each listed theme's state and date from what is stored and writes it back through
 * saveTheme. Each read method runs a fresh provider query, and getRemainingDays turns a theme's
 * stored date into the days left out of seven.
 */
package com.telrarex.flashlight.theme;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.telrarex.flashlight.util.LogUtils;
import com.telrarex.flashlight.util.DeviceUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeRepository
{
  private static ThemeRepository instance;
  private static final String logTag = "ThemeRepository";
  
  private static String assetName = "themes_property.json";
  private Context context;
  
  /**
   * Synchronized so only one instance is built; it holds the application context, and later calls
   * ignore their argument.
   */
  public static synchronized ThemeRepository getInstance(Context context)
  {
    if (instance == null)
    {
      instance = new ThemeRepository(context.getApplicationContext());
    }
    
    return instance;
  }
  
  private ThemeRepository(Context context)
  {
    this.context = context;
    
    // load the themes info from json file
    String jsonString = readAsset(context);   
    loadThemes(context, jsonString); 
  }
  
  /**
   * Each entry is saved inside the loop, so checks on later entries see rows written for earlier
   * ones. Missing JSON fields read as id 0 and empty strings. A parse error stops the loop but
   * keeps rows already saved, and an empty asset string saves nothing.
   */
  public void loadThemes(Context context, String jsonString)
  {
    try
    {
      JSONArray themes = new JSONArray(jsonString);
      int nums = themes.length();
      for (int i = 0; i < nums; i++)
      {
        JSONObject obj = themes.getJSONObject(i);
        int id = obj.optInt("id");
        String name = obj.optString("name");
        String file = obj.optString("file");
        
        // Theme 0 gets state 0 with no date when the table is empty or the first stored state 0
        // row has no days left; the second test runs only on a non-empty table. Example: on a
        // first run listing id 0 after other themes, those are already saved with state 0 and no
        // date, so the first state 0 row has 7 days, the test fails and id 0 takes the general
        // path below.
        String ud = "";
        int state = 0;
        // default theme with nothing stored yet, or whose first theme of state 0 has no days left
        if (id == 0 && (getAllThemes().size() <= 0
            || getRemainingDays(getThemesByState(0).get(0).getId()) <= 0))
        {
          ud = "";
          state = 0;
        }
        else if (id == -1)
        {
          // Theme -1 is always reset to try-only with no date, whatever is stored.
          ud = "";
          state = 3;  // state = 3 is try only.
        }
        else
        {
          // A stored theme keeps its date and state only if the state is 0 or 1 and days remain,
          // where an empty date counts as 7 days; an expired theme, any other state, or a theme
          // not yet stored is reset to state 0 with no date.
          ThemeItem theme = getTheme(id);
          if (theme != null)
          {
            if (theme.getState() == 1 || theme.getState() == 0)
            {
              if (getRemainingDays(id) > 0)
              {
                ud = theme.getUserData();
                state = theme.getState();
              }
              else
              {
                ud = "";
                state = 0;
              }
            }
            else
            {
              ud = "";
              state = 0;
            }
            
          }
          else
          {
            ud = "";
            state = 0;
          }
        }
        
        saveTheme(new ThemeItem(id, name, file, ud, state));
        
      }      
    }
    catch (JSONException e)
    {
      LogUtils.logDebug(logTag, "JSON parse Exception :" + e.getMessage());
      return;
    }
  }
  
  // read from asset file.
  private String readAsset(Context context)
  {
    // Reads the whole asset 4 KB at a time and decodes it with the platform default charset; an
    // IOException yields an empty string, which loadThemes then fails to parse.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    String content = "";
    
    BufferedInputStream bis = null;
    try
    {
      bis = new BufferedInputStream(context.getAssets().open(assetName));
      byte[] buffer = new byte[1024 * 4];
      int n = 0;
      while ((n = bis.read(buffer)) > 0)
      {
        out.write(buffer, 0, n);
      }
      
      content = out.toString();
    }
    catch (IOException ex)
    {
      content = "";
      LogUtils.logDebug(logTag, ex.getMessage());
    }
    finally
    {
      closeQuietly(bis);
    }
    
    return content;
  }
  
  private void closeQuietly(Closeable closeable)
  {
    if (closeable == null)
    {
      return;
    }
    
    try
    {
      closeable.close();
    }
    catch (IOException ex)
    {
    }
  }
  
  /**
   * Days since the stored date are counted as whole days up to today, and a future date or one
   * more than 7 days back counts as 7. Example: a date 3 days ago leaves 4, one 7 days ago leaves
   * 0, and an empty date leaves the full 7. The theme must already be stored, since its row is
   * read first.
   */
  public int getRemainingDays(int themeId)
  {
    int remainingDays = 0;
    
    GregorianCalendar start = new GregorianCalendar();
    GregorianCalendar end = new GregorianCalendar();
    
    ThemeItem theme = getTheme(themeId);
    String logTime = theme.getUserData(); 
    
    if (!TextUtils.isEmpty(logTime))
    {
      start.setTime(DeviceUtils.parseDate(logTime));
      end.setTime(DeviceUtils.parseDate(DeviceUtils.today()));

      long milDiff = end.getTimeInMillis() - start.getTimeInMillis();

      // 86,400,000 ms per day; integer division truncates toward zero, so a gap of under a day in
      // either direction gives 0.
      int daysSinceTheme = (int) (milDiff / (24 * 60 * 60 * 1000));
      // out of range counts as the full 7 days
      if (daysSinceTheme < 0 || daysSinceTheme > 7)
      {
        daysSinceTheme = 7;
      }

      remainingDays = 7 - daysSinceTheme;
    }
    else
    {
      remainingDays = 7;
    }
    
    return remainingDays;
  }

  /**
   * Inserts when no row has this id, otherwise updates every row with it. Name and file are
   * written only when non-empty, so an empty one keeps the stored value; date and state are always
   * written. Errors are only logged.
   */
  public void saveTheme(ThemeItem theme)
  {
    ContentValues values = new ContentValues();
    values.put(ThemesDbHelper.THEMES_COLUMN_TI, theme.getId());
    if (!TextUtils.isEmpty(theme.getName()))
    {
      values.put(ThemesDbHelper.THEMES_COLUMN_NAME, theme.getName());
    }
    if (!TextUtils.isEmpty(theme.getFile()))
    {
      values.put(ThemesDbHelper.THEMES_COLUMN_FILE, theme.getFile());
    }

    values.put(ThemesDbHelper.THEMES_COLUMN_UD, theme.getUserData());
    values.put(ThemesDbHelper.THEMES_COLUMN_STATE, theme.getState());

    try
    {
      if (getTheme(theme.getId()) == null)
      {
        context.getContentResolver().insert(ThemesProvider.getThemeUri(context, 1), values);
      }
      else
      {
        String selection = ThemesDbHelper.THEMES_COLUMN_TI + "=?";
        String[] selectionArgs = new String[] { String.valueOf(theme.getId()) };

        context.getContentResolver().update(ThemesProvider.getThemeUri(context, 1), values, selection, selectionArgs);

      }
    }
    catch (Exception e)
    {
      LogUtils.logDebug(logTag, e.getMessage());
    }

  }
  
  public ArrayList<ThemeItem> getAllThemes()
  {
    ArrayList<ThemeItem> themeList = new ArrayList<>();

    Cursor cursor = null;
    try
    {
      // With no projection the cursor holds every column in table order, so after _id at 0 come
      // ti, name, file, ud and state; a null cursor or an error leaves the list empty or partial.
      cursor = context.getContentResolver().query(ThemesProvider.getThemeUri(context, 1), null, null, null, null);
      while (cursor != null && cursor.moveToNext())
      {
        int ti = cursor.getInt(1);
        String name = cursor.getString(2);
        String file = cursor.getString(3);
        String ud = cursor.getString(4);
        int state = cursor.getInt(5);

        ThemeItem theme = new ThemeItem(ti, name, file, ud, state);
        themeList.add(theme);
      }
    }
    catch (Exception e)
    {
      LogUtils.logDebug(logTag, e.getMessage());
    }
    finally
    {
      if (cursor != null && !cursor.isClosed())
      {
        cursor.close();
      }
    }

    return themeList;
  }

  public ThemeItem getTheme(int ti)
  {
    ThemeItem theme = null;

    String name = "";
    String file = "";
    String ud = "";
    int state = 0;

    String[] projection = new String[] { ThemesDbHelper.THEMES_COLUMN_TI, ThemesDbHelper.THEMES_COLUMN_NAME, ThemesDbHelper.THEMES_COLUMN_FILE, ThemesDbHelper.THEMES_COLUMN_UD, ThemesDbHelper.THEMES_COLUMN_STATE };
    String selection = ThemesDbHelper.THEMES_COLUMN_TI + "=?";
    String[] selectionArgs = new String[] { String.valueOf(ti) };

    Cursor cursor = null;
    try
    {
      // This projection starts at ti, so name is index 1. If several rows share the id, the last
      // one read wins; no row gives null.
      cursor = context.getContentResolver().query(ThemesProvider.getThemeUri(context, 1), projection, selection, selectionArgs, null);
      while (cursor != null && cursor.moveToNext())
      {
        name = cursor.getString(1);
        file = cursor.getString(2);
        ud = cursor.getString(3);
        state = cursor.getInt(4);

        theme = new ThemeItem(ti, name, file, ud, state);
      }
    }
    catch (Exception e)
    {
      LogUtils.logDebug(logTag, e.getMessage());
    }
    finally
    {
      if (cursor != null && !cursor.isClosed())
      {
        cursor.close();
      }

    }

    return theme;
  }

  /**
   * Rows come in whatever order the provider returns them, as no sort order is passed; loadThemes
   * relies on the first one.
   */
  public ArrayList<ThemeItem> getThemesByState(int state)
  {
    ArrayList<ThemeItem> themeList = new ArrayList<>();

    String[] projection = new String[] { ThemesDbHelper.THEMES_COLUMN_TI, ThemesDbHelper.THEMES_COLUMN_NAME, ThemesDbHelper.THEMES_COLUMN_FILE, ThemesDbHelper.THEMES_COLUMN_UD, ThemesDbHelper.THEMES_COLUMN_STATE };
    String selection = ThemesDbHelper.THEMES_COLUMN_STATE + "=?";
    String[] selectionArgs = new String[] { String.valueOf(state) };

    Cursor cursor = null;
    try
    {
      cursor = context.getContentResolver().query(ThemesProvider.getThemeUri(context, 1), projection, selection, selectionArgs, null);
      while (cursor != null && cursor.moveToNext())
      {
        int ti = cursor.getInt(0);
        String name = cursor.getString(1);
        String file = cursor.getString(2);
        String ud = cursor.getString(3);
        int ts = cursor.getInt(4);

        ThemeItem theme = new ThemeItem(ti, name, file, ud, ts);
        themeList.add(theme);
      }
    }
    catch (Exception e)
    {
      LogUtils.logDebug(logTag, e.getMessage());
    }
    finally
    {
      if (cursor != null && !cursor.isClosed())
      {
        cursor.close();
      }

    }

    return themeList;
  }
}
