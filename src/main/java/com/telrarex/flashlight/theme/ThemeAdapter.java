/*
 * Binds theme rows to grid cells with a logo, a name and a state button, and reports taps on the
 * logo and the button to a ThemeClickListener as a theme id and an action type. Cell data is read
 * by position from ThemeRepository.getAllThemes on every bind, while the item count comes from the
 * constructor's list, so both lists must match in order and size. Each cell keeps a ViewHolder as
 * its tag, which getView and refreshItemState both read.
 */
package com.telrarex.flashlight.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrarex.flashlight.soslight.R;

import java.util.ArrayList;

public class ThemeAdapter extends ArrayAdapter
{
  private Context       context;
  /**
   * Read at tap time rather than bind time, so a listener set after the grid is drawn still gets
   * taps; while it is null, taps do nothing.
   */
  private ThemeClickListener    listener;
  
  private String        logTag   = "ThemesAdapter";
  
  public ThemeAdapter(Context context, ArrayList<ThemeItem> models)
  {
    super(context, 0, models);
    this.context = context;
  }

  /**
   * Rebinds the state of the item at the given grid position, read as getView reads it; an item
   * that is not shown has no child to rebind, and failures are only printed.
   */
  public void refreshItemState(GridView parent, int position)
  {
    // refresh the theme
    try
    {
      // Only visible cells have child views, so the child index is the position minus the first
      // visible position; position 7 with 5 first visible is child 2.
      View child = parent.getChildAt(position - parent.getFirstVisiblePosition());
      ViewHolder holder = (ViewHolder) child.getTag();
      bindStateView(holder.state, ThemeRepository.getInstance(context).getAllThemes().get(position));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
  }
  
  public static class ViewHolder
  {
    public ImageView logo;
    public TextView  name;
    public TextView  state;
  }
  
  @Override
  public View getView(int position, View view, ViewGroup parent)
  {
    ThemeRepository repo = ThemeRepository.getInstance(context); 
    ArrayList<ThemeItem> list = repo.getAllThemes();
    final ThemeItem model = list.get(position);

    ViewHolder holder;
    // A recycled cell already carries its ViewHolder as tag, so inflation and view lookups run
    // only for new cells.
    if (view == null)
    {
      LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.theme_item, null);
      
      holder = new ViewHolder();
      holder.logo = view.findViewById(R.id.theme_logo);
      holder.name = view.findViewById(R.id.theme_name);
      holder.state = view.findViewById(R.id.theme_state);
      
      view.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) view.getTag();
    }
    
    // The drawable name is the theme's file plus "_logo": a file "neon" looks up drawable
    // neon_logo in this package.
    int resDrawable = context.getResources().getIdentifier(model.getFile() + "_logo", "drawable", context.getPackageName());
    
    holder.logo.setImageResource(resDrawable);
    holder.logo.setOnClickListener(new View.OnClickListener() {      
      @Override
      public void onClick(View v)
      {
        // Theme -1 sends type 1 from a logo tap, the same type the state button sends; every other
        // theme sends type 0.
        if (model.getId() == -1 && listener != null)
        {
          listener.onThemeAction(model.getId(), 1);
        }
        else
        {
          if (listener != null)
          {
            listener.onThemeAction(model.getId(), 0);
          }
        }
      }
    });
    holder.name.setText(model.getName());
    
    // state button
    bindStateView(holder.state, model);
    
    return view;
  }
  
  public void setListener(ThemeClickListener listener)
  {
    this.listener = listener;
  }

  private void bindStateView(TextView stateView, final ThemeItem model)
  {    
    stateView.setOnClickListener(new View.OnClickListener() {      
      @Override
      public void onClick(View v)
      {
        if (listener != null)
        {
          listener.onThemeAction(model.getId(), 1);
        }
      }
    });
    
    // Fetched for every state, though only the state 0 and 1 texts of themes other than 0 show it.
    int remainingDays = ThemeRepository.getInstance(context).getRemainingDays(model.getId());
    
    if (model.getState() == 0) // shown as used, button disabled
    {
      if (model.getId() != 0) // no day count for the default theme
      {
        stateView.setText(formatDays("Used", remainingDays));
      }
      else
      {
        stateView.setText("Used");
      }
      
      stateView.setBackgroundResource(R.drawable.theme_item_state_disable_bg);
      stateView.setEnabled(false);
      
    }        
    else if (model.getState() == 1) // can be used
    {
      stateView.setBackgroundResource(R.drawable.theme_item_state_normal_bg);
      stateView.setEnabled(true);
      
      if (model.getId() != 0) // no day count for the default theme
      {
        stateView.setText(formatDays("Use", remainingDays));
      }
      else
      {
        stateView.setText("Use");
      }
    }
    else if (model.getState() == 3) // try only
    {
      stateView.setBackgroundResource(R.drawable.theme_item_state_normal_bg);
      stateView.setEnabled(true);
      stateView.setText("Try it");
    }
    else // locked
    {
      stateView.setBackgroundResource(R.drawable.theme_item_state_normal_bg);
      stateView.setEnabled(true);
      stateView.setText("Unlock");
      
    }       

  }
  
  /**
   * Singular up to 1: ("Use", 3) gives Use(3days), ("Used", 1) gives Used(1day) and 0 days gives
   * 0day.
   */
  private String formatDays(String tag, int days)
  {
    if (days <= 1)
    {
      return tag +  "(" + days + "day)";
    }
    else
    {
      return tag +  "(" + days + "days)";
    }
    
  }
}
