// Stand-in for the vSphere binding library: client stub of a vCenter's license assignment manager.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

public class LicenseAssignmentManager {
    private final Client client;
    private final ManagedObjectReference ref;

    public LicenseAssignmentManager(Client client, ManagedObjectReference ref) {
        this.client = client;
        this.ref = ref;
    }

    public FeatureLicenseAvailability[] isFeatureAvailable(EntityFeaturePair[] pairs) {
        Properties args = new Properties();
        args.setProperty("count", String.valueOf(pairs.length));
        for (int i = 0; i < pairs.length; i++) {
            args.setProperty(i + ".entityId", String.valueOf(pairs[i].entityId));
            args.setProperty(i + ".feature", String.valueOf(pairs[i].feature));
        }
        Properties r = client.invoke(ref, "isFeatureAvailable", args);
        FeatureLicenseAvailability[] result = new FeatureLicenseAvailability[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            result[i] = new FeatureLicenseAvailability(Boolean.parseBoolean(r.getProperty(i + ".licensed")));
        }
        return result;
    }

    public LicenseAssignment[] queryAssignedLicenses(String entityId) {
        Properties args = new Properties();
        if (entityId != null) {
            args.setProperty("entityId", entityId);
        }
        Properties r = client.invoke(ref, "queryAssignedLicenses", args);
        LicenseAssignment[] result = new LicenseAssignment[Integer.parseInt(r.getProperty("count", "0"))];
        for (int i = 0; i < result.length; i++) {
            String prefix = i + ".prop.";
            List<KeyAnyValue> props = new ArrayList<>();
            for (String k : r.stringPropertyNames()) {
                if (k.startsWith(prefix)) {
                    props.add(new KeyAnyValue(k.substring(prefix.length()), value(r.getProperty(k))));
                }
            }
            result[i] = new LicenseAssignment(new LicenseManager.LicenseInfo(r.getProperty(i + ".licenseKey"),
                    r.getProperty(i + ".name"), props.toArray(new KeyAnyValue[0])));
        }
        return result;
    }

    /** Wire values are "long:n", "date:yyyy-MM-dd" or plain text. */
    private static Object value(String v) {
        if (v.startsWith("long:")) {
            return Long.valueOf(v.substring(5));
        }
        if (v.startsWith("date:")) {
            // A date value arrives as a bare day and becomes midnight in this JVM's default zone
            // here, whereas the vSphere API sends such properties as full dateTime values with
            // their own time and zone.
            return GregorianCalendar.from(LocalDate.parse(v.substring(5)).atStartOfDay(ZoneId.systemDefault()));
        }
        return v;
    }

    public static class EntityFeaturePair {
        private String entityId;
        private String feature;

        public void setEntityId(String entityId) { this.entityId = entityId; }

        public void setFeature(String feature) { this.feature = feature; }
    }

    public static class FeatureLicenseAvailability {
        private final boolean licensed;

        public FeatureLicenseAvailability(boolean licensed) { this.licensed = licensed; }

        public boolean isLicensed() { return licensed; }
    }

    public static class LicenseAssignment {
        private final LicenseManager.LicenseInfo assignedLicense;

        public LicenseAssignment(LicenseManager.LicenseInfo assignedLicense) { this.assignedLicense = assignedLicense; }

        public LicenseManager.LicenseInfo getAssignedLicense() { return assignedLicense; }
    }
}
