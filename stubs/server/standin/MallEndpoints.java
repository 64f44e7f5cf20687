/*
 * Stand-in for the vendor's cloud API endpoints of the points mall (goods, orders paid with points)
 * and of the users' shipping addresses, answering from Store.mall in the envelope that
 * NetworkThread.commit parses.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

class MallEndpoints {

    private final Store store;
    private final Mall mall;

    MallEndpoints(Store store) {
        this.store = store;
        this.mall = store.mall;
    }

    void register(CloudServer server) {
        server.form("ESTCloud_IT_getgoodslist", new CloudServer.FormEndpoint() {
            @Override
            public JsonElement handle(Map<String, String> params) throws CloudServer.Failure {
                JsonArray rows = new JsonArray();
                for (Mall.Goods item : mall.goodsPage(number(params, "page"), number(params, "pageSize"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("exchangeId", item.exchangeId);
                    row.addProperty("goodsId", item.goodsId);
                    row.addProperty("goodsName", item.goodsName);
                    row.addProperty("img", item.images.isEmpty() ? null : item.images.get(0));
                    row.addProperty("point", String.valueOf(item.point));
                    row.addProperty("sellPrice", item.sellPrice);
                    row.addProperty("store", String.valueOf(item.store));
                    rows.add(row);
                }
                return rows;
            }
        });
        server.form("ESTCloud_IT_getgoods", new CloudServer.FormEndpoint() {
            @Override
            public JsonElement handle(Map<String, String> params) throws CloudServer.Failure {
                Mall.Goods item = mall.goods(params.get("exchangeId"));
                JsonObject data = new JsonObject();
                data.addProperty("store", String.valueOf(item.store));
                data.addProperty("content", Base64.getEncoder().encodeToString(
                        item.content.getBytes(StandardCharsets.UTF_8)));
                JsonArray images = new JsonArray();
                for (int i = 0; i < item.images.size(); i++) {
                    JsonObject image = new JsonObject();
                    image.addProperty("img", item.images.get(i));
                    image.addProperty("is_default", i == 0 ? 1 : 0);
                    images.add(image);
                }
                data.add("imgList", images);
                return data;
            }
        });
        server.form("ESTCloud_IT_getaddrlist", new CloudServer.FormEndpoint() {
            @Override
            public JsonElement handle(Map<String, String> params) throws CloudServer.Failure {
                return CloudServer.GSON.toJsonTree(mall.addresses(account(params).userId));
            }
        });
        server.form("ESTCloud_IT_editaddr", new CloudServer.FormEndpoint() {
            @Override
            public JsonElement handle(Map<String, String> params) throws CloudServer.Failure {
                Mall.Address values = new Mall.Address();
                values.userId = account(params).userId;
                values.addrId = CloudServer.required(params, "addrId");
                values.acceptName = CloudServer.required(params, "acceptName");
                values.mobile = CloudServer.required(params, "mobile");
                values.province = String.valueOf(number(params, "province"));
                values.city = String.valueOf(number(params, "city"));
                values.area = String.valueOf(number(params, "area"));
                values.address = CloudServer.required(params, "address");
                values.isDefault = params.get("default");
                return CloudServer.GSON.toJsonTree(mall.saveAddress(values));
            }
        });
        // the user's addresses that are left
        server.form("ESTCloud_IT_deladdr", new CloudServer.FormEndpoint() {
            @Override
            public JsonElement handle(Map<String, String> params) throws CloudServer.Failure {
                String userId = account(params).userId;
                mall.deleteAddress(userId, CloudServer.required(params, "addrId"));
                return CloudServer.GSON.toJsonTree(mall.addresses(userId));
            }
        });
        server.form("ESTCloud_IT_addorder", new CloudServer.FormEndpoint() {
            @Override
            public JsonElement handle(Map<String, String> params) throws CloudServer.Failure {
                List<Mall.Line> lines = new ArrayList<Mall.Line>();
                try {
                    for (JsonElement element : JsonParser.parseString(CloudServer.required(params, "goodsList"))
                            .getAsJsonArray()) {
                        Mall.Line line = new Mall.Line();
                        line.exchangeId = CloudServer.string(element.getAsJsonObject(), "exchangeId");
                        line.count = CloudServer.string(element.getAsJsonObject(), "count");
                        lines.add(line);
                    }
                } catch (RuntimeException e) {
                    throw new CloudServer.Failure("goodsList is not a JSON list of goods");
                }
                Mall.Order order = mall.addOrder(account(params), CloudServer.required(params, "addrId"), lines,
                        params.get("payType"), params.get("distribution"));
                JsonObject data = new JsonObject();
                data.addProperty("orderId", order.orderId);
                return data;
            }
        });
        server.form("ESTCloud_IT_payorder", new CloudServer.FormEndpoint() {
            @Override
            public JsonElement handle(Map<String, String> params) throws CloudServer.Failure {
                Mall.Order order = mall.payOrder(number(params, "orderId"));
                JsonObject data = new JsonObject();
                data.addProperty("orderId", order.orderId);
                return data;
            }
        });
        server.form("ESTCloud_IT_getorderlist", new CloudServer.FormEndpoint() {
            @Override
            public JsonElement handle(Map<String, String> params) throws CloudServer.Failure {
                return CloudServer.GSON.toJsonTree(
                        mall.orders(account(params).userId, number(params, "page"), number(params, "pageSize")));
            }
        });
    }

    private Store.Account account(Map<String, String> params) throws CloudServer.Failure {
        Store.Account account = store.accountById(CloudServer.required(params, "userId"));
        if (account == null) {
            throw new CloudServer.Failure("user does not exist");
        }
        return account;
    }

    private static int number(Map<String, String> params, String name) throws CloudServer.Failure {
        try {
            return Integer.parseInt(CloudServer.required(params, name));
        } catch (NumberFormatException e) {
            throw new CloudServer.Failure(name + " must be a number");
        }
    }
}
