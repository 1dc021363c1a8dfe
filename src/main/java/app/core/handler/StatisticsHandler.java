package app.core.handler;

import org.xml.sax.helpers.DefaultHandler;

/** Keeps the text of the statistics answer. */
public class StatisticsHandler extends DefaultHandler
{
	public String result = "";

	@Override
	public void characters(char[] ch, int start, int length)
	{
		result += new String(ch, start, length);
	}
}
