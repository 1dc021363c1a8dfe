/*
 * SAX callbacks that turn each Row element into a Branch added to items, copying the trimmed text
 * of known child elements into the matching fields, and that keep a status value taken from any
 * status attribute or element.
 */
package app.lbs.branch;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the keep-site list: each Row element becomes a Branch, its children named as the Branch
 * fields; a status attribute or element gives statusText.
 */
public class KeepSiteXmlHandler extends DefaultHandler {
    public List<Branch> items = new ArrayList<Branch>();
    public String statusText;
    public Branch current;
    public StringBuilder text = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Reset at every start tag, so val in endElement holds only the text since the last
        // opening tag, which for a leaf field is its whole content.
        text = new StringBuilder();
        // Any element carrying a status attribute overwrites statusText; whichever status
        // attribute or element comes last wins.
        if (attributes.getValue("status") != null) {
            statusText = attributes.getValue("status");
        }
        if (qName.equals("Row")) {
            current = new Branch();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String val = text.toString().trim();
        if (qName.equals("status")) {
            statusText = val;
        } else if (qName.equals("Row")) {
            items.add(current);
            // Clearing current makes field-named elements outside a Row fail the null check below
            // and be ignored.
            current = null;
        } else if (current != null) {
            // Unknown child names are skipped, and a field repeated inside one Row keeps its last
            // value.
            if (qName.equals("name")) current.name = val;
            else if (qName.equals("district")) current.district = val;
            else if (qName.equals("strokeCount")) current.strokeCount = val;
            else if (qName.equals("keepsiteId")) current.keepsiteId = val;
            else if (qName.equals("longitude")) current.longitude = val;
            else if (qName.equals("latitude")) current.latitude = val;
            else if (qName.equals("address")) current.address = val;
            else if (qName.equals("tel")) current.tel = val;
            else if (qName.equals("period")) current.period = val;
        }
    }
}
