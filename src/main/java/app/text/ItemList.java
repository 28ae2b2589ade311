/*
 * Narrows ItemCollection with lookup of an ItemElement by index or by name.
 */
package app.text;

public interface ItemList extends ItemCollection {
    @Override
    ItemElement get(int index);

    ItemElement get(String name);
}
