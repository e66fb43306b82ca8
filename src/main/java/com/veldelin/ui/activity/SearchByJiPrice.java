/*
 * Lets the user pick a price range on a two-thumb seek bar and opens SearchByPriceResultActivity
 * with it. The bar spans positions 0 to 70; its listener keeps the chosen positions in priceFloor
 * and priceCeilin, and the OK button converts both with getRealPrice into the strings passed as
 * extras. The positions start at 0 and 100, so an untouched bar sends "0" as floor and "" as
 * ceiling.
 */
package com.veldelin.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.app.ApiClient;
import com.veldelin.app.AppContext;
import com.veldelin.app.AppException;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.widget.DoubleSeekBar;
import com.veldelin.ui.widget.DoubleSeekBar.OnRangeSeekBarChangeListener;

import java.util.HashMap;
import java.util.Map;

import www.ysedu.com.R;

public class SearchByJiPrice extends AbsSubActivity implements OnClickListener{

	private DoubleSeekBar<Integer> seekBar;
	private LinearLayout seekBarContainer;
	/**
	 * Bar position of the upper thumb, not a price; 100 lies beyond the bar's range and maps to ""
	 * until the thumb is moved.
	 */
	int priceCeilin =100;
	int priceFloor = 0;
	private ImageView img;
	AppContext ac;
	private Intent frontIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_by_price_layout);
		
		ac = (AppContext) this.getApplication();
		initView();
		frontIntent = getIntent();
		// The range 0 to 70 matches getRealPrice's marks; the bar is added to the layout container
		// only after its listener is set.
		seekBar = new DoubleSeekBar<Integer>(0,70, this);
		

		seekBar.setOnRangeSeekBarChangeListener(new OnRangeSeekBarChangeListener<Integer>() {

			public void onRangeSeekBarValuesChanged(DoubleSeekBar<?> bar,
					Integer minValue, Integer maxValue) {
				Log.i("MainActivity", "User selected new doubleseekbar values: MIN=" + minValue + ", MAX=" + maxValue);
				// Kept as raw bar positions; conversion to prices happens only when a search is
				// started.
				priceFloor = minValue;
				priceCeilin = maxValue;
				
			}
		});
		seekBarContainer = (LinearLayout) findViewById(R.id.mlinerlayout);
		seekBarContainer.addView(seekBar);
		
	}

	private void  initView() {
		((TextView) this.findViewById(R.id.all_title)).setText("按价格找");
		Button searchBtn = (Button) this.findViewById(R.id.all_okbtn);
		searchBtn.setVisibility(View.VISIBLE);
		searchBtn.setOnClickListener(this);
		
		this.findViewById(R.id.all_return).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                SearchByJiPrice.this.gobackWithResult(1, frontIntent);
			}
		}); 
		
		
		
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.all_okbtn:
			
			// Without network nothing is started; only a toast is shown.
			if (ac.isNetworkConnected()) {
				Intent intent = new Intent(SearchByJiPrice.this, SearchByPriceResultActivity.class);
				// E.g. thumbs at 10 and 40 send "20" and "200".
				intent.putExtra("priceFloor", getRealPrice(priceFloor));
				intent.putExtra("priceCeilin", getRealPrice(priceCeilin));
				startActivity(intent);
			} else {
				UIHelper.ToastMessage(SearchByJiPrice.this, R.string.network_not_connected);
			}  
			break;

		default:
			break;
		} 
	}

	/**
	 * Maps a bar position (the bar stops at multiples of 10) to a price string: 0 "0", 10 "20",
	 * 20 "50", 30 "100", 40 "200", 50 "500", 60 "1000", 70 "" (no limit). A value between two
	 * marks takes the nearer mark's price, halfway the upper one, as the bar's snapping rounds.
	 */
	private String getRealPrice( int price){
		// Each branch tests the halfway points between marks (5, 15, 25 and so on), so e.g. 37
		// falls between 35 and 45 and yields "200", and anything from 65 up, including the default
		// 100, yields "".
		return 
				
		price < 5 ? "0" : 
			
		(5 <= price&& price < 15) ? "20":
		    
		(15 <= price&& price < 25) ? "50":
				
        (25 <= price&& price < 35) ? "100":
    	  	
        (35 <= price&& price < 45) ? "200":
				
	    (45 <= price&& price < 55) ? "500":
		    
        (50 < price&& price < 65) ? "1000":
        		
		(65<= price) ? "":null;

	}  
	@SuppressLint("HandlerLeak") 
	private void getData() {
		Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg); 
				
			}
			
		};
		
		new Thread(){
			public void run() {
				String url = URLs.BASE_URL01 + "mobile.do?action=course";
				Map<String , Object> params = new HashMap<String, Object>();
				params.put("priceCeilin", getRealPrice(priceCeilin));
				params.put("priceFloor", getRealPrice(priceFloor));
				params.put("start", "");
				params.put("limit", "");
				url = URLs._MakeURL(url, params);
				AppContext appContext = (AppContext)getApplication();
				try { 
					String json = ApiClient.http_get(appContext, url);
				} catch (AppException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
}
