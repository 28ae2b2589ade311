/*
 * Holds two strings, a data value and a symbol, with plain getters and setters and no checks.
 */
package com.wellavan.dhcloud.module.main.bean;

public class AssetVal {
    private String  data;
    private String  symbol;

    public String getData() {
        return data;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
