/*
 * Turns one or two location fixes into the JSON reply of a getLocation call. getLocation picks
 * which fix to report by its radius, where -1 marks an invalid radius. It then fills the success
 * fields from that fix, or blank fields on failure, and adds a hasRoot flag in both cases.
 */
package app.bridge.result;

import app.util.PrintHelper;
import location.LocationInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationResult {
	private ArrayList locations;

	public LocationResult(ArrayList<LocationInfo> list) {
		locations = new ArrayList(2);
		locations = list;
	}

	/**
	 * With any count other than two, the first entry is reported.
	 */
	public String getLocation() {
		JSONObject jsonobject = new JSONObject();
		int k = locations.size();
		int pos = 0;
		// 两个定位结果时，优先取半径有效且更小（精度更高）的一个；都无效则失败
		if (k == 2) {
			// Example: radii 30 and 12 pick index 1, the smaller; -1 and 50 pick index 1; 8 and -1
			// keep index 0; both -1 give -1 and a fail reply.
			if ((((LocationInfo) locations.get(0)).getRadius() == -1F)
					&& (((LocationInfo) locations.get(1)).getRadius() == -1F)) {
				pos = -1;
			} else if ((((LocationInfo) locations.get(0)).getRadius() == -1F)
					|| ((((LocationInfo) locations.get(1)).getRadius() != -1F)
							&& (((LocationInfo) locations.get(0)).getRadius() > ((LocationInfo) locations
									.get(1)).getRadius()))) {
				pos = 1;
			}
		}
		try {
			if(pos != -1){
				jsonobject.put("errMsg", "getLocation:ok");
				jsonobject.put("latitude", ((LocationInfo) locations.get(pos)).getLatitude());
				jsonobject.put("longitude", ((LocationInfo) locations.get(pos)).getLongitude());
				// speed, township and number are always sent empty.
				jsonobject.put("speed", "");
				jsonobject.put("accuracy", ((LocationInfo) locations.get(pos)).getRadius());
				jsonobject.put("address", ((LocationInfo) locations.get(pos)).getAddress());
				jsonobject.put("country", ((LocationInfo) locations.get(pos)).getCountry());
				jsonobject.put("province", ((LocationInfo) locations.get(pos)).getProvince());
				jsonobject.put("city", ((LocationInfo) locations.get(pos)).getCity());
				// district and area both carry getArea.
				jsonobject.put("district", ((LocationInfo) locations.get(pos)).getArea());
				jsonobject.put("township", "");
				jsonobject.put("street", ((LocationInfo) locations.get(pos)).getStreet());
				jsonobject.put("number", "");
				jsonobject.put("area", ((LocationInfo) locations.get(pos)).getArea());
			} else {
				jsonobject.put("errMsg", "getLocation:fail");
				jsonobject.put("latitude", "");
				jsonobject.put("longitude", "");
				jsonobject.put("accuracy", "");
				jsonobject.put("country", "");
				jsonobject.put("province", "");
				jsonobject.put("city", "");
				jsonobject.put("area", "");
				jsonobject.put("street", "");
				jsonobject.put("address", "");
			}
			// Set on both success and failure, as the string "1" or "0".
			jsonobject.put("hasRoot", PrintHelper.isRootSystem() ? "1" : "0");
			return jsonobject.toString();
		} catch (JSONException jsonexception) {
			jsonexception.printStackTrace();
			// A JSON failure yields an empty string rather than a partial object.
			return "";
		}
	}
}
