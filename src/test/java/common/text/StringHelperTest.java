package common.text;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.model.AccountItem;
import jaltetix.phone.gip.AppTestRunner;

@RunWith(AppTestRunner.class)
public class StringHelperTest {

	/** Saved accounts are keyed by toBytes(account): the same account always gets the same key and reads back. */
	@Test
	public void savedAccountKeyIsStableAndReadsBack() throws Exception {
		String stored = new String(StringHelper.toBytes("A123456789"));
		AccountItem item = new AccountItem(new JSONObject().put("account", stored)
				.put("nickname", new String(StringHelper.toBytes("小明"))));
		assertEquals("A123456789", item.account);
		assertEquals("小明", item.nickname);
		assertEquals(stored, item.getKey());
	}
}
