/*
 * Lists vehicle maintenance entries fetched from the server; a long press deletes an entry and the
 * add button opens ActivityAddOdometer. Each onResume starts a ServiceHelper that posts to
 * GetVehicleMaintenance, passes the response to VehicleMaintenanceInfoParser and builds an adapter
 * over the static vhMaintenance list. A confirmed long press starts a delete ServiceHelper with
 * the entry's _id. On success, the row at the saved index is removed locally and the adapter is
 * rebuilt instead of refetching. Because onResume always refetches, returning from the add screen
 * shows the updated list.
 */
package com.ralnonia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralnonia.bean.VehicleMaintenanceDTO;
import com.ralnonia.http.HttpRequest;
import com.ralnonia.parser.VehicleMaintenanceInfoParser;
import com.ralnonia.util.Constants;
import com.ralnonia.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

public class VehicleMaintenance extends Activity implements View.OnClickListener{

	private ImageView imgBack;


	ListView listodometer;
	VehicleMaintenanceAdapter adapter;
	/**
	 * This holds the index of the row last long-pressed. The confirm click and the delete's
	 * onPostExecute both read it, so a second long press before the delete finishes changes which
	 * row is removed locally.
	 */
	int position;
	private AlertDialog.Builder build;
	Context context;
	/**
	 * The list is static, so it outlives this activity instance; the long-press listener and both
	 * result paths read it.
	 */
	public static ArrayList<VehicleMaintenanceDTO> vhMaintenance;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance);

		listodometer= (ListView)findViewById(R.id.List);
		listodometer.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				position=pos;
				build = new AlertDialog.Builder(VehicleMaintenance.this);
				build.setTitle("Delete " + vhMaintenance.get(position).date+"    "+ vhMaintenance.get(position).kmstand );
				build.setMessage(getString(R.string.txt_msgdeleteReading));
				build.setPositiveButton(getString(R.string.btn_yes),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The second argument carries the entry's _id as a string and becomes the
						// vehicleMaintenanceId form field.
						new ServiceHelper(Constants.REQUEST_TYPE_DELETE_ODOMETER)
								.execute("GetOdometer",String.valueOf(vhMaintenance.get(position)._id),"");
						dialog.cancel();
					}
				});
				build.setNegativeButton(getString(R.string.btn_no),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				AlertDialog alert = build.create();
				alert.show();

				return true;
			}
		});

		findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),ActivityAddOdometer.class);
				startActivity(i);
			}
		});

		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("ONRESUME" ,"ON-resumeeeeeee");
		// The list is refetched every time the activity comes back to the foreground, for example
		// after ActivityAddOdometer closes.
		new ServiceHelper(Constants.REQUEST_TYPE_GET_ODOMETER).execute("GetOdometer","","");
	}

	// requestType: 34 = list maintenance entries, 38 = delete an entry
	class ServiceHelper extends AsyncTask<String, Integer, String>{

		/**
		 * The progress dialog shown in onPreExecute is dismissed in onPostExecute.
		 */
		String[] data; Dialog dialog;
		DataOutputStream dataOutputStream = null;
		DataInputStream dataInputStream = null;
		int requestType;

		public ServiceHelper(int type) {
			requestType=type;
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String odometerId = params[1];

			String result = "";
			HttpRequest httpRequest = new HttpRequest();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The id parameter is built for both request types but sent only with the delete; the
			// list request posts null.
			nameValuePairs.add(new BasicNameValuePair("vehicleMaintenanceId", odometerId));

			Hashtable<String, String > requestHeaders = new Hashtable<String, String>();
			requestHeaders.put("Host", "service.tripbook.example");
			requestHeaders.put("Content-Type", "application/x-www-form-urlencoded");

			requestHeaders.put("POST", "/Tripbook.Core.WebService/Main.asmx/Login HTTP/1.1");


			if(requestType == Constants.REQUEST_TYPE_GET_ODOMETER){
				result = httpRequest.post(Utils.serverURL+"GetVehicleMaintenance",null, requestHeaders);
			}

			if(requestType == Constants.REQUEST_TYPE_DELETE_ODOMETER){
				result = httpRequest.post(Utils.serverURL+"DeleteVehicleMaintenance",nameValuePairs, requestHeaders);
			}
			Log.i("Result",""+"***"+result);

			return result;
		}

		@Override
		protected void onPreExecute() {
			try {
				// The fourth argument makes the dialog an indeterminate spinner. A failure to show
				// it is swallowed and leaves dialog null, and the later dismiss is wrapped in its
				// own try.
				dialog = ProgressDialog.show(VehicleMaintenance.this, "",getString(R.string.msg_plswait), true);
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

			// The server reports failure with a body starting "error"; trimming first means "
			// error: x" also matches.
			if (result.trim().startsWith("error")) {

				Toast.makeText(VehicleMaintenance.this,getString(R.string.msg_error),Toast.LENGTH_SHORT).show();

			}
			else{
				// The two request types are checked separately, each repeating the null and error
				// test on its own.
				if(requestType==Constants.REQUEST_TYPE_GET_ODOMETER)
				{
					if (result != null && !result.trim().startsWith("error")) {

						try {
							// When parsing succeeds, a new adapter over vhMaintenance replaces the
							// previous one.
							Xml.parse(result, new VehicleMaintenanceInfoParser(VehicleMaintenance.this));
							adapter=new VehicleMaintenanceAdapter(VehicleMaintenance.this, vhMaintenance);
							listodometer.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} catch (SAXException e) {
							e.printStackTrace();
							Toast.makeText(VehicleMaintenance.this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
						}
					}
					else {

						Toast.makeText(VehicleMaintenance.this, getString(R.string.msg_err_connectingserver), Toast.LENGTH_SHORT).show();
					}

					}

					if (requestType == Constants.REQUEST_TYPE_DELETE_ODOMETER) {
						if (result != null && !result.trim().startsWith("error")) {
							try {
								// The entry is removed by its saved index, not by id, so the local
								// list and view update without another fetch.
								vhMaintenance.remove(position);
								adapter = new VehicleMaintenanceAdapter(VehicleMaintenance.this, vhMaintenance);
								listodometer.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(VehicleMaintenance.this, getString(R.string.msg_err_connectingserver), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}

	/**
	 * This method from the listener interface is empty; the buttons use their own anonymous
	 * listeners.
	 */
	@Override
	public void onClick(View v) {

	}
}
