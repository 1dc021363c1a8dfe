/*
 * Parses a SAX stream into a list of `Book` news entries. A `Row` or `row` start tag creates a new
 * entry and takes its `targetUrl` attribute. Text is buffered and, at each field's end tag, copied
 * to the matching property. The `Row` end tag appends the entry. Matching uses `localName`, so the
 * parser must be namespace-aware.
 */
package app.lbs.branch;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LibraryNewsXmlHandler extends DefaultHandler {

    public List<Book> items;
    public Book currentItem;
    /**
     * Reset at every start tag, so at an end tag it holds only the text since the most recent
     * start tag.
     */
    public StringBuilder textBuffer;

    public LibraryNewsXmlHandler() {
        items = new ArrayList<Book>();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        textBuffer.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String val = textBuffer.toString();
        // A field end tag before any `Row` start tag finds `currentItem` null and throws.
        if (localName.equals("tabName")) {
            currentItem.tabName = val;
        } else if (localName.equals("title")) {
            currentItem.title = val;
        } else if (localName.equals("devisionName")) {
            currentItem.division = val;
        } else if (localName.equals("postDate")) {
            currentItem.postDate = val;
        } else if (localName.equals("xpostdate")) {
            currentItem.postDate = val;
        } else if (localName.equals("Row") || localName.equals("row")) {
            // The same entry object is appended once per row end tag.
            items.add(currentItem);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        textBuffer = new StringBuilder();
        if (localName.equals("Row") || localName.equals("row")) {
            currentItem = new Book();
            currentItem.targetUrl = attributes.getValue("targetUrl");
            // The other attribute reads here and below discard their values.
            attributes.getValue("targetType");
        } else if (localName.equals("itemAction")) {
            // action attributes are read but not kept
            attributes.getValue("method");
            attributes.getValue("module");
            attributes.getValue("name");
            attributes.getValue("type");
        } else if (localName.equals("param")) {
            attributes.getValue("value");
            attributes.getValue("name");
        }
    }
    
    
}
