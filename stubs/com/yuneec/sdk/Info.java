// Stand-in for the drone maker's SDK: the drone is a device that is not rebuilt here.
// Info returns the product and version held in its public static fields; they start empty
// (null names, zero version numbers) until a run or test sets what the drone reports.
package com.yuneec.sdk;

public final class Info {

    /** Returned by getProduct(); a run or test sets it to play the drone. */
    public static volatile Product product = new Product();

    /** Returned by getVersion(); a run or test sets it to play the drone. */
    public static volatile Version version = new Version();

    private Info() {
    }

    public static Product getProduct() {
        return product;
    }

    public static Version getVersion() {
        return version;
    }

    public static class Product {
        public String vendorName;
        public String productName;

        public Product() {
        }
    }

    public static class Version {
        public int autopilotSoftwareVendorMajor;
        public int autopilotSoftwareVendorMinor;
        public int autopilotSoftwareVendorPatch;

        public Version() {
        }
    }
}
