/*
 * Stand-in for the cab office's CMS web service, and for the Google services that the app calls,
 * on one small HTTP server at 127.0.0.1 port 80 (the hosts file stubs/hosts sends localhost,
 * www.google.com, maps.google.com and maps.googleapis.com to it):
 * - www.google.com, the app's connectivity check: any path that is none of those below answers
 *   200. Requests are told apart by path alone: the app's HTTP client shares one context between
 *   concurrent requests, so a request may carry another one's Host header;
 * - the CMS paths under http://localhost/ (matched without regard to case): the lists of
 *   stubs/data/places.txt and vehicles.txt, quotes by its own tariff, jobs kept in memory under
 *   the caller's phone number beside the earlier jobs of stubs/data/jobs.txt, cancelling and the
 *   driver's position;
 * - maps.googleapis.com's geocoding of the addresses in stubs/data/addresses.txt;
 * - maps.google.com's static maps: a plain PNG of the size asked for, the marker's spot marked.
 * Lists, quotes and job details are JSON string literals wrapping an object whose first member is
 * "@xmlns":"http://tempuri.org/", the form that CMSRestClient.fixJson unwraps.
 */
package cmsstub;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class CmsServer {

	private static final String DATA = "stubs/data/";
	private static final double BASE_FARE = 5.00;
	/** The fields of a job that GetJobDetails answers with, in order. */
	private static final String[] JOB_FIELDS = {"jobid", "pickupaddress", "dropaddress", "jdate", "jtime",
			"JobStatus", "jtype", "service", "passengers", "suitcases", "payment", "originaltotalprice",
			"distance", "txtFlightNo", "txtAirLine", "txtArrFrom"};

	private final ServerSocket socket;
	private final Thread acceptor;
	private final ExecutorService workers = Executors.newCachedThreadPool();
	private final List<String[]> places = read("places.txt");
	private final List<String[]> vehicles = read("vehicles.txt");
	private final List<String[]> addresses = read("addresses.txt");
	private final List<Map<String, String>> jobs = new ArrayList<Map<String, String>>();
	private int nextJobId = 1001;

	/**
	 * Starts a server with the data files' lists and only the earlier jobs of jobs.txt.
	 */
	public static CmsServer start() throws IOException {
		return new CmsServer();
	}

	private CmsServer() throws IOException {
		List<String[]> seed = read("jobs.txt");
		for (int i = 1; i < seed.size(); i++) {
			Map<String, String> job = new LinkedHashMap<String, String>();
			for (int f = 0; f < seed.get(0).length; f++)
				job.put(seed.get(0)[f], f < seed.get(i).length ? seed.get(i)[f] : "");
			jobs.add(job);
		}
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80));
		acceptor = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket client = socket.accept();
						workers.execute(new Runnable() {
							public void run() {
								serve(client);
							}
						});
					}
				} catch (IOException closed) {
					// stop() closed the socket.
				}
			}
		}, "cms-stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/**
	 * Closes the port, and returns once it is free for the next server.
	 */
	public void stop() throws IOException, InterruptedException {
		socket.close();
		acceptor.join();
		workers.shutdownNow();
	}

	private static List<String[]> read(String file) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			for (String line : Files.readAllLines(Paths.get(DATA + file), StandardCharsets.UTF_8)) {
				if (line.length() != 0 && !line.startsWith("#"))
					rows.add(line.split("\\|", -1));
			}
		} catch (IOException e) {
			throw new IllegalStateException("Run from the project folder: " + DATA + file + " not found", e);
		}
		return rows;
	}

	/**
	 * Reads one GET request and answers it; every answer closes the connection.
	 */
	private void serve(Socket client) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
			String requestLine = in.readLine();
			for (String header = in.readLine(); header != null && header.length() != 0; header = in.readLine()) {
				// The headers are not needed: requests are told apart by their paths.
			}
			String target = requestLine == null ? "" : requestLine.split(" ")[1];
			int q = target.indexOf('?');
			String path = (q < 0 ? target : target.substring(0, q)).toLowerCase(Locale.ROOT);
			Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));

			byte[] body;
			String type = "text/plain; charset=utf-8";
			int status = 200;
			if (path.equals("/maps/api/staticmap")) {
				body = staticMap(query);
				type = "image/png";
			} else if (path.equals("/maps/api/geocode/json")) {
				body = bytes(geocode(query.get("address")));
				type = "application/json; charset=utf-8";
			} else if (path.startsWith("/cmsws/cms/")) {
				String answer = cms(path, query);
				if (answer == null) {
					status = 404;
					answer = "Not found";
				}
				body = bytes(answer);
			} else {
				// www.google.com, the connectivity check.
				body = bytes("OK");
			}
			OutputStream out = client.getOutputStream();
			out.write(bytes("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
					+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n"));
			out.write(body);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				client.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseQuery(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	private static String param(Map<String, String> query, String name) {
		String value = query.get(name);
		return value == null ? "" : value.trim();
	}

	private static String quote(String text) {
		return "\"" + text + "\"";
	}

	/**
	 * The answer object {"name":{"@xmlns":"http://tempuri.org/",members}} as a JSON string.
	 */
	private static String wrapped(String name, String members) {
		String object = "{\"" + name + "\":{\"@xmlns\":\"http://tempuri.org/\"" + (members.length() == 0 ? "" : "," + members) + "}}";
		return quote(object.replace("\"", "\\\""));
	}

	private synchronized String cms(String path, Map<String, String> query) {
		String call = path.substring(path.lastIndexOf('/') + 1);
		if (call.equals("getallairports"))
			return locations("Airports", "Airport");
		if (call.equals("getallhotels"))
			return locations("Hotels", "Hotel");
		if (call.equals("getallstations"))
			return locations("Stations", "Station");
		if (call.equals("getallvehicles"))
			return vehicles();
		if (call.equals("getqutation"))
			return quotation(query);
		if (call.equals("savejoball"))
			return saveJob(query);
		if (call.equals("getjobdetails"))
			return jobDetails(param(query, "phno"));
		if (call.equals("jobcancelbyid"))
			return cancelJob(param(query, "jobid"));
		if (call.equals("getdriverlocation"))
			return driverLocation(param(query, "jobid"));
		return null;
	}

	private String locations(String name, String type) {
		StringBuilder items = new StringBuilder();
		for (String[] p : places) {
			if (!p[0].equals(type))
				continue;
			if (items.length() != 0)
				items.append(',');
			items.append("{\"ID\":").append(p[1]).append(",\"Name\":").append(quote(p[2])).append(",\"Street\":").append(quote(p[3]))
					.append(",\"PostCode\":").append(quote(p[4])).append(",\"Latitude\":").append(p[5])
					.append(",\"Longitude\":").append(p[6]).append(",\"FullAddress\":").append(quote(p[7])).append('}');
		}
		return wrapped(name, "\"Locations\":[" + items + "]");
	}

	private String vehicles() {
		StringBuilder items = new StringBuilder();
		for (String[] v : vehicles) {
			if (items.length() != 0)
				items.append(',');
			items.append("{\"ID\":").append(v[0]).append(",\"Name\":").append(quote(v[1])).append(",\"Passengers\":").append(v[2])
					.append(",\"ServiceType\":").append(quote(v[3])).append(",\"Suitecases\":").append(v[4]).append('}');
		}
		return wrapped("Vehicles", "\"Vehicle\":[" + items + "]");
	}

	/**
	 * The latitude and longitude of a postcode of the places or the geocoding addresses, or null.
	 */
	private double[] coordinates(String postCode) {
		for (String[] p : places) {
			if (p[4].equalsIgnoreCase(postCode))
				return new double[]{Double.parseDouble(p[5]), Double.parseDouble(p[6])};
		}
		for (String[] a : addresses) {
			if (a[4].equalsIgnoreCase(postCode))
				return new double[]{Double.parseDouble(a[5]), Double.parseDouble(a[6])};
		}
		return null;
	}

	/**
	 * Miles along the great circle between two points.
	 */
	static double miles(double[] from, double[] to) {
		double lat1 = Math.toRadians(from[0]), lat2 = Math.toRadians(to[0]);
		double dLat = lat2 - lat1, dLng = Math.toRadians(to[1] - from[1]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * Price and Distance for the route between two known postcodes; no Price for any other.
	 */
	private String quotation(Map<String, String> query) {
		double[] from = coordinates(param(query, "pickupPostCode"));
		double[] to = coordinates(param(query, "destinationPostCode"));
		String[] vehicle = null;
		for (String[] v : vehicles) {
			if (v[0].equals(param(query, "vehicleTypeID")))
				vehicle = v;
		}
		if (from == null || to == null || vehicle == null)
			return wrapped("Qutation", "");
		double distance = Math.round(miles(from, to) * 10) / 10.0;
		double price = BASE_FARE + distance * Double.parseDouble(vehicle[5]);
		return wrapped("Qutation", "\"Price\":" + quote(String.format(Locale.ROOT, "%.2f", price))
				+ ",\"Distance\":" + quote(String.format(Locale.ROOT, "%.1f", distance)));
	}

	static boolean luhn(String number) {
		if (!number.matches("\\d{12,19}"))
			return false;
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit *= 2;
				if (digit > 9)
					digit -= 9;
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	private static String refused(String message) {
		return "<SaveJobAllResult><Result>False</Result><ErrorMessage>" + message + "</ErrorMessage></SaveJobAllResult>";
	}

	private static String joined(Map<String, String> query, String... names) {
		StringBuilder text = new StringBuilder();
		for (String name : names) {
			String part = param(query, name);
			if (part.length() != 0)
				text.append(text.length() == 0 ? "" : " ").append(part);
		}
		return text.toString();
	}

	/**
	 * Refuses what a dispatcher would refuse, else keeps the job as Pending under the phone.
	 */
	private String saveJob(Map<String, String> query) {
		String pickup = joined(query, "pickupAddress", "pickupStreet", "pickupPostCode");
		String destination = joined(query, "destinationAddress", "destinationStreet", "destinationPostCode");
		String phone = param(query, "phoneNumber");
		if (pickup.length() == 0)
			return refused("The pickup address is required");
		if (destination.length() == 0)
			return refused("The destination address is required");
		if (phone.length() == 0)
			return refused("The phone number is required");
		if (param(query, "jobPaymentType").contains("Card")) {
			if (!luhn(param(query, "txtCardNo")))
				return refused("The card number is not valid");
			Calendar now = Calendar.getInstance();
			int month, year;
			try {
				month = Integer.parseInt(param(query, "ddlExpiryMonth"));
				year = Integer.parseInt(param(query, "ddlExpiryYear"));
			} catch (NumberFormatException e) {
				return refused("The card expiry date is not valid");
			}
			if (year < now.get(Calendar.YEAR) || (year == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH) + 1))
				return refused("The card has expired");
		}
		String jobTime = param(query, "jobTime");
		Map<String, String> job = new LinkedHashMap<String, String>();
		job.put("jobid", String.valueOf(nextJobId++));
		job.put("phone", phone);
		job.put("pickupaddress", pickup);
		job.put("dropaddress", destination);
		job.put("jdate", param(query, "jobDate"));
		job.put("jtime", jobTime.substring(jobTime.lastIndexOf(' ') + 1));
		job.put("JobStatus", "Pending");
		job.put("jtype", param(query, "JobType"));
		job.put("service", param(query, "vehicleType"));
		job.put("passengers", param(query, "passengers"));
		job.put("suitcases", param(query, "suitCases"));
		job.put("payment", param(query, "jobPaymentType"));
		job.put("originaltotalprice", param(query, "jobPriceTotal"));
		job.put("distance", param(query, "jobDistance"));
		job.put("txtFlightNo", param(query, "FlightNo"));
		job.put("txtAirLine", param(query, "AirLine"));
		job.put("txtArrFrom", param(query, "ArrFrom"));
		jobs.add(job);
		return "<SaveJobAllResult><Result>True</Result><JobID>" + job.get("jobid") + "</JobID></SaveJobAllResult>";
	}

	private Map<String, String> job(String jobId) {
		for (Map<String, String> job : jobs) {
			if (job.get("jobid").equals(jobId))
				return job;
		}
		return null;
	}

	/**
	 * The phone's jobs: an array for several, a single object for one, no "Jobs" for none.
	 */
	private String jobDetails(String phone) {
		List<String> items = new ArrayList<String>();
		for (Map<String, String> job : jobs) {
			if (!job.get("phone").equals(phone))
				continue;
			StringBuilder item = new StringBuilder();
			for (String field : JOB_FIELDS)
				item.append(item.length() == 0 ? "{" : ",").append(quote(field)).append(':').append(quote(job.get(field)));
			items.add(item.append('}').toString());
		}
		if (items.isEmpty())
			return wrapped("JobDetails", "");
		if (items.size() == 1)
			return wrapped("JobDetails", "\"Jobs\":" + items.get(0));
		return wrapped("JobDetails", "\"Jobs\":[" + String.join(",", items) + "]");
	}

	private String cancelJob(String jobId) {
		Map<String, String> job = job(jobId);
		if (job == null || !job.get("JobStatus").equals("Pending"))
			return quote("Job " + jobId + " can not be cancelled");
		job.put("JobStatus", "Cancelled");
		return quote("Job " + jobId + " cancelled successfully");
	}

	private String driverLocation(String jobId) {
		Map<String, String> job = job(jobId);
		if (job == null || !job.get("JobStatus").equals("Dispatched") || job.get("Latitude") == null || job.get("Latitude").length() == 0)
			return wrapped("DriverLocation", "");
		return wrapped("DriverLocation", "\"jobid\":" + quote(jobId) + ",\"Latitude\":" + quote(job.get("Latitude"))
				+ ",\"Longitude\":" + quote(job.get("Longitude")));
	}

	/**
	 * The addresses holding every word asked for, in the shape of Google's geocoding answer.
	 */
	private String geocode(String address) {
		// Google geocodes free text and answers INVALID_REQUEST when no address is given; this
		// stub matches only the fixed addresses whose text contains every word, ignoring case, and
		// a missing or empty address gives ZERO_RESULTS.
		String[] words = (address == null ? "" : address.trim().toLowerCase(Locale.ROOT)).split("\\s+");
		List<String> results = new ArrayList<String>();
		for (String[] a : addresses) {
			boolean all = words[0].length() != 0;
			for (String word : words)
				all &= a[0].toLowerCase(Locale.ROOT).contains(word);
			if (!all)
				continue;
			String[][] components = {{a[1], "street_number"}, {a[2], "route"}, {a[3], "postal_town"}, {a[4], "postal_code"}};
			StringBuilder parts = new StringBuilder();
			for (String[] c : components) {
				if (c[0].length() == 0)
					continue;
				parts.append(parts.length() == 0 ? "" : ",").append("{\"long_name\":").append(quote(c[0]))
						.append(",\"short_name\":").append(quote(c[0])).append(",\"types\":[").append(quote(c[1])).append("]}");
			}
			// Each result lacks the place_id, the result types, and geometry's location_type and
			// viewport that Google's answers carry, and address_components has at most four parts,
			// with no country or administrative areas.
			results.add("{\"formatted_address\":" + quote(a[0]) + ",\"address_components\":[" + parts
					+ "],\"geometry\":{\"location\":{\"lat\":" + a[5] + ",\"lng\":" + a[6] + "}}}");
		}
		// The status here is only ever OK or ZERO_RESULTS, while Google can also answer with
		// others such as OVER_QUERY_LIMIT or REQUEST_DENIED.
		return "{\"results\":[" + String.join(",", results) + "],\"status\":" + quote(results.isEmpty() ? "ZERO_RESULTS" : "OK") + "}";
	}

	/**
	 * A plain map of size=WxH times scale, with a red spot for the marker at its centre.
	 */
	private static byte[] staticMap(Map<String, String> query) throws IOException {
		// Unlike Google's Static Maps, which draws a real map around the markers and caps size and
		// scale, this stub draws one flat colour at any size times any integer scale. It puts the
		// spot at the centre whatever markers or centre are asked for. A missing size throws here,
		// and the connection closes with no answer, where Google replies with an error status.
		String[] size = param(query, "size").split("x");
		int scale = query.containsKey("scale") ? Integer.parseInt(param(query, "scale")) : 1;
		int width = Integer.parseInt(size[0]) * scale, height = Integer.parseInt(size[1]) * scale;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int radius = 8 * scale;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int dx = x - width / 2, dy = y - height / 2;
				image.setRGB(x, y, dx * dx + dy * dy <= radius * radius ? 0xD32F2F : 0xE8EDE0);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
