/*
 * Stand-in for the points mall's data behind the vendor's cloud API: the goods on sale with their
 * stock (seeded from goods.json beside the accounts seed file), each user's shipping addresses,
 * and the orders that users pay with the points of their Member (Store.members).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Mall {

    public static class Goods {
        public String exchangeId;
        public String goodsId;
        public String goodsName;
        public int point;
        public String sellPrice;
        // stock
        public int store;
        // the description, plain text
        public String content;
        // picture URLs, the main picture first
        public List<String> images;
    }

    public static class Address {
        public String addrId;
        public String userId;
        public String acceptName;
        public String mobile;
        public String province;
        public String city;
        public String area;
        public String address;
        @SerializedName("default")
        public String isDefault;
    }

    /** One kind of goods in an order, as it was when ordered. */
    public static class Line {
        public String goodsId;
        public String goodsName;
        public String img;
        public String point;
        public String sellPrice;
        public String count;
        public transient String exchangeId;
    }

    public static class Order {
        public int orderId;
        public String userId;
        public String createTime;
        // index into the app's distributionArr: 0 not shipped, 1 shipped, 2 received
        public String distributionStatus = "0";
        // points for the whole order
        public String point;
        public String payType;
        public List<Line> goodsList = new ArrayList<Line>();
        public transient String addrId;
        public transient String distribution;
        public transient boolean paid;
    }

    /** Seed file layout. */
    private static class Seed {
        List<Goods> goods;
    }

    private final Store store;
    // exchangeId -> goods, in the seed's order
    public final Map<String, Goods> goods = new LinkedHashMap<String, Goods>();
    public final List<Address> addresses = new ArrayList<Address>();
    // in the order placed
    public final List<Order> orders = new ArrayList<Order>();
    private int nextAddrId = 1;
    private int nextOrderId = 10001;

    Mall(Store store, String path) {
        this.store = store;
        try {
            Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8);
            try {
                Seed seed = new Gson().fromJson(reader, Seed.class);
                if (seed != null && seed.goods != null) {
                    for (Goods item : seed.goods) {
                        goods.put(item.exchangeId, item);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("can not read " + path, e);
        }
    }

    /** goods.json in the directory of the accounts seed file (system property standin.accounts). */
    static String seedPath() {
        File accounts = new File(System.getProperty("standin.accounts", "stubs/server/accounts.json"));
        return new File(accounts.getAbsoluteFile().getParentFile(), "goods.json").getPath();
    }

    /** Page page (from 1) of pageSize items of list, empty past its end. */
    static <T> List<T> page(List<T> list, int page, int pageSize) {
        int from = Math.max(page - 1, 0) * pageSize;
        return from >= list.size() ? new ArrayList<T>()
                : new ArrayList<T>(list.subList(from, Math.min(from + pageSize, list.size())));
    }

    public synchronized List<Goods> goodsPage(int page, int pageSize) {
        return page(new ArrayList<Goods>(goods.values()), page, pageSize);
    }

    public synchronized Goods goods(String exchangeId) throws CloudServer.Failure {
        Goods item = exchangeId == null ? null : goods.get(exchangeId);
        if (item == null) {
            throw new CloudServer.Failure("goods do not exist");
        }
        return item;
    }

    public synchronized List<Address> addresses(String userId) {
        List<Address> list = new ArrayList<Address>();
        for (Address address : addresses) {
            if (address.userId.equals(userId)) {
                list.add(address);
            }
        }
        return list;
    }

    public synchronized Address address(String userId, String addrId) throws CloudServer.Failure {
        for (Address address : addresses) {
            if (address.userId.equals(userId) && address.addrId.equals(addrId)) {
                return address;
            }
        }
        throw new CloudServer.Failure("address does not exist");
    }

    /**
     * Stores a new address (addrId "0") or changes one of the user's; a new default address takes
     * the flag from the user's others.
     */
    public synchronized Address saveAddress(Address values) throws CloudServer.Failure {
        Address address;
        if ("0".equals(values.addrId)) {
            address = new Address();
            address.addrId = String.valueOf(nextAddrId++);
            address.userId = values.userId;
            addresses.add(address);
        } else {
            address = address(values.userId, values.addrId);
        }
        address.acceptName = values.acceptName;
        address.mobile = values.mobile;
        address.province = values.province;
        address.city = values.city;
        address.area = values.area;
        address.address = values.address;
        address.isDefault = "1".equals(values.isDefault) ? "1" : "0";
        if ("1".equals(address.isDefault)) {
            for (Address other : addresses(values.userId)) {
                if (other != address) {
                    other.isDefault = "0";
                }
            }
        }
        return address;
    }

    public synchronized void deleteAddress(String userId, String addrId) throws CloudServer.Failure {
        addresses.remove(address(userId, addrId));
    }

    /** Records an unpaid order of the given lines (exchangeId and count set) to one of the user's addresses. */
    public synchronized Order addOrder(Store.Account account, String addrId, List<Line> lines, String payType,
                                       String distribution) throws CloudServer.Failure {
        address(account.userId, addrId);
        if (lines == null || lines.isEmpty()) {
            throw new CloudServer.Failure("the order has no goods");
        }
        Order order = new Order();
        order.userId = account.userId;
        order.addrId = addrId;
        order.payType = payType;
        order.distribution = distribution;
        for (Line wanted : lines) {
            Goods item = goods(wanted.exchangeId);
            int count = count(wanted.count);
            Line line = new Line();
            line.exchangeId = item.exchangeId;
            line.goodsId = item.goodsId;
            line.goodsName = item.goodsName;
            line.img = item.images.isEmpty() ? null : item.images.get(0);
            line.point = String.valueOf(item.point);
            line.sellPrice = item.sellPrice;
            line.count = String.valueOf(count);
            order.goodsList.add(line);
        }
        order.point = String.valueOf(check(order));
        order.orderId = nextOrderId++;
        order.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        orders.add(order);
        return order;
    }

    /** Pays an unpaid order with its user's points: the stock and the points go down. */
    public synchronized Order payOrder(int orderId) throws CloudServer.Failure {
        Order order = null;
        for (Order placed : orders) {
            if (placed.orderId == orderId) {
                order = placed;
            }
        }
        if (order == null) {
            throw new CloudServer.Failure("order does not exist");
        }
        if (order.paid) {
            throw new CloudServer.Failure("order has been paid");
        }
        synchronized (store) {
            int points = check(order);
            for (Line line : order.goodsList) {
                goods.get(line.exchangeId).store -= Integer.parseInt(line.count);
            }
            Member member = store.members.get(order.userId);
            member.point -= points;
            Member.Record record = new Member.Record();
            record.atime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            record.point_value = String.valueOf(-points);
            record.prompt = "Points mall order " + order.orderId;
            member.records.add(record);
        }
        order.paid = true;
        return order;
    }

    /** The points the order costs, if its goods are in stock and the user has the points. */
    private int check(Order order) throws CloudServer.Failure {
        int points = 0;
        for (Line line : order.goodsList) {
            int count = Integer.parseInt(line.count);
            if (goods.get(line.exchangeId).store < count) {
                throw new CloudServer.Failure(line.goodsName + " is out of stock");
            }
            points += count * Integer.parseInt(line.point);
        }
        Member member;
        synchronized (store) {
            member = store.members.get(order.userId);
        }
        if (member == null || member.point < points) {
            throw new CloudServer.Failure("Not enough points");
        }
        return points;
    }

    private static int count(String count) throws CloudServer.Failure {
        try {
            int n = Integer.parseInt(count);
            if (n > 0) {
                return n;
            }
        } catch (NumberFormatException e) {
            // falls through to the failure below
        }
        throw new CloudServer.Failure("count must be a positive number");
    }

    /** The user's paid orders, newest first. */
    public synchronized List<Order> orders(String userId, int page, int pageSize) {
        List<Order> list = new ArrayList<Order>();
        for (Order order : orders) {
            if (order.paid && order.userId.equals(userId)) {
                list.add(0, order);
            }
        }
        return page(list, page, pageSize);
    }
}
