/*
 * Converts a places search reply into two parallel lists: Node2 entries of type "location" with a
 * static map image, and PlaceInfo records.
 */
package com.lorvivel.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorvivel.android.object.LocationRecord;
import com.lorvivel.android.object.PlaceInfo;

public class PlacesResponseParser extends ResponseParser {

    public String status;
    public String htmlAttributions;
    public String nextPageToken;
    /**
     * Both lists start empty and are only appended to, so parsing twice into one parser
     * accumulates entries.
     */
    public ArrayList<com.lorvivel.android.object.Node2> placeNodes = new ArrayList<com.lorvivel.android.object.Node2>();
    public ArrayList<PlaceInfo> places = new ArrayList<PlaceInfo>();

    @Override
    public void parse (String data, int statusCode) {
        try {
            JSONObject json = new JSONObject(data);
            status = json.optString("status");
            htmlAttributions = json.optString("html_attributions");
            nextPageToken = json.optString("next_page_token");
            // "results" is required. Without it nothing is added, and the error is only printed.
            JSONArray results = json.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                com.lorvivel.android.object.Node2 place = new com.lorvivel.android.object.Node2();
                JSONObject placeJson = results.getJSONObject(i);
                place.type = "location";
                place.name = placeJson.optString("name");
                // "id" and "reference" are required per entry. A missing one stops the loop at
                // that entry, keeping earlier entries.
                place.id = placeJson.getString("id");
                // A missing vicinity gives null here, while PlaceInfo.address below gets an empty
                // string from optString.
                place.vicinity = placeJson.optString("vicinity", null);
                place.reference = placeJson.getString("reference");
                place.type = "location";
                place.category = "location";
                double lon = placeJson.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                double lat = placeJson.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                // Builds a 200x200 static map image centred on the place's coordinates.
                place.imageUrl = com.lorvivel.android.utils.StaticMapUrls.buildStaticMapUrl(lat, lon, 200, 200);
                place.active = false;
                LocationRecord lr = new LocationRecord();
                lr.longitude = lon;
                lr.latitude = lat;
                place.location = lr;
                placeNodes.add(place);

                PlaceInfo placeInfo = new PlaceInfo();
                placeInfo.address = placeJson.optString("vicinity");
                placeInfo.name = placeJson.optString("name");
                placeInfo.id = placeJson.getString("id");
                placeInfo.latitude = lat;
                placeInfo.longitude = lon;
                // Both lists gain their entry in the same iteration, after every required field
                // has been read, so index i refers to the same place in each.
                places.add(placeInfo);

            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

}
