package com.synetec.coreutils;

/**
 * Utility functions for version comparison. Works with versions containing numbers and dots; ie: 1.12.3, 2.4.0.3
 */
public class VersionUtils {

    /**
     * Wrapper class for version string
     */
    public static class Version {

        /**
         * The version is not checked on construction. compareVersions needs it to match the
         * version pattern, or parseInt throws NumberFormatException.
         */
        private String version;

        /**
         * This constructor represents a new version
         *
         * @param version A valid version string containing numbers and dots
         */
        public Version(String version) {
            this.version = version;
        }

        private boolean isVersionString(final String version) {
            return version != null && version.matches("[0-9]+(\\.[0-9]+)*");
        }

        /**
         * @return true if the given string is a valid version that is newer than this version
         */
        public boolean isOlderThan(String newerVersion) {
            // Only the argument is validated. The result is true when newerVersion is strictly
            // greater, e.g. "1.10" is newer than "1.9".
            return isVersionString(newerVersion) && compareVersions(version, newerVersion) > 0;
        }

        /**
         * Compares two versions.
         *
         * @param version1 version 1 to compare.
         * @param version2 version 2 to compare.
         *
         * @return 1 if version1 is older than version2, -1 if it is newer and 0 if they are equal.
         */
        private int compareVersions(final String version1, final String version2) {
            String[] versions1 = version1.split("\\.");
            String[] versions2 = version2.split("\\.");
            // Missing parts count as 0, so "1.2" equals "1.2.0". Parts above Integer.MAX_VALUE
            // pass the pattern but throw NumberFormatException.
            int length = Math.max(versions1.length, versions2.length);

            for (int i = 0; i < length; i++) {
                int v1 = i < versions1.length ? Integer.parseInt(versions1[i]) : 0;
                int v2 = i < versions2.length ? Integer.parseInt(versions2[i]) : 0;

                // The sign is inverted from compareTo: a positive result means version2 is the
                // greater one.
                if (v1 < v2) return 1;
                if (v1 > v2) return -1;
            }

            return 0;
        }

        @Override
        public String toString() {
            return version;
        }
    }
}
