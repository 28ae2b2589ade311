package app.model;

/**
 * One home-page module of the supplier's shop decoration; AppUtils fills it from the
 * "shopDecoration" JSON (id, check_status, name, sequ, status).
 */
public class ShopDecorationItem {
    public String id;
    public String checkStatus;
    public String name;
    public String sequ;
    public String status;
}
