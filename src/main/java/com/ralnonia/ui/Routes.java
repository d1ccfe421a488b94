/*
 * Shows the signed-in person's recorded routes for a chosen date range in an expandable list, lets
 * the user approve selected routes, and builds PDF logbooks from the loaded routes to mail them.
 * The two date text views hold the range. Every fetch reads their trimmed text and hands it, with
 * the stored person id, to the inner AsyncTask ServiceHelper, which posts to the server off the UI
 * thread and applies the result in onPostExecute. The static routes and groupSelected lists are
 * the shared state: the adapter is rebuilt over routes after each fetch, approval posts the ids in
 * groupSelected, and the PDF builders and both sum helpers read routes as last loaded. The report
 * handler always writes a PDF before it calls the matching send method, because the mail intent
 * points at that file.
 */
package com.ralnonia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ShareCompat;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.ralnonia.bean.ProjectDTO;
import com.ralnonia.bean.RouteDTO;
import com.ralnonia.bean.SubProjectDTO;
import com.ralnonia.bean.VehicleDTO;
import com.ralnonia.http.HttpRequest;
import com.ralnonia.parser.RouteInfoParser;
import com.ralnonia.util.Constants;
import com.ralnonia.util.Utils;

import harmony.java.awt.Color;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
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
 * Screen for the route history; it is its own click listener for the date fields, the show,
 * approve, back and report controls, while the title menu button gets a separate anonymous
 * listener in onCreate.
 */
public class Routes extends Activity implements View.OnClickListener {

	Context context;
	ExpandableListView list;
	TextView txtDateStart,txtDateEnd;
	Button btnShow,btnApproveRoute;
	
	
	/**
	 * Dialog ids passed to showDialog in onClick and matched in onCreateDialog; each id picks
	 * which text view the chosen date is written to.
	 */
	static final int DATE_DIALOG_ID_1 = 998;
	static final int DATE_DIALOG_ID_2 = 999;
	/**
	 * Picker state shared by both date dialogs. month is zero-based like Calendar.MONTH, so it is
	 * shown as month+1. onCreate replaces these defaults with today's date before any dialog can
	 * open.
	 */
	private int year=2012;
	private int month=01;
	private int day=01;
	
	/**
	 * Request code for the route fetch; doInBackground and onPostExecute test it before the
	 * Constants codes.
	 */
	int REQUEST_TYPE_GET_PERSON_ROUTES = 1;
	
	/**
	 * Routes from the last fetch, read by the adapter, the two sum helpers and both PDF builders;
	 * it is static, so every instance of this screen sees the same list.
	 */
	public static ArrayList<RouteDTO> routes = new ArrayList<RouteDTO>();
	ImageButton imgBack;
	ImageView img_report;
	public static ArrayList<ProjectDTO> projects;
	public static ArrayList<SubProjectDTO> subprojects;
	/**
	 * Ids of the routes picked for approval. The approve button only proceeds when it is
	 * non-empty, and the approval request sends one form field per entry. onCreate and update()
	 * reset it.
	 */
	public static ArrayList<Integer> groupSelected = new ArrayList<Integer>();
	ImageButton iv_menu;
	/**
	 * Action ids for the title menu; they are only compared in onItemClick, so each needs to stay
	 * distinct.
	 */
	private static final int ID_REPORT_SEND=12;
	private static final int ID_ROUTEHISTORY=11;
	private static final int ID_SETTING=13;
	private static final int ID_ODOMETER=14;
	private static final int ID_LOGOUT=15;
	private static final int ID_ABOUT=16;
	/**
	 * Null until the first successful route fetch; the approval result path checks for null before
	 * notifying it.
	 */
	RouteAdapter adapter;	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // The title feature must be requested before setContentView, or the window would reject
        // it.
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_route_history);
        
        context=this;
        
        // Today's date seeds the picker fields and both date texts below.
        final Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
		
        iv_menu = (ImageButton) findViewById(R.id.imgTitle);        
        txtDateStart=(TextView)findViewById(R.id.txtDateStart);
        txtDateStart.setOnClickListener(this);
        txtDateEnd=(TextView)findViewById(R.id.txtDateEnd);
        txtDateEnd.setOnClickListener(this);
        groupSelected = new ArrayList<Integer>();
        btnShow=(Button)findViewById(R.id.btnShow);
        btnShow.setOnClickListener(this);
        imgBack = (ImageButton) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
        img_report=(ImageView)findViewById(R.id.img_report);
        img_report.setOnClickListener(this);
       
        list=(ExpandableListView)findViewById(R.id.listRoutes);     
		list.setCacheColorHint(0);	
		
		// The start date is the first day of the current month and the end date is today. For
		// example, Calendar month index 2 is shown as 3, giving year-3-1 as the start. The
		// trailing space is trimmed off before the text is sent.
		txtDateStart.setText(year+"-"+(month+1)+"-"+Integer.toString(1)+" ");
		txtDateEnd.setText(year+"-"+(month+1)+"-"+day+" ");
		btnApproveRoute=(Button)findViewById(R.id.btnApproveRoute);
		btnApproveRoute.setOnClickListener(this);
        // Empty strings are the defaults when nothing is stored. The login task's result is only
        // checked for the error prefix in onPostExecute, since no login-specific branch exists
        // there.
        String username = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_username","");
		String password = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_pwd", "");
		new ServiceHelper(Constants.REQUEST_TYPE_LOGIN_ONLY).execute("login",username,password);
        
		// Each of these two fetches runs its own ServiceHelper, and each task shows its own
		// progress dialog while it runs.
		Log.i("tstart",txtDateStart.getText().toString().trim());
		Log.i("tstart",txtDateEnd.getText().toString().trim());
		// First route load for the default range. If no id is stored, the default person id 0 is
		// sent.
		new ServiceHelper(REQUEST_TYPE_GET_PERSON_ROUTES).execute(String.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("id", 0)),txtDateStart.getText().toString().trim(),txtDateEnd.getText().toString().trim());
		// Labels are padded with spaces for spacing in the popup. Only the route-history item is
		// made sticky, so the popup stays open after that item is clicked.
		ActionItem item1 = new ActionItem(ID_ROUTEHISTORY, "  "+getString(R.string.menu_routehistory)+"        ",getResources().getDrawable(R.drawable.menu_route));
		ActionItem item2 = new ActionItem(ID_REPORT_SEND, "  "+getString(R.string.menu_sendreport),getResources().getDrawable(R.drawable.menu_reportsend));
		ActionItem item3 =  new ActionItem(ID_SETTING, "  "+getString(R.string.menu_setting),getResources().getDrawable(R.drawable.menu_setting));
		ActionItem item4 = new ActionItem(ID_ODOMETER, "  "+getString(R.string.menu_odometer),getResources().getDrawable(R.drawable.menu_odometer2));
		ActionItem item6 = new ActionItem(ID_ABOUT, "  "+getString(R.string.menu_aboutandhelp),getResources().getDrawable(R.drawable.menu_help));
		ActionItem item5 = new ActionItem(ID_LOGOUT, "  "+getString(R.string.menu_logout),getResources().getDrawable(R.drawable.menu_logout1));
		//use setSticky(true) to disable QuickAction dialog being dismissed after an item is clicked
		item1.setSticky(true);
		
		//create QuickAction. Use QuickAction.VERTICAL or QuickAction.HORIZONTAL param to define layout 
		//orientation
		final QuickAction quickAction = new QuickAction(this,QuickAction.VERTICAL);
 
		// The order of addition sets the order on screen, which is why the odometer item comes
		// before settings here.
		quickAction.addActionItem(item1);
		quickAction.addActionItem(item2);
		quickAction.addActionItem(item4);
		quickAction.addActionItem(item3);
		quickAction.addActionItem(item6);
		quickAction.addActionItem(item5);
		
		
		//setup the action item click listener
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				quickAction.getActionItem(pos);
 
				//here we can filter which action item was clicked with pos or actionId parameter
				if (actionId == ID_ROUTEHISTORY) {
					// Starts a fresh instance of this same screen on top of the current one.
					Intent intent=new Intent(context,Routes.class);
					startActivity(intent);
					
				} else if (actionId == ID_REPORT_SEND) {
					
					Intent intent=new Intent(context,ReportSend.class);
					startActivity(intent);
				} else if (actionId == ID_SETTING) {
					
					// The settings screen needs both a connection and a stored tracking-device
					// flag whose text contains "true". Otherwise a long toast explains which
					// condition failed; the literal 1 is Toast.LENGTH_LONG.
					if (Utils.isNetworkAvailable(context)){
						if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_is_tracking_device", "").contains("true")){
							Intent intent=new Intent(context,Setting.class);
							startActivity(intent);
						}else
							Toast.makeText(context, getString(R.string.msg_settingAccountTracker), 1).show();
												
					}else{
						Toast.makeText(context, getString(R.string.msg_err_connectinginternet), 1).show();
					}
					
				} else if (actionId == ID_ODOMETER) {
					
					Intent intent=new Intent(context,VehicleMaintenance.class);
    				startActivity(intent);
					
				}
				else if (actionId == ID_LOGOUT) {
				
					// The logout result handler clears the stored credentials and flags, then
					// opens the login screen. The toast only tells the user to wait while the
					// request runs.
					new ServiceHelper(Constants.REQUEST_TYPE_LOGOUT).execute("logout","","");
					Toast.makeText(context, getString(R.string.msg_plswait), Toast.LENGTH_SHORT).show();

				}
				else if (actionId == ID_ABOUT) {
					
					Intent intent=new Intent(context,About.class);
					startActivity(intent);
					
				}
				
				
			}
		});
		
		//set listnener for on dismiss event, this listener will be called only if QuickAction dialog was dismissed
		//by clicking the area outside the dialog.
		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
			@Override
			public void onDismiss() {
				
			}
		});
		
		// Shows the popup anchored to the tapped title button.
		iv_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
			 quickAction.show(v);
			}
		});		
		
      
    }
    
    /**
     * Clears the approval picks and refetches the current date range. It is called after a
     * successful approval, so the list reloads with the server's new state.
     */
    public void update(){
    	groupSelected.clear();
    	new ServiceHelper(REQUEST_TYPE_GET_PERSON_ROUTES).execute(String.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("id", 0)),txtDateStart.getText().toString().trim(),txtDateEnd.getText().toString().trim());
		
    
    }
    
  

    @Override
	protected Dialog onCreateDialog(int id) {
		// Both dialogs start at the shared picker fields. Activity.showDialog builds each dialog
		// only once and then reuses it, so later changes to the fields don't move a dialog that
		// already exists.
		switch (id) {
		case DATE_DIALOG_ID_1:
			return new DatePickerDialog(this, datePickerListener1, year, month,
					day);
			case DATE_DIALOG_ID_2:
				return new DatePickerDialog(this, datePickerListener2, year, month,
						day);
		}
		return null;
		
	}
    /**
     * Writes the picked start date as year-month-day with the month made one-based; for example, a
     * picker month of 0 shows as 1. It also updates the shared fields, so the end dialog starts
     * from this date if it has not been built yet.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener1 = new DatePickerDialog.OnDateSetListener() {
		
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
				int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// set selected date into textview
			txtDateStart.setText(new StringBuilder().append(year).append("-")
					.append(month + 1).append("-").append(day).append(" "));
		}
	};
	
	/**
	 * Same formatting for the end date. The end text is sent as a day only, and the fetch appends
	 * the time of day later.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener2 = new DatePickerDialog.OnDateSetListener() {
		
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
				int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// set selected date into textview
			txtDateEnd.setText(new StringBuilder().append(year).append("-")
					.append(month + 1).append("-").append(day).append(" "));
		}
	};

    @Override
	public void onClick(View v) {
		
		// Views are matched by identity against the fields assigned in onCreate.
		if(v==txtDateStart)
		{
			showDialog(DATE_DIALOG_ID_1);
		}
		else if(v==txtDateEnd)
		{
			showDialog(DATE_DIALOG_ID_2);
		}
		else if(v == btnShow)
		{
			Log.i("Person id: ------", String.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("id", 0)));
			// The show button refetches with whatever the two date texts hold now, but unlike
			// update() it keeps groupSelected.
			new ServiceHelper(REQUEST_TYPE_GET_PERSON_ROUTES).execute(String.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("id", 0)),txtDateStart.getText().toString().trim(),txtDateEnd.getText().toString().trim());
		}
		else if(v==btnApproveRoute)
		{	
			
			// The approval request reads groupSelected directly, so it is only offered when at
			// least one route is picked; otherwise a long toast is shown.
			if(groupSelected.size()>0)
			{
				
				  Log.i("Routes","Approve All in process");
			      AlertDialog.Builder adb=new AlertDialog.Builder(this);
				  adb.setMessage(getString(R.string.msg_approveRoute)); 
				  adb.setPositiveButton(getString(R.string.btn_yes), new AlertDialog.OnClickListener() { 
				   public void onClick(DialogInterface dialog, int whichButton) {
					   // No parameters are passed because the approval branch of doInBackground
					   // builds its form from groupSelected.
					   new ServiceHelper(Constants.REQUEST_TYPE_SETROUTESAPPROVED).execute();
				   }
				  });
				  adb.setNeutralButton(getString(R.string.btn_no), new AlertDialog.OnClickListener() { 
				   public void onClick(DialogInterface dialog, int whichButton) {
				   }
				  });
				  adb.show();
				
					
			}
			else{
				Toast.makeText(context, getString(R.string.msg_noRouteSelected), 1).show();
			}
						
		}
		else if(v==imgBack)
		{
			finish();
		}else if (v == img_report){
			
			AlertDialog.Builder adb=new AlertDialog.Builder(this);
			adb.setMessage(getString(R.string.msg_getReport)); 
			adb.setPositiveButton(getString(R.string.btn_yes), new AlertDialog.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) {
				
				// A stored report type equal to "Splitleasing", in any case, selects the
				// split-leasing logbook. A missing value or anything else selects the mileage
				// logbook. Each PDF is written on the UI thread and closed before its mail intent
				// is started.
				String ReportType = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_reporttype", null);
				if(ReportType!=null && ReportType.equalsIgnoreCase("Splitleasing")){
					createSplitleasingPDF();
					sendSplitleasingEmail();
				}
				else{
					createPDF();
					sendEmail();
				}
			  }
			});
			adb.setNeutralButton(getString(R.string.btn_no), new AlertDialog.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) {
			  }
			});
			adb.show();
			
			
		}
	}
	/**
	 * Runs one server request per instance, chosen by requestType. onPreExecute shows a progress
	 * dialog, doInBackground posts a form and returns the raw body or "error", and onPostExecute
	 * dismisses the dialog and applies the result on the UI thread. An AsyncTask can only be
	 * executed once, which is why every call site creates a new instance.
	 */
	class ServiceHelper extends AsyncTask<String, Integer, String>{
		int requestType; 
		/**
		 * Only the route-fetch branch assigns these from its parameters.
		 */
		String personId,start,end;
		Dialog dialog;
		Socket s;
		DataOutputStream dataOutputStream = null;
		DataInputStream dataInputStream = null;
		String data[];
		public ServiceHelper(int requestType){
			this.requestType=requestType;
		}
		
		@Override
		protected String doInBackground(String... params) {

			// Each request posts form pairs plus a small header table to Utils.serverURL with the
			// method name appended.
			HttpRequest req=new HttpRequest();
			String result = "";
			if(requestType == REQUEST_TYPE_GET_PERSON_ROUTES){
				
				personId=params[0];
				start=params[1];
				// The end of the range is pushed to the last second of that day, so routes on the
				// end date are included. For example, an end text of Y-M-D is sent as Y-M-D
				// 23:59:59.
				end=params[2]+" 23:59:59";
				List<NameValuePair> list=new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("personId", personId));
				list.add(new BasicNameValuePair("start", start));
				list.add(new BasicNameValuePair("end", end));
				Hashtable<String, String> header = new Hashtable<String, String>();
				header.put("Host", "service.ralnonia.example");
				header.put("Content-Type", "application/x-www-form-urlencoded");
				header.put("POST", "/RalnoNia.Core.WebService/Main.asmx/Login HTTP/1.1");
				Log.i("StartDate",start);
				Log.i("EndDate",end);
				Log.i("PersonId",personId);
				result = req.post(Utils.serverURL+"GetPersonRoutes", list,header);
				Log.i("Result","***"+result+" "+requestType);
			}else if(requestType==Constants.REQUEST_TYPE_LOGOUT){
				List<NameValuePair> list=new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("personId", personId));
				list.add(new BasicNameValuePair("start", start));
				list.add(new BasicNameValuePair("end", end));
				
				Hashtable<String, String> header = new Hashtable<String, String>();
				header.put("Host", "service.ralnonia.example");
				header.put("Content-Type", "application/x-www-form-urlencoded");
				header.put("POST", "/RalnoNia.Core.WebService/Main.asmx/Login HTTP/1.1");
				result = req.post(Utils.serverURL+"Logout", list,header);
				Log.i("Logout result","**"+result);
			}
			else if(requestType==Constants.REQUEST_TYPE_SETROUTESAPPROVED)
			{
				List<NameValuePair> list=new ArrayList<NameValuePair>();
				// Adds one "routeIds" pair per selected id, so the key repeats. For example, picks
				// 7 and 9 give routeIds=7 and routeIds=9. groupSelected is read here on the worker
				// thread.
				for(int i = 0; i<groupSelected.size();i++)
				{
					Log.i("ID TO APPROVE  ", String.valueOf(groupSelected.get(i)));
					list.add(new BasicNameValuePair("routeIds", ""+String.valueOf(groupSelected.get(i))));
					
				}
				Hashtable<String, String> header = new Hashtable<String, String>();
				header.put("Host", "service.ralnonia.example");
				header.put("Content-Type", "application/x-www-form-urlencoded");
				header.put("POST", "/RalnoNia.Core.WebService/Main.asmx/Login HTTP/1.1");
				result = req.post(Utils.serverURL+"SetRoutePersonApproved", list,header);
				Log.i("Result","***"+result+" "+requestType);
			
			}
			
			else if(requestType==Constants.REQUEST_TYPE_LOGIN_ONLY){
				
					// The params are ordered type tag, user name, password, as passed from
					// onCreate; the tag is read but not sent.
					String loginType=params[0];
					String userName=params[1];
					String password=params[2];
					List<NameValuePair> list=new ArrayList<NameValuePair>();
					Hashtable<String, String> header = new Hashtable<String, String>();
					list.add(new BasicNameValuePair("userName", userName));
					list.add(new BasicNameValuePair("password", password));
					header.put("Host", "service.ralnonia.example");
					header.put("POST", "/RalnoNia.Core.WebService/Main.asmx/Login HTTP/1.1");
					result = req.post(Utils.serverURL+"Login",list,header);
					
					Log.i("Login Result",""+result);
				
				
			}
			else{
					// An unknown request type returns the same "error" text as a failed request,
					// so onPostExecute shows the connection toast.
					result = "error";
				}
			
			return result;
		}
		@Override
		protected void onPreExecute() {
			try{
				// An indeterminate, cancelable dialog. Failures are caught so the task still runs
				// if the dialog cannot be shown.
				dialog = ProgressDialog.show(Routes.this, "", getString(R.string.msg_plswait), true);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		@Override
		protected void onPostExecute(String result) {
			try{
				// The dialog can be null if showing it failed, so the dismissal is guarded too.
				dialog.dismiss();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			// Any result starting with "error" after trimming is treated as a failed request,
			// whatever the request type.
			if(result.trim().startsWith("error")){
				Toast.makeText(Routes.this, getString(R.string.msg_err_connectinginternet), Toast.LENGTH_SHORT).show();
			}
			else{
				
				if(requestType==REQUEST_TYPE_GET_PERSON_ROUTES){
 
					try {
						// The parser is handed this activity. On malformed XML a toast is shown
						// and the method returns before the adapter is rebuilt, so the old list
						// stays on screen.
						Xml.parse(result, new RouteInfoParser(Routes.this));
					} catch (SAXException e) {
						e.printStackTrace();
						Toast.makeText(Routes.this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
						return;
					}
					// A new adapter is built over the static routes list after each fetch,
					// replacing the previous one on the list view.
					adapter=new RouteAdapter(Routes.this, routes,null,Constants.ROUTEALL);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();						
					
				}
				else if(requestType==Constants.REQUEST_TYPE_LOGOUT){
					// Clears the stored credentials and the four startup and tracking toggles.
					// commit writes them synchronously before the login screen opens, then this
					// screen finishes so Back does not return to it.
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Routes.this).edit();
					editor.putString("pref_username", "");
					editor.putString("pref_pwd", "");
					editor.putBoolean("pref_check_starup", false);
					editor.putBoolean("pref_check_powerplus5", false);
					editor.putBoolean("pref_check_nfc", false);
					editor.putBoolean("pref_check_gprs", false);
					editor.commit();
					Intent intent=new Intent(Routes.this,Login.class);
					startActivity(intent);
					finish();
				}
				else if(requestType == Constants.REQUEST_TYPE_SETROUTESAPPROVED)
				{
					// update() only starts a new fetch, so the loop below runs on the current list
					// before the new data arrives. Routes flagged toApprove are shown as selected
					// and approved at once.
					update();
					for(RouteDTO route: routes)
					{
						if(route.toApprove)
						{
							route.isSelected = true;
							route.isApproved = true;
						}
					}
					// update adapter here
					if(adapter!=null)
					{
						adapter.notifyDataSetChanged();
					
					}
					
				}
				
			}
		}
	}
	
	/**
	 * Sums the distance of non-private routes and converts it to kilometres with two decimals and
	 * a decimal comma. For example, 1500 and 2750 sum to 4250, which prints as "4,25". An empty
	 * list gives "0,00".
	 */
	private String DistanceCalculation()
	{
		
		
		
		int distance=0;
		
		for(int i=0;i<routes.size();i++)
		{
			if(!routes.get(i).isPrivate)
			distance=distance + routes.get(i).distance;
				
		}
		
		// The int sum can overflow for very large totals. replace turns the '.' from String.format
		// into a comma; if the default locale already uses a comma it changes nothing.
		return String.format("%.2f", (double)distance/1000).replace(".", ",");		
			
	}
	/**
	 * Sums the reimbursement of non-private routes. For example, 12.5 and 7.25 give "19.75" in a
	 * locale that uses a dot. There is no comma replacement here, so the separator follows the
	 * default locale.
	 */
	private String ReimberceCalculation()
	{
		
		
		
		double reimberce=0;
		
		for(int i=0;i<routes.size();i++)
		{
			if(!routes.get(i).isPrivate)
			reimberce=reimberce + routes.get(i).reimberce;
				
		}
		
		return String.format("%.2f", reimberce);		
			
	}
	// *************************** PDF Generation *************************//
	
	private void createPDF(){
		
		//Create document
		Document doc = new Document();
		
		// Writes the mileage logbook as a landscape Letter PDF: logo, title, period and print
		// date, an account table, the company distance and reimbursement totals, then one row per
		// non-private route. Failures from the document or file are logged and swallowed, and the
		// finally block closes the document in every case.
		doc.setPageSize(PageSize.LETTER.rotate());
		
		try
		{
			// Arial is loaded from the app assets and embedded with the CP1252 encoding, so the
			// Danish letters in the purpose labels can be drawn.
			BaseFont bf = BaseFont.createFont("assets/fonts/arial.ttf", BaseFont.CP1252, BaseFont.EMBEDDED); 
			Font defaultfont=new Font(bf, 8);
			
			BaseFont bfbold = BaseFont.createFont("assets/fonts/arial.ttf", BaseFont.CP1252, BaseFont.EMBEDDED);
			Font defaultfontbold=new Font(bfbold, 8, Font.BOLD);
			
			
			// Reports go in a RalnoNia folder on external storage, which is created on first use.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/RalnoNia";
			File dir = new File(path);
			if(!dir.exists())
		    	dir.mkdirs();
			
			Log.d("PDFReport Creator", "PDF Path: " + path);
			Font parafont1 = new Font(Font.TIMES_ROMAN, 8,Font.BOLD, new Color( 0x90, 0x90, 0x90));
			
			
			// The file name is fixed and FileOutputStream truncates it, so each run overwrites the
			// previous mileage report.
			File file = new File(dir, "RalnoNia_mileage_logbook.pdf");
		    FileOutputStream fOut = new FileOutputStream(file);
			
			//create pdfwriter instance
			PdfWriter.getInstance(doc, fOut);
			
			// Passing true to HeaderFooter appends the page number after this text. The footer is
			// set before doc.open so it already applies to the first page.
			Phrase p=new Phrase("www.ralnonia.example | Page No: ",new Font(parafont1));
		    HeaderFooter footer = new HeaderFooter(p, true);
		    footer.setBorder(0);
			footer.setAlignment(Element.ALIGN_RIGHT);
			doc.setFooter(footer);
			//Open document
			doc.open();
			
			// The logo resource is decoded, re-encoded as PNG into memory, and wrapped as an iText
			// image, because iText takes image bytes rather than an Android Bitmap.
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			Bitmap bitmap = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.autolog_header_logo);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			Image myImg = Image.getInstance(stream.toByteArray());
			myImg.setAlignment(Image.ALIGN_RIGHT); 
			
			doc.add(myImg);
			
		
			Paragraph p1 = new Paragraph(getString(R.string.txt_logbook),
		            FontFactory.getFont("Times", 16, Font.BOLD));
			doc.add(p1);
			
			Paragraph p2 = new Paragraph(new Phrase(getString(R.string.txt_travelPeriod)+txtDateStart.getText().toString().trim()+getString(R.string.txt_to2)+txtDateEnd.getText().toString().trim(),defaultfont));
				p2.setAlignment(Paragraph.ALIGN_LEFT);
				doc.add(p2);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Paragraph p4 = new Paragraph(new Phrase(getString(R.string.txt_printdate)+sdf.format(new Date()),defaultfont));
				p4.setAlignment(Paragraph.ALIGN_RIGHT);
				doc.add(p4);
			
			// Two borderless columns in a 2:8 ratio, which is 20% label and 80% value.
			PdfPTable tableAccountInfo = new PdfPTable(2); 
			tableAccountInfo.setWidthPercentage(100);
			tableAccountInfo.getDefaultCell().setBorder(0);
			tableAccountInfo.setWidths(new float[] { 2,8 });
			
			tableAccountInfo.addCell(new Phrase(getString(R.string.txt_company),defaultfontbold));
			// The company value comes from the static TripHome.AccountName, and the name row from
			// first_name and last_name in preferences. The address and CPR rows are left blank.
			tableAccountInfo.addCell(new Phrase(TripHome.AccountName,defaultfontbold));
			tableAccountInfo.addCell(new Phrase(getString(R.string.txt_address),defaultfontbold));
			tableAccountInfo.addCell(" ");
			tableAccountInfo.addCell(new Phrase(getString(R.string.txt_name),defaultfontbold));
			tableAccountInfo.addCell(new Phrase(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("first_name", "")+" "+PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("last_name", ""),defaultfont));
			tableAccountInfo.addCell(new Phrase("CPR:",defaultfontbold));
			tableAccountInfo.addCell(" ");
			
			
			doc.add(tableAccountInfo);
			
			Paragraph p3 = new Paragraph("                          ");
			p3.setAlignment(Paragraph.ALIGN_LEFT);
			doc.add(p3);
			
			//Table for allowance
			
			PdfPTable tableAllowance = new PdfPTable(2); 
			tableAllowance.setWidthPercentage(100);
			tableAllowance.getDefaultCell().setBorder(0);
			tableAllowance.setWidths(new float[] { 3,7 });
				// Both totals skip private routes, matching the rows listed below.
				String calDistance=DistanceCalculation();
				String calReimbercement=ReimberceCalculation();
				tableAllowance.addCell(new Phrase(getString(R.string.txt_totaldistanceforcompany),defaultfontbold));
				tableAllowance.addCell(new Phrase(calDistance+" km ",defaultfontbold));
				
				tableAllowance.addCell(new Phrase(getString(R.string.txt_totalReinburse),defaultfontbold));
				tableAllowance.addCell(new Phrase(calReimbercement+" kr ",defaultfontbold));
			
			doc.add(tableAllowance);
			
			
			Paragraph p5 = new Paragraph("                          ");
			p5.setAlignment(Paragraph.ALIGN_LEFT);
			doc.add(p5);
			
			
			// Seven columns: date, purpose, from, to, distance, rate and reimbursement. The
			// address columns get about twice the width of the others.
			PdfPTable table = new PdfPTable(7); 
			
			table.setWidthPercentage(100);
			table.getDefaultCell().setBorder(0);
			table.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.setWidths(new float[] { 1,1.1f,2,2,1.1f,1.1f,1.1f });
			
			// Header cells get a darker grey background and no border, unlike the default cell
			// used for data rows.
			PdfPCell c1 = new PdfPCell(new Phrase(getString(R.string.txt_date),defaultfontbold));
			c1.setHorizontalAlignment(Element.ALIGN_LEFT);
			c1.setBorder(0);
			c1.setBackgroundColor(new Color( 0xA0, 0xA0, 0xA0));
			table.addCell(c1);
			
			PdfPCell c11 = new PdfPCell(new Phrase(getString(R.string.txt_purpose),defaultfontbold));
			c11.setHorizontalAlignment(Element.ALIGN_LEFT);
			c11.setBorder(0);
			c11.setBackgroundColor(new Color( 0xA0, 0xA0, 0xA0));
			table.addCell(c11);
			
			PdfPCell c12 = new PdfPCell(new Phrase(getString(R.string.txt_from2),defaultfontbold));
			c12.setHorizontalAlignment(Element.ALIGN_LEFT);
			c12.setBorder(0);
			c12.setBackgroundColor(new Color( 0xA0, 0xA0, 0xA0));
			table.addCell(c12);
			
			PdfPCell c13 = new PdfPCell(new Phrase(getString(R.string.txt_to2),defaultfontbold));
			c13.setHorizontalAlignment(Element.ALIGN_LEFT);
			c13.setBorder(0);
			c13.setBackgroundColor(new Color( 0xA0, 0xA0, 0xA0));
			table.addCell(c13);
			
			PdfPCell c14 = new PdfPCell(new Phrase(getString(R.string.txt_distance2),defaultfontbold));
			c14.setHorizontalAlignment(Element.ALIGN_LEFT);
			c14.setBorder(0);
			c14.setBackgroundColor(new Color( 0xA0, 0xA0, 0xA0));
			table.addCell(c14);
			
			PdfPCell c15 = new PdfPCell(new Phrase(getString(R.string.txt_rate),defaultfontbold));
			c15.setHorizontalAlignment(Element.ALIGN_LEFT);
			c15.setBorder(0);
			c15.setBackgroundColor(new Color( 0xA0, 0xA0, 0xA0));
			table.addCell(c15);
			
			PdfPCell c16 = new PdfPCell(new Phrase(getString(R.string.txt_reimburse2),defaultfontbold));
			c16.setHorizontalAlignment(Element.ALIGN_LEFT);
			c16.setBorder(0);
			c16.setBackgroundColor(new Color( 0xA0, 0xA0, 0xA0));
			table.addCell(c16);
			
			
			
			// Marks the first row as a header, so iText repeats it on every page the table spans.
			table.setHeaderRows(1);
			
			// Toggles the row shading. The first listed route uses grey 220 from the else branch,
			// the next uses F5, and so on. Private routes are skipped without flipping it.
			Boolean iscellcolor=false; 
			
			
			for(int i=0;i<routes.size();i++){
				if(!routes.get(i).isPrivate)
				{
					
						
					if(iscellcolor){
						 
					// Data cells use the table's default cell, so setting its background before
					// addCell shades the whole row.
					table.getDefaultCell().setBackgroundColor(new Color( 0xF5, 0xF5, 0xF5));
					String StdDate = new String(routes.get(i).startTime);
					// Keeps only the text before the first 'T'. A start time like date T time
					// prints as just the date; a value with no 'T' prints whole.
					String Date[]= StdDate.split("T");
					String pupose="";
					// Purpose ids 1 and 2 map to fixed labels, and any other id leaves the purpose
					// cell empty.
					if(Integer.valueOf(routes.get(i).purposeId)==1)
					{
					    pupose="Kundebesøg";
					}
					else if(Integer.valueOf(routes.get(i).purposeId)==2)
					{
						pupose="Servicebesøg";
					}
					table.addCell(new Phrase(Date[0],defaultfont));
					table.addCell(new Phrase(pupose,defaultfont));
					table.addCell(new Phrase(routes.get(i).from_add+","+routes.get(i).from_zip+","+routes.get(i).from_city,defaultfont));
					table.addCell(new Phrase(routes.get(i).to_add+","+routes.get(i).to_zip+","+routes.get(i).to_city,defaultfont));
					// Metres are shown as kilometres with a decimal comma. For example, 12345
					// prints as "12,35 Km".
					table.addCell(new Phrase(String.format("%.2f", (double)routes.get(i).distance/1000).replace(".", ",")+" Km",defaultfont));
					// Every row shows the same fixed rate text; it is not taken from the route.
					table.addCell(new Phrase("3,82 kr",defaultfont));
					// Double.toString keeps a dot and no fixed decimals, so 7.5 prints as "7.5
					// Kr".
					table.addCell(new Phrase(Double.toString(routes.get(i).reimberce)+" Kr",defaultfont));
				    
					
					iscellcolor=false;
							
				}
				else{
					table.getDefaultCell().setBackgroundColor(new Color(220,220,220));
					String StdDate = new String(routes.get(i).startTime);
					String Date[]= StdDate.split("T");
					String pupose="";
					if(Integer.valueOf(routes.get(i).purposeId)==1)
					{
					    pupose="Kundebesøg";
					}
					else if(Integer.valueOf(routes.get(i).purposeId)==2)
					{
						pupose="Servicebesøg";
					}
					table.addCell(new Phrase(Date[0],defaultfont));
					table.addCell(new Phrase(pupose,defaultfont));
					table.addCell(new Phrase(routes.get(i).from_add+","+routes.get(i).from_zip+","+routes.get(i).from_city,defaultfont));
					table.addCell(new Phrase(routes.get(i).to_add+","+routes.get(i).to_zip+","+routes.get(i).to_city,defaultfont));
					table.addCell(new Phrase(String.format("%.2f", (double)routes.get(i).distance/1000).replace(".", ",")+" Km",defaultfont));
					table.addCell(new Phrase("3,82 kr",defaultfont));
					table.addCell(new Phrase(Double.toString(routes.get(i).reimberce)+" Kr",defaultfont));
			        
				    
							iscellcolor=true;

				}
			}
			}
			doc.add(table);
			
			Phrase footerText = new Phrase("This is an example of a footer");
		    
			HeaderFooter pdfFooter = new HeaderFooter(footerText, false);
		    doc.setFooter(pdfFooter);
			
			
		}
		catch(DocumentException de)
		{
			Log.e("PDFCreator", "DocumentException:" + de);
		}
		catch(IOException e)
		{
			Log.e("PDFCreator", "ioException:" + e);
		}
		finally
		{
			// Closing flushes the PDF to the file. It runs after errors too, so a partial document
			// is still closed.
			doc.close();
		}
				
	}
	
	/**
	 * Opens a share intent that mails the mileage PDF to the stored bookkeeper address. It must
	 * run after createPDF, because it attaches the file by its fixed name.
	 */
	private void sendEmail() {
	
		try{
			// The URI names the same file that createPDF writes, given as a path under /sdcard.
			Uri pdfUri = Uri.parse("file://" + File.separator + "sdcard"+ File.separator + "RalnoNia" + File.separator
					+ "RalnoNia_mileage_logbook.pdf");
			
			// When no bookkeeper address is stored, the method shows a long toast and does not
			// start any activity.
			String BookEmail = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("bookkeeper@ralnonia.example", null);
			if(BookEmail!=null){
				String[] emailArr={BookEmail};
				// ShareCompat sets the text extra on each setText call, so the second call's
				// localized message is the one sent. setPackage limits the intent to a single mail
				// app.
				Intent shareIntent = ShareCompat.IntentBuilder.from(this)
				        .setText("RalnoNia mileage logbook")
				        .setType("application/pdf")
				        .setEmailTo(emailArr)
				        .setStream(pdfUri)
				        .setSubject("RalnoNia mileage logbook")
				        .setText(getString(R.string.msg_sentandroidapp))
				        .getIntent()
				        .setPackage("com.google.android.gm");
				// If that app is not installed, startActivity throws, and the catch below only
				// prints the stack trace.
				startActivity(shareIntent);
			}
			else{
				Toast.makeText(context,getString(R.string.msg_bookkeeperemail) , 1).show();
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same flow as sendEmail, but it attaches the split-leasing PDF and uses split-leasing subject
	 * and text.
	 */
	private void sendSplitleasingEmail() {
	
		try{
			Uri pdfUri = Uri.parse("file://" + File.separator + "sdcard"+ File.separator + "RalnoNia" + File.separator
					+ "RalnoNia_splitleasing_logbook.pdf");
			
			String BookEmail = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("bookkeeper@ralnonia.example", null);
			if(BookEmail!=null){
				String[] emailArr={BookEmail};
				Intent shareIntent = ShareCompat.IntentBuilder.from(this)
				        .setText("RalnoNia splitleasing logbook")
				        .setType("application/pdf")
				        .setEmailTo(emailArr)
				        .setStream(pdfUri)
				        .setSubject("RalnoNia splitleasing logbook")
				        .setText(getString(R.string.msg_sentandroidapp))
				        .getIntent()
				        .setPackage("com.google.android.gm");
				startActivity(shareIntent);
			}
			else{
				Toast.makeText(context,getString(R.string.msg_bookkeeperemail) , 1).show();
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	//*****************split leasing**********
	private void createSplitleasingPDF(){
		
		//Create document
		Document doc = new Document();
		
		// Writes the split-leasing logbook in the same landscape layout, but with a period and
		// vehicle summary and one row for every route, private or not. It uses the same font,
		// folder, footer and logo steps as createPDF, and the same error handling and close in
		// finally.
		doc.setPageSize(PageSize.LETTER.rotate());
		
		try
		{
			BaseFont bf = BaseFont.createFont("assets/fonts/arial.ttf", BaseFont.CP1252, BaseFont.EMBEDDED); 
			Font defaultfont=new Font(bf, 8);
			
			BaseFont bfbold = BaseFont.createFont("assets/fonts/arial.ttf", BaseFont.CP1252, BaseFont.EMBEDDED);
			Font defaultfontbold=new Font(bfbold, 8, Font.BOLD);
			
			
			String path = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/RalnoNia";
			File dir = new File(path);
			if(!dir.exists())
		    	dir.mkdirs();
			
			Log.d("PDFReport Creator", "PDF Path: " + path);
			Font parafont1 = new Font(Font.TIMES_ROMAN, 8,Font.BOLD, new Color( 0x90, 0x90, 0x90));
			
			
			// The file name must match the URI in sendSplitleasingEmail, and each run overwrites
			// it.
			File file = new File(dir, "RalnoNia_splitleasing_logbook.pdf");
		    FileOutputStream fOut = new FileOutputStream(file);
			
			//create pdfwriter instance
			PdfWriter.getInstance(doc, fOut);
			
			Phrase p=new Phrase("www.ralnonia.example | Page No: ",new Font(parafont1));
		    HeaderFooter footer = new HeaderFooter(p, true);
		    footer.setBorder(0);
			footer.setAlignment(Element.ALIGN_RIGHT);
			doc.setFooter(footer);
			//Open document
			doc.open();
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			Bitmap bitmap = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.autolog_header_logo);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			Image myImg = Image.getInstance(stream.toByteArray());
			myImg.setAlignment(Image.ALIGN_RIGHT); 
			
			doc.add(myImg);
			
		
			Paragraph p1 = new Paragraph("Splitleasing",
		            FontFactory.getFont("Times", 16, Font.BOLD));
			doc.add(p1);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Paragraph p4 = new Paragraph(new Phrase(getString(R.string.txt_printdate)+sdf.format(new Date()),defaultfont));
				p4.setAlignment(Paragraph.ALIGN_RIGHT);
				doc.add(p4);
			
			Paragraph p3 = new Paragraph("                          ");
			p3.setAlignment(Paragraph.ALIGN_LEFT);
			doc.add(p3);
			
			//Table for allowance
			
			PdfPTable tableAllowance = new PdfPTable(3); 
			// Three columns in a 1.5:1.5:7 ratio: a label, its value, then a percentage share.
			tableAllowance.setWidthPercentage(100);
			tableAllowance.getDefaultCell().setBorder(0);
			tableAllowance.setWidths(new float[] { 1.5f,1.5f,7 });
				String calDistance=DistanceCalculation();
				String calReimbercement=ReimberceCalculation();
				
				// The private and company percentages come from Utils and are printed as given,
				// with " %" appended.
				String percentprivateroute=String.valueOf(Utils.getPercentagePrivate());
				String percentcompanyroute=String.valueOf(Utils.getPercentageCompany());
			
				tableAllowance.addCell(new Phrase(getString(R.string.txt_period),defaultfontbold));
				tableAllowance.addCell(new Phrase(txtDateStart.getText().toString().trim()+"  -  "+txtDateEnd.getText().toString().trim(),defaultfontbold));
				tableAllowance.addCell(new Phrase(getString(R.string.btn_private2)+percentprivateroute+" %",defaultfontbold));
				
				tableAllowance.addCell(new Phrase(getString(R.string.txt_vehicle),defaultfontbold));
				// The registration number is read from a static field of VehicleDTO, not from the
				// loaded routes.
				tableAllowance.addCell(new Phrase(String.valueOf(VehicleDTO.RegistrationNumber),defaultfontbold));
				tableAllowance.addCell(new Phrase(getString(R.string.txt_company)+percentcompanyroute+" %",defaultfontbold));
				
				doc.add(tableAllowance);
			
			
			Paragraph p5 = new Paragraph("                          ");
			p5.setAlignment(Paragraph.ALIGN_LEFT);
			doc.add(p5);
			
			// Nine columns: start time, end time, from, to, driver, purpose, private distance,
			// company distance and odometer.
			PdfPTable table = new PdfPTable(9); 
			table.setWidthPercentage(100);
			table.getDefaultCell().setBorder(0);
			table.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.setWidths(new float[] { 1.1f,1.1f,1.5f,1.5f,1.1f,1.1f,.8f,.8f,.8f });
			
			PdfPCell c1 = new PdfPCell(new Phrase("Start", defaultfontbold));
			c1.setHorizontalAlignment(Element.ALIGN_LEFT);
			c1.setBorder(0);
			c1.setBackgroundColor(new Color( 0xA0, 0xA0, 0xA0));
			table.addCell(c1);
			
			PdfPCell c11 = new PdfPCell(new Phrase("End", defaultfontbold));
			c11.setHorizontalAlignment(Element.ALIGN_LEFT);
			c11.setBorder(0);
			c11.setBackgroundColor(new Color( 0xA0, 0xA0, 0xA0));
			table.addCell(c11);
			
			PdfPCell c12 = new PdfPCell(new Phrase(getString(R.string.txt_from2),defaultfontbold));
			c12.setHorizontalAlignment(Element.ALIGN_LEFT);
			c12.setBorder(0);
			c12.setBackgroundColor(new Color( 0xA0, 0xA0, 0xA0));
			table.addCell(c12);
			
			PdfPCell c13 = new PdfPCell(new Phrase(getString(R.string.txt_to2),defaultfontbold));
			c13.setHorizontalAlignment(Element.ALIGN_LEFT);
			c13.setBorder(0);
			c13.setBackgroundColor(new Color( 0xA0, 0xA0, 0xA0));
			table.addCell(c13);
			
			PdfPCell c14 = new PdfPCell(new Phrase(getString(R.string.txt_driver),defaultfontbold));
			c14.setHorizontalAlignment(Element.ALIGN_LEFT);
			c14.setBorder(0);
			c14.setBackgroundColor(new Color( 0xA0, 0xA0, 0xA0));
			table.addCell(c14);
			
			PdfPCell c15 = new PdfPCell(new Phrase(getString(R.string.txt_purpose),defaultfontbold));
			c15.setHorizontalAlignment(Element.ALIGN_LEFT);
			c15.setBorder(0);
			c15.setBackgroundColor(new Color( 0xA0, 0xA0, 0xA0));
			table.addCell(c15);
			
			PdfPCell c16 = new PdfPCell(new Phrase(getString(R.string.btn_private),defaultfontbold));
			c16.setHorizontalAlignment(Element.ALIGN_LEFT);
			c16.setBorder(0);
			c16.setBackgroundColor(new Color( 0xA0, 0xA0, 0xA0));
			table.addCell(c16);
			
			PdfPCell c17 = new PdfPCell(new Phrase(getString(R.string.txt_company2),defaultfontbold));
			c17.setHorizontalAlignment(Element.ALIGN_LEFT);
			c17.setBorder(0);
			c17.setBackgroundColor(new Color( 0xA0, 0xA0, 0xA0));
			table.addCell(c17);
			
			PdfPCell c18 = new PdfPCell(new Phrase(getString(R.string.txt_odometer),defaultfontbold));
			c18.setHorizontalAlignment(Element.ALIGN_LEFT);
			c18.setBorder(0);
			c18.setBackgroundColor(new Color( 0xA0, 0xA0, 0xA0));
			table.addCell(c18);
			
			
			
			// The first row repeats as the header on each page.
			table.setHeaderRows(1);
			
			Boolean iscellcolor=false; 
			
			
			// Unlike createPDF, every route is listed, and the shading alternates on each row,
			// starting with grey 220. Start and end times are printed unsplit.
			for(int i=0;i<routes.size();i++){
				if(iscellcolor){
					 
					table.getDefaultCell().setBackgroundColor(new Color( 0xF5, 0xF5, 0xF5));
					
					String pupose="";
					if(Integer.valueOf(routes.get(i).purposeId)==1)
					{
					    pupose="Kundebesøg";
					}
					else if(Integer.valueOf(routes.get(i).purposeId)==2)
					{
						pupose="Servicebesøg";
					}
					
				
					table.addCell(new Phrase(routes.get(i).startTime,defaultfont));
					table.addCell(new Phrase(routes.get(i).endTime,defaultfont));
					// A private route hides both addresses, puts its distance in the private
					// column and prints "0,00 Km" for the company. For example, distance 8200
					// shows "8,20 Km" then "0,00 Km".
					if(routes.get(i).isPrivate){
						table.addCell("");
						table.addCell("");
						table.addCell(new Phrase(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("first_name", "")+" "+PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("last_name", ""),defaultfont));
						table.addCell(new Phrase(pupose,defaultfont));
						table.addCell(new Phrase(String.format("%.2f", (double)routes.get(i).distance/1000).replace(".", ",")+" Km",defaultfont));
						table.addCell(new Phrase("0,00 Km",defaultfont));
						table.addCell(new Phrase(String.valueOf(routes.get(i).odometer),defaultfont));
					}
					else{
						// A company route shows both addresses, leaves the private column empty
						// and puts the distance in the company column, so the column order matches
						// the header.
						table.addCell(new Phrase(routes.get(i).from_add+","+routes.get(i).from_zip+","+routes.get(i).from_city,defaultfont));
						table.addCell(new Phrase(routes.get(i).to_add+","+routes.get(i).to_zip+","+routes.get(i).to_city,defaultfont));
						table.addCell(new Phrase(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("first_name", "")+" "+PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("last_name", ""),defaultfont));
						table.addCell(new Phrase(pupose,defaultfont));
						table.addCell("");
						table.addCell(new Phrase(String.format("%.2f", (double)routes.get(i).distance/1000).replace(".", ",")+" Km",defaultfont));
						table.addCell(new Phrase(String.valueOf(routes.get(i).odometer),defaultfont));
					}
					
					
					
					iscellcolor=false;
							
				}
				else{
					table.getDefaultCell().setBackgroundColor(new Color(220,220,220));
					String StdDate = new String(routes.get(i).startTime);
					StdDate.split("T");
					String pupose="";
					if(Integer.valueOf(routes.get(i).purposeId)==1)
					{
					    pupose="Kundebesøg";
					}
					else if(Integer.valueOf(routes.get(i).purposeId)==2)
					{
						pupose="Servicebesøg";
					}
					
					table.addCell(new Phrase(routes.get(i).startTime,defaultfont));
					table.addCell(new Phrase(routes.get(i).endTime,defaultfont));
					if(routes.get(i).isPrivate){
						table.addCell("");
						table.addCell("");
						table.addCell(new Phrase(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("first_name", "")+" "+PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("last_name", ""),defaultfont));
						table.addCell(new Phrase(pupose,defaultfont));
						table.addCell(new Phrase(String.format("%.2f", (double)routes.get(i).distance/1000).replace(".", ",")+" Km",defaultfont));
						table.addCell(new Phrase("0,00 Km",defaultfont));
						table.addCell(new Phrase(String.valueOf(routes.get(i).odometer),defaultfont));
					}
					else{
						table.addCell(new Phrase(routes.get(i).from_add+","+routes.get(i).from_zip+","+routes.get(i).from_city,defaultfont));
						table.addCell(new Phrase(routes.get(i).to_add+","+routes.get(i).to_zip+","+routes.get(i).to_city,defaultfont));
						table.addCell(new Phrase(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("first_name", "")+" "+PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("last_name", ""),defaultfont));
						table.addCell(new Phrase(pupose,defaultfont));
						table.addCell("");
						table.addCell(new Phrase(String.format("%.2f", (double)routes.get(i).distance/1000).replace(".", ",")+" Km",defaultfont));
						table.addCell(new Phrase(String.valueOf(routes.get(i).odometer),defaultfont));
					}
					
				    
							iscellcolor=true;

				}
			}
			doc.add(table);
			
			Phrase footerText = new Phrase("This  footer");
		    
			HeaderFooter pdfFooter = new HeaderFooter(footerText, false);
		    doc.setFooter(pdfFooter);
			
			
		}
		catch(DocumentException de)
		{
			Log.e("PDFCreator", "DocumentException:" + de);
		}
		catch(IOException e)
		{
			Log.e("PDFCreator", "ioException:" + e);
		}
		finally
		{
			doc.close();
		}
				
	}
	
	
	/**
	 * Refetches routes for the current date texts without clearing groupSelected, unlike update().
	 */
	public void reloadRoutes() {
		new ServiceHelper(REQUEST_TYPE_GET_PERSON_ROUTES).execute(String.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("id", 0)),txtDateStart.getText().toString().trim(),txtDateEnd.getText().toString().trim());
		
		
	}

}
