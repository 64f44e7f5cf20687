/*
 * Gson-parsed reply that adds one payload field, data, to what BaseReply holds; the nested classes
 * give the shapes that payload can take. fromJson is the entry point: the caller names the payload
 * class, and Gson fills data with an instance of it. Getmemberbasic and FamilyInfo can be copied
 * and compared by value, both through the shared null-aware same helper, while the other nested
 * classes only hold fields.
 */
package com.elnolor.ecosphere.xianbot.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Reply whose data object type is chosen at parse time through the class passed to fromJson.
 */
public class CommonReply<T> extends BaseReply implements Serializable {
    private static final long serialVersionUID = 1L;
    private T data;

    public T getData() {
        return data;
    }

    /**
     * Type erasure leaves T unknown at runtime, so Gson is given the Type that
     * CommonListReply.type returns for CommonReply.class and clazz, and that Type decides how data
     * is built. A new Gson is made on each call, so nothing carries over between parses.
     */
    public static <T> CommonReply<T> fromJson(String json, Class<T> clazz) {
        Type objectType = CommonListReply.type(CommonReply.class, clazz);
        return new Gson().fromJson(json, objectType);
    }

    public class Getuserinfo {
        public String userId;
        public String userName;
        public String password;
        public String mobile;
        public String level;
        public String point;
        public String exp;
        public int signed;
        public String point_add;
        public String usernameChanged;
    }

    public class Getpassword {
        public String passStr;
        public String userId;
    }

    public class Getmemberbasic implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        public String trueName;
        public String sex;
        public String birthday;
        public String province;
        public String city;
        public String area;
        public String contactAddr;
        public String email;

        @Override
        public Getmemberbasic clone() {
            try {
                // Object.clone copies each field reference; every field is a String, which cannot
                // change, so the copy and the original never affect each other. The catch cannot
                // run because the class implements Cloneable.
                return (Getmemberbasic) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof CommonReply.Getmemberbasic)) {
                return false;
            }
            CommonReply.Getmemberbasic b = (CommonReply.Getmemberbasic) o;
            // Two nulls count as equal here, so a reply with no email still equals a clone of
            // itself.
            return same(trueName, b.trueName) && same(sex, b.sex) && same(birthday, b.birthday)
                    && same(province, b.province) && same(city, b.city) && same(area, b.area)
                    && same(contactAddr, b.contactAddr) && same(email, b.email);
        }

        @Override
        public int hashCode() {
            // Hashes the same eight fields that equals compares; Arrays.hashCode accepts null
            // elements, so two objects that are equal under same() also get the same hash.
            return java.util.Arrays.hashCode(new Object[] { trueName, sex, birthday, province, city, area,
                    contactAddr, email });
        }
    }

    public class FamilyInfo implements Cloneable {
        public String familyArea;
        public String hasPet;
        public String hasChild;
        public String webTime;

        @Override
        public FamilyInfo clone() {
            try {
                return (FamilyInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof CommonReply.FamilyInfo)) {
                return false;
            }
            CommonReply.FamilyInfo f = (CommonReply.FamilyInfo) o;
            return same(familyArea, f.familyArea) && same(hasPet, f.hasPet) && same(hasChild, f.hasChild)
                    && same(webTime, f.webTime);
        }

        @Override
        public int hashCode() {
            return java.util.Arrays.hashCode(new Object[] { familyArea, hasPet, hasChild, webTime });
        }
    }

    public class ProductDetail {
        public String store;
        /** Base64 of the description text. */
        public String content;
        public List<ImgList> imgList;

        public class ImgList {
            public String img;
            /** 1 marks the main picture. */
            public int is_default;
        }
    }

    /**
     * String equality that accepts nulls, shared by both equals methods: same(null, null) is true,
     * same(null, "x") and same("x", null) are false, and otherwise String.equals decides.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
