/*
 * SAX handler that maps each child element of Route onto a RouteDTO field by local name,
 * converting numbers and booleans. The route is appended to Routes.routes only when its Route
 * element closes, after two derived fields are set.
 */
package com.ralnonia.parser;

import java.util.ArrayList;

import android.content.Context;

import com.ralnonia.bean.RouteDTO;
import com.ralnonia.ui.Routes;

/**
 * GetPersonRoutes: fills Routes.routes. The list is renewed at ArrayOfRoute only, so another
 * reply handed to this parser (ReportSend passes it the account name) leaves the list alone.
 */
public class RouteInfoParser extends ReplyHandler {
	/**
	 * Current route, replaced at each Route start so entries already in the list keep their
	 * values.
	 */
	private RouteDTO route;

	public RouteInfoParser(Context context) {
	}

	@Override
	void start(String name) {
		if (name.equals("ArrayOfRoute")) {
			Routes.routes = new ArrayList<RouteDTO>();
		} else if (name.equals("Route")) {
			route = new RouteDTO();
			// Set before the children are read; a PurposeId element overrides it.
			route.purposeId = "0";
		}
	}

	@Override
	void end(String name, String text) {
		switch (name) {
		// Names without a case, such as wrapper elements, fall through the switch and are ignored.
		case "Id": route._id = toInt(text); break;
		case "StartTime": route.startTime = text; break;
		case "EndTime": route.endTime = text; break;
		case "FromAddress": route.from_add = text; break;
		case "FromZip": route.from_zip = text; break;
		case "FromCity": route.from_city = text; break;
		case "ToAddress": route.to_add = text; break;
		case "ToZip": route.to_zip = text; break;
		case "ToCity": route.to_city = text; break;
		case "FromLatitude": route.from_lat = toDouble(text); break;
		case "FromLongitude": route.from_lon = toDouble(text); break;
		case "ToLatitude": route.to_lat = toDouble(text); break;
		case "ToLongitude": route.to_lon = toDouble(text); break;
		case "Distance": route.distance = toInt(text); break;
		case "Reimbursement": route.reimberce = toDouble(text); break;
		// Normalised through int, e.g. "7.0" gives "7", and "" or "x" gives "0".
		case "PurposeId": route.purposeId = String.valueOf(toInt(text)); break;
		case "ProjectRef": route.projRef = text; break;
		case "ProjectDetails": route.ProjectDetails = text; break;
		case "ProjectId": route.project_Id = toInt(text); break;
		case "ProjectName": route.projectName = text; break;
		case "ProjectExtRef": route.projectExtRef = text; break;
		case "SubProjectId": route.subp_Id = toInt(text); break;
		case "SubProjectName": route.subp_projectName = text; break;
		case "ProjectKm": route.projectKM = toDouble(text); break;
		// Boolean.parseBoolean accepts "true" in any letter case; any other text, including empty,
		// gives false.
		case "ProjectIsInternal": route.projectIsInternal = Boolean.parseBoolean(text); break;
		case "IsPrivate": route.isPrivate = Boolean.parseBoolean(text); break;
		case "IsApproved": route.isApproved = Boolean.parseBoolean(text); break;
		case "Odometer": route.odometer = text; break;
		// Rate example: distance 12500 m and reimbursement 45.50 give 45.50 / 12.5 = 3.64, then
		// ×100, rounded and /100 gives 3.64. A zero distance gives 0 and avoids dividing by zero.
		case "Route":
			// Approved routes start out selected.
			route.isSelected = route.isApproved;
			// the reply gives no rate: kr per km, from the reimbursement and the distance
			route.reimberce_rate = route.distance > 0 ? Math.round(route.reimberce / (route.distance / 1000.0) * 100) / 100.0 : 0;
			Routes.routes.add(route);
			break;
		}
	}
}
