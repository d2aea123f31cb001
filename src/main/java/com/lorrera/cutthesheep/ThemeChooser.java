package com.lorrera.cutthesheep;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List dialog of items. Subclasses fill items in createItems, which the constructor calls before
 * the adapter is built, so subclass field initialisers haven't run yet.
 */
public class ThemeChooser implements View.OnClickListener
{
	MainMenuActivity activity = null;
	Dialog dialog = null;
	ListView list = null;
	EfficientAdapter adapter = null;
	View.OnClickListener onClickListener = null;
	ArrayList<ItemData> items = null;	
	
	public class ItemData
	{
		public ItemData(String atitle, String adescription, int aimageId)
		{
			title = atitle;
			description = adescription;
			imageId = aimageId;
		}
		
        String title;
        String description;
        int imageId;
	};
	
	public ThemeChooser(Activity a)
	{
		// Only a MainMenuActivity may be passed; any other Activity throws ClassCastException.
		activity = (MainMenuActivity) a;
		onClickListener = this;
		dialog = new Dialog(a);
		dialog.setContentView(R.layout.g0_themedialog);
		dialog.setTitle(a.getString(R.string.g0_themes));
		
		createItems();
		
		list = (ListView)dialog.findViewById(R.id.list);
		adapter = new EfficientAdapter(a.getApplicationContext(), items);
		list.setAdapter(adapter);
	}
	
	public void createItems()
	{
		items = new ArrayList<ItemData>();
	}
	
	public void show()
	{
		dialog.show();
	}
	
	@Override
	public void onClick(View v) 
	{
		// The base click hides the dialog but keeps it, so show() can reopen it.
		dialog.hide();
	}
	
	private class EfficientAdapter extends BaseAdapter 
	{
	    private LayoutInflater mInflater;
	    private ArrayList<ItemData> mItems;

	    public EfficientAdapter(Context context, ArrayList<ItemData> items) 
	    {
	        // Cache the LayoutInflate to avoid asking for a new one each time.
	        mInflater = LayoutInflater.from(context);
	        mItems = items;
	    }
	    
	    /**
	     * The number of items in the list is determined by the number of items
	     * in our array.
	     *
	     * @see android.widget.ListAdapter#getCount()
	     */
	    public int getCount() {
	        return mItems.size();
	    }

	    /**
	     * Returns the item at the given position.
	     *
	     * @see android.widget.ListAdapter#getItem(int)
	     */
	    public ItemData getItem(int position) {
	        return mItems.get(position);
	    }

	    /**
	     * Use the array index as a unique id.
	     *
	     * @see android.widget.ListAdapter#getItemId(int)
	     */
	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * Make a view to hold each row.
	     *
	     * @see android.widget.ListAdapter#getView(int, android.view.View,
	     *      android.view.ViewGroup)
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // A ViewHolder keeps references to children views to avoid unneccessary calls
	        ViewHolder holder;

	        if (convertView == null) 
	        {
	            convertView = mInflater.inflate(R.layout.g0_listviewitem, null);

	            // Creates a ViewHolder and store references to the three children views
	            holder = new ViewHolder();
	            holder.title = (TextView) convertView.findViewById(R.id.lviTitle);
	            holder.description = (TextView) convertView.findViewById(R.id.lviDescription);
	            holder.image = (ImageView) convertView.findViewById(R.id.lviImage);
	            
	            // Listeners are attached once per inflated row. Recycled rows keep them and only
	            // their position tags are updated.
	            holder.title.setOnClickListener(onClickListener);
	            holder.description.setOnClickListener(onClickListener);
	            holder.image.setOnClickListener(onClickListener);
	            
	            convertView.setTag(holder);
	        } 
	        else {
	            // Get the ViewHolder back to get fast access to the TextViews.
	            holder = (ViewHolder) convertView.getTag();
	        }

            // The tags are reset on every bind because recycled views would otherwise report the
            // row they showed before.
            holder.image.setTag(position);
            holder.title.setTag(position);
            holder.description.setTag(position);
            
	        // Bind the data efficiently with the holder.
	        ItemData data = mItems.get(position);
	        holder.title.setText(Html.fromHtml(data.title));
	        holder.description.setText(Html.fromHtml(data.description));
	        // An imageId of -1 leaves the recycled view's old image in place.
	        if (data.imageId != -1)
	        	holder.image.setImageDrawable(activity.getResources().getDrawable(data.imageId));
	        // Lets links in the HTML description be tapped.
	        holder.description.setMovementMethod(LinkMovementMethod.getInstance());
	        return convertView;
	    }

	    class ViewHolder 
	    {
	        TextView title;
	        TextView description;
	        ImageView image;
	    }
	}
}
