package com.synetec.coreutils.dataflash;

/**
 * A DataRecord instance holds one data entry of DataFlash: the name of its format and its raw
 * fields text, which the format's definition interprets.
 */
class DataRecord implements Record {
    private String name;
    private String fields;

    /**
     * fields keeps the raw text, e.g. "1500, 3.5, 7" for "GPS, 1500, 3.5, 7".
     */
    DataRecord(String name, String fields) {
        this.name = name;
        this.fields = fields;
    }

    public String getName() {
        return name;
    }

    public String getFields() {
        return fields;
    }
}
