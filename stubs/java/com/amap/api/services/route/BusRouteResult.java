// Stand-in for AMap's bus route answer; the app searches none, it only names the type.
package com.amap.api.services.route;

public class BusRouteResult {
}
