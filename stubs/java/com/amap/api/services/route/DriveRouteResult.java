// Stand-in for AMap's drive route answer; the app searches none, it only names the type.
package com.amap.api.services.route;

public class DriveRouteResult {
}
