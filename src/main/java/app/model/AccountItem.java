package app.model;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.CryptoUtil;
import common.text.StringHelper;

/**
 * A saved reader account as stored in the preferences "accountItems" JSON:
 * {account, nickname, addTime, useStatement}, account and nickname kept as StringHelper.toBytes text.
 */
public class AccountItem implements Comparable<AccountItem> {
    public String account;
    public String nickname;
    public long addTime;
    /** useStatement: the reader has agreed to the use statement. */
    public boolean selected;

    public AccountItem(JSONObject json) throws JSONException {
        this.account = decode(json.optString("account"));
        this.nickname = decode(json.optString("nickname"));
        this.addTime = json.optLong("addTime");
        this.selected = json.optBoolean("useStatement");
    }

    private static String decode(String stored) {
        try {
            return new String(CryptoUtil.decrypt(stored.getBytes()));
        } catch (Exception e) {
            return stored;
        }
    }

    public String getKey() {
        return new String(StringHelper.toBytes(account));
    }

    public JSONObject getValue() {
        JSONObject json = new JSONObject();
        try {
            json.put("account", new String(StringHelper.toBytes(account)));
            json.put("nickname", new String(StringHelper.toBytes(nickname)));
            json.put("addTime", addTime);
            json.put("useStatement", selected);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** Oldest first. */
    @Override
    public int compareTo(AccountItem other) {
        return Long.compare(addTime, other.addTime);
    }
}
