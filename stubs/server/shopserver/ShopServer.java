package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the laundry shop's server (not this project's to rebuild): answers the app's SOAP
 * calls DoAction_APP(arg0 = request code, arg1 = JSON) on /WashProject/WashServicePort, the version
 * check on /api/common/version.html and the uploaded photos' thumbnails on /photos/, on ports 8080
 * and 80, from the data file stubs/server/shop-data.json. Uploads and sent notices live while it
 * runs.
 */
public class ShopServer {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String PHOTO_URL = "http://service.example/photos/";
    private static final int DEFAULT_MAX_PHOTOS = 3;
    private static ShopServer running;

    public JsonObject data;
    public final List<Map<String, String>> notices = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, List<Map<String, String>>> photos = new ConcurrentHashMap<>();
    private final Map<String, byte[]> thumbnails = new ConcurrentHashMap<>();
    private int photoCount;

    /**
     * Starts the server on the first call; every call loads the data file afresh and forgets
     * uploads and notices.
     */
    public static synchronized ShopServer start() throws IOException {
        if (running == null) {
            running = new ShopServer();
            for (int port : new int[]{8080, 80}) {
                HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
                server.createContext("/", running::handle);
                server.start();
            }
        }
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/shop-data.json"), StandardCharsets.UTF_8)) {
            running.data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        running.notices.clear();
        running.photos.clear();
        running.thumbnails.clear();
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Shop server stand-in listening on ports 8080 and 80");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "text/xml;charset=utf-8";
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            if (path.startsWith("/WashProject/")) {
                body = soap(in.readAllBytes()).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/api/common/version")) {
                Map<String, String> version = new LinkedHashMap<>();
                version.put("Version", text(data, "Version"));
                version.put("Url", text(data, "Url"));
                body = reply(1, "", version).getBytes(StandardCharsets.UTF_8);
                type = "application/json;charset=utf-8";
            } else if (path.startsWith("/photos/") && thumbnails.containsKey(path.substring(8))) {
                body = thumbnails.get(path.substring(8));
                type = "image/png";
            } else {
                body = new byte[0];
                status = 404;
            }
        } catch (Exception e) {
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            status = 500;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String soap(byte[] request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
        Node operation = document.getElementsByTagNameNS(ENV, "Body").item(0).getFirstChild();
        while (operation.getNodeType() != Node.ELEMENT_NODE) {
            operation = operation.getNextSibling();
        }
        String code = document.getElementsByTagNameNS("*", "arg0").item(0).getTextContent();
        JsonObject arg = JsonParser.parseString(document.getElementsByTagNameNS("*", "arg1").item(0).getTextContent()).getAsJsonObject();
        String json = answer(code, arg);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"" + ENV + "\"><S:Body>"
                + "<ns2:" + operation.getLocalName() + "Response xmlns:ns2=\"" + operation.getNamespaceURI() + "\"><return>"
                + json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</return></ns2:" + operation.getLocalName() + "Response></S:Body></S:Envelope>";
    }

    private String answer(String code, JsonObject arg) throws IOException {
        switch (code) {
            case "20034": {
                JsonObject user = find("Users", "LoginName", text(arg, "LoginName"));
                if (user == null || !text(user, "PassWord").equals(text(arg, "PassWord"))) {
                    return reply(0, "用户名或密码错误", null);
                }
                Map<String, String> info = new LinkedHashMap<>();
                info.put("ShopID", text(user, "ShopID"));
                info.put("ShopName", text(find("Shops", "ShopID", text(user, "ShopID")), "ShopName"));
                info.put("LoginName", text(user, "LoginName"));
                info.put("Username", text(user, "Username"));
                info.put("Mobile", text(user, "Mobile"));
                return reply(1, "登录成功", info);
            }
            case "20036": {
                JsonObject user = find("Users", "LoginName", text(arg, "LoginName"));
                if (user == null || !text(user, "ShopID").equals(text(arg, "ShopID")) || !user.get("FlawPhoto").getAsBoolean()) {
                    return reply(0, "该账号没有瑕疵拍照权限", null);
                }
                return reply(1, "", new ArrayList<>());
            }
            case "20035": {
                String query = text(arg, "QueryStr");
                List<Map<String, String>> rows = new ArrayList<>();
                for (JsonElement element : data.getAsJsonArray("Orders")) {
                    JsonObject order = element.getAsJsonObject();
                    String custName = text(find("Customers", "Mobile", text(order, "Mobile")), "CustName");
                    boolean matches = query.isEmpty() || text(order, "WashID").contains(query)
                            || custName.contains(query) || text(order, "Mobile").contains(query);
                    if (text(order, "ShopID").equals(text(arg, "QueryShopID")) && matches) {
                        Map<String, String> row = new LinkedHashMap<>();
                        row.put("WashID", text(order, "WashID"));
                        row.put("ClothCount", String.valueOf(garments(text(order, "WashID"), null).size()));
                        row.put("PayMoney", text(order, "PayMoney"));
                        row.put("CustName", custName);
                        row.put("Mobile", text(order, "Mobile"));
                        row.put("Payment", text(order, "Payment"));
                        row.put("WashDate", text(order, "WashDate"));
                        rows.add(row);
                    }
                }
                return reply(1, "", rows);
            }
            case "20037":
                return reply(1, "", garments(text(arg, "WashID"), null));
            case "20038":
                if (text(arg, "WashDetailsID").isEmpty()) {
                    return reply(0, "条形码不能为空", null);
                }
                return reply(1, "", garments(null, text(arg, "WashDetailsID")));
            case "20039": {
                JsonObject shop = find("Shops", "ShopID", text(arg, "ShopID"));
                Map<String, String> info = new LinkedHashMap<>();
                for (String key : new String[]{"FlawServerURL", "FlawImgMaxNum"}) {
                    if (shop != null && shop.has(key)) {
                        info.put(key, text(shop, key));
                    }
                }
                return reply(1, "", info);
            }
            case "20040":
                photos.remove(text(arg, "WashDetailsID"));
                return reply(1, "删除成功", null);
            case "20041":
                return upload(arg);
            case "20042": {
                JsonObject customer = find("Customers", "Mobile", text(arg, "Mobile"));
                if (customer == null || !customer.get("WeChat").getAsBoolean()) {
                    return reply(0, "该客户未关注微信公众号", null);
                }
                Map<String, String> notice = new LinkedHashMap<>();
                for (String key : new String[]{"WashID", "Mobile", "Msg"}) {
                    notice.put(key, text(arg, key));
                }
                notices.add(notice);
                return reply(1, "发送成功", null);
            }
            case "20043": {
                JsonObject order = find("Orders", "WashID", text(arg, "WashID"));
                if (order == null) {
                    return reply(0, "订单不存在", null);
                }
                String custName = text(find("Customers", "Mobile", text(order, "Mobile")), "CustName");
                return reply(1, "尊敬的" + custName + "，您在本店的订单" + text(order, "WashID") + "共"
                        + garments(text(order, "WashID"), null).size() + "件衣物已收到，衣物瑕疵照片已上传，请查看。", null);
            }
            default:
                return reply(0, "未知的请求：" + code, null);
        }
    }

    private synchronized String upload(JsonObject arg) throws IOException {
        String id = text(arg, "WashDetailsID");
        JsonObject garment = find("Garments", "WashDetailsID", id);
        if (garment == null) {
            return reply(0, "衣物不存在", null);
        }
        JsonObject shop = find("Shops", "ShopID", text(find("Orders", "WashID", text(garment, "WashID")), "ShopID"));
        int max = shop != null && shop.has("FlawImgMaxNum") ? Integer.parseInt(text(shop, "FlawImgMaxNum")) : DEFAULT_MAX_PHOTOS;
        List<Map<String, String>> list = photos.computeIfAbsent(id, k -> new ArrayList<>());
        if (list.size() >= max) {
            return reply(0, "该衣物照片已达上限" + max + "张", null);
        }
        Map<String, String> photo = new LinkedHashMap<>();
        photo.put("PhotoLocal", text(arg, "PhotoLocal"));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(text(arg, "ImgStr"))));
        if (image != null) {
            int width = Math.min(160, image.getWidth());
            int height = Math.max(1, image.getHeight() * width / image.getWidth());
            BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = small.createGraphics();
            graphics.drawImage(image, 0, 0, width, height, null);
            graphics.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, "png", out);
            String name = id + "_" + (++photoCount) + ".png";
            thumbnails.put(name, out.toByteArray());
            photo.put("SmallphotoURL", PHOTO_URL + name);
        }
        list.add(photo);
        return reply(1, "上传成功", null);
    }

    private List<Map<String, Object>> garments(String washID, String washDetailsID) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("Garments")) {
            JsonObject garment = element.getAsJsonObject();
            if (text(garment, "WashID").equals(washID) || text(garment, "WashDetailsID").equals(washDetailsID)) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String key : garment.keySet()) {
                    row.put(key, text(garment, key));
                }
                row.put("Mobile", text(find("Orders", "WashID", text(garment, "WashID")), "Mobile"));
                row.put("PhotoURLList", photos.getOrDefault(text(garment, "WashDetailsID"), Collections.<Map<String, String>>emptyList()));
                rows.add(row);
            }
        }
        return rows;
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonElement element : data.getAsJsonArray(table)) {
            if (text(element.getAsJsonObject(), key).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        return object != null && object.has(key) ? object.get(key).getAsString() : "";
    }

    private static String reply(int flag, String msg, Object dataInfo) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("Flag", flag);
        reply.put("Msg", msg);
        if (dataInfo != null) {
            reply.put("DataInfo", dataInfo);
        }
        return new Gson().toJson(reply);
    }
}
