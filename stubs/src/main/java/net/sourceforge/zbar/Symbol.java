// Stand-in for ZBar's Java binding (net.sourceforge.zbar): one decoded symbol.
package net.sourceforge.zbar;

public class Symbol {
    private final String data;
    private final String type;

    Symbol(String data, String type) {
        this.data = data;
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public String getTypeName() {
        return type;
    }
}
