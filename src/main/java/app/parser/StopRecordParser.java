/*
 * SAX handler for one route's estimated arrival times. Each EstimateTime element becomes a map of
 * the KEYS attributes, which is added to estimateTimes and also to exactly one of routeStops or
 * nearbyStops. Both lists hold the same map object, so a change made through one list shows in the
 * other.
 */
package app.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the estimated times of one route: each EstimateTime element's attributes become a map.
 * GoBack "1" (outbound) rows go to routeStops, the others (return) to nearbyStops.
 */
public class StopRecordParser extends DefaultHandler {
    public static final String[] KEYS = {"Id", "StopID", "SID", "StopName", "GoBack", "seqNo", "Value",
            "comeTime", "IVRNO", "carId", "EXTVoiceNo"};
    public String routeId;
    public List<Map<String, Object>> estimateTimes = new ArrayList<>();
    public List<Map<String, Object>> routeStops = new ArrayList<>();
    public List<Map<String, Object>> nearbyStops = new ArrayList<>();

    public StopRecordParser(String routeId) {
        this.routeId = routeId;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (qName.equals("EstimateTime")) {
            Map<String, Object> row = new HashMap<>();
            for (String key : KEYS) {
                // Missing attributes become empty strings, so each row holds all eleven keys with
                // non-null values.
                row.put(key, attributes.getValue(key) == null ? "" : attributes.getValue(key));
            }
            estimateTimes.add(row);
            // Only an exact "1" counts as outbound; an empty, "0" or any other GoBack value sends
            // the row to nearbyStops.
            if ("1".equals(row.get("GoBack"))) {
                routeStops.add(row);
            } else {
                nearbyStops.add(row);
            }
        }
    }
}
