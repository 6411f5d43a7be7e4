/*
 * Supplies the rows of a searchable stock list: each row shows an item's name, barcode, quantity,
 * value and an optional photo, with edit, history and photo buttons that report to the host
 * activity. The adapter keeps the full list and a filtered list; getCount, getItem and getView all
 * read the filtered one, which starts as the same list object as the full one. filter rebuilds the
 * filtered list and stores the search text so colorText can highlight it in each bound row. The
 * constructor sorts the list by name, reads once whether prices are shown, and initialises the
 * shared image loader used for photos.
 */
package com.telbenor.lomag.warehousemanagement.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.WarehouseManagementApplication;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.StockFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StockAdapter extends BaseAdapter{
	private final static String TAG = StockAdapter.class.getName();
	private List<Item> mData = new ArrayList<Item>();
	/**
	 * The same object as mData until filter is first called, then a separate sorted list.
	 */
	private List<Item> mDataFiltered;
	private FragmentActivity context;
	private StockFragment.StockListener mListener;
	/**
	 * When false, the edit and history buttons are removed from every row.
	 */
	private boolean isStock;
	private boolean includePrice;
	/**
	 * Last text given to filter; colorText highlights it, and while it is null nothing is
	 * highlighted.
	 */
	private String fillteredText;
	ImageLoaderConfiguration config;

	public StockAdapter(FragmentActivity context, List<Item> data, boolean isStock, ListView listView) {
		this.context = context;
		
		// Verify that the host activity implements the callback interface
        try {
            // Keep the listener so we can send events to the host
            mListener = (StockFragment.StockListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement StockListener");
        }
		mData = data;
		mDataFiltered = data;
		Collections.sort(data, new ItemComparator());
		this.isStock = isStock;
		Database db = new Database(context);
		includePrice = db.isPriceIncluded();
		db.close();
		// The image loader is a process-wide singleton; it is set up here before getView asks it
		// to display photos.
		config = new ImageLoaderConfiguration.Builder(context).build();
        ImageLoader.getInstance().init(config);
	}

	private SpannableString colorText(String itemName) {
		SpannableString newName = new SpannableString(itemName);
		if (fillteredText != null) {
			int textLength = fillteredText.length();
			if (textLength > 0) {
				// Only the first match is marked, compared without case. For "Steel Bolt" and
				// filter text "bolt", indexOf gives 6, so characters 6 up to 10 get the background
				// colour.
				int start = itemName.toLowerCase().indexOf(fillteredText.toLowerCase());
				if (start != -1) {
					BackgroundColorSpan fcs = new BackgroundColorSpan(context.getResources().getColor(R.color.summary_color));
					newName.setSpan(fcs, start, textLength + start, 0);
				}
			}
		}
		return newName;
	}

	public static int dpToPx(Context context, int dp) {
		// Scales by the screen's horizontal dots per inch over the 160 dpi baseline; on a 320 xdpi
		// screen, 10 dp becomes 20 px.
		float px = dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
		return Math.round(px);
	}
	
	/**
	 * Appends to the full list without sorting; it shows in the filtered list at once only while
	 * both fields hold the same list, otherwise after the next filter call.
	 */
	public void addItem(Item item) {
		mData.add(item);
		notifyDataSetChanged();
	}
	
	/**
	 * Keeps items whose barcode or name contains the text, ignoring case; an empty string keeps
	 * every item. The text must not be null, since toLowerCase is called on it. Only the list is
	 * rebuilt here; rows are redrawn when notifyDataSetChanged is next called.
	 */
	public void filter(String text) {
		fillteredText = text;
		mDataFiltered = new ArrayList<Item>();
		for (Item item : mData) {
			if (item.getBarcode().toLowerCase().contains(text.toLowerCase()) 
					|| item.getName().toLowerCase().contains(text.toLowerCase()) ) {
				mDataFiltered.add(item);
			}
		}
		Collections.sort(mDataFiltered, new ItemComparator());
		
	}

	@Override
	public int getCount() {
		return mDataFiltered.size();
	}

	/**
	 * Returns the field itself, so callers see the same list the adapter draws from.
	 */
	public List<Item> getFilteredData() {
		return mDataFiltered;
	}

	@Override
	public Item getItem(int position) {
		return mDataFiltered.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		StockItemViewHolder holder;

		// Reuse a given view, or inflate a new one from the inflater service, and create a holder to cache the views inside.
		if (view == null) {
			holder = new StockItemViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.stock_element, null);
			holder.itemName = (TextView) view.findViewById(R.id.textViewItemName);
			holder.itemBarcode = (TextView) view.findViewById(R.id.textViewItemBarcode);
			holder.itemValue = (TextView) view.findViewById(R.id.textViewItemValue);
			holder.itemCount = (TextView) view.findViewById(R.id.textViewItemCount);
			holder.itemCountUnit = (TextView) view.findViewById(R.id.textViewItemUnit);
			holder.itemValueLabel = (TextView) view.findViewById(R.id.textViewItemValueLabel);
			holder.itemEditImage = (ImageView) view.findViewById(R.id.imageViewItemEdit);
			holder.itemHistory = (ImageView) view.findViewById(R.id.imageViewItemHistory);
			holder.itemImage = (ImageView) view.findViewById(R.id.imageViewItemPhoto);
			
			view.setTag(holder);
			
		// If an existing view is being reused, get the stockViewHolder from the view's tag
		} else {
			holder = (StockItemViewHolder) view.getTag();
			// Hides the photo left from this row's previous item until the new item's image is
			// handled below.
			holder.itemImage.setVisibility(View.INVISIBLE);
		}
		// Positions index the filtered list, matching getCount and getItem.
		final Item stockItem = mDataFiltered.get(position);
		SpannableString newBarcode = colorText(stockItem.getBarcode());
		SpannableString newName =  colorText(stockItem.getName());
		
		holder.itemBarcode.setText(newBarcode);
		holder.itemCount.setText(String.format("%.2f", stockItem.getQuantity()));
		holder.itemCountUnit.setText(stockItem.getUnit());
		holder.itemName.setText(newName);
		double value = stockItem.getValue();
		holder.itemValue.setText(String.format("%.2f", value));
		if (!includePrice) {
			holder.itemValue.setVisibility(View.INVISIBLE);
			holder.itemValueLabel.setVisibility(View.INVISIBLE);
		}
		// In a non-stock list the edit and history buttons take no space at all (GONE).
		if (!isStock) {
			holder.itemEditImage.setVisibility(View.GONE);
			holder.itemHistory.setVisibility(View.GONE);
		} else {
			holder.itemEditImage.setVisibility(View.VISIBLE);
			holder.itemHistory.setVisibility(View.VISIBLE);
		}
		// Each listener captures this row's current item and replaces the listener from the row's
		// previous use.
		holder.itemEditImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onEditButtonClick(stockItem);
				
			}
		});
		holder.itemHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onHistoryButtonClick(stockItem.getId());
			}
		});
		holder.itemImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onImageButtonClick(stockItem.getImagePath());
			}
		});
		// A null or empty path collapses the photo view so the row leaves no gap.
		if (stockItem.getImagePath() != null && !stockItem.getImagePath().equals("")) {
			holder.position = position;
			DisplayImageOptions options = new DisplayImageOptions.Builder()
	            .showImageOnLoading(android.R.color.transparent)
	            .showImageForEmptyUri(android.R.color.transparent)
	            .showImageOnFail(android.R.color.transparent)
	            .cacheInMemory(true)
	            .cacheOnDisk(true)
	            .considerExifParams(true)
	            .bitmapConfig(Bitmap.Config.RGB_565)
	            .build();
			ImageLoader.getInstance().displayImage("file://" + stockItem.getImagePath(), holder.itemImage, options);
			holder.itemImage.setVisibility(View.VISIBLE);				
        } else {
        	holder.itemImage.setVisibility(View.GONE);
        }

		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	private class StockItemViewHolder {
		protected TextView itemName;
		protected TextView itemBarcode;
		protected TextView itemValue;
		protected TextView itemCount;
		protected TextView itemCountUnit;
		protected TextView itemValueLabel;
		protected ImageView itemEditImage;
		protected ImageView itemHistory;
		protected ImageView itemImage;
		protected int position;
	}
	
	public class ItemComparator implements Comparator<Item> {
		@Override
		public int compare(Item item1, Item item2) {
			return item1.getName().compareTo(item2.getName());
		}
	}

	
	/**
	 * Decodes a photo scaled to the row's height off the main thread, then shows it only if the
	 * holder still belongs to the row it was started for.
	 */
	private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
	    
	    private int mPosition;    
	    private StockItemViewHolder mHolder;
	    private String path;
	    int targetH;
	         
		public ThumbnailTask(int position, StockItemViewHolder holder, String path, int targetH) {
	        mPosition = position;
	        mHolder = holder;
	        this.path = path;
	        this.targetH = targetH;
	    }

	    
		@Override
	    protected Bitmap doInBackground(Void... arg0) {
	    	Log.i(WarehouseManagementApplication.class.getName(), "starting getting picture for pos:" + mPosition + " " + mHolder.position);
	    	
			// Get the height of the View
			int targetH = mHolder.itemImage.getHeight();
			// Before layout the view's height is 0, so the height given to the constructor is used
			// instead.
			if (targetH == 0) {
				targetH = this.targetH;
			}
			
			// Get the dimensions of the bitmap
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// With inJustDecodeBounds set, this first decode reads only the image size without
			// allocating pixels.
			bmOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, bmOptions);
			int photoH = bmOptions.outHeight;
			int photoW = bmOptions.outWidth;
			
			// Determine how much to scale down the image
			int scaleFactor = photoH/targetH;
			
			// Decode the image file into a Bitmap sized to fill the view
			bmOptions.inJustDecodeBounds = false;
			bmOptions.inSampleSize = scaleFactor;
			bmOptions.inPurgeable = true;
			
			return BitmapFactory.decodeFile(path, bmOptions);
	    }

	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	    	Log.i(WarehouseManagementApplication.class.getName(), "finished getting picture for pos:" + mPosition + " " + mHolder.position);
	        // getView gives a recycled holder a new position, so a result for an older row is
	        // dropped rather than showing the wrong photo.
	        if (mHolder.position == mPosition) {
	        	mHolder.itemImage.setImageBitmap(bitmap);
	        	mHolder.itemImage.setVisibility(View.VISIBLE);
	        }
	    }
	}
}
