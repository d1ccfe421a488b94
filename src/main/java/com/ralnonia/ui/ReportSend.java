/*
 * Builds a mileage or split-leasing logbook PDF for a chosen date range and hands it to a mail app
 * as an attachment. onCreate fills the two date fields with the first of the current month and
 * today, restores the report type from shared preferences into a spinner, and starts a login
 * request in the background. Tapping a date field opens a date picker that writes back into that
 * field, and tapping the share button starts ServiceHelper with the person id from preferences and
 * the two field texts. When the route reply arrives it is parsed, then the type stored under
 * pref_reporttype picks which PDF builder and which share method run, and the activity finishes.
 * Routes.routes, the date fields and the stored preferences are the state these steps share.
 */
package com.ralnonia.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Spinner;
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
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.ralnonia.bean.RouteDTO;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

/**
 * The activity is its own click listener, so one onClick serves both date fields and the share
 * button; only the back button has a separate listener.
 */
public class ReportSend extends Activity implements View.OnClickListener {

	/**
	 * Dialog ids handed to showDialog. onCreateDialog maps 998 to the start-date picker and 999 to
	 * the end-date picker, and the activity keeps one managed dialog per id, so each picker is
	 * built once and later taps reopen the same one.
	 */
	static final int DATE_DIALOG_ID_1 = 998;
	static final int DATE_DIALOG_ID_2 = 999;
	Button btnShow;
	RouteAdapter adapter;
	TextView txtDateEnd;
	ImageButton imgBack;
	TextView txtDateStart;
	public static ArrayList<RouteDTO> routes;
	/**
	 * doInBackground tests the account-name type before this one, so this value must differ from
	 * Constants.REQUEST_TYPE_GET_ACCOUNTNAME or the route branch is never reached.
	 */
	int REQUEST_TYPE_GET_PERSON_ROUTES = 1;
	Spinner spnrReport;
	/**
	 * Shared by both pickers and by onCreateDialog. The starting values are replaced in onCreate
	 * with today's date, and month keeps Calendar's zero-based numbering, so March is held as 2.
	 */
	private int year=2012;
	private int month=1;
	private int day=1;
	String GoogleDocs="http://docs.google.com/gview?embedded=true&url=";
	
	String AccountName = "";
	/**
	 * Positions here match the spinner indexes used in onCreate and onItemSelected: index 0 is
	 * split-leasing and index 1 the person logbook, and the preference strings stored for them are
	 * these same texts.
	 */
	private String[] report_list={"Splitleasing","Korebog for person"};
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/**hide the title bar**/
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before setContentView, which is why it comes first in
		// this method.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_send);
		context= this;
		
		imgBack=(ImageButton)findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back closes this screen without sending anything.
				ReportSend.this.finish();
				
			}
		});
		
		// get a Calendar object with current time
        Calendar cal = Calendar.getInstance();
        
        // Seeds year, month and day with today so the pickers open on the current date; month
        // stays zero-based here and gets +1 only when shown as text.
        Date date = new Date();
        cal.setTime(date);
        year=cal.get(Calendar.YEAR);
        month=cal.get(Calendar.MONTH);
        day=cal.get(Calendar.DAY_OF_MONTH);	
        
		txtDateStart = (TextView) findViewById(R.id.txtDateStart);
		txtDateStart.setOnClickListener(this);
		txtDateEnd = (TextView) findViewById(R.id.txtDateEnd);
		txtDateEnd.setOnClickListener(this);

		Log.i("Account id", String.valueOf(VehicleDTO.AccountId));
		
		// The start field always begins on day 1 of the current month and the end field on today,
		// written as year-month-day with no zero padding and a trailing space; for March the start
		// reads year-3-1. Every reader trims the text, so the space never reaches the server or
		// the PDF.
		txtDateStart.setText(new StringBuilder().append(year).append("-").append(month+1).append("-").append(Integer.toString(1)).append(" "));
		txtDateEnd.setText(new StringBuilder().append(year).append("-").append(month+1).append("-").append(day).append(" "));
		
		// Stored credentials, empty when none are saved, feed the login started just below. Its
		// reply is only logged and, when it starts with error, shown as a toast, so nothing later
		// in this method waits for it.
		String username = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("pref_username", "");
		String password = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("pref_pwd", "");

		// request type 0 is the login request
		new ServiceHelper(Constants.REQUEST_TYPE_LOGIN_ONLY).execute("login", username,
				password);

		
		Log.i("tstart",txtDateStart.getText().toString().trim() );
		Log.i("tstart",txtDateEnd.getText().toString().trim());
		
		// The share button starts the route request in onClick; the PDF work happens only after
		// that reply comes back.
		btnShow=(Button) findViewById(R.id.btn_share);
		btnShow.setOnClickListener(this);
		
		// A missing preference gives null, which falls to the else branch and selects the person
		// logbook at index 1; the comparison ignores case.
		String ReportType = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("pref_reporttype", null);
		
		ArrayAdapter<String> spinner_report = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, report_list);
		spnrReport = (Spinner) findViewById(R.id.spnner_persongroup);
	
		spnrReport.setAdapter(spinner_report);
		spnrReport.setAdapter(spinner_report);
		
		if(ReportType != null && ReportType.equalsIgnoreCase("Splitleasing")){
			spnrReport.setSelection(0);
		}else{
			spnrReport.setSelection(1);
		}
		
		// The listener is attached after the initial selection is set. Whatever selection it
		// receives it writes back to pref_reporttype, which onPostExecute reads later to pick the
		// report.
		spnrReport.setOnItemSelectedListener(itemSelectedListener);

	
	}

	/**
	 * Stores the chosen report type under pref_reporttype: position 0 stores Splitleasing and
	 * every other position stores the person logbook text. commit writes synchronously, so the
	 * value is saved before this callback returns.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener()
    {
		  @Override
	      public void onItemSelected(AdapterView<?> parent, View view, int position,
	              long id)
		  {			  
			try {
				
				  SharedPreferences.Editor editor2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
				  
				if(position ==0)
				{
					editor2.putString("pref_reporttype","Splitleasing");
					Log.i("ReportType", "Splitleasing");
				}
				else{
					editor2.putString("pref_reporttype","Korebog for person");
					Log.i("ReportType", "Korebog for person");
				}
				
				  editor2.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			 
	      } 
	
	      @Override
	        public void onNothingSelected(AdapterView<?> parent) { }
    };
    
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called by showDialog only for an id with no dialog yet. Each picker opens on the current
		// year, month and day fields, so if one date is picked first, the other picker, when built
		// afterwards, starts on that same date.
		switch (id) {
		case DATE_DIALOG_ID_1:
			return new DatePickerDialog(this, datePickerListener1, year, month,day);
		case DATE_DIALOG_ID_2:
			return new DatePickerDialog(this, datePickerListener2, year, month,day);
		}
		// Any other id returns null, so showDialog has nothing to show for it.
		return null;
	}

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener datePickerListener1 = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// Writes the shared fields as well as the text, which moves where a picker not yet
			// built will open.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// The picker reports months from 0, hence month+1 in the displayed text.
			txtDateStart.setText(new StringBuilder().append(year).append("-").append(month+1).append("-").append(day).append(" "));
		}
	};

	private DatePickerDialog.OnDateSetListener datePickerListener2 = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// Same handling as the start picker but for the end field; that text is later sent as
			// the end of the range with a time of day appended.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			txtDateEnd.setText(new StringBuilder().append(year).append("-").append(month+1).append("-").append(day).append(" "));
		}
	};
	
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the stored fields; a click on any other view does
		// nothing.
		if (v == txtDateStart) {
			showDialog(DATE_DIALOG_ID_1);
		} else if (v == txtDateEnd) {
			showDialog(DATE_DIALOG_ID_2);
		} else if (v == btnShow){
			Log.i("Person id: ------", String.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("id", 0)));
			// The person id comes from the int preference id, defaulting to 0 when unset, and is
			// sent as text together with the trimmed start and end dates in that order.
			new ServiceHelper(REQUEST_TYPE_GET_PERSON_ROUTES).execute(
					String.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("id", 0)),
					txtDateStart.getText().toString().trim(), txtDateEnd.getText().toString().trim());
			
		}
	}
	
	/**
	 * Runs one server request chosen by requestType off the main thread and turns the reply into
	 * UI work on it. An AsyncTask runs only once, so every request creates a new ServiceHelper.
	 */
	class ServiceHelper extends AsyncTask<String, Integer, String> {

		/**
		 * Set once in the constructor and checked in both doInBackground and onPostExecute, so
		 * both sides always agree on the kind of reply.
		 */
		int requestType;
		
		String[] data;
		Dialog dialog;
		String accountId;
		Socket s;
		DataOutputStream dataOutputStream = null;
		DataInputStream dataInputStream = null;
		String  personId;
		String start;
		String end;
		

		public ServiceHelper(int requestType) {
			this.requestType = requestType;
		}

		/**
		 * Builds the form fields and headers for the request type and returns the raw reply text
		 * from HttpRequest.post. An unknown type returns error, which onPostExecute reports as a
		 * connection failure.
		 */
		@Override
		protected String doInBackground(String... params) {
			HttpRequest req = new HttpRequest();

			NameValuePair accntId;
			String result;

			// request type 32 fetches the account name
			if (this.requestType == Constants.REQUEST_TYPE_GET_ACCOUNTNAME) {
				// params[0] carries the account id; no other parameter is read for this type.
				accountId = params[0];
				Hashtable<String, String> headerValues = new Hashtable<String, String>();
				accntId = new BasicNameValuePair("accountId", accountId);
				List<NameValuePair> plResults = new ArrayList<NameValuePair>();
	            plResults.add(accntId);
	            // Headers travel to HttpRequest beside the form fields, and the form goes to the
	            // GetAccountName method under Utils.serverURL.
	            headerValues.put("Host", "service.tripbook.example");
				headerValues.put("Content-Type","application/x-www-form-urlencoded");
				headerValues.put("POST","/Autolog.Core.WebService/Main.asmx/Login HTTP/1.1");
				result = req
						.post(Utils.serverURL + "GetAccountName",
								plResults, headerValues);

			}else if (this.requestType == REQUEST_TYPE_GET_PERSON_ROUTES) {
				// Expects params as person id, start date and end date, the order onClick passes
				// them.
				personId = params[0];
				start = params[1];
				// include the whole end day
				end = params[2] + " 23:59:59";
				
				Hashtable<String, String> headerValues = new Hashtable<String, String>();

				// The field names personId, start and end are what the GetPersonRoutes call
				// receives, with end already carrying its time of day.
				List<NameValuePair> nvp = new ArrayList<NameValuePair>();
				nvp.add(new BasicNameValuePair("personId", personId));
				nvp.add(new BasicNameValuePair("start", start));
				nvp.add(new BasicNameValuePair("end", end));

				headerValues.put("Host", "service.tripbook.example");
				headerValues.put("Content-Type",
						"application/x-www-form-urlencoded");
				headerValues.put("POST",
						"/Autolog.Core.WebService/Main.asmx/Login HTTP/1.1");
				
				
				Log.i("StartDate", start);
				Log.i("EndDate", end);
				
				Log.i("PersonId", personId);
				
				result = req
						.post(Utils.serverURL
								+ "GetPersonRoutes", nvp,
								headerValues);
				Log.i("Result", "***" + result + " "  + this.requestType );

			} else if(this.requestType == Constants.REQUEST_TYPE_LOGIN_ONLY){
				
				// params[0] is only the label passed by onCreate and is not sent; user name and
				// password come from params[1] and params[2].
				String userName = params[1];
				String password = params[2];
				
				List<NameValuePair> plResults = new ArrayList<NameValuePair>();
				Hashtable<String, String> headerValues = new Hashtable<String, String>();
				
				NameValuePair name = new BasicNameValuePair("userName", userName);
				NameValuePair pwd = new BasicNameValuePair("password", password);
				
				plResults.add(name);
				plResults.add(pwd);
				
				headerValues.put("Host", "service.tripbook.example");
				headerValues
						.put("POST", "/Autolog.Core.WebService/Main.asmx/Login HTTP/1.1");
				
				result = req.post(Utils.serverURL + "Login",
						plResults, headerValues);
				
				Log.i("Login Result", ""+ result);
				
			}else {
				 result = "error";
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			// Shows an indeterminate wait dialog on the main thread before the request starts. If
			// showing fails, the error is only logged and dialog stays null.
			try {

				dialog = ProgressDialog.show(ReportSend.this, "",
						getString(R.string.msg_plswait), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Guarded because dialog can be null when showing it failed; the exception is
				// logged and the reply is still handled.
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A reply that starts with error after trimming stops all further handling and shows
			// the connection message instead.
			if (result.trim().startsWith("error")) {
				Toast.makeText(ReportSend.this, getString(R.string.msg_err_connectinginternet), Toast.LENGTH_SHORT).show();
			} else {
				if (this.requestType == Constants.REQUEST_TYPE_GET_ACCOUNTNAME) {

					// A reply containing xsi:nil carries no name, so the method returns without
					// touching AccountName or parsing anything.
					if (!result.contains("xsi:nil")) {

					String p1 = "<string xmlns=\"http://Autolog.Core.WebService\">";
					String p2 = "</string>";

					// Captures the shortest text between the opening string element and the next
					// closing tag. If several match, the loop leaves the last one in AccountName,
					// and since the dot does not match line breaks, a name spread over lines is
					// not captured.
					Pattern pattern = Pattern.compile(p1 + "(.*?)" + p2);
					Matcher matcher = pattern.matcher(result);
					while (matcher.find()) {
						System.out.println(matcher.group(1));
						AccountName = matcher.group(1);
					}

						try {
							// The same reply also goes through RouteInfoParser; parse errors here
							// are only logged.
							Xml.parse(result, new RouteInfoParser(
									ReportSend.this));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						
						Log.i("AccountNAme", "Account Name not found");
						return;

					}
				}else if (this.requestType == REQUEST_TYPE_GET_PERSON_ROUTES) {

					try {
	
						// The PDF builders below read Routes.routes, so the reply is parsed before
						// they run. A parse failure shows an error, and no PDF is built or shared.
						Xml.parse(result, new RouteInfoParser(
								ReportSend.this));
					} catch (SAXException e) {
						e.printStackTrace();
						Toast.makeText(ReportSend.this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
						return;
					}
					
					// Read again here rather than kept from onCreate, so the latest spinner choice
					// decides the report.
					String ReportType = PreferenceManager.getDefaultSharedPreferences(
							getApplicationContext()).getString("pref_reporttype", null);
					
					if(ReportType != null && ReportType.equalsIgnoreCase("Splitleasing")){
						// Builder and share run in this order on the main thread, because the
						// share attaches the file the builder just wrote. A builder error is only
						// logged, so the share still goes ahead.
						createSplitleasingPDF();
						sendSplitleasingEmail();
					}else{
						createPDF();
						sendEmail();
					}
				}
			}
		}
		
		/**
		 * Launches a share intent with the split-leasing PDF as a PDF stream, addressed to the
		 * stored bookkeeper entry and restricted to one mail package, then closes the activity.
		 */
		private void sendSplitleasingEmail(){

			// The file name here has to stay identical to the one createSplitleasingPDF writes;
			// the URI points at the fixed /sdcard/AutoLog folder.
			Uri pdfUri =  Uri.parse("file://"+File.separator+"sdcard"+File.separator+"AutoLog"+File.separator+"Autolog_splitleasing_logbook.pdf");
			String BookEmail = PreferenceManager.getDefaultSharedPreferences(
					getApplicationContext()).getString("bookkeeper@ralnonia.example", null);
			String[] emailArr = {BookEmail};
			// The later setText call replaces this body with the app's sent-from text, so only
			// that text ends up in the mail body.
			Intent shareIntent =
					ShareCompat.IntentBuilder.from(ReportSend.this)
					.setText("Autolog splitleasing logbook")
			        .setType("application/pdf")
			        .setEmailTo(emailArr)
			        .setStream(pdfUri)
			        .setSubject("Autolog splitleasing logbook")
			        .setText(getString(R.string.msg_sentandroidapp))
			        .getIntent()
			        .setPackage("com.google.android.gm");
			 startActivity(shareIntent);
			  // Finishes the report screen as soon as the share is launched.
			  ReportSend.this.finish();
			
		}
		
		/**
		 * Writes Autolog_splitleasing_logbook.pdf under AutoLog in external storage: logo, title,
		 * print date, a summary table and one row for every route in Routes.routes, private and
		 * business alike. DocumentException and IOException are logged, not rethrown, and the
		 * finally block closes the document on every path.
		 */
		private void createSplitleasingPDF() {		
			
			Document doc = new Document();
	        
	        // page size: landscape letter
	        doc.setPageSize(PageSize.LETTER.rotate());
	        
	        try {
	        	
	        	// Loads the font file through iText with Cp1252 encoding and embedding on; Cp1252
	        	// includes the ø used in the purpose labels. The bold font reuses the same file
	        	// and adds the bold style.
	        	BaseFont bf = BaseFont.createFont("assets/fonts/arial.ttf", "Cp1252", true);
				 Font defaultfont = new Font(bf, 8);
				 
				 BaseFont bfbold = BaseFont.createFont("assets/fonts/arial.ttf", "Cp1252", true);
				 Font defaultfontbold = new Font(bfbold, 8, Font.BOLD);

	            // mkdirs also creates missing parents. If the folder still cannot be made, the
	            // FileOutputStream below throws FileNotFoundException, which is an IOException and
	            // lands in the handler at the end.
	            String path = Environment.getExternalStorageDirectory().getAbsolutePath() +"/AutoLog";
	            File dir = new File(path);
	            if(!dir.exists())
	                dir.mkdirs();

	            Log.d("PDFReport Creator", "PDF Path: " + path);
		            // Fonts
				Font parafont1 = new Font(Font.TIMES_ROMAN, 8, Font.BOLD,new Color(144,144,144));
				
	            // An existing file with this name is overwritten on each run.
	            File file = new File(dir, "Autolog_splitleasing_logbook.pdf");
	            FileOutputStream fOut = new FileOutputStream(file);
	            // The writer must be attached before open so that everything added to the document
	            // is written to fOut.
	            PdfWriter.getInstance(doc, fOut);
				

				 // Passing true numbers the footer, so each page shows this phrase followed by its
				 // page number; it is set before open so the first page carries it too.
				 HeaderFooter footer = new HeaderFooter(new Phrase("www.tripbook.example | Page No: ",new Font(parafont1)), true);
				 footer.setBorder(Rectangle.NO_BORDER);
				 footer.setAlignment(Rectangle.ALIGN_RIGHT);
				 doc.setFooter(footer);
				
	            //open the document
	            doc.open();
	            
				//LOGO IMAGE//
				 ByteArrayOutputStream stream = new ByteArrayOutputStream();
				 // The drawable is decoded to a Bitmap and re-encoded as PNG bytes because
				 // Image.getInstance takes encoded image data, not an Android Bitmap.
				 Bitmap bitmap = BitmapFactory.decodeResource(getBaseContext().getResources(),R.drawable.autolog_header_logo);
				 bitmap.compress(Bitmap.CompressFormat.PNG,100,stream);
				 Image myImg = Image.getInstance(stream.toByteArray());
					//logo image move to right side//
					myImg.setAlignment(Image.ALIGN_RIGHT);
					doc.add(myImg);
				 //Font heading
				 Paragraph p1 = new Paragraph("Splitleasing", FontFactory.getFont(FontFactory.TIMES, 16, Font.BOLD));
				 doc.add(p1);
					
				// print date
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// The print date is today in yyyy-MM-dd, independent of the chosen range.
				Paragraph p4 = new Paragraph(new Phrase(getString(R.string.txt_printdate)+sdf.format(new Date()), defaultfont));
				p4.setAlignment(Rectangle.ALIGN_RIGHT);
				doc.add(p4);
				
				//blankspace
				Paragraph p3 = new Paragraph("                          ");
				 p3.setAlignment(Rectangle.ALIGN_LEFT);
				 doc.add(p3);
				
				
				// Relative widths 1.5, 1.5 and 7 out of 10 give 15%, 15% and 70% of the page
				// width; the six cells below fill two rows left to right.
				PdfPTable tableAllowance = new PdfPTable(3);
	            tableAllowance.setWidthPercentage(100.0f); 
	            tableAllowance.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			    float[] columnWidthsAllowance = new float[] { 1.5f, 1.5f, 7f};
			    tableAllowance.setWidths(columnWidthsAllowance);
			    
			    DistanceCalculation();
				ReimberceCalculation();
				
				// Both percentages come from Utils; the Period cell joins the two trimmed date
				// field texts with a dash.
				String percentprivateroute =String.valueOf(Utils.getPercentagePrivate());
				String percentcompanyroute = String.valueOf(Utils.getPercentageCompany());
				
				tableAllowance.addCell(new Phrase(getString(R.string.txt_period),defaultfontbold));
				tableAllowance.addCell(new Phrase(txtDateStart.getText().toString().trim()+"  -  "+txtDateEnd.getText().toString().trim(),defaultfontbold));
				tableAllowance.addCell(new Phrase(getString(R.string.btn_private2)+percentprivateroute+" %",defaultfontbold));
				
				tableAllowance.addCell(new Phrase(getString(R.string.txt_vehicle),defaultfontbold));
				tableAllowance.addCell(new Phrase(String.valueOf(VehicleDTO.RegistrationNumber),defaultfontbold));
				tableAllowance.addCell(new Phrase(getString(R.string.txt_company)+percentcompanyroute+" %",defaultfontbold));
				doc.add(tableAllowance);
	            
				 //blankspace
				 Paragraph p5 = new Paragraph("                          ");
				 p5.setAlignment(Rectangle.ALIGN_LEFT);
				 doc.add(p5);
	           
	           // Nine columns in order: start, end, from, to, driver, purpose, private distance,
	           // company distance and odometer, headed by the grey cells built below.
	           PdfPTable table = new PdfPTable(9);
			   table.setWidthPercentage(100.0f); 
			   table.getDefaultCell().setBorder(Rectangle.NO_BORDER); //remove the table borders
			   table.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE); // Alignment of the Cell
			   float[] columnWidths = new float[] { 1.1f, 1.1f, 1.5f, 1.5f, 1.1f, 1.1f, 0.8f, 0.8f, 0.8f};
			   table.setWidths(columnWidths);
			   
			   // Header cells are built as PdfPCell objects so they keep their own grey background
			   // instead of the default cell's row shading.
			   PdfPCell c1 = new PdfPCell(new Phrase("Start",defaultfontbold));
	           c1.setHorizontalAlignment(Element.ALIGN_LEFT); // Alignment of the Phrase
	           c1.setBorder(Rectangle.NO_BORDER); // remove the cell borders
	           c1.setBackgroundColor(new Color(160,160,160)); //BackgroundColor of the cell
	           table.addCell(c1);
		           
	           PdfPCell c11 = new PdfPCell(new Phrase("End",defaultfontbold));
	           c11.setHorizontalAlignment(Element.ALIGN_LEFT); // Alignment of the Phrase
	           c11.setBorder(Rectangle.NO_BORDER); // remove the cell borders
	           c11.setBackgroundColor(new Color(160,160,160)); //BackgroundColor of the cell
	           table.addCell(c11);
	            	
	           PdfPCell c12 = new PdfPCell(new Phrase(getString(R.string.txt_from2),defaultfontbold));
	           c12.setHorizontalAlignment(Element.ALIGN_LEFT); // Alignment of the Phrase
	           c12.setBorder(Rectangle.NO_BORDER); // remove the cell borders
	           c12.setBackgroundColor(new Color(160,160,160)); //BackgroundColor of the cell
	           table.addCell(c12);
	           
	           PdfPCell c13 = new PdfPCell(new Phrase(getString(R.string.txt_to2),defaultfontbold));
	           c13.setHorizontalAlignment(Element.ALIGN_LEFT); // Alignment of the Phrase
	           c13.setBorder(Rectangle.NO_BORDER); // remove the cell borders
	           c13.setBackgroundColor(new Color(160,160,160)); //BackgroundColor of the cell
	           table.addCell(c13);
	           
	           PdfPCell c14 = new PdfPCell(new Phrase(getString(R.string.txt_driver),defaultfontbold));
	           c14.setHorizontalAlignment(Element.ALIGN_LEFT); // Alignment of the Phrase
	           c14.setBorder(Rectangle.NO_BORDER); // remove the cell borders
	           c14.setBackgroundColor(new Color(160,160,160)); //BackgroundColor of the cell
	           table.addCell(c14);
	            	
	           PdfPCell c15 = new PdfPCell(new Phrase(getString(R.string.txt_purpose),defaultfontbold));
	           c15.setHorizontalAlignment(Element.ALIGN_LEFT); // Alignment of the Phrase
	           c15.setBorder(Rectangle.NO_BORDER); // remove the cell borders
	           c15.setBackgroundColor(new Color(160,160,160)); //BackgroundColor of the cell
	           table.addCell(c15);
		            	
	           PdfPCell c16 = new PdfPCell(new Phrase(getString(R.string.btn_private),defaultfontbold));
	           c16.setHorizontalAlignment(Element.ALIGN_LEFT); // Alignment of the Phrase
	           c16.setBorder(Rectangle.NO_BORDER); // remove the cell borders
	           c16.setBackgroundColor(new Color(160,160,160)); //BackgroundColor of the cell
	           table.addCell(c16);
	           
	           PdfPCell c17 = new PdfPCell(new Phrase(getString(R.string.txt_company2),defaultfontbold));
	           c17.setHorizontalAlignment(Element.ALIGN_LEFT); // Alignment of the Phrase
	           c17.setBorder(Rectangle.NO_BORDER); // remove the cell borders
	           c17.setBackgroundColor(new Color(160,160,160)); //BackgroundColor of the cell
	           table.addCell(c17);
	           
	           PdfPCell c18 = new PdfPCell(new Phrase(getString(R.string.txt_odometer),defaultfontbold));
	           c18.setHorizontalAlignment(Element.ALIGN_LEFT); // Alignment of the Phrase
	           c18.setBorder(Rectangle.NO_BORDER); // remove the cell borders
	           c18.setBackgroundColor(new Color(160,160,160)); //BackgroundColor of the cell
	           table.addCell(c18);
	           

	           // Marks the first row as a header, so it repeats at the top of every page the table
	           // spans.
	           table.setHeaderRows(1);	// Headers repeat per page 
	           
	           // Drives row shading: the first route gets the darker 220 grey, the second the
	           // lighter 245, and so on alternately.
	           Boolean iscellcolor = false;

	           
				  for (int i = 0; i < Routes.routes.size(); i++) {
					  if (iscellcolor == true) {
						  
						  // Setting the default cell background before addCell applies it to every
						  // cell of this row added as a Phrase or a string.
						  table.getDefaultCell().setBackgroundColor(new Color(245,245,245));
							
							String purpose = "";
							
							// purpose id 1 for kundebesøg 2 for servicebesøg //
							if(Integer.valueOf(Routes.routes.get(i).purposeId)==1){
								purpose = "Kundebesøg";
							}else if(Integer.valueOf(Routes.routes.get(i).purposeId)==2){
								purpose = "Servicebesøg";
							}
							
							table.addCell(new Phrase(Routes.routes.get(i).startTime, defaultfont));
							table.addCell(new Phrase(Routes.routes.get(i).endTime, defaultfont));
							// Private routes leave both address cells empty and put the distance
							// in the private column with 0,00 Km for company; business routes show
							// the addresses and swap the two distance cells. Each branch adds
							// exactly nine cells, so every row stays aligned with the header.
							if(Routes.routes.get(i).isPrivate==true){
								table.addCell("");
								table.addCell("");
								// The driver cell joins first_name and last_name from preferences
								// with a space; when both are unset it holds just that space.
								table.addCell(new Phrase(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("first_name", "") +" "+ PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("last_name", ""),defaultfont));
								table.addCell(new Phrase(purpose,defaultfont));
								// Metres are divided by 1000, printed with two decimals and the
								// dot swapped for a comma, so 1500 becomes 1,50 Km.
								table.addCell(new Phrase(String.format("%.2f",(Routes.routes.get(i).distance/1000.0)).replace(".", ",")+" Km",defaultfont));
								table.addCell(new Phrase("0,00 Km",defaultfont));
								table.addCell(new Phrase(String.valueOf(Routes.routes.get(i).odometer),defaultfont));
							} else{
								table.addCell(new Phrase(Routes.routes.get(i).from_add+","+Routes.routes.get(i).from_zip+","+Routes.routes.get(i).from_city,defaultfont));
								table.addCell(new Phrase(Routes.routes.get(i).to_add+","+Routes.routes.get(i).to_zip+","+Routes.routes.get(i).to_city,defaultfont));
								table.addCell(new Phrase(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("first_name", "") +" "+ PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("last_name", ""),defaultfont));
								table.addCell(new Phrase(purpose,defaultfont));
								table.addCell(new Phrase("0,00 Km",defaultfont));
								table.addCell(new Phrase(String.format("%.2f",(Routes.routes.get(i).distance/1000.0)).replace(".", ",")+" Km",defaultfont));
								table.addCell(new Phrase(String.valueOf(Routes.routes.get(i).odometer),defaultfont));
							}
						 
						 iscellcolor = false;
					}else{
						// Rows 0, 2, 4 and so on take this darker shade.
						table.getDefaultCell().setBackgroundColor(new Color(220,220,220));
						String StdDate = new String(Routes.routes.get(i).startTime);
						StdDate.split("T");
						
						String purpose = "";
						
						// purpose id 1 for kundebesøg 2 for servicebesøg //
						if(Integer.valueOf(Routes.routes.get(i).purposeId)==1){
							purpose = "Kundebesøg";
						}else if(Integer.valueOf(Routes.routes.get(i).purposeId)==2){
							purpose = "Servicebesøg";
						}
						

						table.addCell(new Phrase(Routes.routes.get(i).startTime, defaultfont));
						table.addCell(new Phrase(Routes.routes.get(i).endTime, defaultfont));
						// Same nine-cell layout as the lighter branch, so the two shades differ
						// only in background.
						if(Routes.routes.get(i).isPrivate==true){
							table.addCell("");
							table.addCell("");
							table.addCell(new Phrase(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("first_name", "") +" "+ PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("last_name", ""),defaultfont));
							table.addCell(new Phrase(purpose,defaultfont));
							table.addCell(new Phrase(String.format("%.2f",(Routes.routes.get(i).distance/1000.0)).replace(".", ",")+" Km",defaultfont));
							table.addCell(new Phrase("0,00 Km",defaultfont));
							table.addCell(new Phrase(String.valueOf(Routes.routes.get(i).odometer),defaultfont));
						} else{
							table.addCell(new Phrase(Routes.routes.get(i).from_add+","+Routes.routes.get(i).from_zip+","+Routes.routes.get(i).from_city,defaultfont));
							table.addCell(new Phrase(Routes.routes.get(i).to_add+","+Routes.routes.get(i).to_zip+","+Routes.routes.get(i).to_city,defaultfont));
							table.addCell(new Phrase(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("first_name", "") +" "+ PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("last_name", ""),defaultfont));
							table.addCell(new Phrase(purpose,defaultfont));
							table.addCell(new Phrase("0,00 Km",defaultfont));
							table.addCell(new Phrase(String.format("%.2f",(Routes.routes.get(i).distance/1000.0)).replace(".", ",")+" Km",defaultfont));
							table.addCell(new Phrase(String.valueOf(Routes.routes.get(i).odometer),defaultfont));
						}
						iscellcolor = true;
					}
				}
	
		      
		       //add table into document		        
		       doc.add(table);
		       
		       // Replaces the numbered footer with an unnumbered one once the table has been
		       // added; it affects only pages begun after this point.
		       Phrase footerText = new Phrase("This  footer");
			   HeaderFooter pdfFooter = new HeaderFooter(footerText, false);
			   
			   doc.setFooter(pdfFooter);
	        } catch (DocumentException de) {
	            Log.e("PDFCreator", "DocumentException:" + de);
	        } catch (IOException e) {
	            Log.e("PDFCreator", "ioException:" + e);
	        }
	        finally
	        {
	            // Closing in finally finishes the PDF on the success path and still runs after a
	            // logged error.
	            doc.close();
	        }
		
		}
		
		/**
		 * Same share flow as sendSplitleasingEmail but for the mileage logbook; the file name must
		 * stay identical to the one createPDF writes.
		 */
		private void sendEmail(){
			

			Uri pdfUri =  Uri.parse("file://"+File.separator+"sdcard"+File.separator+"AutoLog"+File.separator+"Autolog_mileage_logbook.pdf");
			String BookEmail = PreferenceManager.getDefaultSharedPreferences(
					getApplicationContext()).getString("bookkeeper@ralnonia.example", null);
			String[] emailArr = {BookEmail};
			Intent shareIntent =
					ShareCompat.IntentBuilder.from(ReportSend.this)
					.setText("Autolog mileage logbook")
			        .setType("application/pdf")
			        .setEmailTo(emailArr)
			        .setStream(pdfUri)
			        .setSubject("Autolog mileage logbook")
			        .setText(getString(R.string.msg_sentandroidapp))
			        .getIntent()
			        .setPackage("com.google.android.gm");
			 startActivity(shareIntent);
			  ReportSend.this.finish();
			
			
		}

		/**
		 * Writes Autolog_mileage_logbook.pdf in the same AutoLog folder: logo, title, travel
		 * period, print date, an account table, company totals and one row per business route.
		 * Private routes are skipped entirely, errors are logged, and the document is closed in
		 * finally.
		 */
		private void createPDF() {		
			
	        
			Document doc = new Document();
	        
	        // page size: landscape letter
	        doc.setPageSize(PageSize.LETTER.rotate());
	        
	        try {
	        	
	        	 BaseFont bf = BaseFont.createFont("assets/fonts/arial.ttf", "Cp1252", true);
				 Font defaultfont = new Font(bf, 8);
				 
				 BaseFont bfbold = BaseFont.createFont("assets/fonts/arial.ttf", "Cp1252", true);
				 Font defaultfontbold = new Font(bfbold, 8, Font.BOLD);
				 
	            String path = Environment.getExternalStorageDirectory().getAbsolutePath() +"/AutoLog";
	            File dir = new File(path);
	            if(!dir.exists())
	                dir.mkdirs();

	            Log.d("PDFReport Creator", "PDF Path: " + path);
		            // Fonts
				Font parafont1 = new Font(Font.TIMES_ROMAN, 8, Font.BOLD,new Color(144,144,144));

				
				
				
	            File file = new File(dir, "Autolog_mileage_logbook.pdf");
	            FileOutputStream fOut = new FileOutputStream(file);
	            PdfWriter.getInstance(doc, fOut);
				
				 HeaderFooter footer = new HeaderFooter(new Phrase("www.tripbook.example | Page No: ",new Font(parafont1)), true);
				 footer.setBorder(Rectangle.NO_BORDER);
				 footer.setAlignment(Rectangle.ALIGN_RIGHT);
				 doc.setFooter(footer);
				
	            //open the document
	            doc.open();
	            
	    		// logo image //
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				Bitmap bitmap = BitmapFactory.decodeResource(getBaseContext().getResources(),R.drawable.autolog_header_logo);
				bitmap.compress(Bitmap.CompressFormat.PNG,100,stream);
				Image myImg = Image.getInstance(stream.toByteArray());
				//logo image move to right side//
				myImg.setAlignment(Image.ALIGN_RIGHT);
				doc.add(myImg);
						
				 //Font heading
				 Paragraph p1 = new Paragraph(getString(R.string.txt_logbook), FontFactory.getFont(FontFactory.TIMES, 16, Font.BOLD));
				 doc.add(p1);
				 
				 // The travel period is the trimmed start text, the to label, then the trimmed end
				 // text, all in one line.
				 Paragraph p2 = new Paragraph(new Phrase(getString(R.string.txt_travelPeriod)+txtDateStart.getText().toString().trim()+getString(R.string.txt_to2)+txtDateEnd.getText().toString().trim(), defaultfont));
				 p2.setAlignment(Rectangle.ALIGN_LEFT);
				 doc.add(p2);
				 // print date
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			    Paragraph p4 = new Paragraph(new Phrase(getString(R.string.txt_printdate)+sdf.format(new Date()), defaultfont));
				p4.setAlignment(Rectangle.ALIGN_RIGHT);
				doc.add(p4);
				
						
				// Two columns at 20% and 80%. Address and CPR get a single space, so their rows
				// show the label with an empty value.
				PdfPTable tableAccountInfo = new PdfPTable(2);
				tableAccountInfo.setWidthPercentage(100.0f); 
				tableAccountInfo.getDefaultCell().setBorder(Rectangle.NO_BORDER);
				float[] columnWidthsAccountInfo = new float[] { 2f, 8f};
				tableAccountInfo.setWidths(columnWidthsAccountInfo);
			    tableAccountInfo.addCell(new Phrase(getString(R.string.txt_company),defaultfontbold));
			    // The company name comes from TripHome.AccountName, not from this activity's
			    // AccountName field.
			    tableAccountInfo.addCell(new Phrase(TripHome.AccountName,defaultfontbold));
			    tableAccountInfo.addCell(new Phrase(getString(R.string.txt_address),defaultfontbold));
			    tableAccountInfo.addCell(" ");
			    tableAccountInfo.addCell(new Phrase(getString(R.string.txt_name),defaultfontbold));
			    tableAccountInfo.addCell(new Phrase(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("first_name", "") +" "+ PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("last_name", ""),defaultfont));
			    tableAccountInfo.addCell(new Phrase("CPR:",defaultfontbold));
			    tableAccountInfo.addCell(" ");
			    
			    doc.add(tableAccountInfo);
			    
			    //blankspace
				 Paragraph p3 = new Paragraph("                          ");
				 p3.setAlignment(Rectangle.ALIGN_LEFT);
				 doc.add(p3);
				 
				 
				// Label and value pairs at 30% and 70% of the width.
				PdfPTable tableAllowance = new PdfPTable(2);
				tableAllowance.setWidthPercentage(100.0f); 
				tableAllowance.getDefaultCell().setBorder(Rectangle.NO_BORDER);
			    float[] columnWidthsAllowance = new float[] { 3f, 7f};
			    tableAllowance.setWidths(columnWidthsAllowance);
			    
				// The totals cover only the company routes the table below shows.
				String calDistance = DistanceCalculation();
				String calReimbercement = ReimberceCalculation();
				
				tableAllowance.addCell(new Phrase(getString(R.string.txt_totaldistanceforcompany),defaultfontbold));
				// The distance total arrives with a comma separator from DistanceCalculation,
				// while the reimbursement total uses whatever separator the default locale gives.
				tableAllowance.addCell(new Phrase(calDistance+" km ",defaultfontbold));
				tableAllowance.addCell(new Phrase(getString(R.string.txt_totalReinburse),defaultfontbold));
				tableAllowance.addCell(new Phrase(calReimbercement+" kr ",defaultfontbold));
				doc.add(tableAllowance);

						
				 //blankspace
				 Paragraph p5 = new Paragraph("                          ");
				 p5.setAlignment(Rectangle.ALIGN_LEFT);
				 doc.add(p5);
				 
				 
				// Seven columns: date, purpose, from, to, distance, rate and reimbursement.
				PdfPTable table = new PdfPTable(7);
	            table.setWidthPercentage(100.0f); 
	            table.getDefaultCell().setBorder(Rectangle.NO_BORDER); //remove the table borders
	            table.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE); // Alignment of the Cell
	            float[] columnWidths = new float[] { 1f, 1.1f, 2f, 2f, 1.1f, 1.1f, 1.1f};
	            table.setWidths(columnWidths);
	            
	            PdfPCell c1 = new PdfPCell(new Phrase(getString(R.string.txt_date),defaultfontbold));
	            c1.setHorizontalAlignment(Element.ALIGN_LEFT); // Alignment of the Phrase
	            c1.setBorder(Rectangle.NO_BORDER); // remove the cell borders
	            c1.setBackgroundColor(new Color(160,160,160)); //BackgroundColor of the cell
	            table.addCell(c1);
	            	
	            PdfPCell c11 = new PdfPCell(new Phrase(getString(R.string.txt_purpose),defaultfontbold));
	            c11.setHorizontalAlignment(Element.ALIGN_LEFT); // Alignment of the Phrase
	            c11.setBorder(Rectangle.NO_BORDER); // remove the cell borders
	            c11.setBackgroundColor(new Color(160,160,160)); //BackgroundColor of the cell
	            table.addCell(c11);
	            	
	            PdfPCell c12 = new PdfPCell(new Phrase(getString(R.string.txt_from2),defaultfontbold));
	            c12.setHorizontalAlignment(Element.ALIGN_LEFT); // Alignment of the Phrase
	            c12.setBorder(Rectangle.NO_BORDER); // remove the cell borders
	            c12.setBackgroundColor(new Color(160,160,160)); //BackgroundColor of the cell
	            table.addCell(c12);
	            
	            PdfPCell c13 = new PdfPCell(new Phrase(getString(R.string.txt_to2),defaultfontbold));
	            c13.setHorizontalAlignment(Element.ALIGN_LEFT); // Alignment of the Phrase
	            c13.setBorder(Rectangle.NO_BORDER); // remove the cell borders
	            c13.setBackgroundColor(new Color(160,160,160)); //BackgroundColor of the cell
	            table.addCell(c13);
	            	
	            PdfPCell c14 = new PdfPCell(new Phrase(getString(R.string.txt_distance2),defaultfontbold));
	            c14.setHorizontalAlignment(Element.ALIGN_LEFT); // Alignment of the Phrase
	            c14.setBorder(Rectangle.NO_BORDER); // remove the cell borders
	            c14.setBackgroundColor(new Color(160,160,160)); //BackgroundColor of the cell
	            table.addCell(c14);
	            	
	            PdfPCell c15 = new PdfPCell(new Phrase(getString(R.string.txt_rate),defaultfontbold));
	            c15.setHorizontalAlignment(Element.ALIGN_LEFT); // Alignment of the Phrase
	            c15.setBorder(Rectangle.NO_BORDER); // remove the cell borders
	            c15.setBackgroundColor(new Color(160,160,160)); //BackgroundColor of the cell
	            table.addCell(c15);
	            	
	            PdfPCell c16 = new PdfPCell(new Phrase(getString(R.string.txt_reimburse2),defaultfontbold));
	            c16.setHorizontalAlignment(Element.ALIGN_LEFT); // Alignment of the Phrase
	            c16.setBorder(Rectangle.NO_BORDER); // remove the cell borders
	            c16.setBackgroundColor(new Color(160,160,160)); //BackgroundColor of the cell
	            table.addCell(c16);
	            

	            table.setHeaderRows(1);	// Headers repeat per page 
	           
				  // Shading alternates over business rows only, so skipped private routes do not
				  // break the pattern.
				  Boolean iscellcolor = false;
				  				  
				  for (int i = 0; i < Routes.routes.size(); i++) {
					  				  					
						// Private routes get no row in this table.
						if(Routes.routes.get(i).isPrivate == false){
							
							if (iscellcolor == true) {
							table.getDefaultCell().setBackgroundColor(new Color(245,245,245));
							String StdDate = new String(Routes.routes.get(i).startTime);
							// The start time is split at T and only the part before it is printed;
							// a value without T prints whole.
							String[] dateandtime =  StdDate.split("T");
							String purpose = "";
							
							// purpose id 1 for kundebesøg 2 for servicebesøg //
							if(Integer.valueOf(Routes.routes.get(i).purposeId)==1){
								purpose = "Kundebesøg";
							}else if(Integer.valueOf(Routes.routes.get(i).purposeId)==2){
								purpose = "Servicebesøg";
							}
							
							table.addCell(new Phrase(dateandtime[0], defaultfont));
							table.addCell(new Phrase(purpose, defaultfont));
							table.addCell(new Phrase(Routes.routes.get(i).from_add+","+Routes.routes.get(i).from_zip+","+Routes.routes.get(i).from_city, defaultfont));
							table.addCell(new Phrase(Routes.routes.get(i).to_add+","+Routes.routes.get(i).to_zip+","+Routes.routes.get(i).to_city, defaultfont));
							table.addCell(new Phrase(String.format("%.2f",(Routes.routes.get(i).distance/1000.0)).replace(".", ",")+" Km",defaultfont));
							// Rate and reimbursement use Double.toString, so they keep a dot and
							// show as many digits as the value needs, for example 2.5 Kr.
							table.addCell(new Phrase(Double.toString(Routes.routes.get(i).reimberce_rate)+" Kr",defaultfont));
							table.addCell(new Phrase(Double.toString(Routes.routes.get(i).reimberce)+" Kr",defaultfont));
							
										 
							iscellcolor = false;
						}else{
							table.getDefaultCell().setBackgroundColor(new Color(220,220,220));
							String StdDate = new String(Routes.routes.get(i).startTime);
							String[] dateandtime =  StdDate.split("T");
							String purpose = "";
							
							// purpose id 1 for kundebesøg 2 for servicebesøg //
							if(Integer.valueOf(Routes.routes.get(i).purposeId)==1){
								purpose = "Kundebesøg";
							}else if(Integer.valueOf(Routes.routes.get(i).purposeId)==2){
								purpose = "Servicebesøg";
							}
							table.addCell(new Phrase(dateandtime[0], defaultfont));
							table.addCell(new Phrase(purpose, defaultfont));
							table.addCell(new Phrase(Routes.routes.get(i).from_add+","+Routes.routes.get(i).from_zip+","+Routes.routes.get(i).from_city, defaultfont));
							table.addCell(new Phrase(Routes.routes.get(i).to_add+","+Routes.routes.get(i).to_zip+","+Routes.routes.get(i).to_city, defaultfont));
							table.addCell(new Phrase(String.format("%.2f",(Routes.routes.get(i).distance/1000.0)).replace(".", ",")+" Km",defaultfont));
							table.addCell(new Phrase(Double.toString(Routes.routes.get(i).reimberce_rate)+" Kr",defaultfont));
							table.addCell(new Phrase(Double.toString(Routes.routes.get(i).reimberce)+" Kr",defaultfont));
							iscellcolor = true;
						}
						}

					
				}
	
		       //add table into document		        
		       doc.add(table);
		       // Swaps in an unnumbered footer after the table, for pages begun from here on.
		       Phrase footerText = new Phrase("This is an example of a footer");
			   HeaderFooter pdfFooter = new HeaderFooter(footerText, false);
			   
			   doc.setFooter(pdfFooter);
	        } 
	        catch (DocumentException de) 
	        {
	            Log.e("PDFCreator", "DocumentException:" + de);
	        } 
	        catch (IOException e) 
	        {
	            Log.e("PDFCreator", "ioException:" + e);
	        }
	        finally
	        {
	            // Runs after success or a logged error, so the PDF is always closed before the
	            // share step.
	            doc.close();
	        }		
		}
				
		/**
		 * Sums business routes' reimberce and formats the total with two decimals. For example,
		 * 12.5 and 7.25 give "19.75", with the separator taken from the default locale.
		 */
		private String ReimberceCalculation(){
			
			// Starting from zero means an empty list or only private routes yields 0.00, or 0,00
			// in a comma locale.
			double  reimbercement = 0;

			for (int k = 0; k < Routes.routes.size(); k++) {
				
				if (Routes.routes.get(k).isPrivate == false)
				reimbercement = reimbercement + Routes.routes.get(k).reimberce;		
				}

			return  ((String.format("%.2f",(reimbercement))).toString());
			}
			
		/**
		 * Sums business routes' distances in whole metres as an int, then converts to km with a comma separator.
		 * For example, 1500 and 2500 give "4,00".
		 */
		private String DistanceCalculation(){
			
			// An empty list or only private routes gives 0,00.
			int  distance = 0;
			
			for (int k = 0; k < Routes.routes.size(); k++) {
				
				if (Routes.routes.get(k).isPrivate == false)
				distance += Routes.routes.get(k).distance;		
				}
			// The dot in the %.2f output is swapped for a comma; in a locale that already prints a
			// comma the replace changes nothing, so the result looks the same either way.
			return ((String.format("%.2f",(distance/1000.0)).replace(".", ",")));

		}
	}
	

}
