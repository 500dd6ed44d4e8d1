/*
 * Shows a list of city names read from a raw text resource and returns the tapped one to the
 * caller in the result intent. onCreate fills mCities through readCities before it builds the
 * adapter. The click listener reads the same list, so row positions and list indexes match. The
 * back icon finishes without setting a result.
 */
package net.kk.finddoctor.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseActivity;

/**
 * 选择城市: lists the cities of raw/china_city; a tap returns it as the "city" extra.
 */
public class ChooseLocationActivity extends BaseActivity implements View.OnClickListener {
	private ArrayList<String> mCities = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chooselocation);
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("选择城市");
		// readCities must run first: the adapter is built over mCities and no notifyDataSetChanged
		// follows.
		readCities();
		ListView city_list = (ListView) findViewById(R.id.city_list);
		city_list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mCities));
		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position indexes mCities directly; this works because the adapter shows that
				// same list.
				intent.putExtra("city", mCities.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void readCities() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getResources().openRawResource(R.raw.china_city), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank and whitespace-only lines are dropped and the rest are trimmed, so "
				// Wuhan " is stored as "Wuhan".
				if (!line.trim().equals("")) {
					mCities.add(line.trim());
				}
			}
			reader.close();
		} catch (IOException e) {
			// On a read error the cities read so far stay in the list and the screen still opens.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}
}
