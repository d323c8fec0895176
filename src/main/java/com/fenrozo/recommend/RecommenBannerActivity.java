/*
 * Activity that only displays the ads layout from R and holds no other logic.
 */
package com.fenrozo.recommend;

import android.app.Activity;
import android.os.Bundle;

import kiss.too.vivid.mt.siguojunqi.R;

public class RecommenBannerActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ads);
	}

}
