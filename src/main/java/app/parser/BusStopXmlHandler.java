/*
 * SAX handler that turns each BusStop element into a map holding the attributes named in KEYS,
 * appending the rows to stops in document order.
 */
package app.parser;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the bus stop list: each BusStop element's attributes become a map in stops.
 */
public class BusStopXmlHandler extends DefaultHandler {
    /**
     * Only these eleven attributes are copied, and a missing one is stored as a null value rather
     * than skipped, so every row still has all the keys.
     */
    public static final String[] KEYS = {"Id", "routeId", "nameZh", "seqNo", "pgp", "terminal", "districtId",
            "GoBack", "latitude", "longitude", "EXTVoiceNO"};
    public List<Map<String, Object>> stops = new ArrayList<>();
    public List<Map<String, Object>> extras = new ArrayList<>();

    public BusStopXmlHandler(Context context, Location location) {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // qName is compared, so a BusStop element is matched by its qualified name, including any
        // prefix.
        if (qName.equals("BusStop")) {
            Map<String, Object> row = new HashMap<>();
            for (String key : KEYS) {
                row.put(key, attributes.getValue(key));
            }
            stops.add(row);
        }
    }
}
