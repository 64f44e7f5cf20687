package com.elnolor.ecosphere.xianbot.entity;

import java.util.List;

/**
 * The whole region table (provinces, cities and areas in one flat list) under the key ds.
 * Rows are linked through parent_id; provinces have parent_id 0.
 */
public class AddressList {
    private List<AddressInfo> ds;

    public List<AddressInfo> getDs() {
        return ds;
    }

    /**
     * The field names are read by reflection (ListUtils, AddressChoiceProvincesActivity), so they
     * stay as they are.
     */
    public class AddressInfo {
        public int area_id;
        public String area_name;
        public int parent_id;
    }
}
