// Stand-in for AMap's reverse geocoding answer; the app reads nothing from it.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
