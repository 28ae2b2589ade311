package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Main screen endpoints of the backend stand-in: the home modules (banners and the pop-up advert,
 * notices, menus (those of section "login"), the four promotions, shop window, hot products by page, assets), the badge and
 * coupon counts, the price filter (strategy and the user's saved choice), menu click logging,
 * scan-code checks, the QR scan login, and whether the account may use the app under the chosen
 * supplier (its row's noProductUids in section "login").
 * State (section "main"): unreadMessages (uid to count), banners, popAdverts, informs, orders (status toSend, toReceive,
 * toSign), vouchers, products, showcase, promotions, promotionPages, assets, assetValues,
 * priceRangeField and linkages, userFields (uid to the saved option ids), qrLogins (QR code to
 * "waiting" or the uid that confirmed it), scanCodes and menuClicks. Everything is answered for
 * the supplier chosen in the caller's session.
 */
public final class MainApi implements Backend.Api {

    private Backend backend;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        String pd = "/biz/std_mendian/pd/client/v1/";
        backend.route("/biz/std_mendian/notice/client/v1/queryNotices.action", this::banners);
        backend.route("/biz/std_mendian/notice/client/v1/queryInforms.action", this::informs);
        // the menus are those the chosen supplier answers with (section "login")
        backend.route("/login/clientCheckMenuInfo.action", call -> withSupplier(call, s -> Backend.ok(backend.section("login").get("menus"))));
        backend.route("/client/menu/clickLog.action", this::menuClick);
        backend.route("/message/checkUnread.action", this::unread);
        backend.route("/user/availableProductDef.action", call -> withSupplier(call, s -> Backend.ok(String.valueOf(
                !s.has("noProductUids") || !s.getAsJsonArray("noProductUids").contains(LoginApi.session(backend, call).get("uid"))))));
        backend.route(pd + "queryMinPriceProducts.action", call -> promotions(call, "minPrice", "min_price_id"));
        backend.route(pd + "queryFullDiscounts.action", call -> promotions(call, "fullDiscounts", "promotion_id"));
        backend.route(pd + "queryMzPromotions.action", call -> promotions(call, "mzPromotions", "promotion_id"));
        backend.route(pd + "queryZhPromotions.action", call -> promotions(call, "zhPromotions", "promotion_id"));
        backend.route(pd + "queryHotPds.action", this::hotProducts);
        backend.route(pd + "queryPds.action", this::productsById);
        backend.route("/emsvr/showcase/goods/queryShowcaseGoods.action", this::showcase);
        backend.route("/std_mendian/shop/decoation/queryShowMyCapitals.action", this::assets);
        for (JsonElement asset : state().getAsJsonArray("assets")) {
            String url = asset.getAsJsonObject().get("url").getAsString();
            if (!url.isEmpty()) {
                backend.route(url, call -> assetValue(call, asset.getAsJsonObject()));
            }
        }
        backend.route("/biz/std_mendian/order/client/v1/countWaitSend.action", call -> orderCount(call, "toSend"));
        backend.route("/biz/std_mendian/order/client/v1/countWaitReceive.action", call -> orderCount(call, "toReceive"));
        backend.route("/biz/std_mendian/mine/client/v1/countWaitSign.action", call -> orderCount(call, "toSign"));
        backend.route("/biz/std_mendian/mine/client/v1/getOwnerCanReceiveVoucherCount.action", this::voucherCount);
        backend.route("/biz/dms/strategytype/queryUserFieldSetLog.action", this::strategy);
        backend.route("/biz/dms/strategytype/saveUserFieldSetLog.action", this::saveUserField);
        backend.route("/biz/std_mendian/scan/client/v1/checkCode.action", this::checkCode);
        backend.route("/login/qrcodeLoginScan.action", this::qrLogin);
    }

    private interface SupplierRoute {
        Object handle(JsonObject supplier) throws Exception;
    }

    private JsonObject state() {
        return backend.section("main");
    }

    /** Runs the route for the caller's chosen supplier; without a session it refuses. */
    private Object withSupplier(Backend.Call call, SupplierRoute route) throws Exception {
        JsonObject supplier = LoginApi.chosenSupplier(backend, call);
        if (supplier == null) {
            return Backend.fail("401", "not logged in");
        }
        return route.handle(supplier);
    }

    private static boolean ofSupplier(JsonElement row, JsonObject supplier) {
        return row.getAsJsonObject().get("supplierId").getAsString().equals(supplier.get("supplierId").getAsString());
    }

    private static int intParam(Backend.Call call, String name, int fallback) {
        String value = call.param(name);
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private JsonObject product(String pdId) {
        for (JsonElement product : state().getAsJsonArray("products")) {
            if (product.getAsJsonObject().get("pd_id").getAsString().equals(pdId)) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }

    private Object banners(Backend.Call call) throws Exception {
        return withSupplier(call, supplier -> {
            JsonObject data = new JsonObject();
            JsonArray notices = new JsonArray();
            for (JsonElement banner : state().getAsJsonArray("banners")) {
                if (ofSupplier(banner, supplier)) {
                    notices.add(banner);
                }
            }
            data.add("notices", notices);
            for (JsonElement advert : state().getAsJsonArray("popAdverts")) {
                if (ofSupplier(advert, supplier)) {
                    data.add("popAdvert", advert);
                }
            }
            return Backend.ok(data);
        });
    }

    private Object informs(Backend.Call call) throws Exception {
        return withSupplier(call, supplier -> {
            int rows = intParam(call, "rows", 10);
            // The app asks for page 0 here: pages count from 0 and from 1 alike.
            int page = Math.max(0, intParam(call, "page", 1) - 1);
            JsonArray all = new JsonArray();
            for (JsonElement inform : state().getAsJsonArray("informs")) {
                if (ofSupplier(inform, supplier)) {
                    all.add(inform);
                }
            }
            JsonObject data = new JsonObject();
            data.add("informs", slice(all, page, rows));
            data.add("emsvrLogUrl", state().get("noticeLogo"));
            return Backend.ok(data);
        });
    }

    private static JsonArray slice(JsonArray all, int page, int rows) {
        JsonArray part = new JsonArray();
        for (int i = page * rows; i < all.size() && i < (page + 1) * rows; i++) {
            part.add(all.get(i));
        }
        return part;
    }

    private synchronized Object menuClick(Backend.Call call) {
        JsonObject click = new JsonObject();
        String id = call.param("menuId") != null ? call.param("menuId") : call.param("id");
        if (id == null) {
            return Backend.fail("0", "menuId is missing");
        }
        click.addProperty("id", id);
        click.addProperty("pop_type", call.param("pop_type"));
        state().getAsJsonArray("menuClicks").add(click);
        return Backend.ok(null);
    }

    private Object unread(Backend.Call call) {
        JsonObject reply = Backend.ok(null);
        JsonObject session = LoginApi.session(backend, call);
        JsonObject unread = state().getAsJsonObject("unreadMessages");
        String uid = session == null ? null : session.get("uid").getAsString();
        reply.addProperty("exist", uid != null && unread.has(uid) && unread.get(uid).getAsInt() > 0);
        return reply;
    }

    /** One promotion list with its products filled in from the product rows. */
    private Object promotions(Backend.Call call, String kind, String idField) throws Exception {
        return withSupplier(call, supplier -> {
            if (call.param("supplyId") == null || !call.param("supplyId").equals(supplier.get("supplierId").getAsString())) {
                return Backend.fail("0", "supplyId does not match the chosen supplier");
            }
            JsonArray list = new JsonArray();
            for (JsonElement row : state().getAsJsonObject("promotions").getAsJsonArray(kind)) {
                if (!ofSupplier(row, supplier)) {
                    continue;
                }
                JsonObject promotion = row.getAsJsonObject().deepCopy();
                if (promotion.has("products")) {
                    JsonArray products = new JsonArray();
                    for (JsonElement pdId : promotion.getAsJsonArray("products")) {
                        products.add(product(pdId.getAsString()));
                    }
                    promotion.add("products", products);
                }
                list.add(promotion);
            }
            JsonObject data = state().getAsJsonObject("promotionPages").deepCopy();
            data.add(kind, list);
            data.addProperty("promotion_type", kind);
            data.addProperty("server_time", String.valueOf(System.currentTimeMillis()));
            return Backend.ok(data);
        });
    }

    private Object hotProducts(Backend.Call call) throws Exception {
        return withSupplier(call, supplier -> {
            JsonArray hot = new JsonArray();
            for (JsonElement product : state().getAsJsonArray("products")) {
                if (ofSupplier(product, supplier) && product.getAsJsonObject().get("hot").getAsBoolean()) {
                    hot.add(product);
                }
            }
            JsonObject data = new JsonObject();
            data.add("products", slice(hot, Math.max(0, intParam(call, "page", 1) - 1), intParam(call, "rows", 10)));
            data.add("detailUrl", state().getAsJsonObject("promotionPages").get("pd_detailUrl"));
            return Backend.ok(data);
        });
    }

    private Object productsById(Backend.Call call) throws Exception {
        return withSupplier(call, supplier -> {
            JsonArray products = new JsonArray();
            String ids = call.param("pdIds");
            for (String id : ids == null ? new String[0] : ids.split(",")) {
                JsonObject product = product(id.trim());
                if (product != null && ofSupplier(product, supplier)) {
                    products.add(product);
                }
            }
            JsonObject data = new JsonObject();
            data.add("products", slice(products, Math.max(0, intParam(call, "page", 1) - 1), intParam(call, "rows", 100)));
            return Backend.ok(data);
        });
    }

    private Object showcase(Backend.Call call) throws Exception {
        return withSupplier(call, supplier -> {
            JsonArray goods = new JsonArray();
            for (JsonElement row : state().getAsJsonArray("showcase")) {
                if (ofSupplier(row, supplier)) {
                    for (JsonElement id : row.getAsJsonObject().getAsJsonArray("goods")) {
                        JsonObject item = new JsonObject();
                        item.add("goods_id", id);
                        goods.add(item);
                    }
                }
            }
            return Backend.ok(goods);
        });
    }

    private Object assets(Backend.Call call) throws Exception {
        return withSupplier(call, supplier -> {
            JsonArray list = new JsonArray();
            for (JsonElement asset : state().getAsJsonArray("assets")) {
                JsonObject item = new JsonObject();
                for (String field : new String[]{"filterName", "link", "url"}) {
                    item.add(field, asset.getAsJsonObject().get(field));
                }
                list.add(item);
            }
            return Backend.ok(list);
        });
    }

    private Object assetValue(Backend.Call call, JsonObject asset) throws Exception {
        JsonObject session = LoginApi.session(backend, call);
        return withSupplier(call, supplier -> {
            String value = "0";
            for (JsonElement row : state().getAsJsonArray("assetValues")) {
                JsonObject values = row.getAsJsonObject();
                if (ofSupplier(row, supplier) && values.get("uid").getAsLong() == session.get("uid").getAsLong()
                        && values.has(asset.get("key").getAsString())) {
                    value = values.get(asset.get("key").getAsString()).getAsString();
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("data", value);
            data.add("symbol", asset.get("symbol"));
            return Backend.ok(data);
        });
    }

    /** A count of the caller's orders with that status, as the top-level "data". */
    private Object orderCount(Backend.Call call, String status) throws Exception {
        JsonObject session = LoginApi.session(backend, call);
        return withSupplier(call, supplier -> {
            int count = 0;
            for (JsonElement order : state().getAsJsonArray("orders")) {
                JsonObject row = order.getAsJsonObject();
                if (ofSupplier(order, supplier) && row.get("uid").getAsLong() == session.get("uid").getAsLong()
                        && row.get("status").getAsString().equals(status)) {
                    count++;
                }
            }
            return Backend.ok(count);
        });
    }

    /** The number of vouchers not yet received, as the top-level "data", and their picture. */
    private Object voucherCount(Backend.Call call) throws Exception {
        return withSupplier(call, supplier -> {
            int count = 0;
            String picture = "";
            for (JsonElement voucher : state().getAsJsonArray("vouchers")) {
                if (ofSupplier(voucher, supplier) && !voucher.getAsJsonObject().get("received").getAsBoolean()) {
                    count++;
                    picture = voucher.getAsJsonObject().get("picture").getAsString();
                }
            }
            JsonObject reply = Backend.ok(String.valueOf(count));
            reply.addProperty("pic_url", picture);
            return reply;
        });
    }

    private JsonObject savedFields(Backend.Call call) {
        JsonObject session = LoginApi.session(backend, call);
        String uid = session.get("uid").getAsString();
        JsonObject userFields = state().getAsJsonObject("userFields");
        if (!userFields.has(uid)) {
            userFields.add(uid, new JsonObject());
        }
        return userFields.getAsJsonObject(uid);
    }

    private static String optionName(JsonObject field, String id) {
        for (JsonElement option : field.getAsJsonArray("options")) {
            if (option.getAsJsonObject().get("id").getAsString().equals(id)) {
                return option.getAsJsonObject().get("name").getAsString();
            }
        }
        return null;
    }

    /** The filter fields with the user's saved (or first) option as default, and the linkages. */
    private synchronized Object strategy(Backend.Call call) throws Exception {
        return withSupplier(call, supplier -> {
            JsonObject saved = savedFields(call);
            JsonArray fields = new JsonArray();
            for (JsonElement row : state().getAsJsonArray("priceRangeField")) {
                JsonObject field = row.getAsJsonObject().deepCopy();
                String code = field.get("filter_code").getAsString();
                String id = saved.has(code) ? saved.get(code).getAsString()
                        : field.getAsJsonArray("options").get(0).getAsJsonObject().get("id").getAsString();
                field.addProperty("default_id", id);
                field.addProperty("default_value", optionName(field, id));
                fields.add(field);
            }
            JsonObject linkages = new JsonObject();
            if (fields.size() > 1) {
                JsonObject first = fields.get(0).getAsJsonObject();
                JsonObject second = fields.get(1).getAsJsonObject();
                JsonObject byOption = new JsonObject();
                for (Map.Entry<String, JsonElement> link : state().getAsJsonObject("linkages").entrySet()) {
                    JsonArray options = new JsonArray();
                    for (JsonElement id : link.getValue().getAsJsonArray()) {
                        JsonObject option = new JsonObject();
                        option.add("id", id);
                        option.addProperty("name", optionName(second, id.getAsString()));
                        option.addProperty("visible", "true");
                        options.add(option);
                    }
                    JsonObject linked = new JsonObject();
                    linked.add("code", second.get("filter_code"));
                    linked.add("options", options);
                    JsonArray list = new JsonArray();
                    list.add(linked);
                    byOption.add(link.getKey(), list);
                }
                linkages.add(first.get("filter_code").getAsString(), byOption);
            }
            JsonObject data = new JsonObject();
            data.add("priceRangeField", fields);
            data.add("linkagesHashMap", linkages);
            return Backend.ok(data);
        });
    }

    /**
     * Saves the user's choice: every option must exist in its field, and a second choice must be
     * linked to the first (code 15424 otherwise, the strategy having changed under the user).
     */
    private synchronized Object saveUserField(Backend.Call call) throws Exception {
        return withSupplier(call, supplier -> {
            JsonObject body = call.json();
            JsonObject values = body == null ? null : body.getAsJsonObject("optionValues");
            if (values == null || values.size() == 0) {
                return Backend.fail("0", "optionValues is missing");
            }
            JsonArray fields = state().getAsJsonArray("priceRangeField");
            for (Map.Entry<String, JsonElement> value : values.entrySet()) {
                JsonObject field = null;
                for (JsonElement row : fields) {
                    if (row.getAsJsonObject().get("filter_code").getAsString().equals(value.getKey())) {
                        field = row.getAsJsonObject();
                    }
                }
                if (field == null || optionName(field, value.getValue().getAsString()) == null) {
                    return Backend.fail("15424", "筛选条件已变更，请重新选择");
                }
            }
            if (fields.size() > 1) {
                String first = fields.get(0).getAsJsonObject().get("filter_code").getAsString();
                String second = fields.get(1).getAsJsonObject().get("filter_code").getAsString();
                if (values.has(first) && values.has(second)) {
                    JsonArray linked = state().getAsJsonObject("linkages").getAsJsonArray(values.get(first).getAsString());
                    if (linked != null && !linked.contains(values.get(second))) {
                        return Backend.fail("15424", "筛选条件已变更，请重新选择");
                    }
                }
            }
            JsonObject saved = savedFields(call);
            for (Map.Entry<String, JsonElement> value : values.entrySet()) {
                saved.add(value.getKey(), value.getValue());
            }
            return Backend.ok(saved.toString());
        });
    }

    /** Checks a scanned code against the product codes: resultCode "0" and the product row when known. */
    private Object checkCode(Backend.Call call) throws Exception {
        return withSupplier(call, supplier -> {
            // the continuous scanner's two versions name the code scanCode and scan_code
            String code = call.param("scanCode") != null ? call.param("scanCode") : call.param("scan_code");
            JsonObject result = new JsonObject();
            result.addProperty("resultCode", "1");
            result.addProperty("resultMsg", "未找到商品: " + code);
            for (JsonElement row : state().getAsJsonArray("scanCodes")) {
                JsonObject product = product(row.getAsJsonObject().get("pd_id").getAsString());
                if (row.getAsJsonObject().get("code").getAsString().equals(code) && product != null && ofSupplier(product, supplier)) {
                    result = product.deepCopy();
                    result.addProperty("scanCode", code);
                    result.addProperty("resultCode", "0");
                    result.addProperty("resultMsg", "");
                }
            }
            JsonObject reply = Backend.ok(result);
            // the older scanner reads the answer's status as statusCode, "0" meaning answered
            reply.addProperty("statusCode", "0");
            return reply;
        });
    }

    /** Confirms a waiting login QR code for the caller; an unknown or used code fails. */
    private synchronized Object qrLogin(Backend.Call call) {
        JsonObject session = LoginApi.session(backend, call);
        if (session == null) {
            return Backend.fail("401", "not logged in");
        }
        JsonObject codes = state().getAsJsonObject("qrLogins");
        String code = call.param("qrCode");
        if (code == null || !codes.has(code) || !"waiting".equals(codes.get(code).getAsString())) {
            return Backend.fail("0", "二维码已失效");
        }
        codes.add(code, session.get("uid"));
        return Backend.ok(null);
    }
}
