package com.synetec.coreutils.dataflash;

/**
 * A FormatRecord instance contains the static definition of an entry in DataFlash. These definitions
 * are used to interpret data entries.
 */
public class FormatRecord implements Record {
    private String name;
    private String fields;
    private String[] fieldNames;

    /**
     * fields keeps the raw text, so "Nf, Name, Value" splits into the three names "Nf", "Name" and
     * "Value".
     */
    public FormatRecord(String name, String fields) {
        this.name = name;
        this.fields = fields;
        this.fieldNames = splitFields(fields);
    }

    private String[] splitFields(String fields) {
        return fields.split("\\,\\s*");
    }

    public String getName() {
        return name;
    }

    public String getFields() {
        return fields;
    }
}
