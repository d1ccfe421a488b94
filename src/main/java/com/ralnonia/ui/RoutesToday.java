/*
 * Shows the signed-in person's routes for the current day in an expandable list, lets them approve
 * selected routes, and opens other screens from a popup menu. onCreate builds today's date
 * strings, then starts two ServiceHelper tasks: one logs in again with the stored username and
 * password, and one fetches the routes. ServiceHelper sends each request as a form POST off the
 * main thread, choosing the endpoint and parameters by the request type passed to its constructor.
 * Its onPostExecute applies the reply on the UI thread: it parses route XML into a new list
 * adapter, clears stored login data on logout, or marks routes approved. Selection and route lists
 * are shared through static members of Routes and this class's static routes list.
 */
package com.ralnonia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralnonia.bean.RouteDTO;
import com.ralnonia.http.HttpRequest;
import com.ralnonia.parser.RouteInfoParser;
import com.ralnonia.util.Constants;
import com.ralnonia.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

/**
 * Handles the approve button itself through onClick, while the other views get anonymous
 * listeners.
 */
public class RoutesToday extends Activity implements OnClickListener{
	
	static final int DATE_DIALOG_ID_1 = 998;
	static final int DATE_DIALOG_ID_2 = 999;
	/**
	 * Action ids of the popup menu items; onItemClick compares the clicked item's actionId against
	 * them, so each must stay distinct.
	 */
	private static final int ID_ROUTEHISTORY = 11;
	private static final int ID_REPORT_SEND = 12;
	private static final int ID_SETTING = 13;
	private static final int ID_ODOMETER = 14;
	private static final int ID_LOGOUT = 15;
	private static final int ID_ABOUT = 16;
	
	/**
	 * Today's date as year-month-day with a trailing space, built once in onCreate and trimmed
	 * before every routes request; start and end hold the same day.
	 */
	String txtDateStart;
	String txtDateEnd;
	Button btnShow;
	
	RouteAdapter adapter;
	
	Context context;
	ImageButton iv_menu;
	ImageView imgBack;
	ExpandableListView list;
	
	/**
	 * The branches keyed on this class's own approve request type send every route id in this list
	 * and mark every entry approved.
	 */
	public static ArrayList<RouteDTO> routes;
	
	/**
	 * Overwritten in onCreate with the current date's fields; month keeps Calendar's zero-based
	 * value.
	 */
	private int year = 2012;
	private int month = 1;
	private int day = 1;
	
	/**
	 * Request types handled by ServiceHelper alongside those in Constants; doInBackground and
	 * onPostExecute test this class's approve type before the Constants one.
	 */
	int REQUEST_TYPE_GET_PERSON_ROUTES = 1;
	int REQUEST_TYPE_SETROUTESAPPROVED = 2;
	
	Button btnApproveRoute;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.route_today);
		
		context = this;
		
		iv_menu = (ImageButton)findViewById(R.id.imgTitle);
		
		imgBack = (ImageView)findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				RoutesToday.this.finish();
			}
		});
		

		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, which is why the date strings below add 1.
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		
		btnApproveRoute = (Button)findViewById(R.id.btnApproveRoute);
		btnApproveRoute.setOnClickListener(this);
		
		list = (ExpandableListView)findViewById(R.id.listRoutes);
		// A cache color hint of 0 (transparent) keeps the list from drawing a solid color behind
		// rows while scrolling over its background.
		list.setCacheColorHint(0);
		
		// No zero padding is applied, so January 1 gives "-1-1" after the year, and trim() removes
		// the trailing space before sending.
		txtDateStart = Integer.toString(year) + "-" + Integer.toString(month+1) 
				+ "-" + Integer.toString(day) + " ";
		txtDateEnd = Integer.toString(year) + "-" + Integer.toString(month+1) 
				+ "-" + Integer.toString(day) + " ";
		
		// These are the credentials saved by the login flow; they are empty strings when none are
		// stored, and logout resets both to empty.
		String username = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_username", "");
		String password = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_pwd", "");
		
		// Login and the routes fetch are started back to back, and nothing here waits for the
		// login reply. The routes request carries the person id from preferences, which is 0 if
		// none is stored.
		new ServiceHelper(Constants.REQUEST_TYPE_LOGIN_ONLY).execute("login", username, password);
		new ServiceHelper(REQUEST_TYPE_GET_PERSON_ROUTES).execute(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("id", 0) + "",
				txtDateStart.toString().trim(), txtDateEnd.toString().trim());
		
		ActionItem routesItem 		= new ActionItem(ID_ROUTEHISTORY, "  " + getString(R.string.menu_routehistory) + "        ",getResources().getDrawable(R.drawable.menu_route));
		ActionItem reportItem 		= new ActionItem(ID_REPORT_SEND, "  " + getString(R.string.menu_sendreport), getResources().getDrawable(R.drawable.menu_reportsend));
		ActionItem settingItem 		= new ActionItem(ID_SETTING, "  " + getString(R.string.menu_setting),getResources().getDrawable(R.drawable.menu_setting));
		ActionItem odometerItem		= new ActionItem(ID_ODOMETER, "  " + getString(R.string.menu_odometer),getResources().getDrawable(R.drawable.menu_odometer2));
		ActionItem aboutItem		= new ActionItem(ID_ABOUT, "  " + getString(R.string.menu_aboutandhelp),getResources().getDrawable(R.drawable.menu_help));
		ActionItem logoutItem		= new ActionItem(ID_LOGOUT, "  " + getString(R.string.menu_logout),getResources().getDrawable(R.drawable.menu_logout1));
		
		routesItem.setSticky(true);
		
		// Items appear in the order added below, not in the order of their id constants.
		final QuickAction quickAction = new QuickAction(this, 1);
		
		quickAction.addActionItem(routesItem);
		quickAction.addActionItem(reportItem);
		quickAction.addActionItem(odometerItem);
		quickAction.addActionItem(settingItem);
		quickAction.addActionItem(aboutItem);
		quickAction.addActionItem(logoutItem);
		
		//setup the action item click listener
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			public void onItemClick(QuickAction quickAction, int pos, int actionId) {
				quickAction.getActionItem(pos);
				
				if (actionId == ID_ROUTEHISTORY) {
					Intent intent = new Intent(RoutesToday.this.context, Routes.class);
					RoutesToday.this.startActivity(intent);
				} else if (actionId == ID_REPORT_SEND) { 
					Intent intent = new Intent(RoutesToday.this.context, ReportSend.class);
					RoutesToday.this.startActivity(intent);
				} else if (actionId == ID_SETTING) { 
					// Settings need a connection and a stored tracking-device flag whose text
					// contains "true"; otherwise a toast shows which condition failed.
					if(Utils.isNetworkAvailable(RoutesToday.this.context))
					{
						if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_is_tracking_device", "").contains("true")){
							Intent intent = new Intent(RoutesToday.this.context, Setting.class);
							RoutesToday.this.startActivity(intent);
						}
						else
							Toast.makeText(context, getString(R.string.msg_settingAccountTracker), Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(context, getString(R.string.msg_err_connectinginternet), Toast.LENGTH_LONG).show();
				} else if (actionId == ID_ODOMETER) { 
					Intent intent = new Intent(RoutesToday.this.context, VehicleMaintenance.class);
					RoutesToday.this.startActivity(intent);
				} else if (actionId == ID_LOGOUT) { 
					// Logout sends empty parameters; the preferences are cleared and the login
					// screen opened only in onPostExecute, after a reply that does not start with
					// "error".
					new ServiceHelper(Constants.REQUEST_TYPE_LOGOUT).execute("logout", "", "");
					Toast.makeText(context, getString(R.string.msg_plswait), Toast.LENGTH_SHORT).show();
				} else if (actionId == ID_ABOUT) { 
					Intent intent = new Intent(RoutesToday.this.context, About.class);
					RoutesToday.this.startActivity(intent);
				}
			}
		});
		
		//set listener for on dismiss event
		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
			                             
			public void onDismiss() {
			}
		});

		iv_menu.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				// The popup is anchored to the tapped menu button.
				quickAction.show(v);
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("OnResume", "onResume");
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("RouteToday", "Destroyed");
	}

	public void onClick(View v) {
		// Approval needs at least one id in Routes.groupSelected. The confirmation's Yes starts a
		// task that posts those ids, and No only closes the dialog.
		if(v == btnApproveRoute){
			if(Routes.groupSelected.size() > 0){
				Log.i("Routes", "Approve All in process");
				new AlertDialog.Builder(RoutesToday.this)
				.setMessage(getString(R.string.msg_approveRoute))
				.setPositiveButton(getString(R.string.btn_yes), 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// No params are passed because the approve branch reads its ids from
						// Routes.groupSelected.
						new ServiceHelper(Constants.REQUEST_TYPE_SETROUTESAPPROVED).execute();
					}})
					.setNeutralButton(getString(R.string.btn_no), 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}})
						.show();	
			}
			else{
				Toast.makeText(RoutesToday.this.context, 
						getString(R.string.msg_noRouteSelected), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Each instance runs one request: the constructor's type selects both the doInBackground
	 * branch and the matching onPostExecute handling. An AsyncTask can be executed only once, so
	 * every call site creates a new instance.
	 */
	class ServiceHelper extends AsyncTask<String, Integer, String>{

		String personId;
		String start;
		String end;
		Socket s;

		/**
		 * Progress dialog shown in onPreExecute and dismissed in onPostExecute; it stays null if
		 * showing it threw.
		 */
		Dialog dialog;
		int requestType;

		public ServiceHelper(int requestType){
			this.requestType = requestType;	
		}
		
		DataOutputStream dataOutputStream = null;
		DataInputStream dataInputStream = null;

		String[] data;
		
		/**
		 * Returns the server's raw reply, or "error" when the type matches no branch;
		 * onPostExecute treats any reply starting with "error" as a connection failure.
		 */
		protected String doInBackground(String... params) {
			String result = "";
			
			HttpRequest req = new HttpRequest();
			
			if(requestType == REQUEST_TYPE_GET_PERSON_ROUTES){
				personId = params[0];
				start = params[1];
				// Appending the end-of-day time makes the range cover the whole day, from "Y-M-D"
				// to "Y-M-D 23:59:59".
				end = params[2]+" 23:59:59";
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("personId",personId));
				nameValuePairs.add(new BasicNameValuePair("start", start));
				nameValuePairs.add(new BasicNameValuePair("end", end));
				
				Hashtable<String, String> headers = new Hashtable<String, String>();
				headers.put("Host", "service.routetracker.example");
				headers.put("Content-Type",  "application/x-www-form-urlencoded");
				headers.put("POST", "/Tracker.Core.WebService/Main.asmx/Login HTTP/1.1");
				
				// The endpoint name is appended to Utils.serverURL, and the three values go as
				// form fields.
				result = req.post(Utils.serverURL+"GetPersonRoutes", nameValuePairs, headers);
				
				Log.i("Result", "***"+result+" "+requestType);
			}
			else if(requestType == Constants.REQUEST_TYPE_LOGOUT){
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("personId",personId));
				nameValuePairs.add(new BasicNameValuePair("start", start));
				nameValuePairs.add(new BasicNameValuePair("end", end));
				
				Hashtable<String, String> headers = new Hashtable<String, String>();
				headers.put("Host", "service.routetracker.example");
				headers.put("Content-Type",  "application/x-www-form-urlencoded");
				headers.put("POST", "/Tracker.Core.WebService/Main.asmx/Login HTTP/1.1");
				
				result = req.post(Utils.serverURL+"Logout", nameValuePairs, headers);
				
				Log.i("Logout result", "**"+result);
			}
			else if(requestType == REQUEST_TYPE_SETROUTESAPPROVED){
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				// Sends one routeIds field per route, so the server receives a repeated key rather
				// than a joined list.
				for(RouteDTO r : routes){
					nameValuePairs.add(new BasicNameValuePair("routeIds", ""+r._id));
				}
				
				Hashtable<String, String> headers = new Hashtable<String, String>();
				headers.put("Host", "service.routetracker.example");
				headers.put("Content-Type",  "application/x-www-form-urlencoded");
				headers.put("POST", "/Tracker.Core.WebService/Main.asmx/Login HTTP/1.1");
				
				result = req.post(Utils.serverURL+"SetRoutePersonApproved", nameValuePairs, headers);
				
				Log.i("Result", "***"+result+" "+requestType);
			}
			else if(requestType == Constants.REQUEST_TYPE_SETROUTESAPPROVED){
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				// Each selected id becomes its own routeIds field, in selection order.
				for(int i = 0; i < Routes.groupSelected.size(); i++){
					Log.i("ID TO APPROVE  ", String.valueOf(Routes.groupSelected.get(i)));
					nameValuePairs.add(new BasicNameValuePair("routeIds", ""+String.valueOf(Routes.groupSelected.get(i))));
				}
				
				Hashtable<String, String> headers = new Hashtable<String, String>();
				headers.put("Host", "service.routetracker.example");
				headers.put("Content-Type",  "application/x-www-form-urlencoded");
				headers.put("POST", "/Tracker.Core.WebService/Main.asmx/Login HTTP/1.1");
				
				result = req.post(Utils.serverURL+"SetRoutePersonApproved", nameValuePairs, headers);
				
				Log.i("Result", "***"+result+" "+requestType);
			}
			else if(requestType == Constants.REQUEST_TYPE_LOGIN_ONLY){
				String url = params[0];
				String username = params[1];
				String password = params[2];
				
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				
				Hashtable<String, String> headers = new Hashtable<String, String>();
				
				// Credentials go to the Login endpoint as userName and password form fields; the
				// reply is only logged, not checked.
				parameters.add(new BasicNameValuePair("userName",username));
				parameters.add(new BasicNameValuePair("password",password));
				
				headers.put("Host", "service.routetracker.example");
				headers.put("POST", "/Tracker.Core.WebService/Main.asmx/Login HTTP/1.1");
				
				result = req.post(Utils.serverURL+"Login", parameters, headers);
				
				Log.i("Login Result", ""+result);
			}
			else{
				result = "error";
			}
			return result;
		}

		protected void onPreExecute(){
			try{
				// The catch keeps a failure to show the dialog, such as when the activity window
				// is gone, from aborting the request.
				dialog = ProgressDialog.show(context, "", getString(R.string.msg_plswait), true);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(String result){
			try{
				// dismiss is wrapped because dialog can be null, or its window detached, by the
				// time the reply arrives.
				dialog.dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
			if(result.trim().startsWith("error")){
				Toast.makeText(RoutesToday.this.context, getString(R.string.msg_err_connectinginternet), Toast.LENGTH_SHORT).show();
			}
			else{
				if(requestType == REQUEST_TYPE_GET_PERSON_ROUTES){
					try {
						// RouteInfoParser handles the XML reply; a parse failure shows a generic
						// error and returns before the adapter is replaced.
						Xml.parse(result, new RouteInfoParser(context));
					} catch (SAXException e) {
						e.printStackTrace();
						Toast.makeText(RoutesToday.this.context, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
						return;
					}
					// Each fetch builds a new adapter from Routes.routes, so a reload replaces the
					// list contents instead of appending to them.
					adapter = new RouteAdapter(context, Routes.routes, null, Constants.ROUTEDAY);

					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				else if(requestType == Constants.REQUEST_TYPE_LOGOUT){
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RoutesToday.this);
					SharedPreferences.Editor edit = prefs.edit();

					edit.putString("pref_username", "");
					edit.putString("pref_pwd", "");
					edit.putBoolean("pref_check_starup", false);
					edit.putBoolean("pref_check_powerplus5", false);
					edit.putBoolean("pref_check_nfc", false);
					edit.putBoolean("pref_check_gprs", false);

					// commit writes synchronously, so the cleared credentials are stored before
					// the login screen opens.
					edit.commit();

					Intent intent = new Intent(getApplicationContext(), Login.class);
					// CLEAR_TOP removes activities above an existing Login instance in the back
					// stack, and finish then closes this screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					RoutesToday.this.startActivity(intent);

					RoutesToday.this.finish();
				}
				else if(requestType == REQUEST_TYPE_SETROUTESAPPROVED){
					// Marks every route in the static list as selected and approved, matching the
					// request that sent all of their ids.
					for(RouteDTO r : routes){
						r.isSelected = true;
						r.isApproved = true;
					}
					
					// adapter is null until the first successful routes fetch.
					if(adapter != null)
						adapter.notifyDataSetChanged();
				}
				
				else if(requestType == Constants.REQUEST_TYPE_SETROUTESAPPROVED){
					// update only starts an asynchronous refetch, so the loop below still runs
					// over the current Routes.routes and marks the routes flagged toApprove. The
					// refetched list later replaces the adapter.
					update();
					for(RouteDTO r : Routes.routes){
						if(r.toApprove){
							r.isSelected = true;
							r.isApproved = true;
						}
					}
					
					if(adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
		}
		
		/**
		 * Clears the selection so the approved ids are not sent again, then refetches today's
		 * routes for the same person and dates.
		 */
		private void update(){
			Routes.groupSelected.clear();
			new ServiceHelper(REQUEST_TYPE_GET_PERSON_ROUTES).execute(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("id", 0)+"",
					txtDateStart.toString().trim(), txtDateEnd.toString().trim());
		}

	}

	/**
	 * Public hook that refetches today's routes with the same person id and date strings used in
	 * onCreate.
	 */
	public void reloadRoutes()
	{
		new ServiceHelper(REQUEST_TYPE_GET_PERSON_ROUTES).execute(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("id", 0)+"",
				txtDateStart.toString().trim(), txtDateEnd.toString().trim());
	}
}
