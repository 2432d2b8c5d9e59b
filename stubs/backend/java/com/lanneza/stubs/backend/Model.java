// Stand-in for the app's backend web service, not the real one: the records the stand-in keeps in memory.
package com.lanneza.stubs.backend;

import java.util.ArrayList;
import java.util.List;

/**
 * Records kept by {@link BackendServer}. Non-transient fields are what the JSON answers carry
 * (serialized with snake_case names); transient fields are internal bookkeeping.
 */
public final class Model {
    private Model() {
    }

    /** Shape of /backend-seed.json. */
    static final class Seed {
        String adminKey;
        Admin admin;
        List<City> cities;
        List<Category> categories;
    }

    static final class City {
        int id;
        String name;
        List<Area> areas;
    }

    static final class Area {
        int id;
        String name;
    }

    static final class Category {
        int id;
        String name;
        String image;
        List<Provider> providers;
    }

    static final class Provider {
        int id;
        String name;
        String address;
        String image;
    }

    static final class Admin {
        int id;
        String name;
        String image;
    }

    public static final class User {
        int id;
        String firstName, lastName, email, phone, areaId, image, gender, apiToken;
        transient String password, type;

        public int getId() { return id; }
        public String getFirstName() { return firstName; }
        public String getLastName() { return lastName; }
        public String getEmail() { return email; }
        public String getPhone() { return phone; }
        public String getAreaId() { return areaId; }
        public String getImage() { return image; }
        public String getGender() { return gender; }
        public String getApiToken() { return apiToken; }
        public String getPassword() { return password; }
        public String getType() { return type; }
    }

    public static final class Item {
        Integer demandId;
        String title;

        public Integer getDemandId() { return demandId; }
        public String getTitle() { return title; }
    }

    public static final class Request {
        int id;
        String note, image;
        int status;
        String price, priceAfterDiscount, fawryNumber;
        Integer adminId;
        List<Item> items = new ArrayList<>();
        transient int userId, providerId;
        transient String name, phone, answerImage;
        transient List<Payment> payments = new ArrayList<>();

        public int getId() { return id; }
        public String getNote() { return note; }
        /** The image the user uploaded with the request. */
        public String getImage() { return image; }
        public int getStatus() { return status; }
        public String getPrice() { return price; }
        public String getPriceAfterDiscount() { return priceAfterDiscount; }
        public String getFawryNumber() { return fawryNumber; }
        public Integer getAdminId() { return adminId; }
        public List<Item> getItems() { return new ArrayList<>(items); }
        public int getUserId() { return userId; }
        public int getProviderId() { return providerId; }
        public String getName() { return name; }
        public String getPhone() { return phone; }
        /** The answer image the admin set at status 4, or null. */
        public String getAnswerImage() { return answerImage; }
        public List<Payment> getPayments() { return new ArrayList<>(payments); }
    }

    public static final class Message {
        transient int requestId;
        transient boolean fromAdmin;
        Integer userId;
        int type;
        String message;

        public int getRequestId() { return requestId; }
        public boolean isFromAdmin() { return fromAdmin; }
        public Integer getUserId() { return userId; }
        /** 1 = text, 2 = image (message is then the stored file's relative path). */
        public int getType() { return type; }
        public String getMessage() { return message; }
    }

    public static final class Payment {
        int requestId, userId;
        String transactionId, amount, type, image;

        public int getRequestId() { return requestId; }
        public int getUserId() { return userId; }
        public String getTransactionId() { return transactionId; }
        public String getAmount() { return amount; }
        /** "1" = receipt image, "2" = card. */
        public String getType() { return type; }
        public String getImage() { return image; }
    }

    public static final class ContactMessage {
        int userId;
        String email, phone, subject, message;

        public int getUserId() { return userId; }
        public String getEmail() { return email; }
        public String getPhone() { return phone; }
        public String getSubject() { return subject; }
        public String getMessage() { return message; }
    }

    public static final class Notification {
        transient int userId;
        String title, body, createdAt;

        public int getUserId() { return userId; }
        public String getTitle() { return title; }
        public String getBody() { return body; }
        public String getCreatedAt() { return createdAt; }
    }
}
