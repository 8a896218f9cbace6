/*
 * Shows the cars at a station as ViewPager pages with a row of dot indicators. reqCarInfo fetches
 * the cars for a site number and rebuilds the pages and dots together. Tapping a page's order
 * button saves an OrderDetail on App and opens OrderingActivity. Page changes move the activated
 * dot. A horizontal fling on the empty-list text is reported to the CarListSlipListener as a
 * direction. The adapter is built in onCreate and the views in onCreateView, and reqCarInfo's
 * callback needs both.
 */
package com.pririlix.car.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.Car;
import com.pririlix.car.bean.CarStation;
import com.pririlix.car.bean.OrderDetail;
import com.pririlix.car.bean.User;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.sharingcar.OrderingActivity;
import com.pririlix.car.ui.AppbarFragment;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.YUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CarListFragment extends AppbarFragment implements ViewPager.OnPageChangeListener {

    /**
     * Receives horizontal flings on the empty-list text: 1 for a rightward fling and -1 for a
     * leftward one.
     */
    interface CarListSlipListener {
        void onCarListSlip(int direction);
    }

    /**
     * viewList and pointList are rebuilt in step, so page i and dot i share an index;
     * lastSelectedIndex is the dot now activated.
     */
    private List<View> viewList = new ArrayList<>();
    private List<View> pointList = new ArrayList<>();
    private LinearLayout pointsLayout;
    private PagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TextView mEmpty;
    private int lastSelectedIndex;
    private GestureDetector detector;
    private CarListSlipListener mSlipListener;

    public void setCarlistSlipListener(CarListSlipListener mSlipListener) {
        this.mSlipListener = mSlipListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Serves the prebuilt pages in viewList and returns each view as its own key, which is why
        // isViewFromObject compares identity.
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Positions outside the current list are ignored, for example an index from before
                // the list shrank on reload.
                if (position >= 0 && position < viewList.size()) {
                    container.removeView(viewList.get(position));
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = null;
                if (position >= 0 && position < viewList.size()) {
                    container.addView(viewList.get(position));
                    view = viewList.get(position);
                }
                // Null when the position is out of range.
                return view;
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_car_list, container, false);
        // Only the empty text feeds this detector; the pager handles its own swipes.
        detector = new GestureDetector(getContext(), mGestureListener);

        mEmpty = (TextView) view.findViewById(R.id.empty_text);
        mEmpty.setOnTouchListener(slipToucher);

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.addOnPageChangeListener(this);
        pointsLayout = (LinearLayout) view.findViewById(R.id.points);

        return view;
    }

    /**
     * Sends a silent request for the site's cars with the current user's id and token. On success
     * it rebuilds the pages and dots. On failure it shows the error text and leaves the previous
     * pages in place.
     */
    public void reqCarInfo(CarStation carStation) {

        User mUser = App.getInstance(getContext()).getCurrentUser();
        Map<String, String> mp = DataHandler.getNewParams("/home/getcarsbysite");
        mp.put("siteNo", carStation.getSiteNo());
        mp.put(CM.USER_ID, mUser.getUserId());
        mp.put(CM.TOKEN, mUser.getToken());

        DataHandler.sendSilenceRequest(mp, getContext(), new VolleyRequest.CallResult() {
            @Override
            public void handleMessage(JsonObject json) {
                if (DataHandler.success(json)) {
                    List<Car> list = YUtils.fromJson(json.get(CM.Data), new TypeToken<List<Car>>() {
                    }.getType());
                    LayoutInflater inflater = getActivity().getLayoutInflater();

                    // Clearing everything and resetting lastSelectedIndex to 0 matches dot 0 being
                    // activated below.
                    viewList.clear();
                    pointsLayout.removeAllViews();
                    pointList.clear();
                    lastSelectedIndex = 0;

                    for (int i = 0; i < list.size(); i++) {
                        final Car car = list.get(i);
                        View view = inflater.inflate(R.layout.item_car_info, null);
                        View point = inflater.inflate(R.layout.item_point, null);

                        ((TextView) view.findViewById(R.id.car_brand)).setText(car.getCarModel());
                        ((TextView) view.findViewById(R.id.car_gas)).setText((int) car.getRemainFuel() + "%");
                        ((TextView) view.findViewById(R.id.car_no)).setText(car.getCarPlateNo());
                        ((TextView) view.findViewById(R.id.sit_number)).setText(car.getCarDetail());
                        // Copies the station fields and this car's fields into an OrderDetail
                        // saved on App, then starts OrderingActivity.
                        view.findViewById(R.id.order_car).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The car's own station, even after another station has been
                                // asked for.
                                OrderDetail detail = new OrderDetail();
                                detail.setPickSite(carStation.getSiteNo());
                                detail.setPickSiteName(carStation.getSiteName());
                                detail.setLocation_x(carStation.getLocation_x());
                                detail.setLocation_y(carStation.getLocation_y());
                                detail.setPricePerDay(car.getPricePerDay());
                                detail.setPricePerHour(car.getPricePerHour());
                                detail.setCarDetail(car.getCarDetail());
                                detail.setRemainFuel(car.getRemainFuel());
                                detail.setCarImage(car.getCarImage());
                                detail.setCarNo(car.getCarPlateNo());
                                detail.setCarModel(car.getCarModel());
                                detail.setRemainMileage(car.getRemainMileage());
                                detail.setPricePerKm(car.getPricePerKm());
                                detail.setSiteAddress(carStation.getAddress());
                                App.getInstance(getContext()).saveOrderDetail(detail);
                                YUtils.startActivity(getContext(), OrderingActivity.class);
                            }
                        });
                        viewList.add(view);
                        // width serves as the dot size and side margins, with twice it above and
                        // below; if dipTopx returns 10, the margins are 10, 20, 10, 20 px.
                        final int width = YUtils.dipTopx(getContext(), 5);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                        params.setMargins(width, width * 2, width, width * 2);
                        point.setLayoutParams(params);
                        if (i == 0) {
                            point.setActivated(true);
                        }
                        pointList.add(point);
                        pointsLayout.addView(point);
                    }

                    // Setting the adapter again makes the pager pick up the rebuilt viewList.
                    viewPager.setAdapter(pagerAdapter);
                    // The empty text shows only when a successful response lists no cars.
                    mEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    mEmpty.setText(getContext().getString(R.string.car_list_empty));
                } else {
                    mEmpty.setText(getContext().getString(R.string.car_list_error));
                    mEmpty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Moves the activated state from the previous dot to the new page's dot; the indices are
        // valid because dots and pages are built together.
        pointList.get(lastSelectedIndex).setActivated(false);
        pointList.get(position).setActivated(true);
        lastSelectedIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Counts as a slip only when horizontal speed is more than twice vertical: vx -900 and
            // vy 300 gives 900 > 600, so the direction is -1.
            if (Math.abs(velocityX) > 2 * Math.abs(velocityY) && mSlipListener != null) {
                mSlipListener.onCarListSlip(velocityX > 0 ? 1 : -1);
            }
            // Returning false has no effect on delivery, since slipToucher consumes every event
            // anyway.
            return false;
        }
    };

    private View.OnTouchListener slipToucher = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            detector.onTouchEvent(event);
            // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming
            // to this view so the detector can see a fling.
            return true;
        }
    };
}
