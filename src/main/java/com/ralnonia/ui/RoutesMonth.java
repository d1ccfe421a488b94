/*
 * Shows the signed-in person's routes from the first of the current month up to today in an
 * expandable list, and lets the user approve the selected ones or log out. Every server call goes
 * through the inner ServiceHelper AsyncTask: doInBackground builds a form POST chosen by
 * requestType, and onPostExecute updates the list, the stored preferences or the screen on the UI
 * thread. onCreate computes the date range and starts a login, and onResume then reloads the
 * routes for that range. Selection state and route data are shared through the static lists on
 * Routes, which the approve button, the request builders and the adapter all read.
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

public class RoutesMonth extends Activity implements View.OnClickListener {
	ImageButton iv_menu;
	
	Button btnApproveRoute;
	ExpandableListView list;
	Context context;

	/**
	 * Static route list that the plain approval result marks as selected and approved; the list
	 * adapter itself is built on Routes.routes.
	 */
	public static ArrayList<RouteDTO> routes;
	RouteAdapter adapter;
	
	ImageView imgBack, img_editroute, img_meargeroute, img_refresh;

	Button btnShow;
	/**
	 * Dates as "year-month-day " strings without zero padding, set in onCreate and trimmed before
	 * being sent.
	 */
	String txtDateStart, txtDateEnd;

	static final int DATE_DIALOG_ID_1 = 998;
	static final int DATE_DIALOG_ID_2 = 999;
	/**
	 * Placeholder values; onCreate overwrites all three from the current date before they are
	 * used.
	 */
	private int year = 2012;
	private int month = 1;
	private int day = 1;

	/**
	 * Local request codes, compared in doInBackground and onPostExecute alongside the codes from
	 * Constants.
	 */
	int REQUEST_TYPE_GET_PERSON_ROUTES = 1;
	
	int REQUEST_TYPE_SETROUTESAPPROVED = 2;
	
	/**
	 * Reloads on every resume, so routes changed in another screen, such as the manual route
	 * editor, show up on return.
	 */
	protected void onResume() {
		super.onResume();
		reloadRoutes();
	};

	/**
	 * Sends the stored "id" preference (0 if absent) and both dates; txtDateStart and txtDateEnd
	 * must already be set, which onCreate does before the first onResume.
	 */
	public void reloadRoutes() {
		new ServiceHelper(REQUEST_TYPE_GET_PERSON_ROUTES)
				.execute(new String[] {
						""
								+ PreferenceManager.getDefaultSharedPreferences(
										getApplicationContext()).getInt("id",
										0), txtDateStart.toString().trim(),
						txtDateEnd.toString().trim() });

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_route_month);
		context=this;
		// Calendar.MONTH is zero-based, so month is one less than the calendar month until the +1
		// in the date strings below.
		Calendar c=Calendar.getInstance();
		c.setTime(new Date());
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		
		btnApproveRoute=(Button)findViewById(R.id.btnApproveRoute);
		btnApproveRoute.setOnClickListener(this);
		imgBack=(ImageView)findViewById(R.id.imgBack);
		img_editroute=(ImageView)findViewById(R.id.img_editroute);
		img_meargeroute=(ImageView)findViewById(R.id.img_meargeroute);
		img_refresh=(ImageView)findViewById(R.id.img_refresh);
		
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		img_editroute.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent (RoutesMonth.this,RoutesManual.class);
				startActivity(intent);
				
			}
		});
		
		
		iv_menu=(ImageButton)findViewById(R.id.imgTitle);
		list = (ExpandableListView) findViewById(R.id.listRoutes);
		// A cache colour hint of 0 keeps the list background transparent while scrolling.
		list.setCacheColorHint(0);
		
		// Example: on 15 March 2012, month is 2, so start is "2012-3-1 " and end is "2012-3-15 ";
		// the route request later extends the end to "2012-3-15 23:59:59".
		txtDateStart = Integer.toString(year) + "-"
				+ Integer.toString(month + 1) + "-" + Integer.toString(1)
				+ " ";
		txtDateEnd = Integer.toString(year) + "-" + Integer.toString(month+1)
				+ "-" + Integer.toString(day) + " ";
		String username=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_username", "");
		String password=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_pwd", "");
		// log in first; onResume then loads this month's routes
		new ServiceHelper(Constants.REQUEST_TYPE_LOGIN_ONLY).execute(new String[]{"login", username, password});
		
		// The numbers are action ids; the click listener switches on these ids, not on menu
		// position, so items can be reordered freely.
		ActionItem itemRoute      = new ActionItem(11, ("  "+getString(R.string.menu_routehistory)+"        "), getResources().getDrawable(R.drawable.menu_route));
		ActionItem itemReport     = new ActionItem(12, "  "+getString(R.string.menu_sendreport), getResources().getDrawable(R.drawable.menu_reportsend));		
		ActionItem itemSetting     = new ActionItem(13, "  "+getString(R.string.menu_setting), getResources().getDrawable(R.drawable.menu_setting));
		ActionItem itemOdometer   = new ActionItem(14, "  "+getString(R.string.menu_odometer), getResources().getDrawable(R.drawable.menu_odometer2));
		ActionItem itemAbout    = new ActionItem(16, "  "+getString(R.string.menu_aboutandhelp), getResources().getDrawable(R.drawable.menu_help));
		ActionItem itemLogout    = new ActionItem(15, "  "+getString(R.string.menu_logout), getResources().getDrawable(R.drawable.menu_logout1));
		
		
		// In this QuickAction library a sticky item does not dismiss the popup when it is clicked.
		itemRoute.setSticky(true);
		
		final QuickAction quickAction = new QuickAction(this,QuickAction.VERTICAL);
		quickAction.addActionItem(itemRoute);
		quickAction.addActionItem(itemReport);
		quickAction.addActionItem(itemOdometer);
		quickAction.addActionItem(itemSetting);
		quickAction.addActionItem(itemAbout);
		quickAction.addActionItem(itemLogout);
		
		//setup the action item click listener
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				ActionItem actionItem = quickAction.getActionItem(pos);
				
				if (actionId == 11) { // route history
					Intent intent = new Intent(context, Routes.class);
					startActivity(intent);
				} else if (actionId == 12) { // send report
					Intent intent = new Intent(context, ReportSend.class);
					startActivity(intent);
				} 
				else if (actionId == 13) { // settings
					// Settings open only when the network is up and the stored tracking-device
					// flag contains "true"; otherwise a toast explains why.
					if (!Utils.isNetworkAvailable(context))
						Toast.makeText(context, getString(R.string.msg_err_connectinginternet), Toast.LENGTH_LONG)
								.show();
					else if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
									.getString("pref_is_tracking_device", "").contains("true") == true) {
						Intent intent = new Intent(context, Setting.class);
						startActivity(intent);
					} else {
						// A Toast duration of 1 is the value of Toast.LENGTH_LONG.
						Toast.makeText(context, getString(R.string.msg_settingAccountTracker), 1) .show();
					}
				} 
				else if(actionId==14){ // odometer
					Intent intent = new Intent(context, VehicleMaintenance.class);
					startActivity(intent);

				}else if(actionId==15){ // logout
					// Logout only posts here; credentials are cleared and the login screen opened
					// in onPostExecute after the server answers without an error.
					new ServiceHelper(Constants.REQUEST_TYPE_LOGOUT).execute(new String[]{"logout","",""});
					Toast.makeText(context,getString(R.string.msg_plswait) , Toast.LENGTH_SHORT).show();
					
				}
				else if(actionId==16){ // about
					Intent intent = new Intent(context, About.class);
					startActivity(intent);
				}
				
			}
		});

		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
			@Override
			public void onDismiss() {
			}
		});
		
		iv_menu.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				quickAction.show(v);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if (v==btnApproveRoute){
			// Approval needs at least one selected group id; the confirmed request then posts
			// exactly those ids.
			if (Routes.groupSelected.size()>0){
				Log.i("Routes","Approve All in process");
				new AlertDialog.Builder(RoutesMonth.this)
				.setMessage(getString(R.string.msg_approveRoute))
				.setPositiveButton(getString(R.string.btn_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Runs with no parameters; the Constants approval branch reads its
								// ids from Routes.groupSelected instead.
								new ServiceHelper(Constants.REQUEST_TYPE_SETROUTESAPPROVED).execute();
							}
						})
				.setNeutralButton(getString(R.string.btn_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
			
				
			}else Toast.makeText(context, getString(R.string.msg_noRouteSelected), 1).show();
		}		
	}
 

	
	/**
	 * A new instance is created per call, so its fields hold the state of one request only; the
	 * progress dialog it shows blocks the screen until onPostExecute dismisses it.
	 */
	class ServiceHelper extends AsyncTask<String, Integer, String> {
		DataOutputStream dataOutputStream = null;
		DataInputStream dataInputStream = null;
		Socket s;
		String result = "";
		int requestType;
		Dialog dialog;
		String personId, start, end;
		String[] data;
		
		public ServiceHelper(int requestType) {
			this.requestType = requestType;
		}

		/**
		 * Picks the endpoint and form fields by requestType; any type not matched falls through to
		 * "error", which onPostExecute reports as a connection problem.
		 */
		protected String doInBackground(String... params) {
			HttpRequest req = new HttpRequest();
			String result = "";
			if (requestType == REQUEST_TYPE_GET_PERSON_ROUTES) {
				personId = params[0];
				start = params[1];
				// Widens the end date to the last second of that day so routes from today are
				// included.
				end = params[2] + " 23:59:59";
				Log.i("Personid: ",personId);
				Log.i("start: ",start);
				Log.i("end: ",end);
				List<NameValuePair> postData = new ArrayList<NameValuePair>();
				postData.add(new BasicNameValuePair("personId", personId));
				postData.add(new BasicNameValuePair("start", start));
				postData.add(new BasicNameValuePair("end", end));

				Hashtable<String, String> postHeaders = new Hashtable<String, String>();
				postHeaders.put("Host", "service.example");
				postHeaders.put("Content-Type",
						"application/x-www-form-urlencoded");
				postHeaders.put("POST",
						"/Example.Core.WebService/Main.asmx/Login HTTP/1.1");
				result = req.post(Utils.serverURL + "GetPersonRoutes",
						postData, postHeaders);
				Log.i("Result", "***" + result + " " + requestType);

			} else if (requestType ==Constants.REQUEST_TYPE_LOGOUT) {
				List<NameValuePair> postData = new ArrayList<NameValuePair>();
				postData.add(new BasicNameValuePair("personId", personId));
				postData.add(new BasicNameValuePair("start", start));
				postData.add(new BasicNameValuePair("end", end));

				Hashtable<String, String> postHeaders = new Hashtable<String, String>();
				postHeaders.put("Host", "service.example");
				postHeaders.put("Content-Type",
						"application/x-www-form-urlencoded");
				postHeaders.put("POST",
						"/Example.Core.WebService/Main.asmx/Login HTTP/1.1");

				result = req.post(Utils.serverURL + "Logout",
						postData, postHeaders);
				Log.i("Logout result", "**" + result);


			}else if (requestType ==REQUEST_TYPE_SETROUTESAPPROVED ) {
				List<NameValuePair> postData = new ArrayList<NameValuePair>();
				
				// Sends the id of every route in Routes.routes, each as a repeated "routeIds"
				// field.
				for (RouteDTO rToApprove:Routes.routes){
					postData.add(new BasicNameValuePair("routeIds", ""+rToApprove._id));
				}
				
				Hashtable<String, String> postHeaders = new Hashtable<String, String>();
				postHeaders.put("Host", "service.example");
				postHeaders.put("Content-Type",
						"application/x-www-form-urlencoded");
				postHeaders.put("POST",
						"/Example.Core.WebService/Main.asmx/Login HTTP/1.1");
				result = req.post(Utils.serverURL + "SetRoutePersonApproved",
						postData, postHeaders);
				Log.i("Result", "***" + result + " " + requestType);
				
			}else if (requestType ==Constants.REQUEST_TYPE_SETROUTESAPPROVED ) {
				List<NameValuePair> postData = new ArrayList<NameValuePair>();
				
				for (int g=0;g<Routes.groupSelected.size();g++){
					Log.i("ID TO APPROVE  ",String.valueOf(Routes.groupSelected.get(g)));
					postData.add(new BasicNameValuePair("routeIds", ""+String.valueOf(Routes.groupSelected.get(g))));
				}
				
				Hashtable<String, String> postHeaders = new Hashtable<String, String>();
				postHeaders.put("Host", "service.example");
				postHeaders.put("Content-Type",
						"application/x-www-form-urlencoded");
				postHeaders.put("POST",
						"/Example.Core.WebService/Main.asmx/Login HTTP/1.1");
				result = req.post(Utils.serverURL + "SetRoutePersonApproved",
						postData, postHeaders);
				Log.i("Result", "***" + result + " " + requestType);
				
			}else if (requestType==Constants.REQUEST_TYPE_LOGIN_ONLY){
				// login
				String action = params[0];
				String user = params[1];
				String pass = params[2];
				List<NameValuePair> postData = new ArrayList<NameValuePair>();
				Hashtable<String, String> postHeaders = new Hashtable<String, String>();
				
				postData.add(new BasicNameValuePair("userName", user));
				postData.add(new BasicNameValuePair("password", pass));
				
				postHeaders.put("Host", "service.example");
				postHeaders.put("POST",
						"/Example.Core.WebService/Main.asmx/Login HTTP/1.1");
				result = req.post(Utils.serverURL + "Login",
						postData, postHeaders);
				Log.i("Login Result", result+"");
			}else result="error";
			return result;
		}

		@Override
		protected void onPreExecute() {
			try {
				// A failure to show the dialog is only printed, so the request still runs; the
				// dismiss call below is guarded the same way.
				dialog = ProgressDialog.show(context, "", getString(R.string.msg_plswait), true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		protected void onPostExecute(String result) {
			try {
				dialog.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Any reply whose trimmed text starts with "error", including the fallback from
			// doInBackground, ends handling with a connection-error toast.
			if (result.trim().startsWith("error")) {
				Toast.makeText(context,
						getString(R.string.msg_err_connectinginternet),
						Toast.LENGTH_SHORT).show();
			} else {
				if (requestType == REQUEST_TYPE_GET_PERSON_ROUTES) {
					try {
						// On a SAXException the method returns early, so the previous adapter and
						// list stay on screen.
						Xml.parse(result, new RouteInfoParser(context));
					} catch (SAXException e) {
						e.printStackTrace();
						Toast.makeText(context, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
						return;
					}

					// A fresh adapter is built over Routes.routes for each successful load and put
					// on the list.
					adapter = new RouteAdapter(RoutesMonth.this, Routes.routes, null, Constants.ROUTEMONTH);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else if (requestType == Constants.REQUEST_TYPE_LOGOUT) {
					// Clears the saved login and four startup or tracking flags so the next start
					// does not sign in again.
					SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(RoutesMonth.this).edit();
					editor.putString("pref_username", "");
					editor.putString("pref_pwd", "");
					editor.putBoolean("pref_check_starup", false);
					editor.putBoolean("pref_check_powerplus5", false);
					editor.putBoolean("pref_check_nfc", false);
					editor.putBoolean("pref_check_gprs", false);
					editor.commit();
					Intent intent = new Intent(getApplicationContext(),
							Login.class);
					// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing Login instance
					// in the task, and finish() closes this screen as well.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					
				}else if (requestType==REQUEST_TYPE_SETROUTESAPPROVED){
					// After the approval that sent all routes, every entry in this class's routes
					// list is marked selected and approved locally.
					for (RouteDTO rto:routes){
						rto.isSelected=true;
						rto.isApproved=true;
					}
					
					if (adapter!=null){
						adapter.notifyDataSetChanged();
					}
				}else if (requestType==Constants.REQUEST_TYPE_SETROUTESAPPROVED){
					// update() starts an asynchronous reload, so the toApprove marks below apply
					// to the current list until the new data arrives.
					update();
					for (RouteDTO rto:Routes.routes){
						if (rto.toApprove){
							rto.isSelected=true;
							rto.isApproved=true;
						}
					}
					
					if (adapter!=null){
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		
		
		/**
		 * Clears the selection before reloading so ids that were just approved are not sent again
		 * by the next approval.
		 */
		private void update(){
			Routes.groupSelected.clear();
			new ServiceHelper(REQUEST_TYPE_GET_PERSON_ROUTES)
			.execute(new String[] {
					""
							+ PreferenceManager.getDefaultSharedPreferences(
									getApplicationContext()).getInt("id",
									0), txtDateStart.toString().trim(),
					txtDateEnd.toString().trim() });
		}
	}
}
