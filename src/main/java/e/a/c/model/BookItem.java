/*
 * Serializable holder for one book entry: title, link, tags, category code and image URLs; both
 * lists start empty.
 */
package e.a.c.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Public fields with no behaviour; the lists are created empty, so they are not null unless
 * reassigned.
 */
public class BookItem implements Serializable {

	public String title;
	public String url;
	public List<String> tags = new ArrayList<String>();
	public String catCode;
	public List<String> imageUrls = new ArrayList<String>();
    
}
