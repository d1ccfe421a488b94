/*
 * Stand-in for the mileage web service (the ASMX service at Utils.serverURL) and for the TCP
 * position receiver that SendtoServer writes to. The real service can't be had; this one answers
 * every method of the service contract (service.md) from its own data (seeded from stubs/server/seed.txt).
 * JDK only. Alone: java stubs/server/com/ralnonia/stub/MileageServer.java <httpPort> <tcpPort>
 */
package com.ralnonia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MileageServer {
	public static final String NS = "http://Autolog.Core.WebService";
	public static final double RATE = 3.82;
	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	static final DateTimeFormatter REC = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	static final String[] SETTINGS = { "OnStartUp", "BluetoothCarKit", "PowerPlus5Volt", "SendDataGPRS",
			"PrivateIsDefault", "LicenseKey", "DefaultRoutePurposeId", "Metric" };

	public static class Rec { public int id; }
	public static class Account extends Rec { public String name, licenseKey, countryCode, bookkeeperEmail = ""; }
	public static class User extends Rec {
		public int accountId, personId, vehicleId;
		public String userName, password, email;
		public final List<String> rights = new ArrayList<String>();
		public final Map<String, String> settings = new LinkedHashMap<String, String>();
		public final List<Integer> passengers = new ArrayList<Integer>();
	}
	public static class Person extends Rec {
		public int accountId;
		public String firstName, lastName, phoneNo = "", email = "", employeeId = "";
		public final List<Integer> groupIds = new ArrayList<Integer>();
	}
	public static class Group extends Rec { public int accountId; public String name; }
	public static class Vehicle extends Rec { public int accountId; public String registrationNumber; }
	public static class Device extends Rec { public int vehicleId; public String imei; }
	public static class Purpose extends Rec { public String name; }
	public static class Project extends Rec {
		public int accountId;
		public String name, extRef;
		public boolean internal;
		public final List<String> subProjects = new ArrayList<String>();
	}
	public static class Route extends Rec {
		public int personId, purposeId, projectId, subProjectId, projectCostType, distance, odometer;
		public String startTime, endTime, fromAddress, fromZip = "", fromCity = "", toAddress, toZip = "", toCity = "",
				projectRef = "", projectDetails = "";
		public double fromLat, fromLon, toLat, toLon, reimbursement, projectKm;
		public boolean isPrivate, isApproved;
	}
	public static class Maintenance extends Rec { public int vehicleId; public String date, userInputKm; }

	public final List<Account> accounts = new ArrayList<Account>();
	public final List<User> users = new ArrayList<User>();
	public final List<Person> persons = new ArrayList<Person>();
	public final List<Group> groups = new ArrayList<Group>();
	public final List<Vehicle> vehicles = new ArrayList<Vehicle>();
	public final List<Device> devices = new ArrayList<Device>();
	public final List<Purpose> purposes = new ArrayList<Purpose>();
	public final List<Project> projects = new ArrayList<Project>();
	public final List<Route> routes = new ArrayList<Route>();
	public final List<Maintenance> maintenance = new ArrayList<Maintenance>();
	public final Map<String, String> countries = new LinkedHashMap<String, String>();
	public final Map<String, User> sessions = new HashMap<String, User>();
	public final List<String> resetRequests = new ArrayList<String>();
	/** Position record lines as received, per IMEI. */
	public final Map<String, List<String>> records = new LinkedHashMap<String, List<String>>();

	HttpServer http;
	ServerSocket tcp;
	final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws IOException {
		MileageServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Web service http://127.0.0.1:" + s.httpPort() + "/Main.asmx/  positions 127.0.0.1:" + s.tcpPort());
	}

	public static MileageServer start(int httpPort, int tcpPort) throws IOException {
		MileageServer s = new MileageServer();
		s.load("stubs/server/seed.txt");
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		s.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		s.http.createContext("/Main.asmx/", s::handle);
		s.http.start();
		s.tcp = new ServerSocket(tcpPort, 50, lo);
		Thread t = new Thread(s::accept, "position-receiver");
		t.setDaemon(true);
		t.start();
		return s;
	}

	public int httpPort() { return http.getAddress().getPort(); }
	public int tcpPort() { return tcp.getLocalPort(); }

	public void stop() {
		http.stop(0);
		try { tcp.close(); } catch (IOException e) { }
	}

	// ---------------------------------------------------------------- seed

	void load(String file) throws IOException {
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			String[] c = line.split("\\|", -1);
			switch (c[0]) {
			case "account": { Account a = new Account(); a.id = num(c[1]); a.name = c[2]; a.licenseKey = c[3]; a.countryCode = c[4]; a.bookkeeperEmail = c[5]; accounts.add(a); break; }
			case "country": countries.put(c[1], c[2]); break;
			case "group": { Group g = new Group(); g.id = num(c[1]); g.accountId = num(c[2]); g.name = c[3]; groups.add(g); break; }
			case "person": {
				Person p = new Person(); p.id = num(c[1]); p.accountId = num(c[2]); p.firstName = c[3]; p.lastName = c[4];
				p.phoneNo = c[5]; p.email = c[6]; p.employeeId = c[7];
				for (String g : c[8].split(",")) if (!g.isEmpty()) p.groupIds.add(num(g));
				persons.add(p); break;
			}
			case "vehicle": { Vehicle v = new Vehicle(); v.id = num(c[1]); v.accountId = num(c[2]); v.registrationNumber = c[3]; vehicles.add(v); break; }
			case "device": { Device d = new Device(); d.id = num(c[1]); d.vehicleId = num(c[2]); d.imei = c[3]; devices.add(d); break; }
			case "user": {
				User u = new User(); u.id = num(c[1]); u.accountId = num(c[2]); u.personId = num(c[3]); u.vehicleId = num(c[4]);
				u.userName = c[5]; u.password = c[6]; u.email = c[7];
				for (String r : c[8].split(",")) if (!r.isEmpty()) u.rights.add(r);
				defaults(u); users.add(u); break;
			}
			case "setting": find(users, num(c[1])).settings.put(c[2], c[3]); break;
			case "passenger": find(users, num(c[1])).passengers.add(num(c[2])); break;
			case "purpose": { Purpose p = new Purpose(); p.id = num(c[1]); p.name = c[2]; purposes.add(p); break; }
			case "project": {
				Project p = new Project(); p.id = num(c[1]); p.accountId = num(c[2]); p.name = c[3]; p.extRef = c[4];
				p.internal = Boolean.parseBoolean(c[5]);
				for (String s : c[6].split(",")) if (!s.isEmpty()) p.subProjects.add(s);
				projects.add(p); break;
			}
			case "route": {
				Route r = new Route(); r.id = num(c[1]); r.personId = num(c[2]);
				String day = day(c[3]).toString();
				r.startTime = day + "T" + c[4] + ":00"; r.endTime = day + "T" + c[5] + ":00";
				r.fromAddress = c[6]; r.fromZip = c[7]; r.fromCity = c[8]; r.toAddress = c[9]; r.toZip = c[10]; r.toCity = c[11];
				r.fromLat = dbl(c[12]); r.fromLon = dbl(c[13]); r.toLat = dbl(c[14]); r.toLon = dbl(c[15]);
				r.distance = num(c[16]); r.purposeId = num(c[17]); r.isPrivate = Boolean.parseBoolean(c[18]);
				r.isApproved = Boolean.parseBoolean(c[19]); r.odometer = num(c[20]);
				price(r); routes.add(r); break;
			}
			case "maintenance": { Maintenance m = new Maintenance(); m.id = num(c[1]); m.vehicleId = num(c[2]); m.date = day(c[3]).toString(); m.userInputKm = c[4]; maintenance.add(m); break; }
			default: throw new IOException("seed: unknown line " + line);
			}
		}
	}

	/** "today", "first" (1st of this month), "-N" (N days ago) or a date yyyy-MM-dd. */
	static LocalDate day(String s) {
		LocalDate today = LocalDate.now();
		if (s.equals("today")) return today;
		if (s.equals("first")) return today.withDayOfMonth(1);
		if (s.startsWith("-")) return today.minusDays(Long.parseLong(s.substring(1)));
		return LocalDate.parse(s);
	}

	void defaults(User u) {
		String[] v = { "false", "false", "false", "true", "false", find(accounts, u.accountId).licenseKey, "0", "true" };
		for (int i = 0; i < SETTINGS.length; i++) u.settings.put(SETTINGS[i], v[i]);
	}

	// ---------------------------------------------------------------- HTTP

	void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestURI().getPath().substring("/Main.asmx/".length());
		Map<String, List<String>> f = new HashMap<String, List<String>>();
		form(ex.getRequestURI().getRawQuery(), f);
		form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), f);
		String token = null;
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) for (String h : cookies) for (String c : h.split(";")) {
			c = c.trim();
			if (c.startsWith("session=")) token = c.substring(8);
		}
		int code = 200;
		String body;
		synchronized (this) {
			try {
				body = call(method, f, token, ex);
				if (body == null) { code = 500; body = "No session"; }
			} catch (Exception e) {
				code = 500;
				body = e.toString();
			}
		}
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", code == 200 ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	static void form(String s, Map<String, List<String>> f) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
			String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
			f.computeIfAbsent(k, x -> new ArrayList<String>()).add(v);
		}
	}

	static String v(Map<String, List<String>> f, String k) {
		List<String> l = f.get(k);
		return l == null || l.isEmpty() ? "" : l.get(0);
	}

	/** The reply, or null when the method needs a session and there is none. */
	String call(String m, Map<String, List<String>> f, String token, HttpExchange ex) {
		switch (m) {
		case "Login": {
			User u = null;
			for (User x : users) if (x.userName.equals(v(f, "userName")) && x.password.equals(v(f, "password"))) u = x;
			if (u != null) {
				String t = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
				sessions.put(t, u);
				ex.getResponseHeaders().add("Set-Cookie", "session=" + t + "; Path=/");
			}
			return bool(u != null);
		}
		case "Logout": if (token != null) sessions.remove(token); return bool(true);
		case "ValidateIMEI": return bool(device(v(f, "IMEI")) == null);
		case "GetCountries": {
			StringBuilder b = new StringBuilder();
			for (Map.Entry<String, String> e : countries.entrySet()) b.append("<Country>").append(el("Code", e.getKey())).append(el("Name", e.getValue())).append("</Country>");
			return root("ArrayOfCountry", b.toString());
		}
		case "ValidateAccountName": return bool(freeAccount(v(f, "AccountName")));
		case "ValidateUserName": return bool(freeUser(v(f, "UserName")));
		case "ValidateUserEmail": return bool(freeEmail(v(f, "Email")));
		case "ValidateVehicle": return bool(freeVehicle(v(f, "RegistrationNumber")));
		case "ValidateUserPassword": return bool(v(f, "UserPassword").length() >= 4);
		case "ValidateBookkeeperEmail": return bool(v(f, "bookkeeperEmail").trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"));
		case "GetAccountInformation": { Account a = account(v(f, "AccountLicenseKey")); return a == null ? nil() : str(a.name); }
		case "CreateAccount": {
			String imei = v(f, "IMEI");
			if (!freeAccount(v(f, "AccountName")) || !freeUser(v(f, "UserName")) || !freeEmail(v(f, "Email"))
					|| !freeVehicle(v(f, "RegistrationNumber")) || imei.isEmpty() || device(imei) != null) return bool(false);
			Account a = new Account();
			a.id = nextId(accounts); a.name = v(f, "AccountName"); a.countryCode = v(f, "CountryCode").trim();
			a.licenseKey = "LK-" + Long.toHexString(random.nextLong()).toUpperCase(Locale.ROOT);
			a.bookkeeperEmail = v(f, "BookkeeperEmail").isEmpty() ? v(f, "bookkeeperEmail") : v(f, "BookkeeperEmail");
			accounts.add(a);
			addUser(a, f, v(f, "PersonFirstName"), v(f, "PersonLastName"));
			return bool(true);
		}
		case "AddNewUserToAccount": {
			Account a = account(v(f, "AccountLicenseKey"));
			String imei = v(f, "IMEI");
			if (a == null || !freeUser(v(f, "UserName")) || !freeEmail(v(f, "Email")) || !freeVehicle(v(f, "RegistrationNumber"))
					|| imei.isEmpty() || device(imei) != null) return bool(false);
			addUser(a, f, v(f, "FirstName"), v(f, "LastName"));
			return bool(true);
		}
		case "ResetPassword": {
			String email = v(f, "email").trim();
			for (User u : users) if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) { resetRequests.add(email); return bool(true); }
			return bool(false);
		}
		}
		User u = token == null ? null : sessions.get(token);
		if (u == null) return null;
		Person me = find(persons, u.personId);
		Vehicle car = find(vehicles, u.vehicleId);
		switch (m) {
		case "GetUserRights": {
			StringBuilder b = new StringBuilder();
			for (String r : u.rights) b.append(el("string", r));
			return root("ArrayOfString", b.toString());
		}
		case "GetDriver":
			return root("Driver", el("Id", me.id) + el("FirstName", me.firstName) + el("LastName", me.lastName)
					+ el("PhoneNo", me.phoneNo) + el("Email", me.email) + el("EmployeeId", me.employeeId));
		case "IsTrackingPhone": {
			Device d = device(v(f, "imei"));
			Vehicle dv = d == null ? null : find(vehicles, d.vehicleId);
			return bool(dv != null && dv.accountId == u.accountId);
		}
		case "GetUserMobileSettings": {
			StringBuilder b = new StringBuilder();
			for (String k : SETTINGS) {
				String s = u.settings.get(k);
				b.append(el(k, k.equals("BluetoothCarKit") && (s == null || s.isEmpty()) ? "false" : s));
			}
			return root("MobileSettings", b.toString());
		}
		case "UpdateUserMobileSettings":
			for (String k : SETTINGS) if (f.containsKey(k)) u.settings.put(k, v(f, k));
			if (f.containsKey("PersonLicenseKey")) u.settings.put("LicenseKey", v(f, "PersonLicenseKey"));
			return bool(true);
		case "GetActiveVehicle": return car == null || deviceOf(car) == null ? nil() : vehicle(car);
		case "GetMyVehicle": return car == null ? nil() : vehicle(car);
		case "GetAccountName": { Account a = find(accounts, num(v(f, "accountId"))); return a == null ? nil() : str(a.name); }
		case "GetDeviceId": { Device d = device(v(f, "imei")); return d == null ? nil() : root("int", "" + d.id); }
		case "GetLatestVehiclePosition": {
			Vehicle veh = find(vehicles, num(v(f, "vehicleId")));
			Device d = veh == null ? null : deviceOf(veh);
			List<String> l = d == null ? null : records.get(d.imei);
			if (l == null || l.isEmpty()) return nil();
			String[] p = l.get(l.size() - 1).split(",");
			return root("DeviceData", el("Latitude", p[3]) + el("Longitude", p[2])
					+ el("UtcTime", LocalDateTime.parse(p[1], REC).format(ISO)));
		}
		case "GetCurrentDayMileageInformation": return mileage(u, false);
		case "GetCurrentMonthMileageInformation": return mileage(u, true);
		case "IsRouteCalculationInProgress": {
			Device d = find(devices, num(v(f, "deviceId")));
			Instant end = LocalDateTime.parse(v(f, "endDate").trim(), ISO).atZone(ZoneId.of("Europe/Madrid")).toInstant();
			boolean done = false;
			if (d != null && records.containsKey(d.imei)) for (String s : records.get(d.imei)) {
				if (type(s).equals("S") && !LocalDateTime.parse(s.split(",")[1], REC).toInstant(ZoneOffset.UTC).isBefore(end)) done = true;
			}
			return bool(done);
		}
		case "GetPersonRoutes": {
			int pid = num(v(f, "personId"));
			LocalDateTime from = when(v(f, "start"), false), to = when(v(f, "end"), true);
			List<Route> l = new ArrayList<Route>();
			for (Route r : routes) {
				LocalDateTime t = LocalDateTime.parse(r.startTime, ISO);
				if (r.personId == pid && !t.isBefore(from) && !t.isAfter(to)) l.add(r);
			}
			l.sort((a, b) -> a.startTime.compareTo(b.startTime));
			StringBuilder b = new StringBuilder();
			for (Route r : l) b.append(route(r));
			return root("ArrayOfRoute", b.toString());
		}
		case "SetRoutePersonApproved":
			if (f.containsKey("routeIds")) for (String id : f.get("routeIds")) { Route r = find(routes, num(id)); if (r != null) r.isApproved = true; }
			return bool(true);
		case "SetRouteIsPrivate": {
			Route r = find(routes, num(v(f, "routeId")));
			if (r != null) { r.isPrivate = Boolean.parseBoolean(v(f, "isPrivate").trim()); price(r); }
			return bool(r != null);
		}
		case "SetRouteDetails": {
			Route r = find(routes, num(v(f, "routeId")));
			if (r != null) { r.projectRef = v(f, "projectRef"); r.projectDetails = v(f, "details"); r.purposeId = Math.max(0, num(v(f, "purposeId"))); }
			return bool(r != null);
		}
		case "UpdateRouteProjectDetails": {
			Route r = find(routes, num(v(f, "routeId")));
			if (r != null) {
				r.projectId = Math.max(0, num(v(f, "projectId"))); r.subProjectId = Math.max(0, num(v(f, "subProjectId")));
				r.projectCostType = Math.max(0, num(v(f, "projectCostType")));
				try { r.projectKm = dbl(v(f, "projectDistance")); } catch (NumberFormatException e) { r.projectKm = 0; }
			}
			return bool(r != null);
		}
		case "GetRoutePurposes": {
			StringBuilder b = new StringBuilder();
			for (Purpose p : purposes) b.append("<RoutePurpose>").append(el("Id", p.id)).append(el("Name", p.name)).append("</RoutePurpose>");
			return root("ArrayOfRoutePurpose", b.toString());
		}
		case "GetDefaultProjects": case "FindProjects": {
			String s = v(f, "search").trim().toLowerCase(Locale.ROOT);
			StringBuilder b = new StringBuilder();
			for (Project p : projects)
				if (p.accountId == u.accountId && (p.name.toLowerCase(Locale.ROOT).contains(s) || p.extRef.toLowerCase(Locale.ROOT).contains(s)))
					b.append("<Project>").append(el("Id", p.id)).append(el("Name", p.name)).append(el("ExtRef", p.extRef)).append("</Project>");
			return root("ArrayOfProject", b.toString());
		}
		case "GetSubProjects": {
			Project p = find(projects, num(v(f, "projectId")));
			StringBuilder b = new StringBuilder();
			if (p != null) for (int i = 0; i < p.subProjects.size(); i++)
				b.append("<SubProject>").append(el("Id", i + 1)).append(el("Name", p.subProjects.get(i))).append("</SubProject>");
			return root("ArrayOfSubProject", b.toString());
		}
		case "GetAccountPersons": case "GetPersonByGroups": case "GetActivePassengers": {
			List<Integer> g = new ArrayList<Integer>();
			if (m.equals("GetPersonByGroups")) for (String s : v(f, "groupIds").split(",")) if (num(s) > 0) g.add(num(s));
			StringBuilder b = new StringBuilder();
			for (Person p : persons) {
				boolean in = m.equals("GetActivePassengers") ? u.passengers.contains(p.id) : p.accountId == u.accountId;
				if (!g.isEmpty()) { boolean any = false; for (Integer x : g) any |= p.groupIds.contains(x); in &= any; }
				if (in) b.append("<Person>").append(el("Id", p.id)).append(el("FirstName", p.firstName)).append(el("LastName", p.lastName)).append("</Person>");
			}
			return root("ArrayOfPerson", b.toString());
		}
		case "GetPersonGroups": {
			StringBuilder b = new StringBuilder();
			for (Group g : groups) if (g.accountId == u.accountId) b.append("<PersonGroup>").append(el("Id", g.id)).append(el("Name", g.name)).append("</PersonGroup>");
			return root("ArrayOfPersonGroup", b.toString());
		}
		case "AddPassenger": case "RemovePassenger": {
			Integer id = num(v(f, "personId"));
			u.passengers.remove(id);
			if (m.equals("AddPassenger") && find(persons, id) != null) u.passengers.add(id);
			return bool(true);
		}
		case "AddPerson": {
			Person p = new Person();
			p.id = nextId(persons); p.accountId = u.accountId; p.firstName = v(f, "firstName").trim(); p.lastName = v(f, "lastName").trim();
			persons.add(p);
			return bool(true);
		}
		case "GetVehicleMaintenance": {
			StringBuilder b = new StringBuilder();
			for (Maintenance x : maintenance) if (x.vehicleId == u.vehicleId)
				b.append("<VehicleMaintenance>").append(el("Id", x.id)).append(el("Date", x.date)).append(el("UserInputKm", x.userInputKm)).append("</VehicleMaintenance>");
			return root("ArrayOfVehicleMaintenance", b.toString());
		}
		case "CreateVehicleMaintenance": {
			String km = v(f, "userInputKm").trim();
			try { dbl(km); } catch (NumberFormatException e) { return bool(false); }
			Maintenance x = new Maintenance();
			x.id = nextId(maintenance); x.vehicleId = u.vehicleId; x.userInputKm = km;
			String d = v(f, "date").trim();
			try { x.date = when(d, false).toLocalDate().toString(); } catch (RuntimeException e) { x.date = d; }
			maintenance.add(x);
			return bool(true);
		}
		case "DeleteVehicleMaintenance": return bool(maintenance.remove(find(maintenance, num(v(f, "vehicleMaintenanceId")))));
		case "AddManualRoute": {
			Route r = new Route();
			try {
				String d = when(v(f, "date"), false).toLocalDate().toString();
				r.startTime = d + "T" + hm(v(f, "startTime")); r.endTime = d + "T" + hm(v(f, "endTime"));
				r.distance = (int) Math.round(dbl(v(f, "distance")) * 1000);
			} catch (RuntimeException e) {
				return bool(false);
			}
			r.id = nextId(routes); r.personId = u.personId;
			r.fromAddress = v(f, "fromAddress"); r.toAddress = v(f, "toAddress");
			r.isPrivate = Boolean.parseBoolean(v(f, "isPrivate").trim());
			r.odometer = odometer(u.personId, r.distance);
			price(r); routes.add(r);
			return bool(true);
		}
		default: throw new IllegalArgumentException("Unknown method " + m);
		}
	}

	void addUser(Account a, Map<String, List<String>> f, String first, String last) {
		Person p = new Person();
		p.id = nextId(persons); p.accountId = a.id; p.firstName = first; p.lastName = last; p.email = v(f, "Email");
		persons.add(p);
		Vehicle veh = new Vehicle();
		veh.id = nextId(vehicles); veh.accountId = a.id; veh.registrationNumber = v(f, "RegistrationNumber");
		vehicles.add(veh);
		Device d = new Device();
		d.id = nextId(devices); d.vehicleId = veh.id; d.imei = v(f, "IMEI");
		devices.add(d);
		User u = new User();
		u.id = nextId(users); u.accountId = a.id; u.personId = p.id; u.vehicleId = veh.id;
		u.userName = v(f, "UserName"); u.password = v(f, "UserPassword"); u.email = v(f, "Email");
		u.rights.add("MobileApp");
		users.add(u);
		defaults(u);
	}

	boolean freeAccount(String s) {
		for (Account a : accounts) if (a.name.equalsIgnoreCase(s.trim())) return false;
		return !s.trim().isEmpty();
	}
	boolean freeUser(String s) {
		for (User u : users) if (u.userName.equalsIgnoreCase(s.trim())) return false;
		return !s.trim().isEmpty();
	}
	boolean freeEmail(String s) {
		for (User u : users) if (u.email.equalsIgnoreCase(s.trim())) return false;
		return !s.trim().isEmpty();
	}
	boolean freeVehicle(String s) {
		for (Vehicle v : vehicles) if (v.registrationNumber.replace(" ", "").equalsIgnoreCase(s.replace(" ", ""))) return false;
		return !s.trim().isEmpty();
	}
	Account account(String key) {
		for (Account a : accounts) if (a.licenseKey.equals(key.trim())) return a;
		return null;
	}
	Device device(String imei) {
		for (Device d : devices) if (d.imei.equals(imei.trim())) return d;
		return null;
	}
	Device deviceOf(Vehicle veh) {
		for (Device d : devices) if (d.vehicleId == veh.id) return d;
		return null;
	}

	String mileage(User u, boolean month) {
		LocalDate today = LocalDate.now();
		double km = 0, kr = 0;
		for (Route r : routes) {
			if (r.personId != u.personId) continue;
			LocalDate d = LocalDate.parse(r.startTime.substring(0, 10));
			if (month ? YearMonth.from(d).equals(YearMonth.from(today)) : d.equals(today)) { km += r.distance / 1000.0; kr += r.reimbursement; }
		}
		return root("MileageInformation", el("TotalLength", fmt(km)) + el("MileageFormat", "km") + el("TotalExpense", fmt(kr)) + el("CurrencyFormat", "kr"));
	}

	String vehicle(Vehicle v) {
		return root("Vehicle", el("Id", v.id) + el("AccountId", v.accountId) + el("RegistrationNumber", v.registrationNumber));
	}

	String route(Route r) {
		Project p = find(projects, r.projectId);
		String sub = p != null && r.subProjectId >= 1 && r.subProjectId <= p.subProjects.size() ? p.subProjects.get(r.subProjectId - 1) : "";
		return "<Route>" + el("Id", r.id) + el("StartTime", r.startTime) + el("EndTime", r.endTime)
				+ el("FromAddress", r.fromAddress) + el("FromZip", r.fromZip) + el("FromCity", r.fromCity)
				+ el("ToAddress", r.toAddress) + el("ToZip", r.toZip) + el("ToCity", r.toCity)
				+ el("FromLatitude", r.fromLat) + el("FromLongitude", r.fromLon) + el("ToLatitude", r.toLat) + el("ToLongitude", r.toLon)
				+ el("Distance", r.distance) + el("Reimbursement", fmt(r.reimbursement)) + el("PurposeId", r.purposeId)
				+ el("ProjectRef", r.projectRef) + el("ProjectDetails", r.projectDetails) + el("ProjectId", r.projectId)
				+ el("ProjectName", p == null ? "" : p.name) + el("ProjectExtRef", p == null ? "" : p.extRef)
				+ el("SubProjectId", r.subProjectId) + el("SubProjectName", sub) + el("ProjectKm", r.projectKm)
				+ el("ProjectIsInternal", p != null && p.internal) + el("IsPrivate", r.isPrivate) + el("IsApproved", r.isApproved)
				+ el("Odometer", r.odometer) + "</Route>";
	}

	static void price(Route r) {
		r.reimbursement = r.isPrivate ? 0 : Math.round(r.distance / 1000.0 * RATE * 100) / 100.0;
	}

	int odometer(int personId, int metres) {
		int max = 0;
		for (Route r : routes) if (r.personId == personId) max = Math.max(max, r.odometer);
		return max + (int) Math.round(metres / 1000.0);
	}

	/** Lenient y-M-d with an optional H:m[:s]; without a time, the start or the end of the day. */
	static LocalDateTime when(String s, boolean end) {
		String[] p = s.trim().split("[\\sT]+");
		String[] d = p[0].split("-");
		LocalDateTime t = LocalDate.of(num(d[0]), num(d[1]), num(d[2])).atStartOfDay();
		if (p.length > 1) {
			String[] h = p[1].split(":");
			return t.withHour(num(h[0])).withMinute(h.length > 1 ? num(h[1]) : 0).withSecond(h.length > 2 ? num(h[2]) : 0);
		}
		return end ? t.withHour(23).withMinute(59).withSecond(59) : t;
	}

	static String hm(String s) {
		String[] h = s.trim().split(":");
		return String.format(Locale.ROOT, "%02d:%02d:00", num(h[0]), num(h[1]));
	}

	// ---------------------------------------------------------------- TCP position records

	/** One client at a time, so records keep the order they were sent in. */
	void accept() {
		while (!tcp.isClosed()) {
			try (Socket c = tcp.accept()) {
				c.setSoTimeout(2000);
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) if (!line.trim().isEmpty()) record(line.trim());
			} catch (IOException e) {
				// client gone or idle, or closed by stop()
			}
		}
	}

	/** Stores one record line (IMEI,yyyyMMddHHmmss,lon,lat,sat,speed,heading,type); an S record ends a trip. */
	public synchronized void record(String line) {
		String imei = line.split(",")[0];
		List<String> l = records.computeIfAbsent(imei, k -> new ArrayList<String>());
		l.add(line);
		if (type(line).equals("S")) trip(imei, l);
	}

	static String type(String line) {
		String[] p = line.split(",");
		return p.length > 7 ? p[7].trim() : "";
	}

	void trip(String imei, List<String> l) {
		int from = l.size() - 1;
		while (from > 0 && !type(l.get(from - 1)).equals("S")) from--;
		Device d = device(imei);
		User owner = null;
		if (d != null) for (User u : users) if (u.vehicleId == d.vehicleId) owner = u;
		if (owner == null) return;
		Route r = new Route();
		r.id = nextId(routes);
		r.personId = owner.personId;
		double m = 0;
		int priv = 0, bus = 0;
		List<String> t = new ArrayList<String>(l.subList(from, l.size()));
		t.sort((a, b) -> a.split(",")[1].compareTo(b.split(",")[1]));
		String[] first = t.get(0).split(","), prev = first, p = first;
		for (String line : t) {
			p = line.split(",");
			m += metres(dbl(prev[3]), dbl(prev[2]), dbl(p[3]), dbl(p[2]));
			if (type(line).equals("P")) priv++;
			if (type(line).equals("B")) bus++;
			prev = p;
		}
		r.startTime = local(first[1]); r.endTime = local(p[1]);
		r.fromLat = dbl(first[3]); r.fromLon = dbl(first[2]); r.toLat = dbl(p[3]); r.toLon = dbl(p[2]);
		r.fromAddress = first[3] + "," + first[2]; r.toAddress = p[3] + "," + p[2];
		r.distance = (int) Math.round(m);
		r.isPrivate = priv > bus;
		r.odometer = odometer(r.personId, r.distance);
		price(r);
		routes.add(r);
	}

	static String local(String utc) {
		return LocalDateTime.parse(utc, REC).atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime().format(ISO);
	}

	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	// ---------------------------------------------------------------- helpers

	static <T extends Rec> T find(List<T> l, int id) {
		for (T x : l) if (x.id == id) return x;
		return null;
	}
	static int nextId(List<? extends Rec> l) {
		int max = 0;
		for (Rec x : l) max = Math.max(max, x.id);
		return max + 1;
	}
	static int num(String s) {
		try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return -1; }
	}
	static double dbl(String s) { return Double.parseDouble(s.trim().replace(',', '.')); }
	static String fmt(double d) { return String.format(Locale.ROOT, "%.2f", d); }
	static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
	static String el(String name, Object v) { return "<" + name + ">" + esc(v == null ? "" : String.valueOf(v)) + "</" + name + ">"; }
	static String root(String name, String inner) { return "<" + name + " xmlns=\"" + NS + "\">" + inner + "</" + name + ">"; }
	static String bool(boolean b) { return root("boolean", "" + b); }
	static String str(String s) { return root("string", esc(s)); }
	static String nil() {
		return "<string xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"" + NS + "\" />";
	}
}
