/*
 * Profile screen: fills the header from the current user and lists up to 100 footprints from
 * UserSQLDataMan in a two-line list.
 */
package com.tormevex.etool.user;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in user's photo and nickname, with their latest footprints.
 */
public class UserIndexActivity extends EToolActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_index);
		User user = UserDataMan.getUserDataMan().getUser();
		// Without a user the header keeps its layout defaults. Footprints are still listed, since
		// listFootPrint takes no user.
		if (user != null) {
			ImageManager.bindCircleImage((ImageView) findViewById(R.id.photoImage), user.getHeadImgUrl(), 1000);
			((TextView) findViewById(R.id.nickName)).setText(user.getNickname());
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (FootPrint fp : UserSQLDataMan.getDbDataManager().listFootPrint(0, 100)) {
			Map<String, String> row = new HashMap<String, String>();
			// Title and date share the first line, joined by two spaces, and desc goes on the
			// second.
			row.put("title", fp.getTitle() + "  " + TimeUtil.getDate(fp.getTime()));
			row.put("desc", fp.getDesc());
			rows.add(row);
		}
		ListView footList = (ListView) findViewById(R.id.footList);
		footList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "title", "desc" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
