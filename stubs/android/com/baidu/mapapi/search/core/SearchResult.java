/*
 * Stand-in for com.baidu.mapapi.search.core.SearchResult of the Baidu map SDK (not served by any
 * registry): the outcome of a search of the geocoding web service.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error;
}
