/*
 * Adapts a list of strings to DropDownItemView rows, keeping one selected string and a listener
 * that each row is bound with. setItems replaces the list, while removeItem and setSelectedItem
 * change it later. Each of these refreshes the list view through notifyDataSetChanged. Row views
 * are reused through a ViewHolder stored in each view's tag.
 */
package com.qihoo.gamecenter.sdk.login.plugin.dropdown;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.login.plugin.login.view.DropDownItemView;

import java.util.ArrayList;

public class DropDownAdapter
  extends BaseAdapter
{
  public DropDownItemView.DropDownItemListener listener;
  public Context ctx;
  public ArrayList items;
  public String selectedItem;
  public String style;
  
  public DropDownAdapter(Context context, String style, DropDownItemView.DropDownItemListener listener)
  {
    this.ctx = context;
    this.items = new ArrayList();
    this.style = style;
    this.listener = listener;
  }
  
  public int getCount()
  {
    return this.items.size();
  }
  
  public String getItemAt(int position)
  {
    return (String)this.items.get(position);
  }
  
  public long getItemId(int position)
  {
    return position;
  }
  
  public Object getItem(int position)
  {
    return getItemAt(position);
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder vh;
    if (convertView == null)
    {
      vh = new ViewHolder();
      // New rows are created with the adapter's style; the holder kept in the tag lets recycled
      // views skip this step.
      vh.itemView = new DropDownItemView(this.ctx, this.style);
      vh.itemView.setTag(vh);
      convertView = vh.itemView;
    }
    else
    {
      vh = (ViewHolder)convertView.getTag();
    }
    // Every row is rebound on each call with the selected string, the listener, its position and
    // the current item count.
    vh.itemView.bind((String)this.items.get(position), this.selectedItem, this.listener, position, this.items.size());
    return convertView;
  }
  
  public void removeItem(String item)
  {
    // Selection moves to the first remaining item only when the removed item was selected and
    // something is left. Removing the last item leaves selectedItem pointing at the removed
    // string.
    if ((this.items.remove(item)) && (this.selectedItem != null) && (this.selectedItem.equals(item)) && (this.items.size() > 0)) {
      this.selectedItem = ((String)this.items.get(0));
    }
    notifyDataSetChanged();
  }
  
  public void setItems(String[] items, String selectedItem)
  {
    // A null or empty array is ignored, leaving the old items and selection in place rather than
    // clearing them.
    if ((items == null) || (items.length == 0)) {
      return;
    }
    this.items.clear();
    this.selectedItem = selectedItem;
    for (String item : items) {
      this.items.add(item);
    }
    notifyDataSetChanged();
  }
  
  public void setSelectedItem(String selectedItem)
  {
    this.selectedItem = selectedItem;
    notifyDataSetChanged();
  }
  
  public static class ViewHolder
  {
    public DropDownItemView itemView;
  }
}
