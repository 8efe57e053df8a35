package com.lorvivel.android.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place on the map: its coordinates, its names and its address parts. Double.MAX_VALUE
 * coordinates stand for an unknown position.
 */
public class PlaceInfo {
    public String id;
    public String placeId;
    public String name;
    public String privateName;
    public String address;
    public String city;
    public String streetName;
    public String cityName;
    public String stateName;
    public String countryName;
    public String postalCode;
    public double latitude;
    public double longitude;

    /**
     * "lat" and "lon" are required; a missing one throws. The other keys are optional.
     */
    public static PlaceInfo fromJson(JSONObject json) throws JSONException {
        PlaceInfo place = new PlaceInfo();
        place.latitude = json.getDouble("lat");
        place.longitude = json.getDouble("lon");
        place.id = json.optString("id", null);
        place.placeId = json.optString("placeId", null);
        place.name = json.optString("name", null);
        place.privateName = json.optString("privateName", null);
        place.address = json.optString("address", null);
        place.city = json.optString("city", null);
        place.streetName = json.optString("street", null);
        place.cityName = json.optString("cityName", null);
        place.stateName = json.optString("state", null);
        place.countryName = json.optString("country", null);
        place.postalCode = json.optString("postalCode", null);
        return place;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("lat", latitude);
            json.put("lon", longitude);
            json.put("id", id);
            json.put("placeId", placeId);
            json.put("name", name);
            json.put("privateName", privateName);
            json.put("address", address);
            json.put("city", city);
            json.put("street", streetName);
            json.put("cityName", cityName);
            json.put("state", stateName);
            json.put("country", countryName);
            json.put("postalCode", postalCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
