package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * Loan endpoints of the backend stand-in ("/open/sdkpay/loan"): the finance products and whether
 * the dealer's onboarding is complete, a loan for an order, the dealer's information (certificates,
 * region), the province/city/district lists, saving the region, a certificate, the onboarding,
 * and the dealer's loans.
 * State (section "loan"): regions (provinces with cities with districts), products, dealers
 * (dealerName, noComplete letters L/R/E of the sections still missing, complete, the certificate
 * fields, the region codes, loans). The appKey and deal token are those of section "pay".
 */
public final class LoanApi implements Backend.Api {

    private Backend backend;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        String base = "/open/sdkpay/loan/";
        backend.route(base + "listAllFinanceProduct", call -> withDealer(call, this::products));
        backend.route(base + "wangShangLoanWithSDK", call -> withDealer(call, d -> loan(call, d)));
        backend.route(base + "loadDealerMain", call -> withDealer(call, this::dealerMain));
        backend.route(base + "listProvince", call -> withDealer(call, d -> Backend.ok(list(regions()))));
        backend.route(base + "listCity", call -> withDealer(call, d -> children(call.param("regionCode"), "cities")));
        backend.route(base + "listDistrict", call -> withDealer(call, d -> children(call.param("regionCode"), "districts")));
        backend.route(base + "upload/region", call -> withDealer(call, d -> region(call, d)));
        backend.route(base + "upload/cerInfo", call -> withDealer(call, d -> certificate(call, d)));
        backend.route(base + "saveDealerMeanInfo", call -> withDealer(call, this::save));
        backend.route(base + "listMyloan", call -> withDealer(call, d -> Backend.ok(d.getAsJsonArray("loans"))));
    }

    private interface DealerRoute {
        Object handle(JsonObject dealer) throws Exception;
    }

    private Object withDealer(Backend.Call call, DealerRoute route) throws Exception {
        JsonObject dealers = backend.section("loan").getAsJsonObject("dealers");
        String code = call.param("dealerCode");
        if (PayApi.dealer(backend.section("pay"), call.param("appKey"), code) == null || !dealers.has(code)) {
            return PayApi.refuse("E001", "商户信息无效");
        }
        return route.handle(dealers.getAsJsonObject(code));
    }

    private JsonArray regions() {
        return backend.section("loan").getAsJsonArray("regions");
    }

    private static JsonArray list(JsonArray regions) {
        JsonArray out = new JsonArray();
        for (JsonElement r : regions) {
            JsonObject item = new JsonObject();
            item.addProperty("regionCode", r.getAsJsonObject().get("code").getAsString());
            item.addProperty("regionName", r.getAsJsonObject().get("name").getAsString());
            out.add(item);
        }
        return out;
    }

    private static JsonObject find(JsonArray regions, String code) {
        if (regions != null && code != null) {
            for (JsonElement r : regions) {
                if (r.getAsJsonObject().get("code").getAsString().equals(code)) {
                    return r.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The cities of a province or the districts of a city. */
    private Object children(String code, String kind) {
        JsonObject parent = kind.equals("cities") ? find(regions(), code) : null;
        if (kind.equals("districts")) {
            for (JsonElement p : regions()) {
                JsonObject city = find(p.getAsJsonObject().getAsJsonArray("cities"), code);
                parent = city != null ? city : parent;
            }
        }
        if (parent == null) {
            return PayApi.refuse("E102", "区域不存在");
        }
        return Backend.ok(list(parent.getAsJsonArray(kind)));
    }

    private Object products(JsonObject dealer) {
        JsonArray data = new JsonArray();
        for (JsonElement p : backend.section("loan").getAsJsonArray("products")) {
            JsonObject item = new JsonObject();
            item.addProperty("financeStatus", p.getAsJsonObject().get("financeStatus").getAsString());
            item.addProperty("productId", p.getAsJsonObject().get("productId").getAsString());
            data.add(item);
        }
        JsonObject reply = Backend.ok(data);
        JsonObject extra = new JsonObject();
        extra.addProperty("complete", dealer.get("complete").getAsBoolean());
        reply.add("extra", extra);
        return reply;
    }

    private Object loan(Backend.Call call, JsonObject dealer) {
        if (PayApi.token(backend.section("pay"), call.param("dealToken")) == null) {
            return PayApi.refuse("E005", "Invalid Deal Token!");
        }
        if (!dealer.get("complete").getAsBoolean()) {
            return PayApi.refuse("E103", "经销商尚未完成开户");
        }
        JsonObject product = null;
        for (JsonElement p : backend.section("loan").getAsJsonArray("products")) {
            if (p.getAsJsonObject().get("financeStatus").getAsString().equals(call.param("financeStatus"))) {
                product = p.getAsJsonObject();
            }
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(call.param("amount"));
        } catch (RuntimeException e) {
            return PayApi.refuse("E006", "金额无效");
        }
        if (product == null) {
            return PayApi.refuse("E104", "金融产品不存在");
        }
        JsonArray loans = dealer.getAsJsonArray("loans");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis();
        String debitNumber = "JK" + call.param("dealerCode") + (loans.size() + 1);
        JsonObject loan = new JsonObject();
        loan.addProperty("debitNumber", debitNumber);
        loan.addProperty("productId", product.get("productId").getAsString());
        loan.addProperty("productName", product.get("productName").getAsString());
        loan.addProperty("imgUrl", product.get("imgUrl").getAsString());
        loan.addProperty("loanAmount", amount.setScale(2).toPlainString());
        loan.addProperty("loanStartDate", day.format(new Date(now)));
        loan.addProperty("loanEndDate", day.format(new Date(now + product.get("days").getAsLong() * 86400000L)));
        loan.addProperty("orderId", call.param("orderId"));
        loans.add(loan);
        JsonObject data = new JsonObject();
        data.addProperty("twoDimensionCode", "https://loanpay.example/open/loanH5?debitNumber=" + debitNumber);
        data.addProperty("overdueDate", loan.get("loanEndDate").getAsString());
        data.addProperty("srcAmount", loan.get("loanAmount").getAsString());
        data.addProperty("orderId", call.param("orderId"));
        return Backend.ok(data);
    }

    private Object dealerMain(JsonObject dealer) {
        JsonObject data = new JsonObject();
        for (String f : new String[] {"dealerName", "noComplete", "certTypeLeg", "certCodeLeg", "custNameLeg", "certTypeReal",
                "certCodeReal", "custNameReal", "custMobile", "enterName", "licNo", "enterCustName"}) {
            data.addProperty(f, dealer.has(f) ? dealer.get(f).getAsString() : "");
        }
        JsonObject province = find(regions(), str(dealer, "provincesCode"));
        JsonObject city = province == null ? null : find(province.getAsJsonArray("cities"), str(dealer, "cityCode"));
        JsonObject district = city == null ? null : find(city.getAsJsonArray("districts"), str(dealer, "districtCode"));
        data.addProperty("provincesCode", province == null ? "" : province.get("code").getAsString());
        data.addProperty("provincesName", province == null ? "" : province.get("name").getAsString());
        data.addProperty("cityCode", city == null ? "" : city.get("code").getAsString());
        data.addProperty("cityName", city == null ? "" : city.get("name").getAsString());
        data.addProperty("districtCode", district == null ? "" : district.get("code").getAsString());
        data.addProperty("districtName", district == null ? "" : district.get("name").getAsString());
        return Backend.ok(data);
    }

    private static String str(JsonObject o, String f) {
        return o.has(f) ? o.get(f).getAsString() : "";
    }

    private Object region(Backend.Call call, JsonObject dealer) {
        String p = call.param("provincesCode");
        String c = call.param("cityCode");
        String d = call.param("districtCode");
        JsonObject province = find(regions(), p);
        JsonObject city = province == null ? null : find(province.getAsJsonArray("cities"), c);
        if (province == null || (c != null && !c.isEmpty() && city == null)
                || (d != null && !d.isEmpty() && (city == null || find(city.getAsJsonArray("districts"), d) == null))) {
            return PayApi.refuse("E102", "区域不存在");
        }
        dealer.addProperty("provincesCode", p);
        dealer.addProperty("cityCode", c == null ? "" : c);
        dealer.addProperty("districtCode", d == null ? "" : d);
        return Backend.ok(null);
    }

    private static String decoded(Backend.Call call, String name) {
        String v = call.param(name);
        try {
            return v == null ? "" : new String(Base64.getDecoder().decode(v), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private Object certificate(Backend.Call call, JsonObject dealer) {
        String type = String.valueOf(call.param("type"));
        String[] fields;
        switch (type) {
            case "L":
                fields = new String[] {"certTypeLeg", "certCodeLeg", "custNameLeg"};
                break;
            case "R":
                fields = new String[] {"certTypeReal", "certCodeReal", "custNameReal"};
                break;
            case "E":
                fields = new String[] {"enterName", "licNo", "enterCustName"};
                break;
            default:
                return PayApi.refuse("E105", "证件类型无效");
        }
        String[] values = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = decoded(call, fields[i]);
            if (values[i].isEmpty()) {
                return PayApi.refuse("E106", "证件信息不完整");
            }
        }
        if (!type.equals("E") && values[1].length() != 18) {
            return PayApi.refuse("E107", "身份证号码无效");
        }
        String reason = call.param("reasonForLice");
        if (type.equals("R") && !str(dealer, "certCodeReal").isEmpty() && (reason == null || reason.trim().isEmpty())) {
            return PayApi.refuse("E108", "请填写修改原因");
        }
        for (int i = 0; i < fields.length; i++) {
            dealer.addProperty(fields[i], values[i]);
        }
        dealer.addProperty("noComplete", str(dealer, "noComplete").replace(type, ""));
        return Backend.ok(null);
    }

    private Object save(JsonObject dealer) {
        if (str(dealer, "noComplete").contains("L")) {
            return PayApi.refuse("E109", "法人信息未上传");
        }
        if (str(dealer, "provincesCode").isEmpty()) {
            return PayApi.refuse("E110", "未选择所在区域");
        }
        dealer.addProperty("complete", true);
        return Backend.ok(null);
    }
}
