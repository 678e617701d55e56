/*
 * Stand-in for com.baidu.mapapi.map.MapPoi of the Baidu map SDK (not served by any registry): a
 * point of interest tapped on the map. The app only names the type (BaiduMap.OnMapClickListener).
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
