/*
 * Shows the account's passengers in a list that the user can filter by name or by person group,
 * with a sliding popup of selected passengers and a quick-action menu for other screens and
 * logout. Every server call goes through ServiceHelper: requestType picks the endpoint in
 * doInBackground and the handling in onPostExecute. Parsers fill TripHome's static lists
 * (arPassenger, arPersonGroupDTO), and the list, spinner and search filter read from them. The
 * static item_selectedpassinger is shared with PassingerSelectedAdapter, which reads its rows from
 * it.
 */
package com.ralnonia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralnonia.bean.PassengerDTO;
import com.ralnonia.http.HttpRequest;
import com.ralnonia.parser.PassengerActiveInfoParser;
import com.ralnonia.parser.PassengerGroupDTOParser;
import com.ralnonia.parser.PassengerInfoParser;
import com.ralnonia.util.Constants;
import com.ralnonia.util.Sliding;
import com.ralnonia.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

public class PassengerList extends Activity implements View.OnClickListener{

	
	/**
	 * ServiceHelper compares requestType against this value, REQUEST_TYPE_GET_GROUP (7) and the
	 * Constants types in one chain, so this value must differ from all of them.
	 */
	protected static final int REQUEST_TYPE_GET_PASSENGER_BY_GROUP = 0;
	PassengerAdapter adapter;
	ImageButton menu;
	Sliding popup;
	PassingerSelectedAdapter passingerselectedAdapter;
	ListView listPassenger,selectedpassinger;
	/**
	 * Holds the spinner position, not a server group id; 0 is the header entry that shows every
	 * passenger.
	 */
	static int groupID = 0;
	EditText edtSearch;
	Spinner edtSearchGroup;
	/**
	 * Popup state toggled by showHideview: 0 means hidden, 1 means shown.
	 */
	int key = 0;
	int REQUEST_TYPE_GET_GROUP = 7;
	/**
	 * Static so PassingerSelectedAdapter can read rows straight from it; onCreate replaces it with
	 * an empty list.
	 */
	static ArrayList<PassengerDTO> item_selectedpassinger;
	Context context;
	ImageButton iv_menu,img_btn_back,img_addpass;
	
	
	/**
	 * Action ids checked in the quick-action click listener; only their distinctness matters.
	 */
	private static final int ID_ROUTEHISTORY 	= 11;
	private static final int ID_REPORT_SEND 	= 12;
	private static final int ID_SETTING = 13;
	private static final int ID_ODOMETER = 14;
	private static final int ID_LOGOUT 			= 15;
	private static final int ID_ABOUT 			= 16;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passengerlist);
		
		
		listPassenger = (ListView) findViewById(R.id.list_passenger);
		
		
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.layout_passinger);
		// Attaching the inflated popup layout to mainLayout makes R.id.sliding_popup reachable
		// through findViewById on the next line.
		getLayoutInflater().inflate(R.layout.selected_person_dialog, mainLayout, true); 
		popup = (Sliding) findViewById(R.id.sliding_popup);
		
		menu = (ImageButton) findViewById(R.id.btn_menu);
		menu.setOnClickListener(this);
		
		item_selectedpassinger =  new ArrayList<PassengerDTO>();
		selectedpassinger = (ListView) findViewById(R.id.list_selectedperson);
		
		edtSearchGroup = (Spinner) findViewById(R.id.spnner_persongroup);
		edtSearchGroup.setOnItemSelectedListener(itemSelectedListener);
		
		// The spinner starts with a single placeholder until the REQUEST_TYPE_GET_GROUP task swaps
		// in an adapter with the group names.
		String[] arGroups = new String[1];
		arGroups[0] = getString(R.string.txt_grpsearch);
		
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(PassengerList.this, android.R.layout.simple_spinner_item, arGroups);
		edtSearchGroup.setAdapter(dataAdapter);	
		
		// Groups are fetched once per creation; the "" argument is sent as groupIds together with
		// vehicleId.
		new ServiceHelper(REQUEST_TYPE_GET_GROUP).execute("");
		edtSearchGroup.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With no groups loaded, the spinner is made non-clickable and a toast explains
				// why; returning false leaves the touch to normal handling.
				if (TripHome.arPersonGroupDTO.size() <= 0) {
					edtSearchGroup.setClickable(false);
					Toast.makeText(PassengerList.this, getString(R.string.msg_noPerson) , Toast.LENGTH_LONG).show();
				}
				return false;
			}
		});
		
		
				
			edtSearch = (EditText) findViewById(R.id.edtSearch);
			edtSearch.clearFocus();
			edtSearch.requestFocus();
			edtSearch.addTextChangedListener(tSearch);
			edtSearch.setCursorVisible(true);
			
			
			// The quick-action listener below uses context, and it only runs after onCreate has
			// set it.
			context = PassengerList.this;
			menu = (ImageButton) findViewById(R.id.btn_menu);
			iv_menu = (ImageButton) findViewById(R.id.imgMenu); 
			img_btn_back = (ImageButton) findViewById(R.id.imgBack); 
			img_addpass = (ImageButton) findViewById(R.id.imgAddPass); 
			
			iv_menu.setOnClickListener(this);
			img_btn_back.setOnClickListener(this);
			img_addpass.setOnClickListener(this);
			
			ActionItem itemRoute = new ActionItem(ID_ROUTEHISTORY, "  "+getString(R.string.menu_routehistory)+"        ", getResources().getDrawable(R.drawable.menu_route));
			ActionItem itemReport = new ActionItem(ID_REPORT_SEND, "  "+getString(R.string.menu_sendreport), getResources().getDrawable(R.drawable.menu_reportsend));		
			ActionItem itemSetting = new ActionItem(ID_SETTING, "  "+getString(R.string.menu_setting), getResources().getDrawable(R.drawable.menu_setting));
			ActionItem itemOdometer = new ActionItem(ID_ODOMETER, "  "+getString(R.string.menu_odometer), getResources().getDrawable(R.drawable.menu_odometer2));	
			ActionItem itemAbout = new ActionItem(ID_ABOUT, "  "+getString(R.string.menu_aboutandhelp), getResources().getDrawable(R.drawable.menu_help));		
			ActionItem itemLogout = new ActionItem(ID_LOGOUT, "  "+getString(R.string.menu_logout), getResources().getDrawable(R.drawable.menu_logout1));
			
			itemRoute.setSticky(true);
			
			final QuickAction quickAction = new QuickAction(this, 1);	
			quickAction.addActionItem(itemRoute);
			quickAction.addActionItem(itemReport);
			quickAction.addActionItem(itemOdometer);
			quickAction.addActionItem(itemSetting);
			quickAction.addActionItem(itemAbout);
			quickAction.addActionItem(itemLogout);
			
			//set listener for action item clicked
			quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {		
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId) {
					ActionItem actionItem = quickAction.getActionItem(pos);
					
					// The branch is chosen by actionId rather than pos, so the order of the
					// addActionItem calls does not matter.
					if (actionId == ID_ROUTEHISTORY) {	
						Intent intent = new Intent(context,Routes.class);
						startActivity(intent);
					} else if (actionId == ID_REPORT_SEND) {		
						Intent intent = new Intent(context,ReportSend.class);
						startActivity(intent);
					} else if (actionId == ID_SETTING) {		
						// Settings opens only when the network is available and the stored string
						// contains "true": "true" gives 1 and opens Setting, while the default ""
						// gives 0 and shows a toast.
						if (Utils.isNetworkAvailable(context)) {
							SharedPreferences sharedprefrence = PreferenceManager.getDefaultSharedPreferences(PassengerList.this.getApplicationContext());
							String  trakerAccount = sharedprefrence.getString("pref_is_tracking_device", "");
							
							int isTracking = trakerAccount.contains("true") ? 1 : 0;
							if (isTracking == 1) {
								Intent intent = new Intent(context,Setting.class);
								startActivity(intent);
							} else {
								Toast.makeText(context,getString(R.string.msg_settingAccountTracker),Toast.LENGTH_LONG).show();
							}		
						} else {
							Toast.makeText(context,getString(R.string.msg_err_connectinginternet),Toast.LENGTH_LONG).show();	
						}			
					} else if (actionId == ID_ODOMETER) {		
						Intent intent = new Intent(context,VehicleMaintenance.class);
						startActivity(intent);
					} else if (actionId == ID_LOGOUT) {		
						// doInBackground reads only params[0]; the Logout post sends no form list,
						// so none of these strings reach the server.
						new ServiceHelper(Constants.REQUEST_TYPE_LOGOUT).execute("logout", "", "");
						Toast.makeText(context,getString(R.string.msg_plswait), Toast.LENGTH_SHORT).show();	
					} else if (actionId == ID_ABOUT) {		
						Intent intent = new Intent(context,About.class);  
						startActivity(intent);
					}
				}
			});
					
			quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
				@Override
				public void onDismiss() {	
				}
			});		
					
			// Replaces the listener set earlier on iv_menu, so imgMenu clicks open the quick
			// action and never reach onClick.
			iv_menu.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					quickAction.show(v);
				}
			});
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Active passengers (type 30) and all passengers (type 28) are fetched on every resume, so
		// a person added in AddPerson shows up on return. Each task shows its own progress dialog.
		new ServiceHelper(Constants.REQUEST_TYPE_GET_PASSENGER_ACTIVE).execute("GetAccountPassengerActive","","");
		new ServiceHelper(Constants.REQUEST_TYPE_GET_PASSENGER).execute("GetAccountPassenger","","");
	}
	
	/**
	 * Each show builds a new adapter, so the popup reflects item_selectedpassinger as it is at
	 * that moment.
	 */
	public void showHideview() {
		if (key==0)
		{
			key = 1;
			popup.setVisibility(View.VISIBLE);
			passingerselectedAdapter = new PassingerSelectedAdapter(PassengerList.this, item_selectedpassinger);
			selectedpassinger.setAdapter(passingerselectedAdapter);
			menu.setBackgroundResource(R.drawable.menu_icon);
			
		} else if (key == 1) {
			key = 0;
			popup.setVisibility(View.GONE);
			menu.setBackgroundResource(R.drawable.menu_icon);
		}
	}
	
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Position 0 is the header; position n maps to arPersonGroupDTO index n-1, so position
			// 2 requests the persons of arPersonGroupDTO.get(1).
			groupID = position;
			try {
				if (position == 0) 
				{
					// The spinner also reports its initial selection, so this branch runs at start
					// and shows whatever TripHome.arPassenger holds.
					adapter = new PassengerAdapter(PassengerList.this, TripHome.arPassenger);
					listPassenger.setAdapter(adapter);
				} else
				{
					new ServiceHelper(REQUEST_TYPE_GET_PASSENGER_BY_GROUP).execute(TripHome.arPersonGroupDTO.get(position - 1).id + "");
					Log.i("id", "***" + TripHome.arPersonGroupDTO.get(position - 1).id);

				}
			} catch (Exception e) {
				// Failures, such as indexing a group list that does not hold that position, are
				// printed and the list is left unchanged.
				e.printStackTrace();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
	};
	
	/**
	 * Each task runs one request: a progress dialog is shown before it, the POST runs off the UI
	 * thread, and the reply is handled by type on the UI thread.
	 */
	class ServiceHelper extends AsyncTask<String, Integer, String> {

		Socket s;
		DataOutputStream dataOutputStream = null;
		DataInputStream dataInputStream = null;

		Dialog dialog;
		int requestType;
		String[] data;
		String vehicleId;

		public ServiceHelper(int requestType) {
			this.requestType = requestType;
		}

		@Override
		protected String doInBackground(String... params) {
			
			
				// execute must get at least one argument, because params[0] is read for every
				// request type.
				String passengerGroupId = params[0];
				Log.i("PassengerGroupId", "***" + passengerGroupId);
				HttpRequest req = new HttpRequest();
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// Only the group and by-group requests send this form list; the others post null.
				list.add(new BasicNameValuePair("vehicleId", vehicleId));
				list.add(new BasicNameValuePair("groupIds", passengerGroupId));
				
				Hashtable<String, String> header = new Hashtable<String, String>();
				header.put("Host", "ws.host.example");
				header.put("Content-Type", "application/x-www-form-urlencoded");
				header.put("POST", "/Tracker.WebService/Main.asmx/Login HTTP/1.1");

				// Stays "" when requestType matches none of the branches below.
				String result = "";

				if (requestType == Constants.REQUEST_TYPE_GET_PASSENGER) {
					result = req.post(Utils.serverURL+ "GetAccountPersons", null, header);
					Log.i("PERSON-DTO", "**" + result);
				}
				
				if (requestType == Constants.REQUEST_TYPE_GET_PASSENGER_ACTIVE) {
					result = req.post(Utils.serverURL+ "GetActivePassengers", null, header);
					Log.i("PERSON-ACTIVE_DTO", "**" + result);
				}
				
				// The two ifs above are separate from this chain; with distinct type values each
				// request matches exactly one endpoint.
				if (requestType == REQUEST_TYPE_GET_GROUP) 					
				result = req.post(Utils.serverURL+ "GetPersonGroups", list, header);
				else if (requestType == REQUEST_TYPE_GET_PASSENGER_BY_GROUP) {	
					result = req.post(Utils.serverURL+ "GetPersonByGroups", list,header);
				} else if (requestType == Constants.REQUEST_TYPE_LOGOUT) {	
					result = req.post(Utils.serverURL+ "Logout", null,header);
					Log.i("Logout result","**"+result);
				}
				Log.i("Result", "***" + result);
				

			return result;
		
		}
		
		@Override
		protected void onPreExecute() {
				// If the dialog cannot be shown, it stays null, and the dismiss in onPostExecute
				// is then caught as well.
				try {
					dialog = ProgressDialog.show(PassengerList.this,"",getString(R.string.msg_plswait), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A reply starting with "error" after trimming shows one generic toast and skips all
			// the per-type handling below.
			if (result.trim().startsWith("error")) {
				Toast.makeText(PassengerList.this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
			}
			else
			{

				if (requestType == Constants.REQUEST_TYPE_GET_PASSENGER) {
						if (result != null && !result.trim().startsWith("error")) {
								try {
									// After parsing, the adapter is rebuilt on
									// TripHome.arPassenger so the list shows the new data.
									Xml.parse(result, new PassengerInfoParser(PassengerList.this));
								
										adapter = new PassengerAdapter(PassengerList.this, TripHome.arPassenger);
										listPassenger.setAdapter(adapter);
										adapter.notifyDataSetChanged();
								} catch (SAXException e) {
									e.printStackTrace();
									Toast.makeText(PassengerList.this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(PassengerList.this, getString(R.string.msg_err_connectingserver), Toast.LENGTH_SHORT).show();
							}
					}
				// The else below binds to this if, so the group, by-group and logout branches are
				// checked only when the type is not the active-passenger request.
				if (requestType == Constants.REQUEST_TYPE_GET_PASSENGER_ACTIVE) {
					if (result != null && !result.trim().startsWith("error")) {
						try {
							Xml.parse(result, new PassengerActiveInfoParser(PassengerList.this));
						
						} catch (SAXException e) {
							// A parse failure here is only printed; unlike the passenger branch,
							// no toast is shown.
							e.printStackTrace();
						}
					} else {
						Toast.makeText(PassengerList.this, getString(R.string.msg_err_connectingserver), Toast.LENGTH_SHORT).show();
					}
				}
				else

				if (requestType == REQUEST_TYPE_GET_GROUP) {
					try {
						Xml.parse(result, new PassengerGroupDTOParser(PassengerList.this));						
					} catch (SAXException e) {
						e.printStackTrace();
					}
					if (TripHome.arPersonGroupDTO != null && TripHome.arPersonGroupDTO.size() > 0) {	
						// One slot more than the number of groups: 3 groups give 4 entries, the
						// header at 0 and the names at 1..3, which matches the position-1 mapping
						// in itemSelectedListener.
						String[] arGroups = new String[TripHome.arPersonGroupDTO.size() + 1];
						arGroups[0] = getString(R.string.txt_grpfilter);
						for (int i = 0; i < TripHome.arPersonGroupDTO.size(); i++) {
							arGroups[i + 1] = TripHome.arPersonGroupDTO.get(i).name;
						}
						ArrayAdapter<String> personAdapter = new ArrayAdapter<String>(PassengerList.this, android.R.layout.simple_spinner_item, arGroups);
						personAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						edtSearchGroup.setAdapter(personAdapter);	
					}
				} else if (requestType == REQUEST_TYPE_GET_PASSENGER_BY_GROUP) {	
						// The parser writes into TripHome.arPassenger, so every person is put
						// back below once the group's persons are copied out, for the name search.
						ArrayList<PassengerDTO> arAll = TripHome.arPassenger;
						try {
							Xml.parse(result, new PassengerInfoParser(PassengerList.this));
							
						} catch (SAXException e) {
							e.printStackTrace();
							Toast.makeText(PassengerList.this, getString(R.string.msg_noPerson), Toast.LENGTH_SHORT).show();
						}
						if (TripHome.arPassenger != null) { 	
							// The group's persons are copied into arTemp so the adapter keeps them
							// after TripHome.arPassenger is pointed back at arAll.
							ArrayList<PassengerDTO> arTemp = new ArrayList<PassengerDTO>();	
							for (int i = 0; i < TripHome.arPassenger.size(); i++) {
								arTemp.add(TripHome.arPassenger.get(i));
							}
							adapter = new PassengerAdapter(PassengerList.this, arTemp);
							adapter.notifyDataSetChanged();
							listPassenger.setAdapter(adapter);
						
						}
						TripHome.arPassenger = arAll;
					} else if (requestType == Constants.REQUEST_TYPE_LOGOUT) {	
						// Logout clears the saved credentials and flags, then opens Login with
						// CLEAR_TOP and finishes, so Back does not return here.
						SharedPreferences sharedprefrence = PreferenceManager.getDefaultSharedPreferences(PassengerList.this);
						SharedPreferences.Editor editor = sharedprefrence.edit();
						editor.putString("pref_username", "");		
						editor.putString("pref_pwd", "");
						editor.putBoolean("pref_check_starup", false);
						editor.putBoolean("pref_check_powerplus5", false);
						editor.putBoolean("pref_check_nfc", false);
						editor.putBoolean("pref_check_gprs", false);
						// commit writes synchronously, so the cleared values are stored before
						// Login starts.
						editor.commit();
						Intent intent = new Intent(getApplicationContext(),Login.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						PassengerList.this.finish();
					}

		}
	}}   
	
	TextWatcher tSearch = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The query is lowercased and trimmed, so matching is a case-insensitive substring
			// test.
			String text = edtSearch.getText().toString().toLowerCase().trim();
			
			// With no passengers loaded, typing leaves the current list as it is.
			if (TripHome.arPassenger.size() != 0) {

				// Checks the raw text, so input of only spaces filters with "", which every
				// passenger matches, and the whole list is shown.
				if (edtSearch.getText().length() != 0) {
				
					ArrayList<PassengerDTO> arTemp = new ArrayList<PassengerDTO>();
				
					for (int i=0; i<TripHome.arPassenger.size(); i++) {
						
						// The full name stays empty when either name is null, so a passenger who
						// lacks a first or last name matches by the name it has.
						String fullName = "";
						if (TripHome.arPassenger.get(i).firstName != null && TripHome.arPassenger.get(i).lastName != null) {
							fullName = TripHome.arPassenger.get(i).firstName.toLowerCase() + " " + TripHome.arPassenger.get(i).lastName.toLowerCase();
						}
					
						// A query can span both names through fullName: "ann sm" matches neither
						// "Ann" nor "Smith" alone but is found in "ann smith".
						if ((TripHome.arPassenger.get(i).firstName != null && TripHome.arPassenger.get(i).firstName.toLowerCase().trim().contains(text)) || 
							(TripHome.arPassenger.get(i).lastName != null && TripHome.arPassenger.get(i).lastName.toLowerCase().trim().contains(text)) ||
							fullName.contains(text)) 
						{
							arTemp.add(TripHome.arPassenger.get(i));
						}
					}
					
					// Filtering always runs over all of TripHome.arPassenger, so typing replaces a
					// group view with results from every passenger.
					adapter = new PassengerAdapter(PassengerList.this, arTemp);
					listPassenger.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else 
				{
					// Clearing the box shows the full passenger list again.
					adapter = new PassengerAdapter(PassengerList.this, TripHome.arPassenger);
					listPassenger.setAdapter(adapter);
				}
			}
		}
	};
	
	
	@Override
	public void onClick(View v) {
		// imgMenu is missing because its own listener replaced this one in onCreate.
		switch (v.getId()) {
				case R.id.imgBack:			
					finish();
	             break;
				case R.id.imgAddPass:	
					Intent intent = new Intent(this,AddPerson.class);
					// On return, onResume fetches the passengers again, so a newly added person
					// appears.
					startActivity(intent);
		             break;
				case R.id.btn_menu:
					showHideview();
					break;
		}
	}

}
