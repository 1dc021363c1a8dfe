package app.absence;

/**
 * listener interface<BR>
 * 
 */
public interface ListDataListener {
}
