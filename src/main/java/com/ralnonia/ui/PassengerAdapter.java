/*
 * Shows one row per passenger, each with a name and a toggle. Tapping a toggle updates the row's
 * entry and posts an add or remove request to the server in the background. It also changes two
 * shared static lists: TripHome.arActivePassenger, the Ids that count as selected, and
 * PassengerList.item_selectedpassinger, copies of the selected entries. When a row is drawn, its
 * passenger's Id being in the active list forces the toggle on, so selections made in another list
 * carry over.
 */
package com.ralnonia.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralnonia.ui.R;
import com.ralnonia.bean.PassengerActiveDTO;
import com.ralnonia.bean.PassengerDTO;
import com.ralnonia.bean.PassengerGroupDTO;
import com.ralnonia.http.HttpRequest;
import com.ralnonia.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PassengerAdapter extends BaseAdapter {
	/**
	 * Static, so each constructor replaces the list that every instance of this adapter reads;
	 * getCount and getView index into it by row position.
	 */
	public static ArrayList<PassengerDTO> item;
	private Context context = null;
	public static final int THUMBNAIL_WIDTH = 66;
	public static final int THUMBNAIL_HEIGHT = 48;

	public PassengerAdapter(Context c, ArrayList<PassengerDTO> item1) {
		context = c;
		item = item1;
	}
	public PassengerAdapter(PassengerList c, ArrayList<PassengerGroupDTO> arPassengerGroupDTO) {
		context = c;
		item = item;
	}
	/**
	 * When item is null, size() throws, the exception is caught and printed, and the count stays
	 * 0, so the list shows no rows.
	 */
	public int getCount() {
		int count = 0;
		try {
		count = item.size();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return count;
	}

	/**
	 * Returns the position itself, not the passenger at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		// A new row is inflated on every call, so each row gets its own toggle and a fresh
		// listener bound to this position.
		View v = ((LayoutInflater) context.getSystemService("layout_inflater"))
				.inflate(R.layout.passenger_list_row, null);
		final ToggleButton tb = (ToggleButton) v.findViewById(R.id.toggle);
			
		// Starts from the entry's own flag; the loop below can only turn it on, never off.
		tb.setChecked(item.get(position).isSelected);
		
		if (TripHome.arActivePassenger.size() > 0)
		{
			for (int i = 0; i < TripHome.arActivePassenger.size(); i++)
			{
				// A match marks the entry selected with state 1 even when its own flag was false,
				// so a choice made in another list shows here.
				if (TripHome.arActivePassenger.get(i).Id == item.get(position).Id)
				{
					item.get(position).isSelected =true;
					item.get(position).state = 1;
					tb.setChecked(true);
				}
			}
		}
		tb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// By the time onClick runs the toggle has already flipped, so this branch handles
				// a tap that switched it on.
				if (tb.isChecked())
				{
					
					item.get(position).isSelected = true;
					item.get(position).state = 1;
					tb.setChecked(true);
					// Into the active list too, so the rows of another list (a group, all) show it ticked.
					PassengerActiveDTO active = new PassengerActiveDTO();
					active.Id = item.get(position).Id;
					TripHome.arActivePassenger.add(active);
					PassengerDTO pd = new PassengerDTO();	
					// These fields are read from the row's own entry in item (the shown list,
					// which a search may have narrowed).
					pd.Id = item.get(position).Id;
					pd.firstName = item.get(position).firstName;
					pd.lastName = item.get(position).lastName;
					pd.state = item.get(position).state;
					
					// The check depends on how PassengerDTO defines equality, since pd is a new
					// object holding copies of the entry's fields.
					if (!PassengerList.item_selectedpassinger.contains(pd))
					{
							PassengerList.item_selectedpassinger.add(pd);
							Log.i(" ADDED PASSINGER","" +
							" NAME  " +TripHome.arPassenger.get(position).firstName +
							" ID  "+TripHome.arPassenger.get(position).Id);
					}
					// Runs off the UI thread; the first argument is the Id as a string, and "add"
					// selects the AddPassenger call.
					new ServiceHelper().execute(new String[] {item.get(position).Id+"","add"});
					Log.i("SELECTED PASSINGER","" +
							" NAME  " +TripHome.arPassenger.get(position).firstName +
							" ID  "+TripHome.arPassenger.get(position).Id);
				}
				else
				{
					item.get(position).isSelected = false;
					item.get(position).state = 0;
					tb.setChecked(false);
					// Out of the active list too, or the rows would turn it on again when they redraw.
					for (int i = TripHome.arActivePassenger.size() - 1; i >= 0; i--)
						if (TripHome.arActivePassenger.get(i).Id == item.get(position).Id)
							TripHome.arActivePassenger.remove(i);
					Log.i(" DE SELECTED PASSINGER","" +
							" NAME  " +TripHome.arPassenger.get(position).firstName +
							" ID  "+TripHome.arPassenger.get(position).Id);
					// The removal request does not touch the local selected list, which is pruned
					// separately below.
					new ServiceHelper().execute(new String[] {item.get(position).Id+"","remove"});
					for (int i =0;i<PassengerList.item_selectedpassinger.size();i++)
					{
						if (PassengerList.item_selectedpassinger.get(i).Id == item.get(position).Id)
						{
							Log.i(" DELETED PASSINGER","" +
									" NAME  " +PassengerList.item_selectedpassinger.get(i).firstName +
									" ID  "+PassengerList.item_selectedpassinger.get(i).Id);
							// The post-decrement keeps i on the same index after a removal, so the
							// element that shifts into that slot is checked too and every copy of
							// the Id is removed.
							PassengerList.item_selectedpassinger.remove(i--);
						}
					}
				
				}
			}
		});
		TextView tv = (TextView) v.findViewById(R.id.txtName);
		tv.setText(item.get(position).firstName + " "
				+ item.get(position).lastName);
		
		return v;
	}

	/**
	 * Halves with each step away from zero: offset 0 gives 1, offset ±1 gives 0.5, and offset 3
	 * gives 0.125.
	 */
	public float getScale(boolean focused, int offset) {
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));

	}
	
	// Adds or removes a passenger on the server, depending on the task argument
	class ServiceHelper extends AsyncTask<String, Integer, String> {

		/**
		 * params[0] is the passenger Id, sent as the form field personId, and params[1] is the
		 * task; any task other than "add" goes to RemovePassenger. The reply body becomes the
		 * result passed to onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {
			passengerId = params[0];
			task = params[1];
			HttpRequest req = new HttpRequest();
			
			final List<NameValuePair> list = new ArrayList<NameValuePair>();
			Hashtable<String, String> header = new Hashtable<String, String>();
			list.add(new BasicNameValuePair("personId",passengerId));
			
			header.put("Host", "service.fleetapi.example");
			header.put("Content-Type", "application/x-www-form-urlencoded");
			header.put("POST","/Fleet.Core.WebService/Main.asmx/Login HTTP/1.1");
			String result = "";
			
			if (task.equals("add"))
				 result = req.post(Utils.serverURL + "AddPassenger",list,header);
			else
				 result = req.post(Utils.serverURL + "RemovePassenger",list,header);
			
			return result;
		}

		String[] data;
		Dialog dialog;
		int requestType;
		String passengerId;
		Socket s;
		String task;
		DataOutputStream dataOutputStream = null;
		DataInputStream dataInputStream = null;
		ServiceHelper(){
		
		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			// A toast appears only for a reply that begins with "error" once surrounding
			// whitespace is trimmed; any other reply is just logged.
			if (result.trim().startsWith("error"))
				{
					Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
				}
			else
				 		Log.i("Result : ","*****" +  result);
				}
	}
	
}
