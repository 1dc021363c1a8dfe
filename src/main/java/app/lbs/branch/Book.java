package app.lbs.branch;

/**
 * One library news item, as read by LibraryNewsXmlHandler.
 */
public class Book {
    public String tabName;
    public String title;
    public String division;
    public String postDate;
    public String targetUrl;
}
