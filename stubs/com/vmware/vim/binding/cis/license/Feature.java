// Stand-in for the License Service binding: a licensed feature (the stand-in server sends none).
package com.vmware.vim.binding.cis.license;

public class Feature {
    private final String id;

    public Feature(String id) { this.id = id; }

    public String getId() { return id; }
}
