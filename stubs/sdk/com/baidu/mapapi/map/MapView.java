// Stand-in for the Baidu map SDK's MapView: an empty View that holds a BaiduMap and draws nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	// Nothing is rendered, so the lifecycle calls and controls have nothing to do.
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void showScaleControl(boolean show) {
	}

	public void showZoomControls(boolean show) {
	}
}
