/*
 * Receives a tapped theme's id and action type, 0 or 1.
 */
package com.telrarex.flashlight.theme;

public interface ThemeClickListener
{
  public void onThemeAction(int themeId, int type);
}
