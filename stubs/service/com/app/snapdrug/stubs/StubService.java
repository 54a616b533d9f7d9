/*
 * Stand-in for the shop's web service, which is not to be had here: a small HTTP server on this
 * machine's loopback, at the address the app's service_url setting names. It keeps customers,
 * addresses and orders in memory and computes every reply from the request and what it holds; its
 * FAQs, testimonials and served pincodes come from stub-data.json beside it. Order images are
 * served back at /images/<orderId>.jpg. Tests and the start (start/) run it in their own process.
 */
package com.app.snapdrug.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubService {

    // The app's service_response_type, service_response_msg and service_response_success values.
    static final String STATUS = "status", MESSAGE = "message", SUCCESS = "success", FAILURE = "failure";

    private static StubService running;

    private final JSONObject data;
    private final Map<String, JSONObject> customers = new LinkedHashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    private int nextId = 1;

    /**
     * Starts the service at the given address once in this process; later calls reuse it.
     */
    public static synchronized void start(String serviceUrl) throws IOException {
        if (running != null) {
            return;
        }
        URI uri = URI.create(serviceUrl);
        StubService service = new StubService();
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        } catch (BindException alreadyRunning) {
            // Another copy of this class in the same process (another Robolectric sandbox) serves it.
            running = service;
            return;
        }
        server.createContext(uri.getPath(), service::handlePost);
        server.createContext("/images/", service::handleImage);
        server.start();
        running = service;
    }

    private StubService() throws IOException {
        try (InputStream in = StubService.class.getResourceAsStream("/stub-data.json")) {
            data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void handlePost(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            synchronized (this) {
                reply = answer(request, "http://" + exchange.getRequestHeaders().getFirst("Host"));
            }
        } catch (JSONException e) {
            reply = failure("Bad request: " + e.getMessage());
        }
        send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        byte[] image;
        synchronized (this) {
            image = images.get(name.replace(".jpg", ""));
        }
        if (image == null) {
            send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "image/jpeg", image);
        }
    }

    private JSONObject answer(JSONObject request, String base) throws JSONException {
        String msg = request.optString("msg");
        switch (msg) {
            case "Login": return login(request);
            case "Register": return register(request);
            case "ForgetPassword": return forgetPassword(request);
            case "ChangePassword": return changePassword(request);
            case "InsertUpdateAddress": return insertUpdateAddress(request);
            case "PlaceOrder": return placeOrder(request);
            case "TrackOrder": return trackOrder(request, base);
            case "CancelOrder": return cancelOrder(request);
            case "Testimonial": return testimonials(request);
            case "Faq": return success("FAQs").put("questionanswer", data.getJSONArray("faqs"));
            case "DeliveryAreas": return deliveryAreas(request);
            case "UpdateAccount": return updateAccount(request);
            case "SignOut": return signOut(request);
            default: return failure("Unknown operation: " + msg);
        }
    }

    private JSONObject login(JSONObject request) throws JSONException {
        JSONObject customer = byEmail(request.getString("emailId"));
        if (customer == null || !customer.getString("password").equals(request.getString("password"))) {
            return failure("Wrong email address or password.");
        }
        customer.put("deviceToken", request.optString("deviceToken"));
        JSONObject bill = customer.optJSONObject("billAddress");
        JSONObject delivery = customer.optJSONObject("deliveryAddress");
        return success("Welcome back, " + customer.getString("first_name") + ".")
                .put("logindata", profile(customer))
                .put("billAddress", bill == null ? "" : address(bill, false))
                .put("deliveryAddress", delivery == null ? "" : address(delivery, true));
    }

    private JSONObject register(JSONObject request) throws JSONException {
        String email = request.getString("email");
        if (byEmail(email) != null) {
            return failure("An account with " + email + " already exists.");
        }
        JSONObject customer = new JSONObject()
                .put("customerId", String.valueOf(nextId++))
                .put("first_name", request.getString("firstName"))
                .put("last_name", request.getString("lastName"))
                .put("email", email)
                .put("dob", request.getString("dob"))
                .put("phone", request.getString("phone"))
                .put("password", request.getString("password"))
                .put("deviceToken", request.optString("deviceToken"));
        customers.put(customer.getString("customerId"), customer);
        return success("Your account has been created.").put("getCustomerData", profile(customer));
    }

    private JSONObject forgetPassword(JSONObject request) throws JSONException {
        String email = request.getString("email");
        if (byEmail(email) == null) {
            return failure("No account is registered with " + email + ".");
        }
        return success("Instructions to reset your password have been sent to " + email + ".");
    }

    private JSONObject changePassword(JSONObject request) throws JSONException {
        JSONObject customer = customers.get(request.getString("customerId"));
        if (customer == null) {
            return failure("Please sign in again.");
        }
        if (!customer.getString("password").equals(request.getString("oldPassword"))) {
            return failure("Your old password is wrong.");
        }
        customer.put("password", request.getString("newPassword"));
        return success("Your password has been changed.");
    }

    private JSONObject insertUpdateAddress(JSONObject request) throws JSONException {
        JSONObject customer = customers.get(request.getString("customerId"));
        if (customer == null) {
            return failure("Please sign in again.");
        }
        JSONArray addresses = request.getJSONArray("address");
        for (int i = 0; i < addresses.length(); i++) {
            JSONObject address = addresses.getJSONObject(i);
            String type = address.getString("addressType");
            JSONObject old = customer.optJSONObject(type);
            address.put("id", old == null ? String.valueOf(nextId++) : old.getString("id"));
            customer.put(type, address);
        }
        JSONObject delivery = customer.optJSONObject("deliveryAddress");
        if (delivery == null) {
            return failure("Please give a delivery address.");
        }
        return success("Your addresses have been saved.").put("id", delivery.getString("id"));
    }

    private JSONObject placeOrder(JSONObject request) throws JSONException {
        JSONObject customer = customers.get(request.getString("customerId"));
        if (customer == null) {
            return failure("Please sign in again.");
        }
        JSONObject delivery = customer.optJSONObject("deliveryAddress");
        if (delivery == null || !delivery.getString("id").equals(request.getString("addressId"))) {
            return failure("Please confirm your delivery address.");
        }
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(request.getString("imageData"));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            return failure("Please upload a prescription image.");
        }
        String orderId = String.valueOf(nextId++);
        orders.add(0, new JSONObject()
                .put("order_id", orderId)
                .put("customerId", customer.getString("customerId"))
                .put("date", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()))
                .put("status", "Order placed")
                .put("status_id", "1"));
        images.put(orderId, image);
        return success("Your order has been placed.").put("orderId", orderId);
    }

    /**
     * Up to 10 of the customer's orders, newest first, from the 1-based startNo.
     */
    private JSONObject trackOrder(JSONObject request, String base) throws JSONException {
        String customerId = request.getString("customerId");
        if (!customers.containsKey(customerId)) {
            return failure("Please sign in again.");
        }
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject order : orders) {
            if (order.getString("customerId").equals(customerId)) {
                mine.add(order);
            }
        }
        JSONArray page = new JSONArray();
        for (JSONObject order : page(mine, request.getInt("startNo"))) {
            page.put(new JSONObject(order.toString())
                    .put("prescrip_img", base + "/images/" + order.getString("order_id") + ".jpg"));
        }
        return success(page.length() + " orders").put("orderdata", page);
    }

    private JSONObject cancelOrder(JSONObject request) throws JSONException {
        for (JSONObject order : orders) {
            if (order.getString("order_id").equals(request.getString("orderId"))
                    && order.getString("customerId").equals(request.getString("customerId"))) {
                String statusId = order.getString("status_id");
                if (!statusId.equals("1") && !statusId.equals("2")) {
                    return failure("This order can no longer be cancelled.");
                }
                order.put("status", "Cancelled").put("status_id", "5");
                return success("Your order has been cancelled.");
            }
        }
        return failure("No such order.");
    }

    private JSONObject testimonials(JSONObject request) throws JSONException {
        JSONArray all = data.getJSONArray("testimonials");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            list.add(new JSONObject(all.getJSONObject(i).toString()).put("rowid", String.valueOf(i + 1)));
        }
        return success("Testimonials").put("testimonial", new JSONArray(page(list, request.getInt("startNo"))));
    }

    private JSONObject deliveryAreas(JSONObject request) throws JSONException {
        String pincode = request.getString("pincode").trim();
        JSONArray served = data.getJSONArray("pincodes");
        for (int i = 0; i < served.length(); i++) {
            if (served.getString(i).equals(pincode)) {
                return success("We deliver to " + pincode + ".");
            }
        }
        return failure("Sorry, we do not deliver to " + pincode + " yet.");
    }

    private JSONObject updateAccount(JSONObject request) throws JSONException {
        JSONObject customer = customers.get(request.getString("customerId"));
        if (customer == null) {
            return failure("Please sign in again.");
        }
        customer.put("first_name", request.getString("firstName"))
                .put("last_name", request.getString("lastName"))
                .put("dob", request.getString("dob"))
                .put("phone", request.getString("phone"));
        return success("Your account has been updated.");
    }

    private JSONObject signOut(JSONObject request) throws JSONException {
        JSONObject customer = customers.get(request.getString("customerId"));
        if (customer == null) {
            return failure("You are not signed in.");
        }
        customer.remove("deviceToken");
        return success("You have signed out.");
    }

    private static <T> List<T> page(List<T> list, int startNo) {
        int from = Math.min(Math.max(startNo - 1, 0), list.size());
        return list.subList(from, Math.min(from + 10, list.size()));
    }

    private JSONObject byEmail(String email) throws JSONException {
        for (JSONObject customer : customers.values()) {
            if (customer.getString("email").equalsIgnoreCase(email.trim())) {
                return customer;
            }
        }
        return null;
    }

    private static JSONObject profile(JSONObject customer) throws JSONException {
        JSONObject profile = new JSONObject();
        for (String key : new String[]{"customerId", "first_name", "last_name", "email", "dob", "phone"}) {
            profile.put(key, customer.getString(key));
        }
        return profile;
    }

    private static JSONObject address(JSONObject stored, boolean withId) throws JSONException {
        JSONObject address = new JSONObject()
                .put("addressType", stored.getString("addressType"))
                .put("customer_address", stored.getString("customerAddress"))
                .put("customer_city", stored.getString("customerCity"))
                .put("customer_state", stored.getString("customerState"))
                .put("customer_pincode", stored.getString("customerPincode"));
        return withId ? address.put("id", stored.getString("id")) : address;
    }

    private static JSONObject success(String message) throws JSONException {
        return new JSONObject().put(STATUS, SUCCESS).put(MESSAGE, message);
    }

    private static JSONObject failure(String message) {
        try {
            return new JSONObject().put(STATUS, FAILURE).put(MESSAGE, message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
