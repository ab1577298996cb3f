// Stand-in for the License Service binding: an asset (a licensed server) and the license it uses.
package com.vmware.vim.binding.cis.license;

import java.util.Calendar;

public class Asset {
    private final String id;
    private final Info info;

    public Asset(String id, Info info) { this.id = id; this.info = info; }

    public String getId() { return id; }

    public Info getInfo() { return info; }

    public static class Info {
        private final String name;
        private final Product product;
        private final License license;
        private final boolean inEvaluation;

        public Info(String name, Product product, License license, boolean inEvaluation) {
            this.name = name;
            this.product = product;
            this.license = license;
            this.inEvaluation = inEvaluation;
        }

        public String getName() { return name; }

        public Product getProduct() { return product; }

        public License getLicense() { return license; }

        public boolean isInEvaluation() { return inEvaluation; }
    }

    public static class Product {
        private final Family family;

        public Product(String familyName) { this.family = new Family(familyName); }

        public Family getFamily() { return family; }
    }

    public static class Family {
        private final String name;

        public Family(String name) { this.name = name; }

        public String getName() { return name; }
    }

    public static class License {
        private final LicenseInfo info;

        public License(LicenseInfo info) { this.info = info; }

        public LicenseInfo getInfo() { return info; }
    }

    public static class LicenseInfo {
        private final String name;
        private final Calendar expiration;
        private final LicenseProductRestriction[] restrictions;

        public LicenseInfo(String name, Calendar expiration, LicenseProductRestriction[] restrictions) {
            this.name = name;
            this.expiration = expiration;
            this.restrictions = restrictions;
        }

        public String getName() { return name; }

        public Calendar getExpiration() { return expiration; }

        public LicenseProductRestriction[] getRestrictions() { return restrictions; }
    }
}
