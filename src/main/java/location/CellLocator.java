/*
 * Reads the phone's mobile network code, location area code and cell ID from vendor-specific
 * system properties and asks a remote service to turn them into a location. A static initializer
 * picks the vendor from the platform string, does a first read of the cell values and sets the
 * platform's cellReady flag once, at class load. process dispatches a network task linked to the
 * caller's task, with this object as its listener. onTaskChanged copies the network task's outcome
 * onto that parent task, parsing a successful response into AppGlobals.location. The three cell
 * fields are static and shared by all instances, and are re-read before each request.
 */
package location;

import app.AppGlobals;
import app.ModelDataParser;
import app.event.Task;
import app.event.TaskListener;
import app.event.TaskWorker;
import app.event.Triple;
import app.network.NetworkManager;
import com.oblalor.platform.AppPlatform;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

/** 基站定位. */
public final class CellLocator extends TaskWorker implements TaskListener {

	/** CDMA IMSI devices. */
	private static final byte VENDOR_CDMA = 2;

	/** Nokia devices. */
	private static final byte VENDOR_NOKIA = 1;

	/** SonyEricsson devices. */
	private static final byte VENDOR_SONYERICSSON = 0;

	/** Samsung devices. */
	private static final byte VENDOR_SAMSUNG = 3;

	/** Siemens devices. */
	private static final byte VENDOR_SIEMENS = 4;

	/** The vendor of the phone, one of the VENDOR_ constants. */
	private static int phoneVendor;

	/** Mobile Network Code. */
	private static String mobileNetworkCode = "0";

	/** Location Area Code. */
	private static String locationAreaCode = "0";

	/** Cell ID. */
	private static String cellId = "0";

	static {
		// A non-empty location API version property turns off the platform's fallback flag.
		if ((System.getProperty("microedition.location.version")) != null
				&& System.getProperty("microedition.location.version")
						.length() > 0) {
			AppPlatform.fallbackEnabled = false;
		}
		String platform = System.getProperty("microedition.platform");
		// Vendor matching is case-sensitive, so several spellings are listed. A platform string
		// that matches neither vendor keeps phoneVendor at its default 0, which equals
		// VENDOR_SONYERICSSON.
		if (platform.indexOf("SonyEricsson") != -1
				|| platform.indexOf("sonyericsson") != -1
				|| platform.indexOf("sony-ericsson") != -1
				|| platform.indexOf("Sony-Ericsson") != -1
				|| platform.indexOf("SONY-ERICSSON") != -1
				|| platform.indexOf("SONYERICSSON") != -1) {
			phoneVendor = VENDOR_SONYERICSSON;
		} else if (platform.indexOf("nokia") != -1
				|| platform.indexOf("Nokia") != -1
				|| platform.indexOf("NOKIA") != -1) {
			phoneVendor = VENDOR_NOKIA;
		}
		readCellProperties();
		// The fields start as "0", but readCellProperties overwrites them and turns missing
		// properties into "". So cellReady is true only if all three values were found on this
		// first read.
		if (!"".equals(mobileNetworkCode) && !"".equals(locationAreaCode)
				&& !"".equals(cellId)) {
			AppPlatform.cellReady = true;
		} else {
			AppPlatform.cellReady = false;
		}
	}

	/**
	 * Only mode 1 does work. A task in state 3 is skipped, and when cellReady is false no request
	 * is sent, so the caller's task gets no state change from here.
	 */
	protected final void process(Task task) {
		switch (task.getMode()) {
		case 1:
			do {
				if (task.getState() == 3) {
					break;
				}
				if (AppPlatform.cellReady) {
					sendLocationRequest(task);
				}
			} while (false);
			break;
		default:
			break;
		}
	}

	private void sendLocationRequest(Task task) {
		// Re-reading just before the request sends the current cell rather than the one seen at
		// class load.
		readCellProperties();
		Task netTask = new Task((byte) 0, (byte) 1);
		Hashtable params = new Hashtable();
		// The three codes are joined with '/'. For example, mnc "0", lac "4660" and cell "1234"
		// give "0/4660/1234".
		params.put("stationID", mobileNetworkCode + '/' + locationAreaCode + '/'
				+ cellId);
		params.put("mns", mobileNetworkCode);
		params.put("lac", locationAreaCode);
		params.put("cellid", cellId);
		netTask
				.setParam(
						"net_url",
						"http://api.location.example/DataSharing.aspx?interface=SearchCityByLocation");
		netTask.setParam("net_post_data", NetworkManager.buildQuery(params));
		netTask.setParam("force_post", "");
		netTask.setParam("give_up_request_when_failing", "false");
		// Linking both ways lets onTaskChanged reach the caller's task through getParent.
		netTask.setParent(task);
		task.setNext(netTask);
		netTask.setListener(this);
		dispatch(netTask);
	}

	/**
	 * Maps the network task's state onto its parent. States 4, 5 and 8 log event 44 and are passed
	 * on. State 6 parses the response, and a parse failure is reported to the parent as state 5.
	 */
	public final void onTaskChanged(Task task) {
		Task parentTask = task.getParent();
		switch (task.getState()) {
		case 4:
			AppGlobals.stats.logEvent(44, null);
			do {
				if (task.getState() == 3) {
					break;
				}
				parentTask.setState((byte) 4);
			} while (false);
			break;
		case 5:
			AppGlobals.stats.logEvent(44, null);
			do {
				if (task.getState() == 3) {
					break;
				}
				// The leading "" makes this a string concatenation of the response code and
				// message, even when either is null.
				parentTask.setExtra("location_error", "" + task.getExtra("net_response_code")
						+ task.getExtra("net_response_message"));
				parentTask.setState((byte) 5);
			} while (false);
			break;
		case 6:
			do {
				byte[] rsp = (byte[]) task.getExtra("net_response");
				try {
					// The parsed result is stored globally and also handed to the parent as
					// "location_response".
					AppGlobals.location = (Triple) ModelDataParser
							.parseStream(new ByteArrayInputStream(rsp));
				} catch (Exception _ex) {
					AppGlobals.stats.logEvent(44,
							null);
					// Unlike a network failure, a parse failure sets no "location_error" extra on
					// the parent.
					parentTask.setState((byte) 5);
					break;
				}
				AppGlobals.stats.logEvent(43, new Object[] { "/",
						mobileNetworkCode + '/' + locationAreaCode + '/'
								+ cellId, "2" });
				parentTask.setExtra("location_response", AppGlobals.location);
				parentTask.setState((byte) 6);
				break;
			} while (false);
			break;
		case 8:
			AppGlobals.stats.logEvent(44, null);
			do {
				if (task.getState() == 3) {
					break;
				}
				parentTask.setState((byte) 8);
			} while (false);
			break;
		default:
		}
	}

	private static void readCellProperties() {
		String mnc = "";
		String lac = "";
		String cellid = "";
		switch (phoneVendor) {
		case VENDOR_SONYERICSSON:
			do {
				mnc = System.getProperty("com.sonyericsson.net.mnc");
				if (mnc == null || "".equals(mnc)) {
					break;
				}
				// The SonyEricsson value is hex. Any result above 1 is forced to 0, so only "0" or
				// "1" come out. For example, "A" gives 10, which becomes "0".
				int decimalMnc = Integer
						.parseInt(mnc, 16);
				if (decimalMnc > 1) {
					decimalMnc = 0;
				}
				mnc = String.valueOf(decimalMnc);
			} while (false);
			break;
		case VENDOR_NOKIA:
			do {
				mnc = System.getProperty("com.nokia.mid.networkid");
				if (mnc == null || "".equals(mnc)) {
					// With no network ID property, the whole IMSI is used instead.
					String imsi = readImsi();
					if (imsi != null && !imsi.equals("")) {
						// result is not used
						imsi.substring(3, 5);
					}
					mnc = imsi;
				}
				if (mnc != null && !"".equals(mnc)) {
					int nL = mnc.length();
					if (nL > 0) {
						// Only the last character is kept. For example, "46000" becomes "0".
						mnc = mnc.substring(nL - 1);
					}
				}
			} while (false);
			break;
		case VENDOR_CDMA:
			// For CDMA, the network code is the fourth and fifth characters of the IMSI.
			mnc = readImsi().equals("") ? "" : readImsi().substring(3, 5);
			break;
		case VENDOR_SAMSUNG:
			mnc = System.getProperty("com.samsung.imei");
			break;
		case VENDOR_SIEMENS:
			mnc = System.getProperty("com.siemens.imei");
			break;
		}
		// Null is normalized to "" here and for the other two codes, so the fields are never null.
		if (mnc == null) {
			mnc = "";
		}
		mobileNetworkCode = mnc;

		switch (phoneVendor) {
		case VENDOR_SONYERICSSON:
			do {
				lac = System.getProperty("com.sonyericsson.net.lac");
				if (lac == null || "".equals(lac)) {
					break;
				}
				// Hex to decimal: "1234" becomes "4660".
				int decimalLac = Integer
						.parseInt(lac, 16);
				lac = String.valueOf(decimalLac);
			} while (false);
			break;
		case VENDOR_NOKIA:
			lac = System.getProperty("com.nokia.mid.lac");
			break;
		case VENDOR_CDMA:
			lac = System.getProperty("LocAreaCode");
			break;
		case VENDOR_SAMSUNG:
			lac = System.getProperty("com.samsung.cellid");
			break;
		case VENDOR_SIEMENS:
			lac = System.getProperty("com.siemens.cellid");
			break;
		}
		if (lac == null) {
			lac = "";
		}
		locationAreaCode = lac;

		switch (phoneVendor) {
		case VENDOR_SONYERICSSON:
			do {
				cellid = System.getProperty("com.sonyericsson.net.cellid");
				if (cellid == null || "".equals(cellid)) {
					break;
				}
				int decimalCellid = Integer
						.parseInt(cellid, 16);
				cellid = String.valueOf(decimalCellid);
			} while (false);
			break;
		case VENDOR_NOKIA:
			cellid = System.getProperty("com.nokia.mid.cellid");
			break;
		case VENDOR_CDMA:
			cellid = System.getProperty("phone.cid");
			break;
		case VENDOR_SAMSUNG:
			cellid = System.getProperty("com.samsung.cellid");
			break;
		case VENDOR_SIEMENS:
			cellid = System.getProperty("com.siemens.cellid");
			break;
		}
		if (cellid == null) {
			cellid = "";
		}
		cellId = cellid;
	}

	/**
	 * Nokia tries a second IMSI property when the first is empty. A missing property yields "",
	 * never null.
	 */
	private static String readImsi() {
		String imsi = "";
		switch (phoneVendor) {
		case VENDOR_SONYERICSSON:
			imsi = System.getProperty("com.sonyericsson.imsi");
			break;
		case VENDOR_NOKIA:
			do {
				imsi = System.getProperty("com.nokia.mid.imsi");
				if (imsi != null && !"".equals(imsi))
					break;
				imsi = System.getProperty("com.nokia.mid.mobinfo.IMSI");
			} while (false);
			break;

		case VENDOR_CDMA:
			imsi = System.getProperty("IMSI");
			break;
		case VENDOR_SAMSUNG:
			imsi = System.getProperty("com.samsung.imei");
			break;
		case VENDOR_SIEMENS:
			imsi = System.getProperty("com.siemens.imei");
			break;
		}
		if (imsi == null) {
			imsi = "";
		}
		return imsi;
	}

	public CellLocator(AppPlatform platform) {
		super(platform);
	}

	protected final byte getType() {
		return 0;
	}
}
