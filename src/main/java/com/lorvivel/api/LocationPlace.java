package com.lorvivel.api;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.object.PlaceGuess;
import com.lorvivel.android.object.PlaceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Place event and the base of SleepEvent.
 */
public class LocationPlace extends TimelineEvent
{

	public double longitude = 0;

	public double latitude = 0;

	public String streetName;

	public String cityName;

	public String stateName;

	public String countryName;

	public String postalCode;
	
	public int minutesWalk;
	
	public boolean calculatedOnClient = false;
	
	public String nodeName;
	
	public String lorvivelId;
	
	public String nodeImage;
	
	public PlaceGuess guess;
	
	public Node2 node;
	
	public PlaceInfo place;
	
	/**
	 * Coordinates start at 0 and no node or place is set.
	 */
	public LocationPlace()
	{
		type = "place";
	}
	
	/**
	 * Reads only the first "geolocation" entry. The node id comes from "lorvivel_id", falling back to
	 * "lorvivelId". An image is kept only if it contains "http". A JSONException stops parsing where
	 * it occurs and skips updateFields.
	 */
	public LocationPlace(Context context, JSONObject dataBlock, boolean fromLocalDb)
	{
		super(context, dataBlock, fromLocalDb);
		
		try {
				calculatedOnClient = dataBlock.optBoolean("calculatedOnClient", false);
				minutesWalk = dataBlock.optInt("minutesWalk", 0);
		
				JSONArray array = dataBlock.optJSONArray("geolocation");
				if (array != null && array.length() != 0)
				{
					longitude = array.getJSONObject(0).optDouble("lon", 0);
					latitude = array.getJSONObject(0).optDouble("lat", 0);
		
					JSONObject placeObj = array.getJSONObject(0).optJSONObject("place");
					if (placeObj != null)
					{
						place = PlaceInfo.fromJson(placeObj);
					}
					
					JSONObject nodeObj = array.getJSONObject(0).optJSONObject("node");
					if (nodeObj != null)
					{
						lorvivelId = nodeObj.optString("lorvivel_id", null);
						if (lorvivelId == null)
							lorvivelId = nodeObj.optString("lorvivelId", null);
						node = NodeTable.getInstance(context).findNodeByLorvivelId(context,
								lorvivelId);
						if (node != null) {
							nodeName = node.getName();
						}
						String image = nodeObj.optString("image", null);
						if (image != null && image.contains("http")) {
							nodeImage = image;
						}
					}
					
					JSONObject guessObj = array.getJSONObject(0).optJSONObject("guess");
					if (guessObj != null)
					{
						guess = PlaceGuess.fromJson(guessObj);
					}
					
				}
				
				// A locally found node overrides the parsed coordinates and names; otherwise a
				// parsed place supplies the address and coordinates.
				updateFields();
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Always writes one geolocation entry with lon and lat. The node is added only when lorvivelId is
	 * set, and calculatedOnClient only when true. The node id is written as "lorvivelId", which the
	 * constructor also accepts.
	 */
	@Override
	public JSONObject toJson()
	{
		JSONObject ret = super.toJson();
		try 
		{
			ret.put("minutesWalk", minutesWalk);
			
			JSONObject geoData = new JSONObject();
			geoData.put("lon", longitude);
			geoData.put("lat", latitude);
			JSONObject node = new JSONObject();
			node.put("name", nodeName);
			node.put("lorvivelId", lorvivelId);
			JSONArray geoArray = new JSONArray();
			
			if (this.place != null)
			{
				geoData.put("place", this.place.toJson());
			}
			
			if (!TextUtils.isEmpty(lorvivelId))
			{
				geoData.put("node", node);
			}
			
			if (guess != null)
			{
				geoData.put("guess", guess.toJson());
			}
			
			geoArray.put(geoData);
			
			ret.put("geolocation", geoArray);
			
			if (calculatedOnClient)
			{
				ret.put("calculatedOnClient", calculatedOnClient);
			}
			
		} catch (JSONException e) {e.printStackTrace();}
		
		return ret;
		
	}
	
	/**
	 * Node takes precedence over place. With a node, the address fields are cleared; with only a
	 * place, the node fields are cleared. With neither, nothing changes.
	 */
	private void updateFields()
	{
		if (node != null)
		{
			longitude = node.getLongitude();
			latitude = node.getLatitude();
			streetName = null;
			cityName = null;
			stateName = null;
			countryName = null;
			postalCode = null;
			lorvivelId = node.lorvivelId;
			nodeName = node.getName();
			nodeImage = node.image;
		}
		else if (place != null)
		{
			streetName = place.streetName;
			cityName = place.cityName;
			stateName = place.stateName;
			countryName = place.countryName;
			postalCode = place.postalCode;
			longitude = place.longitude;
			latitude = place.latitude;
			lorvivelId = null;
			nodeName = null;
			nodeImage = null;
		}
	}
	
	/**
	 * Converts this {@link LocationPlace} object into {@link Location}
	 * @return a {@link Location} object
	 */
	public Location toLocation()
	{
		Location location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		
		return location;
	}
	
	/**
	 * Sets a {@link PlaceInfo} value to this object
	 * @param place - The place value
	 */
	public void setPlace(PlaceInfo place)
	{
		// An existing node still wins over this place in updateFields.
		this.place = place;
		updateFields();
	}
	
	/**
	 * Sets a {@link Node2} object to this object.
	 * @param node - The node
	 */
	public void setNode(Node2 node)
	{
		this.node = node;
		updateFields();
	}
	
	/**
	 * Whether this object's longitude & latitude are both not Double.MAX_VALUE.
	 * @return <code>true</code> if the longitude & latitude are valid, <code>false</code> otherwise
	 */
	public boolean hasValidCoordinates()
	{
		// Fields default to 0, which counts as valid here.
		return (this.latitude != Double.MAX_VALUE && this.longitude != Double.MAX_VALUE);
	}
	

}
