/*
 * Holds the full tag list and the checked subset taken from one server response, with no file
 * storage of its own. updateFromJson rebuilds both lists in place on each call that gets past its
 * key checks, and links each checked tag to the matching object in allTags. getAllTags and
 * getCheckedTags return those same list objects, so callers holding them see each rebuild.
 */
package app.cache;

import app.model.CheckableItem;
import app.model.CheckableItemParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagCache implements Serializable {
	public boolean loaded = false;

	private Date updateTime;
	public boolean clearOnLoad;
	private int checkedCount;
	private int maxCount;

	private List<CheckableItem> allTags = new ArrayList<CheckableItem>();
	private List<CheckableItem> checkedTags = new ArrayList<CheckableItem>();

	public int getMaxCount() {
		return maxCount;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Returns false for a null json or a missing or null "allTags" or "checkedTags". It also
	 * returns false on any JSONException, including a missing "maxCount".
	 */
	public boolean updateFromJson(JSONObject json) {
		boolean res = true;

		if (json == null || json.isNull("allTags")
				|| json.isNull("checkedTags")) {
			res = false;
		} else {
			try {
				JSONArray arr1 = json.getJSONArray("allTags");
				int count1 = arr1.length();
				if (allTags == null)
					allTags = new ArrayList<CheckableItem>(count1);

				JSONArray arr2 = json.getJSONArray("checkedTags");
				int count2 = arr2.length();
				if (checkedTags == null)
					checkedTags = new ArrayList<CheckableItem>(count2);

				// Clearing happens only after both arrays are fetched. If either value is not an
				// array, getJSONArray throws first and both lists keep their old contents.
				allTags.clear();
				checkedTags.clear();

				for (int i = 0; i < count1; i++) {
					allTags.add(CheckableItemParser.parseCheckableItem(arr1
							.getJSONObject(i)));
				}

				// checked tags are resolved to the matching instances in allTags
				HashMap<String, CheckableItem> map = new HashMap<String, CheckableItem>();
				// Keyed by getId. When two tags share an id, the later one wins, so only that
				// instance can be marked checked.
				for (CheckableItem item : allTags) {
					map.put(item.getId(), item);
				}
				CheckableItem item = null;
				for (int i = 0; i < count2; ++i) {
					item = CheckableItemParser.parseCheckableItem(arr2
							.getJSONObject(i));
					// The parsed object serves only as a lookup key. A checked id with no match in
					// allTags gives null and is dropped. A match gets setChecked(1) on the allTags
					// instance, so both lists share that checked state.
					item = map.get(item.getId());
					if (item != null) {
						item.setChecked(1);
						checkedTags.add(item);
					}
				}

				// A missing "maxCount" throws here, so false is returned even though both lists
				// have already been rebuilt and updateTime is left unchanged.
				maxCount = json.getInt("maxCount");

				setUpdateTime(new Date());
			} catch (JSONException e) {
				res = false;
			}
		}

		return res;
	}

	public List<CheckableItem> getAllTags() {
		return allTags;
	}

	public List<CheckableItem> getCheckedTags() {
		return checkedTags;
	}

	public int getCheckedCount() {
		return checkedCount;
	}
}
