// Stand-in for AMap's ride route answer; the app searches none, it only names the type.
package com.amap.api.services.route;

public class RideRouteResult {
}
