/*
 * Shows each route as an expandable list entry and lets the user approve it, mark it private, open
 * it on a map and edit its purpose and project details. The group row holds the date, the time
 * range, the from–to text, an approval checkbox that feeds the shared Routes.groupSelected list
 * and a private/business toggle; its single child row shows addresses, distance, reimbursement and
 * project fields. All server calls go through the inner ServiceHelper task, whose request type
 * picks the form fields, the endpoint and what onPostExecute does with the reply. Editing is a
 * chain: the edit button fetches purposes and default projects, onPostExecute then opens the
 * dialog, and the dialog starts further tasks for project search, sub-projects and saving. Project
 * and task choices move through parallel label/id lists, the static project_id and the spinner and
 * list fields that showDialogWindow assigns.
 */
package com.ralnonia.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralnonia.bean.GetRoutePurposeBean;
import com.ralnonia.bean.ProjectDTO;
import com.ralnonia.bean.RouteDTO;
import com.ralnonia.bean.SubProjectDTO;
import com.ralnonia.http.HttpRequest;
import com.ralnonia.parser.GetRoutePurposeParser;
import com.ralnonia.parser.ProjectInfoParser;
import com.ralnonia.parser.SubProjectParser;
import com.ralnonia.util.Constants;
import com.ralnonia.util.CustomOnItemSelectedListener;
import com.ralnonia.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

public class RouteAdapter extends BaseExpandableListAdapter {

	/**
	 * Static and so shared by every adapter instance: entry i of arrProjectDetails is the label of
	 * the project whose id is entry i of arrProjectId. The project search and the edit-dialog
	 * setup refill both lists, and the project list click reads the id at the tapped position.
	 */
	public static List<String> arrProjectDetails = new ArrayList<String>();
	public static List<Integer> arrProjectId = new ArrayList<Integer>();
	ArrayList<RouteDTO> groupData;
	/**
	 * Parallel label/id lists behind the task spinner. The save button sends the id found at the
	 * spinner's selected position.
	 */
	List<String> arrSubProjectDetails = new ArrayList<String>();
	List<Integer> arrSubProjectId = new ArrayList<Integer>();

	ArrayList<Integer> selectedroute;
	Context context;

	private LayoutInflater mInflater;
	Dialog newDialog;
	Dialog editDialog;
	/**
	 * Project id sent on save. It is set when the user taps a project in the dialog list, or when
	 * the route being edited already has a project.
	 */
	public static int project_id;
	private ArrayAdapter<String> listAdapterProject;
	GetRoutePurposeBean getRoutePurposeBean;
	private Boolean userRegistered;
	private SharedPreferences sharedpreference;
	private SharedPreferences.Editor editor;
	SpinnerAdapter spinnerAdapter;
	Spinner spnrPurpose;
	Spinner spnrTask;
	ListView listproject;
	View view;
	int fromActivity;
	String referenc;
	String projectDetail;
	/**
	 * Request codes that ServiceHelper compares with == in doInBackground and onPostExecute to
	 * choose the form fields, the endpoint and the reply handling.
	 */
	int REQUEST_TYPE_SETROUTEDETAILS = 1;
	int REQUEST_TYPE_SETPRIVATE = 2;
	int REQUEST_TYPE_SETROUTEAPPROVED = 3;
	int REQUEST_TYPE_SETROUTEPURPOSE = 4;
	int REQUEST_TYPE_APPROVED = 5;
	int REQUEST_TYPE_GETDEFAULTPROJECT = 6;
	int REQUEST_TYPE_UPDATEROUTEPROJECTDETAILS = 7;
	int REQUEST_TYPE_GETSUBPROJECT = 8;
	int REQUEST_TYPE_FINDPROJECT = 9;
	int groupId_toEdit;

	/**
	 * Replaces Routes.groupSelected with a new empty list, so a new adapter starts with no routes
	 * marked for approval. fromActivity later decides which host activity class the context is
	 * cast to when routes are reloaded after a save.
	 */
	public RouteAdapter(Context _context, ArrayList<RouteDTO> result, ArrayList childdata, int _fromActivity) {

		mInflater = LayoutInflater.from(_context);
		groupData = result;
		context = _context;
		Routes.groupSelected = new ArrayList<Integer>();
		fromActivity = _fromActivity;

	}

	/**
	 * childPosition is ignored. Together with getChildrenCount returning 1, each group expands
	 * into exactly one detail row for the same RouteDTO as the group.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupData.get(groupPosition);

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 64);
		// A new row is inflated on every call and convertView is not reused, so each listener
		// below is bound to the route at this position.
		final RouteDTO routeDto = (RouteDTO) getChild(groupPosition, childPosition);
		RelativeLayout rowItem = (RelativeLayout) mInflater.inflate(R.layout.row_route_child, null);
		TextView txtFrom = (TextView) rowItem.findViewById(R.id.txtFrom2);
		TextView txtTo = (TextView) rowItem.findViewById(R.id.txtTo2);
		TextView txtDistance = (TextView) rowItem.findViewById(R.id.txtDistance2);
		TextView txtReimberce = (TextView) rowItem.findViewById(R.id.txtReimberce2);
		TextView txtPurpose = (TextView) rowItem.findViewById(R.id.txtPurpose2);
		TextView txtRef = (TextView) rowItem.findViewById(R.id.txtRef2);
		TextView txtProjectNo = (TextView) rowItem.findViewById(R.id.txt_projectno2);
		TextView txtTaskNo = (TextView) rowItem.findViewById(R.id.txt_task2);
		TextView txtDesc = (TextView) rowItem.findViewById(R.id.txt_desc2);

		ImageView imgbuild = (ImageView) rowItem.findViewById(R.id.imgbuild);
		// Opens the places screen with the route's end coordinates only.
		imgbuild.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(context, places.class);
				i.putExtra(places.END_LAT, routeDto.to_lat);
				i.putExtra(places.END_LON, routeDto.to_lon);
				context.startActivity(i);

			}
		});

		TextView txtFrom1 = (TextView) rowItem.findViewById(R.id.txtFrom1);
		txtFrom1.setText(context.getString(R.string.txt_from));
		TextView txtTo1 = (TextView) rowItem.findViewById(R.id.txtTo1);
		txtTo1.setText(context.getString(R.string.txt_to));
		TextView txtDistance1 = (TextView) rowItem.findViewById(R.id.txtDistance1);
		txtDistance1.setText(context.getString(R.string.txt_distance));
		TextView txtReimberce1 = (TextView) rowItem.findViewById(R.id.txtReimberce1);
		txtReimberce1.setText(context.getString(R.string.txt_reimburse));
		final ImageView btnEdit = (ImageView) rowItem.findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new ServiceHelper(REQUEST_TYPE_SETROUTEPURPOSE, routeDto).execute(Utils.serverURL + "GetRoutePurposes");
			}
		});
		ImageView imgGlobe = (ImageView) rowItem.findViewById(R.id.imgGlobe);
		imgGlobe.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					Intent i = new Intent(context, RouteMapAPIv22.class);
					i.putExtra(RouteMapAPIv22.START_LAT, routeDto.from_lat);
					i.putExtra(RouteMapAPIv22.START_LON, routeDto.from_lon);
					i.putExtra(RouteMapAPIv22.END_LAT, routeDto.to_lat);
					i.putExtra(RouteMapAPIv22.END_LON, routeDto.to_lon);
					// Builds the time label from characters 5–9 and 11–15 of both time strings. A
					// string shorter than 16 characters throws here, and the catch below logs it,
					// so the map screen is not opened.
					i.putExtra(RouteMapAPIv22.TIME, routeDto.startTime.substring(5, 10) + "-"
							+ routeDto.startTime.substring(11, 16) + "~" + routeDto.endTime.substring(5, 10) + "-"
							+ routeDto.endTime.substring(11, 16));
					i.putExtra(RouteMapAPIv22.PLACES, routeDto.from_add + " , " + routeDto.from_zip + "  "
							+ routeDto.from_city + "-" + routeDto.to_add + " , " + routeDto.to_zip + "  "
							+ routeDto.to_city);

					DecimalFormat dim = new DecimalFormat("#.##");
					// Multiplies the distance by 0.001, the same scale as the "Km" text in this
					// row. The "#.##" pattern keeps at most two decimals and drops trailing zeros:
					// 12340 gives "12.34" and 5000 gives "5". The decimal separator follows the
					// default locale.
					String dist = (dim.format(routeDto.distance * 0.001));
					i.putExtra(RouteMapAPIv22.DISTANCE, dist);

					i.putExtra(RouteMapAPIv22.ROUTE_ID, String.valueOf(routeDto._id));
					context.startActivity(i);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		txtFrom.setText(routeDto.from_add + " , " + routeDto.from_zip + " , " + routeDto.from_city);
		txtTo.setText(routeDto.to_add + " , " + routeDto.to_zip + " , " + routeDto.to_city);
		Log.i("purpose id", routeDto.purposeId);
		Log.i("route id", String.valueOf(routeDto._id));
		// Divides by 1000, formats to two decimals and swaps '.' for ','. For example, 12340
		// becomes "12.34" and then "12,34 Km". When the default locale already writes a comma, the
		// replace changes nothing.
		txtDistance.setText(String.valueOf(((String.format("%.2f", routeDto.distance / 1000.00)).replace(".", ","))
				+ " Km"));
		txtReimberce.setText(String.valueOf(routeDto.reimberce));
		// Shows the raw purpose id, not a purpose name.
		txtPurpose.setText(String.valueOf(routeDto.purposeId));

		// display ref no. ,projectnumber , task number , description
		txtRef.setText(String.valueOf(routeDto.projRef));
		txtProjectNo.setText(String.valueOf(routeDto.projectExtRef));
		txtTaskNo.setText(String.valueOf(routeDto.subp_projectName));
		txtDesc.setText(String.valueOf(routeDto.ProjectDetails));

		final ToggleButton toggleSelectionApprove = (ToggleButton) rowItem.findViewById(R.id.toggleSelectionApprove);
		// The toggle shows whether the route is selected. It is rebuilt from the DTO on every
		// refresh.
		if (routeDto.isSelected) {
			toggleSelectionApprove.setChecked(true);
		} else {
			toggleSelectionApprove.setChecked(false);
		}

		toggleSelectionApprove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A route that is already approved shows an unlock prompt, and the toggle is held
				// checked until the user confirms. OK clears both flags only on the local DTO,
				// with no server request, and enables editing again.
				if (routeDto.isApproved) {
					toggleSelectionApprove.setChecked(true);
					final AlertDialog al = new AlertDialog.Builder(context).create();
					al.setTitle("RouteBook");
					al.setMessage(context.getString(R.string.msg_routeUnlock));
					al.setButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							routeDto.isSelected = false;
							routeDto.isApproved = false;
							btnEdit.setEnabled(true);
							toggleSelectionApprove.setChecked(false);
							al.dismiss();
						}
					});
					al.show();
				} else if (toggleSelectionApprove.isChecked()) {
					if (Utils.isNetworkAvailable(context)) {
						routeDto.isSelected = true;
						routeDto.isApproved = true;
						// The row is marked approved before the server answers, and onPostExecute
						// resets it if the request fails.
						notifyDataSetChanged();
						new ServiceHelper(REQUEST_TYPE_SETROUTEAPPROVED, routeDto).execute(routeDto._id + "");
					} else {
						Toast.makeText(context, context.getString(R.string.msg_err_connectinginternet), Toast.LENGTH_SHORT)
								.show();

					}
				} else {
					routeDto.isSelected = false;
				}
			}
		});
		// Approved routes cannot be edited. After notifyDataSetChanged rebuilds the row, this
		// reflects a later change to isApproved.
		if (routeDto.isApproved) {
			btnEdit.setEnabled(false);
		}
		return rowItem;

	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Treats a null list like an empty one, so the list shows no groups instead of failing.
		if (groupData == null || groupData.size() == 0) {
			return 0;
		}
		return groupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		final RouteDTO routeDto = (RouteDTO) getGroup(groupPosition);

		LinearLayout rowItem = (LinearLayout) mInflater.inflate(R.layout.row_route_group, null);

		TextView txtDateStart = (TextView) rowItem.findViewById(R.id.txtDate);
		// The substrings throw on null or short time strings. The catch leaves the date label
		// unset instead of breaking the row.
		try {
			txtDateStart.setText(routeDto.startTime.substring(0, 10) + "  " + routeDto.startTime.substring(11, 16)
					+ "-" + routeDto.endTime.substring(11, 16));
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView txtRoute = (TextView) rowItem.findViewById(R.id.txtRoute);
		try {
			txtRoute.setText(routeDto.from_add + " - " + routeDto.to_add);
		} catch (Exception e) {
			e.printStackTrace();
		}

		final CheckBox checkbox = (CheckBox) rowItem.findViewById(R.id.checkBox1);
		// The checkbox reflects the route's toApprove flag, so a rebuilt row keeps the user's
		// choice.
		if (groupData.get(groupPosition).toApprove) {
			checkbox.setChecked(true);
		}
		checkbox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checking adds the route id to Routes.groupSelected. Unchecking removes every
				// copy of it: remove(i--) takes an int, so it removes by index, and stepping back
				// re-checks the element that shifted into slot i. For example, [7, 7, 3] minus id
				// 7 becomes [3].
				if (checkbox.isChecked()) {
					groupData.get(groupPosition).toApprove = true;
					Routes.groupSelected.add(groupData.get(groupPosition)._id);
				} else {
					groupData.get(groupPosition).toApprove = false;
					for (int i = 0; i < Routes.groupSelected.size(); i++) {
						if (Routes.groupSelected.get(i).equals(groupData.get(groupPosition)._id)) {
							Routes.groupSelected.remove(i--);
						}
					}
				}
			}
		});

		// Checked means the route is not private. Each click sets the flag on the DTO at once and
		// sends it to the server. onPostExecute restores flags only for approval requests, not for
		// this one.
		final ToggleButton imgType = (ToggleButton) rowItem.findViewById(R.id.imgType);
		if (routeDto.isPrivate) {
			imgType.setChecked(false);
		} else {
			imgType.setChecked(true);
		}
		imgType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imgType.isChecked()) {
					routeDto.isPrivate = false;
					new ServiceHelper(REQUEST_TYPE_SETPRIVATE, routeDto).execute(routeDto._id + "", "false", "", "");
				} else {
					routeDto.isPrivate = true;
					new ServiceHelper(REQUEST_TYPE_SETPRIVATE, routeDto).execute(routeDto._id + "", "true", "", "");
				}
			}
		});
		// Approved routes keep their private/business state locked.
		if (routeDto.isApproved) {
			imgType.setEnabled(false);
		}
		return rowItem;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		// Group and child ids are their positions, as returned by getGroupId and getChildId.
		return true;
	}

	/**
	 * Builds a plain text row 64 pixels high, vertically centred with 36 pixels of left padding.
	 */
	public TextView getGenericView() {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 64);
		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setPadding(36, 0, 0, 0);
		return textView;
	}

	/**
	 * Runs one server request per instance, chosen by requestType. The meaning of the params
	 * depends on the type. routeDto is the route whose row started the task, and onPostExecute may
	 * change it and refresh the list.
	 */
	class ServiceHelper extends AsyncTask<String, Integer, String> {
		DataOutputStream dataOutputStream = null;
		DataInputStream dataInputStream = null;
		Bundle bundle;
		int requestType;
		RouteDTO routeDto;
		Dialog dialog;
		String projId;
		String projRef;
		String projDetails;
		String purposeId;
		String url;
		String routeId;
		Socket s;
		String[] data;
		/**
		 * Each task gets its own parsers. The shown code then reads the parsed results from shared
		 * lists such as Routes.projects, Routes.subprojects and TripHome.arGetRP.
		 */
		GetRoutePurposeParser getRPParser = new GetRoutePurposeParser(context);
		ProjectInfoParser projectparser = new ProjectInfoParser(context);
		SubProjectParser subprojectparser = new SubProjectParser(context);
		/**
		 * Parallel purpose name/id lists, filled in onPostExecute for the purpose request. The
		 * save button of the dialog opened by this same task reads them, so the selected spinner
		 * position maps to a purpose id.
		 */
		List<String> arrPurposeName = new ArrayList<String>();
		List<Integer> arrPurposeId = new ArrayList<Integer>();

		public ServiceHelper(int _requestType, RouteDTO _routedto) {
			requestType = _requestType;
			routeDto = _routedto;
		}

		@Override
		protected String doInBackground(String... params) {

			// Works in two passes: the first chain of checks fills the form fields for the request
			// type, the second picks the endpoint. The search and sub-project requests get a URL
			// in params[0], which is not used; the value to send is in params[1].
			HttpRequest req = new HttpRequest();
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			if (requestType == REQUEST_TYPE_SETROUTEDETAILS) {
				projId = params[0];
				projRef = params[1];
				projDetails = params[2];
				purposeId = params[3];
				list.add(new BasicNameValuePair("routeId", projId));
				list.add(new BasicNameValuePair("projectRef", projRef));
				list.add(new BasicNameValuePair("details", projDetails));
				list.add(new BasicNameValuePair("purposeId", purposeId));

			} else if (requestType == REQUEST_TYPE_SETPRIVATE) {
				// Expects the route id and "true" or "false". The two trailing empty params are
				// ignored, and the projId/projRef fields are reused to hold these values.
				projId = params[0];
				projRef = params[1];

				list.add(new BasicNameValuePair("routeId", projId));
				list.add(new BasicNameValuePair("isPrivate", projRef));
			}else if (requestType == REQUEST_TYPE_GETSUBPROJECT) {
				String projectId = params[1];
				list.add(new BasicNameValuePair("projectId", projectId));

			}else if (requestType == REQUEST_TYPE_SETROUTEAPPROVED) {
				routeId = params[0];
				Log.i("Route-id", routeId);
				list.add(new BasicNameValuePair("routeIds", routeId + ""));
			}else if (requestType == REQUEST_TYPE_FINDPROJECT) {
				String search = params[1];
				Log.i("search-txt", search);
				list.add(new BasicNameValuePair("search", search));
			}
		

			// Expects five params in this order: route id, project id, sub-project id, distance
			// text and cost type (0, 1 or 2).
			if (requestType == REQUEST_TYPE_UPDATEROUTEPROJECTDETAILS)
			{
				routeId = params[0];
				String projectId = params[1];
				String subProjectId = params[2];
				String projectDistance = params[3];
				String projectCostType = params[4];
				
				list.add(new BasicNameValuePair("routeId", routeId));
				list.add(new BasicNameValuePair("projectId", projectId));
				list.add(new BasicNameValuePair("subProjectId", subProjectId));
				list.add(new BasicNameValuePair("projectDistance", projectDistance));
				list.add(new BasicNameValuePair("projectCostType", projectCostType));
				
				
			}
			// The same headers are sent with every request.
			Hashtable<String, String> header = new Hashtable<String, String>();
			header.put("Host", "service.example");
			header.put("Content-Type", "application/x-www-form-urlencoded");
			header.put("POST", "/Service.Core.WebService/Main.asmx/Login HTTP/1.1");
			// Stays empty for request types with no branch below.
			String result = "";
			if (requestType == REQUEST_TYPE_SETROUTEDETAILS) {
				Log.i("REQUEST_TYPE_SETROUTEDETAILS", projId + ", " + projRef + ", " + projDetails + "," + purposeId);

				result = req.post(Utils.serverURL + "SetRouteDetails", list, header);
				Log.i("REQUEST_TYPE_SETROUTEDETAILS", result.toString());

			} else if (requestType == REQUEST_TYPE_SETPRIVATE) {
				Log.i("REQUEST_TYPE_SETPRIVATE", "REQUEST_TYPE_SETPRIVATE : " + projId + ", " + projRef + ", "
						+ projDetails + "," + purposeId);

				result = req.post(Utils.serverURL + "SetRouteIsPrivate", list, header);
			}else if (requestType == REQUEST_TYPE_SETROUTEAPPROVED) {
				Log.i("REQUEST_TYPE_SETROUTEAPPROVED", "REQUEST_TYPE_SETROUTEAPPROVED : ");
				result = req.post(Utils.serverURL + "SetRoutePersonApproved", list, header);
				Log.i("Approve-Result", result);
				
			}else if (requestType == REQUEST_TYPE_UPDATEROUTEPROJECTDETAILS) {
				Log.i("REQUEST_TYPE_UPDATEROUTEPROJECTDETAILS", "REQUEST_TYPE_UPDATEROUTEPROJECTDETAILS : ");
				result = req.post(Utils.serverURL + "UpdateRouteProjectDetails", list, header);
				Log.i("Update-Result", result);
				
			}
			else if (requestType == REQUEST_TYPE_GETSUBPROJECT) {
				Log.i("REQUEST_TYPE_GETSUBPROJECT", "REQUEST_TYPE_GETSUBPROJECT : ");
				result = req.post(Utils.serverURL + "GetSubProjects", list, header);
				Log.i("GetSubProject-Result", result);
				
			}else if (requestType == REQUEST_TYPE_FINDPROJECT) {
				Log.i("REQUEST_TYPE_FINDPROJECT", "REQUEST_TYPE_FINDPROJECT : ");
				result = req.post(Utils.serverURL + "FindProjects", list, header);
				Log.i("FindProject-Result", result);
				
			}

			else if (requestType == REQUEST_TYPE_SETROUTEPURPOSE) {
				url = params[0];
				result = req.post(url, null, header);		
				String resultProject = "";
				if (result != null) {
					resultProject = req.post(Utils.serverURL + "GetDefaultProjects", null, header);
					try {
						Xml.parse(resultProject, projectparser);
					} catch (SAXException e) {
						e.printStackTrace();
					}
					
					Log.d("Route Adapter Name", "changed");
				}
				
			} 

			return result;
		}

		/**
		 * Each task shows its own wait dialog. If showing it throws, dialog stays null, and
		 * onPostExecute checks for that.
		 */
		@Override
		protected void onPreExecute() {
			try {

				dialog = ProgressDialog.show(context, "", context.getString(R.string.msg_plswait));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A response starting with "error" shows a toast and undoes a route's approval. The
			// branches below still run on the same text.
			if (result.trim().startsWith("error")) {
				Toast.makeText(context, context.getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
				if (requestType == REQUEST_TYPE_SETROUTEAPPROVED) {
					routeDto.isSelected = false;
					routeDto.isApproved = false;
					notifyDataSetChanged();
				}
			}
			// After a details save, the list is redrawn from the DTOs.
			if (requestType == REQUEST_TYPE_SETROUTEDETAILS) {
				notifyDataSetChanged();
				Log.i("SET-ROUTE-DETAILS", result.toString());
			}			
			// spnrTask is an adapter field set by the dialog of an earlier task, so this task
			// fills the spinner in the dialog that is already open. The lists are cleared first,
			// so choosing another project replaces the tasks instead of adding to them.
			if (requestType == REQUEST_TYPE_GETSUBPROJECT) {
				try {
					Xml.parse(result, subprojectparser);
					Log.d("Route Adapter Name", String.valueOf(Routes.subprojects.size()));
					arrSubProjectDetails.clear();
					arrSubProjectId.clear();
					for (SubProjectDTO subprojectDto : Routes.subprojects) {
						Log.d("Route Adapter Name", subprojectDto.getName());
						Log.d("Route Adapter Name", String.valueOf(subprojectDto.get_id()));
						arrSubProjectDetails.add(subprojectDto.getName());
						arrSubProjectId.add(subprojectDto.get_id());
					}
					ArrayAdapter<String> subdataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item,
							arrSubProjectDetails);
					subdataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spnrTask.setAdapter(subdataAdapter);
					spnrTask.setOnItemSelectedListener(new CustomOnItemSelectedListener());
					spnrTask.setSelection(0);

				} catch (SAXException e) {
					e.printStackTrace();
				}
			
			}
			// Replaces the shared project lists with the search results and gives the dialog list
			// a new adapter over them. The list's click listener reads arrProjectId, so a tapped
			// result maps to its own id.
			if (requestType == REQUEST_TYPE_FINDPROJECT) {
				try {
					Xml.parse(result, projectparser);
					arrProjectDetails.clear();
					arrProjectId.clear();
					for (ProjectDTO projectDto : Routes.projects) {
						Log.d("Find Project-Search", "Search project");
						
						arrProjectDetails.add(projectDto.getExt_ref() + " - " + projectDto.getName());
						arrProjectId.add(projectDto.get_id());
						
						Log.d("Find Project-id-arrProjectId", String.valueOf(projectDto.get_id()));
						

					}
					Log.i("arrProjectId-size", String.valueOf(arrProjectId.size()));
					
					listAdapterProject = new ArrayAdapter<String>(context, R.layout.list_layout_project,
							arrProjectDetails);
					listproject.setAdapter(listAdapterProject);

					listproject.setSelection(0);
					listAdapterProject.notifyDataSetChanged();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Parses the purposes into the two parallel lists, opens the edit dialog and then
			// fills its spinners and project list.
			if (requestType == REQUEST_TYPE_SETROUTEPURPOSE) {
				try {
					Xml.parse(result, getRPParser);
					Log.d("Route Adapter Name", String.valueOf(TripHome.arGetRP.size()));
					for (GetRoutePurposeBean getRPBean : TripHome.arGetRP) {
						Log.d("Route Adapter Name", getRPBean.getName());
						arrPurposeName.add(getRPBean.getName());
						arrPurposeId.add(getRPBean.getId());

					}
				} catch (SAXException e) {
					e.printStackTrace();
				}
				// This must run before the spinner code below. showDialogWindow assigns the
				// spnrPurpose and spnrTask fields that the following lines use.
				showDialogWindow();
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, arrPurposeName);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spnrPurpose.setAdapter(dataAdapter);
				spnrPurpose.setSelection(0);
				spnrPurpose.setOnItemSelectedListener(new CustomOnItemSelectedListener());
				try {
					// Preselects the route's saved purpose. If the id is not in the list, indexOf
					// gives -1. A purpose id that is not numeric throws in Integer.valueOf, which
					// the catch absorbs, leaving the first item selected.
					spnrPurpose.setSelection(arrPurposeId.indexOf(Integer.valueOf(routeDto.purposeId)));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				
				/**
				 * If Project id = 0 then 
				 * It will display all project list 
				 * Else it displays the project already saved on the route.
				 */
				
				arrProjectDetails.clear();
				// The project list adapter built in showDialogWindow wraps these same list
				// objects, so what is added below is what the dialog's list shows. Clearing first
				// drops entries left by an earlier dialog or search.
				arrProjectId.clear();
				arrSubProjectDetails.clear();
				arrSubProjectId.clear();
				if (routeDto.project_Id != 0) {
					
					arrProjectDetails.add(routeDto.projectExtRef + " - " + routeDto.projectName);
					arrProjectId.add(routeDto.project_Id);
					project_id = routeDto.project_Id;					
					arrSubProjectDetails.add(routeDto.subp_projectName);
					arrSubProjectId.add(routeDto.subp_Id);
					ArrayAdapter<String> subdataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item,
							arrSubProjectDetails);
					subdataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spnrTask.setAdapter(subdataAdapter);
					spnrTask.setOnItemSelectedListener(new CustomOnItemSelectedListener());
					spnrTask.setSelection(0);
				} 
				else {
					// Without a saved project, the list offers every entry in Routes.projects, and
					// the task spinner stays empty until a project is tapped.
					for (ProjectDTO projectDto : Routes.projects) {
						Log.d("Route Adapter Name", projectDto.getName());

						arrProjectDetails.add(projectDto.getExt_ref() + " - " + projectDto.getName());
						arrProjectId.add(projectDto.get_id());
					}
				}

			}

		}

		// method to open project list dialog
		private void showDialogWindow() {
			// Builds the full-screen edit dialog. It also assigns the spnrPurpose, spnrTask and
			// listproject fields that this task's onPostExecute and later tasks fill.
			Log.i("Route-iddd", String.valueOf(routeDto._id));
			editDialog = new Dialog(context);
			editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			editDialog.setContentView(R.layout.edit_route_dialog2);

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(editDialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			editDialog.getWindow().setAttributes(lp);

			sharedpreference = context.getSharedPreferences("savePref", Context.MODE_PRIVATE);
			editor = sharedpreference.edit();

			userRegistered = sharedpreference.getBoolean("userdetail", false);

			spnrPurpose = (Spinner) editDialog.findViewById(R.id.spinner_purpose);
			spnrTask = (Spinner) editDialog.findViewById(R.id.spinner_task);

			final EditText edtProjectRef = (EditText) editDialog.findViewById(R.id.edtProjectRef);
			final EditText edtProjectDetails = (EditText) editDialog.findViewById(R.id.edtDetails);
			final EditText edtProjectrelKM = (EditText) editDialog.findViewById(R.id.edtProjectkm);
			final EditText edtProjectsearch = (EditText) editDialog.findViewById(R.id.edtProjectsearch);
			final Button btn_search = (Button) editDialog.findViewById(R.id.btnSearch);	
			final RadioGroup radioGroup = (RadioGroup) editDialog.findViewById(R.id.radiocosttype);	
			final RadioButton rbtn_cost = (RadioButton) editDialog.findViewById(R.id.radioCost);
			final RadioButton rbtn_outlay = (RadioButton) editDialog.findViewById(R.id.radioOutlay);
			
			
			// Internal projects force the "cost" type and lock both radio buttons. Otherwise
			// "outlay" is preselected and the user can change it.
			edtProjectrelKM.setText(String.valueOf(routeDto.projectKM));
			if (routeDto.projectIsInternal) {
				rbtn_cost.setChecked(true);
				rbtn_cost.setClickable(false);
				rbtn_outlay.setClickable(false);
			} else {
				rbtn_outlay.setChecked(true);
				rbtn_cost.setClickable(true);
				rbtn_outlay.setClickable(true);
			}
			btn_search.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An empty search only shows a toast. Otherwise a project search task is
					// started, and only its second param, the search text, is sent.
					String txtsearch = edtProjectsearch.getText().toString();	
							 hideKeyboard();
					if (txtsearch.matches("")) {
						Toast.makeText(context, "You didnot search any thing",Toast.LENGTH_SHORT).show();
					}
					 else {
						new ServiceHelper(REQUEST_TYPE_FINDPROJECT, routeDto).execute(Utils.serverURL
								+ "FindProjects",txtsearch);
					}
					
				}
				
				private void hideKeyboard() {   
			        InputMethodManager mImMan =
			                (InputMethodManager) context.
			                    getSystemService(Context.INPUT_METHOD_SERVICE);

			        mImMan.hideSoftInputFromWindow(edtProjectsearch.getWindowToken(), 0);
			    }
			});
					
			listproject = ((ListView) editDialog.findViewById(R.id.list_purpose));

			Button btnCancel = (Button) editDialog.findViewById(R.id.btnCancel);
			Button btnSave = (Button) editDialog.findViewById(R.id.btnSave);
			// fill the Project Details of list
			listAdapterProject = new ArrayAdapter<String>(context, R.layout.list_layout_project, arrProjectDetails);
			listproject.setAdapter(listAdapterProject);

			listproject.setSelection(0);
			// Maps the tapped position to a project id through the parallel arrProjectId list,
			// stores it as project_id and loads that project's sub-projects into the task spinner.
			listproject.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
					Log.i("arrProjectId-size", String.valueOf(arrProjectId.size()));
					project_id = arrProjectId.get(position);
					Log.i("arrProjectId-id", String.valueOf(project_id));

					new ServiceHelper(REQUEST_TYPE_GETSUBPROJECT, routeDto).execute(Utils.serverURL
							+ "GetSubProjects",String.valueOf(project_id));
				}
			});
			// Returning false lets the list still handle the touch after the parent has been told
			// not to intercept it.
			listproject.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// Disallow the touch request for parent scroll on touch of
					// child view
					arg0.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});

			// get routedto to fill the project ref and project details.
			if (routeDto.projRef != null) {

				edtProjectRef.setText(routeDto.projRef);
				edtProjectDetails.setText(routeDto.ProjectDetails);
				Log.i("Project reffff", String.valueOf(routeDto.projRef));
				if (routeDto.projRef.equals("0")) {
					edtProjectRef.setText(sharedpreference.getString("PROJECT_REF", ""));
					edtProjectDetails.setText(sharedpreference.getString("PROJECT_DETAIL", ""));
				}
			} else {
				edtProjectRef.setText(sharedpreference.getString("PROJECT_REF", ""));
				edtProjectDetails.setText(sharedpreference.getString("PROJECT_DETAIL", ""));
			}

			btnCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					editDialog.dismiss();
				}
			});

			btnSave.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					editDialog.dismiss();
					// arrPurposeName (names) and arrPurposeId (ids) are filled in the same loop, so the
					// spinner position indexes the matching purpose id. If the spinner has no
					// items, the position is -1 and the route keeps its purpose.
					String purposeid = spnrPurpose.getSelectedItemPosition() < 0 ? routeDto.purposeId : (String.valueOf(arrPurposeId.get(spnrPurpose.getSelectedItemPosition())));
					referenc = edtProjectRef.getText().toString().trim();
					projectDetail = edtProjectDetails.getText().toString().trim();
					// Stores the entered reference and details as the defaults shown the next time
					// the dialog opens for a route without a reference.
					editor.putString("PROJECT_REF", referenc);
					editor.putString("PROJECT_DETAIL", projectDetail);
					editor.commit();
					Log.i("Save", routeDto._id + " " + edtProjectRef.getText() + " " + edtProjectDetails.getText()
							+ " purpose id " + purposeid);

					int projectcosttype = getProgectCostType();	
					
					// The task id sent to the server is the one arrSubProjectId holds at the spinner
					// position, or 0 when the spinner has no task.
					String subProjectId = String.valueOf(spnrTask.getSelectedItemPosition() < 0 ? 0 : arrSubProjectId.get(spnrTask.getSelectedItemPosition()));
					String projectRelKM = edtProjectrelKM.getText().toString().trim();
					Log.i("UpdateRouteProjectDetails-routeid", String.valueOf(routeDto._id));
					Log.i("UpdateRouteProjectDetails-projectid", String.valueOf(project_id));
					Log.i("UpdateRouteProjectDetails-subprojectid", subProjectId);
					Log.i("UpdateRouteProjectDetails-projectdistance", projectRelKM);
					Log.i("UpdateRouteProjectDetails-projectcosttype", String.valueOf(projectcosttype));
					
					// Starts two separate tasks, each with its own wait dialog. The reload below
					// is called at once and does not wait for either reply.
					new ServiceHelper(REQUEST_TYPE_SETROUTEDETAILS, routeDto).execute(routeDto._id + "",
							edtProjectRef.getText() + "", edtProjectDetails.getText() + "", purposeid);
					new ServiceHelper(REQUEST_TYPE_UPDATEROUTEPROJECTDETAILS, routeDto).execute(String.valueOf(routeDto._id),
							String.valueOf(project_id), subProjectId, projectRelKM, String.valueOf(projectcosttype));
					// The purpose id is changed on the local route right away, whatever the server
					// answers.
					routeDto.purposeId = purposeid;

					// The context is cast to the activity class that matches fromActivity, so the
					// two must agree or the cast throws. Any other value reloads nothing.
					if (fromActivity == Constants.ROUTEMONTH) {
						RoutesMonth rm = (RoutesMonth) context;
						rm.reloadRoutes();
					} else if (fromActivity == Constants.ROUTEDAY) {

						RoutesToday rt = (RoutesToday) context;
						rt.reloadRoutes();
					} else if (fromActivity == Constants.ROUTEALL) {
						Routes ra = (Routes) context;
						ra.reloadRoutes();
					}
				}

				// 0 = none selected, 1 = cost, 2 = outlay
				private int getProgectCostType() {
					// A group with no checked button gives -1, which maps to 0. Otherwise the
					// checked id is compared with the two radio button ids.
					int returnid = 0;
					
					int id = radioGroup.getCheckedRadioButtonId();
					if (id == -1) {
						returnid = 0;
					}
					else {
						if (id == R.id.radioCost) {
							returnid = 1;
						}
						if (id == R.id.radioOutlay) {
							returnid = 2;
						}
					}
					return returnid;
				}
			});
			editDialog.show();
		}
	}

	static class ViewHolder {
		TextView text;
	}

}
