/*
 * Fetches an information list and parses it with DOM rather than through a SAX handler. For that
 * reason it overrides doInBackground and leaves createHandler empty. It reads the Root element's
 * status attribute, the Msg text into message, and each row under Rows into an InfoItem with
 * title, link type, URL and nested link items. The inherited onPostExecute runs the callbacks on
 * status 200, and they read status, message and items.
 */
package e.a.d.sync;

import android.content.Context;

import app.core.account.session.UserSession;
import app.core.info.InfoItem;

import app.util.ConstantClass;
import app.net.HttpClient;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class InfoListTask extends BaseRequestTask
{
	/**
	 * A second weak reference to the same context, used here for the network check and the
	 * request.
	 */
	public WeakReference<Context> viewContextRef;
	public String status;
	public String message;
	/**
	 * Starts empty; rows are appended in document order.
	 */
	public List<InfoItem> items;

	public InfoListTask(Context context, UserSession userSession, final String resource) 
	{
		// userSession is not forwarded, so the URL carries no id or pw parameters.
		super(context, null, resource);
		this.viewContextRef = new WeakReference<Context>(context);
		this.items = new ArrayList<InfoItem>();
	}

	@Override
	public Boolean doInBackground(Void... params) {
		
		if (ConstantClass.isNetworkAvailable(this.viewContextRef.get()))
		{
			try
			{
				final HttpClient client = new HttpClient();
				final String userAgent = this.getUserAgent();
				client.headers.put("User-Agent", userAgent);
				// 120 seconds, four times the 30 seconds used by the base class.
				client.timeoutMillis = 120000;
				
				final InputStream stream = client.request(this.viewContextRef.get(), url);
				responseCode = client.responseCode;
				
				final InputSource is = new InputSource(stream);
				is.setEncoding("UTF-8");
				
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document document = builder.parse(is);
				
				// Only the first Root element is read; without one, rootElement is null, and the
				// exception is caught below and returns false.
				NodeList list = document.getElementsByTagName("Root");
				Element rootElement = (Element) list.item(0);
				this.status = rootElement.getAttribute("status");
				
				final int actRows = rootElement.getChildNodes().getLength();
				
				// Every child node is cast to Element, so the reply must have no text nodes, such
				// as indentation, between elements; one would throw and end in return false. Tags
				// other than display, Rows and Msg are ignored.
				for(int i=0; i<actRows; ++i)
				{
					final Element rootChildElement = (Element) rootElement.getChildNodes().item(i);  
				    if("display".equals(rootChildElement.getTagName())){
				        continue;
				    }else if("Rows".equals(rootChildElement.getTagName())){
				        Element rowsElement = rootChildElement;  
				        
				        final int rowActRows = rowsElement.getChildNodes().getLength();
				        
				        for(int j=0; j<rowActRows; ++j)
				        {
				        	final Element row = (Element) rowsElement.getChildNodes().item(j);  
				            // One InfoItem per row; it is added even if it has no title or links.
				            InfoItem item = new InfoItem();  
				            
				            final int rowActRowChilds = row.getChildNodes().getLength();
				            
				            for(int k=0; k<rowActRowChilds; ++k)
				            {
				                Element rowChildElement = (Element) row.getChildNodes().item(k);  
				                if("title".equals(rowChildElement.getTagName())){  
				                    // getFirstChild().getNodeValue() reads the element's text; an
				                    // empty element has no child and throws.
				                    item.title = rowChildElement.getFirstChild().getNodeValue();
				                }else if("Links".equals(rowChildElement.getTagName())){
				                    // getAttribute returns an empty string when type is absent.
				                    item.linkType = rowChildElement.getAttribute("type");
				                    ArrayList<InfoItem> links = new ArrayList<InfoItem>();
				                    
				                    final int rowActRowChildLinks = rowChildElement.getChildNodes().getLength();
				                    
				                    for(int l=0; l<rowActRowChildLinks; ++l)
				                    {
				                        Element rowLevel3ChildElement = (Element) rowChildElement.getChildNodes().item(l);  
				                        // URL2 sets the row's own url; each Link element becomes a
				                        // nested item.
				                        if("URL2".equals(rowLevel3ChildElement.getTagName())){
				                            String sso_string = rowLevel3ChildElement.getAttribute("SSO");
				                            boolean sso = false;
				                            if ("Y".equals(sso_string))
				                            	sso = false;
				                            item.url = rowLevel3ChildElement.getFirstChild().getNodeValue();  
				                        }else if("Link".equals(rowLevel3ChildElement.getTagName())){
				                            // Each Link yields an item built from its itemTitle
				                            // and URL children; other tags are skipped.
				                            InfoItem item_level3 = new InfoItem();  
				                            
				                            final int linkActChilds = rowLevel3ChildElement.getChildNodes().getLength();
				                            for(int m=0; m<linkActChilds; ++m)
				                            {
				                                final Element rowLevel4ChildElement = (Element) rowLevel3ChildElement.getChildNodes().item(m);  
				                                if("itemTitle".equals(rowLevel4ChildElement.getTagName())){  
				                                    item_level3.title = rowLevel4ChildElement.getFirstChild().getNodeValue();
				                                }else if("URL".equals(rowLevel4ChildElement.getTagName())){
				                                    String sso_string = rowLevel4ChildElement.getAttribute("SSO");
				                                    boolean sso = false;
				                                    if ("Y".equals(sso_string))
				                                    	sso = false;
				                                    item_level3.url = rowLevel4ChildElement.getFirstChild().getNodeValue();  
				                                }
				                            }
				                            links.add(item_level3);
				                        }
				                    }

				                    // links is assigned only when at least one Link was found;
				                    // otherwise item.links keeps whatever InfoItem sets.
				                    if(links.size() != 0){
				                        item.links = links;
				                    }
				                }   
				            }
				            
				            this.items.add(item);
				        }
				    }else if("Msg".equals(rootChildElement.getTagName())){
				        // The Msg text is kept for callers to show alongside status.
				        this.message = rootChildElement.getFirstChild().getNodeValue();
				    }
				}
				
				// succeeded is set only after the whole document was walked without error.
				this.succeeded = true;
				stream.close();
			}
			catch (Exception e) 
			{	
				e.getMessage();
				// A false result makes onPostExecute clear the callbacks and show an error toast
				// for responseCode.
				return false;
			}
		}
		else
		{
			this.publishProgress(0);
		}
		
		return true;
	}
	
	/**
	 * Left empty because this task parses on its own; its doInBackground never reads handler, so
	 * the base class's null check does not apply.
	 */
	@Override
	public void createHandler() {}
}
