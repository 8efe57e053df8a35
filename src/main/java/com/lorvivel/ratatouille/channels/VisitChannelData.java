/*
 * Describes a visit to a place: optional arrival and departure times, optional coordinates and
 * timestamp, plus a horizontal accuracy and two state flags. The optional values use boxed Long
 * and Double so that null can mean absent. toJson drops them by passing null to put, and the JSON
 * constructor reads them only when present, so absent fields come back as null after a round trip.
 */
package com.lorvivel.ratatouille.channels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the information about places the user has visited.
 */
public class VisitChannelData implements IRatatouilleChannelData {
    private Long arrivalDate;
    private Long departureDate;
    private Double latitude;
    private Double longitude;
    private double horizontalAccuracy;
    private Long timestamp;
    private boolean inPlace;
    private boolean isEmpty;

    public VisitChannelData(Long arrivalDate, Long departureDate, Double latitude, Double longitude, double horizontalAccuracy, Long timestamp, boolean inPlace, boolean isEmpty) {
        this.arrivalDate = arrivalDate;
        this.departureDate = departureDate;
        this.latitude = latitude;
        this.longitude = longitude;
        this.horizontalAccuracy = horizontalAccuracy;
        this.timestamp = timestamp;
        this.inPlace = inPlace;
        this.isEmpty = isEmpty;
    }

    public VisitChannelData(JSONObject json) throws JSONException {
        // Each optional key is read only if present; otherwise the field stays null. For example,
        // {"horizontalAccuracy":5,"inPlace":false,"isEmpty":true} yields null dates, coordinates
        // and timestamp.
        if (json.has("arrivalDate"))
            arrivalDate = json.getLong("arrivalDate");
        if (json.has("departureDate"))
            departureDate = json.getLong("departureDate");
        if (json.has("latitude"))
            latitude = json.getDouble("latitude");
        if (json.has("longitude"))
            longitude = json.getDouble("longitude");
        // horizontalAccuracy, inPlace and isEmpty are primitives and must be present, or the
        // constructor throws JSONException.
        horizontalAccuracy = json.getDouble("horizontalAccuracy");
        if (json.has("timestamp"))
            timestamp = json.getLong("timestamp");
        inPlace = json.getBoolean("inPlace");
        isEmpty = json.getBoolean("isEmpty");
    }

    @Override
    public JSONObject toJson() {
        JSONObject res = new JSONObject();
        try {
            // put with a null value removes the key rather than storing JSON null, so each null
            // boxed field is simply missing from the output.
            res.put("arrivalDate", arrivalDate);
            res.put("departureDate", departureDate);
            res.put("latitude", latitude);
            res.put("longitude", longitude);
            // A NaN or infinite accuracy makes put throw; the caught exception leaves only the
            // keys already put above.
            res.put("horizontalAccuracy", horizontalAccuracy);
            res.put("timestamp", timestamp);
            res.put("inPlace", inPlace);
            res.put("isEmpty", isEmpty);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

}
