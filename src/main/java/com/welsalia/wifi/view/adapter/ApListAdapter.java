/*
 * Builds the rows of a Wi-Fi access point list, each with an SSID, a second text line, a check box
 * and an optional vendor logo. The constructor picks one of two setups: init checks every row,
 * while TestResult turns the rows into pass or fail summaries and checks only the failed ones.
 * Check states live in the static isSelected map, keyed by row position. In getView the BSSID goes
 * through getManufacture to a vendor name, and getManufactureLogo maps that name to an asset
 * image.
 */
package com.welsalia.wifi.view.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsalia.wifi.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ApListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Static, so each new adapter, or a call to setIsSelected, replaces the map that earlier
	 * adapters and getIsSelected callers share.
	 */
	public static Map<Integer, Boolean> isSelected;
	private ArrayList<Map<String, Object>> arraylist;
	private Properties mManufacture;
	private Properties logoPerperties;
	private Context context;

	public ApListAdapter(Context context,
			ArrayList<Map<String, Object>> arraylist, int testresult) {
		this.context = context;

		this.mInflater = LayoutInflater.from(context);

		this.arraylist = arraylist;

		// Zero keeps the given rows and checks them all; any other value treats them as connection
		// test results.
		if (testresult == 0) {
			init(arraylist);
		} else {
			TestResult(arraylist);

		}
	}

	/**
	 * Each input row needs non-null "result" and "SSID" entries, or toString throws. A result
	 * ending in "PASS" gives an unchecked row with a success text; anything else, even "PASS "
	 * with a trailing space, gives a checked failure row. The new rows hold only SSID and
	 * capabilities, so getView's BSSID lookup ends in its catch and the logo stays empty.
	 */
	private void TestResult(ArrayList<Map<String, Object>> results) {
		ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

		String ssid;
		String result;
		String ssidresult;
		Map<String, Object> map;
		Log.v("TestResult ap totolsize", Integer.toString(results.size()));
		// 输出wifi连接测试结果
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < results.size(); i++) {
			map = new HashMap<String, Object>();
			result = results.get(i).get("result").toString();
			ssid = results.get(i).get("SSID").toString();
			if (result.endsWith("PASS")) {
				isSelected.put(i, false);
				ssidresult = "连接成功，测试结果：" + "PASS";
			} else {
				isSelected.put(i, true);
				ssidresult = "连接失败，测试结果：" + "FAIL";
			}
			map.put("SSID", ssid);
			map.put("capabilities", ssidresult);
			rows.add(map);
		}
		// getCount and getView now read the summary rows instead of the input list.
		arraylist = rows;

	}

	/**
	 * Decodes a bitmap from the assets folder.
	 *
	 * @param fileName
	 * @return the bitmap, or null if the file cannot be read
	 */
	private Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = context.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;

	}

	public static Map<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Marks positions 0 to size minus one; an empty list leaves the map empty.
	 */
	private void init(ArrayList<Map<String, Object>> rows) {
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < rows.size(); i++) {
			isSelected.put(i, true);
		}
	}

	public static void setIsSelected(Map<Integer, Boolean> isSelected) {
		ApListAdapter.isSelected = isSelected;
	}

	public int getCount() {

		return arraylist.size();
	}

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {

		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list, null);
			holder.ssid = convertView.findViewById(R.id.TextView01);
			holder.capabilities = convertView
					.findViewById(R.id.TextView02);
			holder.checkBox = convertView
					.findViewById(R.id.CheckBox01);
			holder.logoImage = convertView
					.findViewById(R.id.routerLogo);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			holder.ssid.setText(arraylist.get(position).get("SSID").toString());

			holder.capabilities.setText(arraylist.get(position)
					.get("capabilities").toString());

			// If isSelected has no entry for this position, unboxing throws and the catch skips
			// the logo steps.
			holder.checkBox.setChecked(isSelected.get(position));
			// A recycled row drops the previous access point's logo first.
			holder.logoImage.setImageDrawable(null);
			String logoName = getManufactureLogo(getManufacture(arraylist
					.get(position).get("BSSID").toString()));
			if (logoName != null) {
				holder.logoImage.setImageBitmap(getImageFromAssetsFile(logoName
						+ ".png"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.v("exit", "exception is exited!");
		}
		return convertView;
	}

	/**
	 * Returns null for an empty BSSID or one shorter than eight characters. The vendor table loads
	 * once, under this adapter's lock. The Properties object is assigned before loading, so a
	 * failed load returns null now and later calls search whatever was read. For
	 * "00:1a:2b:3c:4d:5e" the key is "001A2B".
	 */
	public final String getManufacture(String bssid) {
		if (TextUtils.isEmpty(bssid) || bssid.length() < 8) {
			return null;
		}
		String name = null;
		synchronized (this) {
			if (mManufacture == null) {
				mManufacture = new Properties();
				try (InputStream stream = context.getResources()
						.openRawResource(R.raw.manufacture)) {
					mManufacture.load(stream);

				} catch (Exception err) {
					err.printStackTrace();
					return null;
				}
			}
			// vendor prefix: first three octets of the BSSID without separators
			bssid = bssid.substring(0, 2) + bssid.substring(3, 5)
					+ bssid.substring(6, 8);
			name = mManufacture.getProperty(bssid.toUpperCase());
			if (name != null) {
				try {
					// Properties reads ISO-8859-1; the file holds UTF-8 text
					name = new String(name.getBytes("ISO8859-1"), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		Log.i("wifi-test", String.valueOf(name));
		return name;
	}

	/**
	 * Null names, and names shorter than eight characters, return null without a lookup. The logo
	 * table loads lazily in the same way as the vendor table. getView appends ".png" to the
	 * result.
	 */
	public final String getManufactureLogo(String name) {
		Log.i("jiakui", String.valueOf(name));
		if (TextUtils.isEmpty(name) || name.length() < 8) {
			return null;
		}
		String logoname = null;
		synchronized (this) {
			if (logoPerperties == null) {
				logoPerperties = new Properties();
				try (InputStream stream = context.getResources()
						.openRawResource(R.raw.logo)) {
					logoPerperties.load(stream);

				} catch (Exception err) {
					err.printStackTrace();
					return null;
				}
			}
			logoname = logoPerperties.getProperty(name);
			if (logoname != null) {
				try {
					logoname = new String(logoname.getBytes("ISO8859-1"),
							"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return logoname;
	}

	public final class ViewHolder {
		public TextView ssid;
		public TextView capabilities;
		public ImageView logoImage;
		public CheckBox checkBox;
	}
}
