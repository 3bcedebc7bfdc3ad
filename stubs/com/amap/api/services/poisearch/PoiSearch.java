// Stand-in for the AMap SDK (com.amap.api), which the registry doesn't serve. The real search asks
// the vendor's place service; this one knows the single place that the setting
// "amap.stub.location" names (see com.amap.api.location.ConfiguredPlace) and lists it when its
// address contains the keyword (ignoring case and surrounding blanks). It reports on the main
// thread with code 1000 (success), or with code 1901 (invalid parameter) and no result when the
// setting is malformed. The place is the only one there is, so city and paging change nothing.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.ConfiguredPlace;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Locale;

public class PoiSearch {

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_INVALID_PARAMETER = 1901;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int resultCode);

        void onPoiItemSearched(PoiItem item, int resultCode);
    }

    public static class Query {

        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;
        private boolean cityLimit;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() {
            return keyword;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public boolean getCityLimit() {
            return cityLimit;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    private final Context context;
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final OnPoiSearchListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ConfiguredPlace place;
                try {
                    place = ConfiguredPlace.read(context);
                } catch (IllegalArgumentException e) {
                    target.onPoiSearched(null, CODE_INVALID_PARAMETER);
                    return;
                }
                ArrayList<PoiItem> pois = new ArrayList<>();
                if (matches(place.address, query.getQueryString())) {
                    // The id is the setting's name and both title and snippet carry the address,
                    // whereas the place service gives its own place id, the place's name as title
                    // and its address as snippet.
                    pois.add(new PoiItem(ConfiguredPlace.SETTING,
                            new LatLonPoint(place.latitude, place.longitude), place.address, place.address));
                }
                target.onPoiSearched(new PoiResult(pois), CODE_SUCCESS);
            }
        });
    }

    private static boolean matches(String address, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return false;
        }
        return address.toLowerCase(Locale.ROOT).contains(keyword.trim().toLowerCase(Locale.ROOT));
    }
}
