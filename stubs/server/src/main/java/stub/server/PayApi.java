package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Payment endpoints of the backend stand-in (the payment SDK's server, "/open/sdkpay"): an order's
 * payment details with the dealer's bound cards and a deal token, the Alipay/WeChat QR code with
 * its fee split, the SMS code of a card payment and the card payment itself.
 * State (section "pay"): appKeys, rates (fee rate by method WX/BB/KJ/DEBIT/CREDIT), ksfShare (the
 * part of the fee the company bears), dealers (payee, accounts, fullName, cards), orders (amount,
 * status), tokens (deal token to dealer and order, made here), payments (QR payments made here),
 * sms (SMS orders: the code "sent" and the card), bankSettles: a card payment is settled by the
 * bank only while this is true (false in the data file: nothing is paid unless a test sets it).
 * A refusal carries extra.statusCode, as the app reads it.
 */
public final class PayApi implements Backend.Api {

    private Backend backend;
    private final Random random = new Random();

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        String base = "/open/sdkpay/";
        backend.route(base + "validatePayInfo", call -> payInfo(call, true));
        backend.route(base + "validateAdvancePay", call -> payInfo(call, false));
        backend.route(base + "payForAlipay", call -> qrPay(call, "BB", "alipay"));
        backend.route(base + "payForWeChat", call -> qrPay(call, "WX", "wechat"));
        backend.route(base + "fastPaySms", this::fastPaySms);
        backend.route(base + "fastPay", this::fastPay);
    }

    private JsonObject state() {
        return backend.section("pay");
    }

    static JsonObject refuse(String code, String message) {
        JsonObject reply = Backend.fail(code, message);
        JsonObject extra = new JsonObject();
        extra.addProperty("statusCode", code);
        reply.add("extra", extra);
        return reply;
    }

    /** The dealer of a known appKey, or null. */
    static JsonObject dealer(JsonObject pay, String appKey, String dealerCode) {
        boolean known = false;
        for (JsonElement k : pay.getAsJsonArray("appKeys")) {
            known |= k.getAsString().equals(appKey);
        }
        JsonObject dealers = pay.getAsJsonObject("dealers");
        return known && dealerCode != null && dealers.has(dealerCode) ? dealers.getAsJsonObject(dealerCode) : null;
    }

    /** The deal token's record, or null when the token was never issued. */
    static JsonObject token(JsonObject pay, String dealToken) {
        JsonObject tokens = pay.getAsJsonObject("tokens");
        return dealToken != null && tokens != null && tokens.has(dealToken) ? tokens.getAsJsonObject(dealToken) : null;
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private BigDecimal rate(String method) {
        return state().getAsJsonObject("rates").get(method).getAsBigDecimal();
    }

    private Object payInfo(Backend.Call call, boolean order) {
        JsonObject pay = state();
        JsonObject dealer = dealer(pay, call.param("appKey"), call.param("dealerCode"));
        if (dealer == null) {
            return refuse("E001", "商户信息无效");
        }
        String orderId = call.param("orderId");
        JsonObject orders = pay.getAsJsonObject("orders");
        BigDecimal amount = BigDecimal.ZERO;
        if (order) {
            if (orderId == null || !orders.has(orderId)) {
                return refuse("E002", "订单不存在");
            }
            JsonObject o = orders.getAsJsonObject(orderId);
            if ("paid".equals(o.get("status").getAsString())) {
                return refuse("E003", "订单已支付");
            }
            amount = o.get("amount").getAsBigDecimal();
            String asked = call.param("payAmount");
            if (asked == null || new BigDecimal(asked).compareTo(amount) != 0) {
                return refuse("E004", "支付金额与订单金额不符");
            }
        }
        String dealToken = UUID.randomUUID().toString().replace("-", "");
        JsonObject t = new JsonObject();
        t.addProperty("dealerCode", call.param("dealerCode"));
        t.addProperty("orderId", orderId);
        if (!pay.has("tokens")) {
            pay.add("tokens", new JsonObject());
        }
        pay.getAsJsonObject("tokens").add(dealToken, t);

        JsonObject data = new JsonObject();
        data.addProperty("payee", dealer.get("payee").getAsString());
        data.addProperty("accounts", dealer.get("accounts").getAsString());
        data.addProperty("dealToken", dealToken);
        JsonArray payments = new JsonArray();
        for (String method : new String[] {"WX", "BB", "KJ", "DEBIT", "CREDIT"}) {
            JsonObject p = new JsonObject();
            p.addProperty("orderType", method);
            p.addProperty("payAmount", money(amount));
            p.addProperty("feeAmount", rate(method).multiply(BigDecimal.valueOf(100)).stripTrailingZeros().toPlainString() + "%");
            payments.add(p);
        }
        data.add("payments", payments);
        JsonArray cards = new JsonArray();
        for (JsonElement c : dealer.getAsJsonArray("cards")) {
            JsonObject card = c.getAsJsonObject();
            String num = card.get("cardNum").getAsString();
            JsonObject out = new JsonObject();
            out.addProperty("bankCode", card.get("bankCode").getAsString());
            out.addProperty("cardId", card.get("cardId").getAsString());
            out.addProperty("cardNum", Base64.getEncoder().encodeToString(
                    (num.substring(0, 4) + " **** **** " + num.substring(num.length() - 4)).getBytes(StandardCharsets.UTF_8)));
            out.addProperty("cardType", card.get("cardType").getAsString());
            cards.add(out);
        }
        data.add("kjCards", cards);
        return Backend.ok(data);
    }

    /** The fee split of an amount paid by method: total, company part, dealer part, arrival. */
    private JsonObject fees(BigDecimal amount, String method) {
        BigDecimal total = amount.multiply(rate(method)).setScale(2, RoundingMode.HALF_UP);
        BigDecimal ksf = total.multiply(state().get("ksfShare").getAsBigDecimal()).setScale(2, RoundingMode.HALF_UP);
        BigDecimal jxs = total.subtract(ksf);
        JsonObject f = new JsonObject();
        f.addProperty("ygTotalFee", money(total));
        f.addProperty("ygKsfFee", money(ksf));
        f.addProperty("ygJxsFee", money(jxs));
        f.addProperty("ygArrivalAmount", money(amount.subtract(total)));
        f.addProperty("ygGoodsAmount", money(amount.subtract(jxs)));
        return f;
    }

    private static String later(int minutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    private Object qrPay(Backend.Call call, String method, String channel) throws Exception {
        JsonObject pay = state();
        JsonObject t = token(pay, call.param("dealToken"));
        if (t == null) {
            return refuse("E005", "Invalid Deal Token!");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(call.param("payAmount"));
        } catch (RuntimeException e) {
            return refuse("E006", "支付金额无效");
        }
        String dealerCode = t.get("dealerCode").getAsString();
        JsonObject dealer = pay.getAsJsonObject("dealers").getAsJsonObject(dealerCode);
        String payNo = "QR" + System.currentTimeMillis() + random.nextInt(1000);
        // The QR content is a made-up link under the reserved .example domain, so scanning it pays
        // nothing through either channel.
        String content = "https://qr." + channel + ".example/pay/" + payNo;
        JsonObject record = new JsonObject();
        record.addProperty("payNo", payNo);
        record.addProperty("method", method);
        record.addProperty("orderId", call.param("orderId"));
        record.addProperty("amount", money(amount));
        record.addProperty("remark", call.param("remark"));
        // No channel calls back here, so nothing moves a QR payment past unpaid, and its order
        // keeps its status.
        record.addProperty("status", "unpaid");
        if (!pay.has("payments")) {
            pay.add("payments", new JsonArray());
        }
        pay.getAsJsonArray("payments").add(record);

        JsonObject data = fees(amount, method);
        // The expiry is a fixed 30 minutes after the request, taken from the host clock.
        String overdue = later(30);
        data.addProperty("twoDimensionCode", qrPng(content));
        data.addProperty("overdueDate", overdue);
        data.addProperty("showContents", "请于" + overdue + "前扫码完成支付");
        // The settlement terms are a fixed value, the same for both channels and any dealer.
        data.addProperty("arrivalType", "T+1");
        data.addProperty("dealerFullName", dealer.get("fullName").getAsString());
        data.addProperty("dealerCode", dealerCode);
        return Backend.ok(data);
    }

    /** A QR code of the content, as Base64 PNG. */
    private static String qrPng(String content) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private JsonObject card(JsonObject dealer, String cardId) {
        for (JsonElement c : dealer.getAsJsonArray("cards")) {
            if (c.getAsJsonObject().get("cardId").getAsString().equals(cardId)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private Object fastPaySms(Backend.Call call) {
        JsonObject pay = state();
        JsonObject t = token(pay, call.param("dealToken"));
        if (t == null || !t.get("dealerCode").getAsString().equals(call.param("dealerCode"))) {
            return refuse("E005", "Invalid Deal Token!");
        }
        JsonObject dealer = pay.getAsJsonObject("dealers").getAsJsonObject(t.get("dealerCode").getAsString());
        JsonObject card = card(dealer, call.param("cardId"));
        if (card == null) {
            return refuse("E007", "银行卡不存在");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(call.param("payAmount"));
        } catch (RuntimeException e) {
            return refuse("E006", "支付金额无效");
        }
        String method = "1".equals(card.get("cardType").getAsString()) ? "DEBIT" : "CREDIT";
        String smsOrderId = "SMS" + System.currentTimeMillis() + random.nextInt(1000);
        JsonObject sms = new JsonObject();
        // The code is only written to this section and never sent to the mobile, so a caller of
        // fastPay has to read it from the state here and pass it Base64-encoded.
        sms.addProperty("code", String.format("%06d", random.nextInt(1000000)));
        sms.addProperty("dealToken", call.param("dealToken"));
        sms.addProperty("cardId", call.param("cardId"));
        sms.addProperty("amount", money(amount));
        sms.addProperty("mobile", card.get("mobile").getAsString());
        if (!pay.has("sms")) {
            pay.add("sms", new JsonObject());
        }
        pay.getAsJsonObject("sms").add(smsOrderId, sms);

        JsonObject data = fees(amount, method);
        String mobile = card.get("mobile").getAsString();
        data.addProperty("orderId", smsOrderId);
        data.addProperty("showContents", "验证码已发送至尾号" + mobile.substring(mobile.length() - 4) + "的手机");
        return Backend.ok(data);
    }

    private Object fastPay(Backend.Call call) {
        JsonObject pay = state();
        JsonObject t = token(pay, call.param("dealToken"));
        if (t == null) {
            return refuse("E005", "Invalid Deal Token!");
        }
        String smsOrderId = call.param("orderId");
        JsonObject all = pay.getAsJsonObject("sms");
        JsonObject sms = all != null && smsOrderId != null && all.has(smsOrderId) ? all.getAsJsonObject(smsOrderId) : null;
        if (sms == null || !sms.get("dealToken").getAsString().equals(call.param("dealToken"))
                || !sms.get("cardId").getAsString().equals(call.param("cardId"))) {
            return refuse("E008", "短信订单不存在");
        }
        String code;
        try {
            code = new String(Base64.getDecoder().decode(call.param("code")), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = "";
        }
        if (!code.equals(sms.get("code").getAsString())) {
            return refuse("E009", "短信验证码错误");
        }
        all.remove(smsOrderId);
        // No bank is asked. The flag alone decides, and by this point the SMS order has already
        // been removed, so a refused charge needs a fresh fastPaySms call.
        if (!pay.get("bankSettles").getAsBoolean()) {
            return refuse("E010", "银行扣款未成功，订单未支付");
        }
        String orderId = t.has("orderId") && !t.get("orderId").isJsonNull() ? t.get("orderId").getAsString() : null;
        JsonObject orders = pay.getAsJsonObject("orders");
        if (orderId != null && orders.has(orderId)) {
            orders.getAsJsonObject(orderId).addProperty("status", "paid");
        }
        JsonObject reply = Backend.ok(null);
        reply.addProperty("message", "支付成功");
        return reply;
    }
}
