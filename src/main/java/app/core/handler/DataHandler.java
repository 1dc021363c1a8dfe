package app.core.handler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a library-service answer into plain collections (shape: stubs/server/README.md).
 * The root's attributes and the root's children that carry a "key" attribute become values;
 * &lt;map&gt; is a HashMap of its attributes and keyed children, &lt;list&gt; an ArrayList of its
 * children, any other element its text. At the end each public field of the subclass takes the
 * value of its own name.
 */
public class DataHandler extends DefaultHandler
{
	public HashMap<String, Object> values = new HashMap<String, Object>();
	private final ArrayList<Object> stack = new ArrayList<Object>();
	private final ArrayList<String> keys = new ArrayList<String>();
	private StringBuilder text;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		String name = (localName == null || localName.length() == 0) ? qName : localName;
		Object value = null;
		if (stack.isEmpty())
			value = values;
		else if (name.equals("list"))
			value = new ArrayList<Object>();
		else if (name.equals("map"))
			value = new HashMap<String, Object>();
		else
			text = new StringBuilder();

		if (value instanceof Map)
		{
			for (int i = 0; i < attributes.getLength(); i++)
			{
				String attr = attributes.getLocalName(i).length() > 0 ? attributes.getLocalName(i) : attributes.getQName(i);
				if (!attr.equals("key"))
					((Map<String, Object>) value).put(attr, attributes.getValue(i));
			}
		}
		keys.add(attributes.getValue("key"));
		stack.add(value);
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		if (text != null)
			text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		Object value = stack.remove(stack.size() - 1);
		String key = keys.remove(keys.size() - 1);
		if (value == null)
		{
			// <null/> stands for a null entry (e.g. a column without view type)
			value = "null".equals(qName) || "null".equals(localName) ? null : text.toString();
			text = null;
		}
		if (stack.isEmpty())
			return;
		Object parent = stack.get(stack.size() - 1);
		if (parent instanceof List)
			((List<Object>) parent).add(value);
		else if (parent instanceof Map && key != null)
			((Map<String, Object>) parent).put(key, value);
	}

	@Override
	public void endDocument()
	{
		for (Field field : getClass().getFields())
		{
			Object value = values.get(field.getName());
			try
			{
				if (field.getType() == int.class && value instanceof String)
					field.setInt(this, Integer.parseInt((String) value));
				else if (value != null && field.getType().isInstance(value))
					field.set(this, value);
			}
			catch (Exception e)
			{
				// a value of another type keeps the field's default
			}
		}
	}

	public Map<String, String> getMap(String key)
	{
		if (!(values.get(key) instanceof Map))
			values.put(key, new HashMap<String, String>());
		return (Map<String, String>) values.get(key);
	}

	public <T> ArrayList<T> getList(String key)
	{
		if (!(values.get(key) instanceof ArrayList))
			values.put(key, new ArrayList<T>());
		return (ArrayList<T>) values.get(key);
	}
}
