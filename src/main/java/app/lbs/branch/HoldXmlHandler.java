package app.lbs.branch;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the keep-site ids of the branches holding a book on shelf: the text of each keepsiteId
 * element.
 */
public class HoldXmlHandler extends DefaultHandler {
    public List<String> ids = new ArrayList<String>();
    public StringBuilder text = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text = new StringBuilder();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("keepsiteId")) {
            ids.add(text.toString().trim());
        }
    }
}
