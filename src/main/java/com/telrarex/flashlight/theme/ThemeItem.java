/*
 * Holds one theme row as read from or written to the themes table: id, name and file are fixed at
 * construction, while state and user data can change. The adapter shows state 0 as Used, 1 as Use,
 * 3 as Try it and any other value as Unlock.
 */
package com.telrarex.flashlight.theme;

public class ThemeItem
{
  private int themeId;
  private String name;
  private String file;
  private String userData;    // date string, read in ThemeRepository.getRemainingDays
  private int    state;

  public ThemeItem(int themeId, String name, String file, String userData, int state)
  {
    this.themeId = themeId;
    this.name = name;
    this.file = file;
    this.userData = userData;
    this.state = state;
  }
  
  public int getState()
  {
    return state;
  }

  public void setState(int state)
  {
    this.state = state;
  }

  public String getName()
  {
    return name;
  }

  public String getFile()
  {
    return file;
  }

  public int getId()
  {
    return themeId;
  }

  public String getUserData()
  {
    return userData;
  }

  public void setUserData(String userData)
  {
    this.userData = userData;
  }
}
