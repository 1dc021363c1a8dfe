/*
 * SAX handler with no overrides, so every parse event is ignored.
 */
package app.core.handler;

import org.xml.sax.helpers.DefaultHandler;

public class GenericHandler extends DefaultHandler
{
}
