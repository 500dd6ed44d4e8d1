// Stand-in helper with no SDK counterpart: the place list (gazetteer.json beside this class) that stands in
// for Baidu's geocoding server, used by GeoCoder and by LocationClient for the address of a fix.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class Gazetteer {
	public static class Place {
		public String name, city, district, address;
		public double lat, lng;
	}

	private static final Place[] PLACES = load();

	private Gazetteer() {
	}

	private static Place[] load() {
		try (Reader in = new InputStreamReader(Gazetteer.class.getResourceAsStream("gazetteer.json"),
				StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, Place[].class);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read gazetteer.json", e);
		}
	}

	/** The first place in the city (a trailing 市 is optional) whose name or address contains text, or null. */
	public static Place find(String city, String text) {
		if (city == null || text == null || text.isEmpty()) {
			return null;
		}
		for (Place p : PLACES) {
			if (stripShi(p.city).equals(stripShi(city)) && (p.name.contains(text) || p.address.contains(text))) {
				return p;
			}
		}
		return null;
	}

	/** The place nearest to point within maxMetres, or null. */
	public static Place nearest(LatLng point, double maxMetres) {
		Place best = null;
		double bestDistance = maxMetres;
		for (Place p : PLACES) {
			double d = DistanceUtil.getDistance(point, new LatLng(p.lat, p.lng));
			if (d <= bestDistance) {
				best = p;
				bestDistance = d;
			}
		}
		return best;
	}

	private static String stripShi(String city) {
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}
}
