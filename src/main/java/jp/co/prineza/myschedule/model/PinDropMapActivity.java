/*
 * Opens the parent class's venue image screen for the venue number given in the intent's "no"
 * extra, adding the venue key and its drawing number before the parent's onCreate runs.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.os.Bundle;

/**
 * ピンドロップ地図画面処理クラス
 * 
 */
public class PinDropMapActivity extends KaijoKaisaiSessionImageActivity {
	
	/** 
	 * Called when the activity is first created.
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Bundle extras = getIntent().getExtras();
		int no = extras.getInt("no");
		
		int zumenNo = getZumenNo(no);
		
		// These extras are written before super.onCreate so they are already present when the
		// parent's onCreate runs.
		extras.putInt("pkMstKaijo", no);
		extras.putInt("zumenId", zumenNo);
		getIntent().putExtras(extras);
		
		super.onCreate(savedInstanceState);
	}

	private int getZumenNo(int KaijoNo) {
		Context context = getApplicationContext();
		
		int rst = getZumenNo(context, KaijoNo);
		
		// Any result below 1 is reported as 0; for example, -1 becomes 0.
		if (rst < 1) {
			rst = 0;
		}
		
		return rst;
	}
}
