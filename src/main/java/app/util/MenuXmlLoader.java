/*
 * Loads and caches the root element of menu.xml, preferring a non-empty copy under
 * CryptoUtil.getStoragePath and falling back to the bundled file under ConstantClass.assetsFolder
 * in assets. The root sits in a static field, so after one successful parse every call returns the
 * same element whatever context it passes.
 */
package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class MenuXmlLoader {
	public static MenuXmlLoader instance;
	/**
	 * Stays null after a failed load, so each later getXmlRoot call tries to read and parse again.
	 */
	public static Element rootElement;
	public InputStream inputStream;
	
	public static MenuXmlLoader getInstance() {
		if (instance == null) {
			instance = new MenuXmlLoader();
		}
		return instance;
	}
	
	public Element getXmlRoot(Context context) {
		if (rootElement == null) {
			// The storage path is joined to "menu.xml" with no separator added, so it must already
			// end with one.
			String sdcardXMLPath = CryptoUtil.getStoragePath(context) + "menu.xml";
			File isSDCard = new File(sdcardXMLPath);
			ConstantClass.logDebug("sdcardXMLPath", sdcardXMLPath);
			try {
				// A zero-length file counts as absent and the assets copy is used.
				if (isSDCard.isFile() && isSDCard.length() > 0) {
					ConstantClass.logDebug("sdcardXMLPath", sdcardXMLPath);
					this.inputStream = new FileInputStream(sdcardXMLPath);
				} else {
					this.inputStream = context.getAssets().open(ConstantClass.assetsFolder + "/menu.xml");
					ConstantClass.logDebug("sdcardXMLPath aseets", ConstantClass.assetsFolder + "/menu.xml");
				}
				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				// Any failure to open or parse is only logged and leaves rootElement null, so
				// getXmlRoot then returns null.
				rootElement = builder.parse(this.inputStream).getDocumentElement();
			} catch (ParserConfigurationException e) {
				ConstantClass.logDebug("GetXmlRoot!!", "ParserConfigurationException");
			} catch (SAXException e) {
				ConstantClass.logDebug("GetXmlRoot!!", "SAXException");
			} catch (IOException e) {
				ConstantClass.logDebug("GetXmlRoot!!", "IOException:" + e.getMessage());
			} catch (Exception e) {
				ConstantClass.logDebug("GetXmlRoot!!", "Exception");
			}
		}
		return rootElement;
	}
	
}
