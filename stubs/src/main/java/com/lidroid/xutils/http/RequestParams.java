/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the request parameters
 * the app collects. Only the query-string parameters it uses are kept, in order.
 */
package com.lidroid.xutils.http;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestParams {

    private final List<Map.Entry<String, String>> queryStringParams = new ArrayList<>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new AbstractMap.SimpleImmutableEntry<>(name, value));
    }

    public List<Map.Entry<String, String>> getQueryStringParams() {
        return queryStringParams;
    }
}
