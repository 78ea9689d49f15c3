/*
 * Lets the user pick a city, then stores the choice and opens the main screen. It fetches the city
 * list with a POST request and shows it in a list. Meanwhile a Baidu location client fills in the
 * current city label and saves the device coordinates to shared preferences. Choosing a list row
 * or the fixed city view saves a city name and id through setCity, which replaces the host
 * activity with MainActivity.
 */
package cn.xm.djs.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.xm.djs.BaseFragment;
import cn.xm.djs.MainActivity;
import cn.xm.djs.R;
import cn.xm.djs.adapter.CityListAdapter;
import cn.xm.djs.bean.City;
import cn.xm.djs.helper.DialogHelper;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.utils.L;
import cn.xm.djs.utils.SPUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CityListFragment extends BaseFragment {

	/**
	 * Created in onCreate, started in onStart and stopped in onStop, so location updates run
	 * between onStart and onStop, after init has set the views they touch.
	 */
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();
	private ListView mListView;
	private ProgressBar progrssbar;
	private View city;
	private android.widget.TextView currentCity;
	private CityListAdapter adapter;
	/**
	 * Holds the city list parsed from the last response. Row clicks index into it, so it must be
	 * the same list that was handed to the adapter.
	 */
	private List<City> citys;
	private Gson gson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBaiduLocation();
		gson = new Gson();
	}

	private void initBaiduLocation() {
		mLocationClient = new LocationClient(getActivity());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		mLocationClient.stop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_citylist, null);
		// The request is sent before init runs, so parseSuccessfulResult relies on the response
		// arriving after init has set mListView.
		getData();
		init(v);
		return v;
	}

	private void init(View v) {
		currentCity = (TextView) v.findViewById(R.id.button);
		progrssbar = (ProgressBar) v.findViewById(R.id.progressBar);
		mListView = (ListView) v.findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				City city = citys.get(position);
				setCity(city.getArea_name(),city.getArea_id());
			}
		});
		city = v.findViewById(R.id.city);
		city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fixed fallback city, saved under the same keys as a list choice.
				setCity( "厦门","60");
			}
		});
	}

	private void parseSuccessfulResult(List<City> citys) {
		adapter = new CityListAdapter(getActivity(), R.layout.list_item_text, citys);
		mListView.setAdapter(adapter);
	}

	private void getData() {

		postRequest("http://api.sample-drinks.example/drink/map/city", getPostBody(), new VolleyCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				// getJsonString pulls the list field out as JSON text. Gson needs a TypeToken to
				// keep the List<City> element type at runtime.
				String cityData = getJsonString(result, "list");
				Type cityType = new TypeToken<List<City>>(){}.getType();
				citys = gson.fromJson(cityData, cityType);
				parseSuccessfulResult(citys);
			}
		}, new DialogHelper(getChildFragmentManager()));

	}

	private JSONObject getPostBody() {
		JSONObject json = new JSONObject();
		try {
			// Request parameters are open=1 and type=1. put declares JSONException, but these
			// literal keys cannot trigger it.
			json.put("open", 1);
			json.put("type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Saves the name under city and the id under city_id, then finishes the host so that Back does
	 * not return to the picker.
	 */
	private void setCity(String city,String cityCode) {
		SPUtils.put(getActivity(), "city", city);
		SPUtils.put(getActivity(), "city_id", cityCode);
		Intent intent = new Intent(getActivity(),MainActivity.class);
		startActivity(intent);
		getActivity().finish();
	}

	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			L.d("city code " + location.getCityCode() + " " + location.getAddrStr() + " " + location.getLatitude() + " "
					+ location.getLongitude());
			// Coordinates are stored as strings, matching how GetTokenActivity reads them back
			// with a string default.
			SPUtils.put(getActivity(), "latitude", String.valueOf(location.getLatitude()));
			SPUtils.put(getActivity(), "longitude", String.valueOf(location.getLongitude()));
			// The address is saved only when the fix includes one; otherwise an earlier value
			// stays.
			if (location.hasAddr())
				SPUtils.put(getActivity(), "addstr", location.getAddrStr());
			// Swaps the loading spinner for the located city name.
			progrssbar.setVisibility(View.GONE);
			currentCity.setVisibility(View.VISIBLE);
			currentCity.setText(location.getCity());
		}

	}

}
