package app.lbs.branch;

/**
 * One library branch (a row of the KeepSiteInfo table).
 */
public class Branch {
    public String name;
    public String district;
    public String strokeCount;
    public String keepsiteId;
    public String latitude;
    public String longitude;
    public String address;
    public String tel;
    public String period;
    public String sectionTitle;
    public double distance;
}
