// Stand-in for the vSphere binding library: reference to a server-side managed object.
package com.vmware.vim.binding.vmodl;

/**
 * Holds only the value, whereas the vSphere binding's reference also carries the managed object's
 * type.
 */
public class ManagedObjectReference {
    private final String value;

    public ManagedObjectReference(String value) { this.value = value; }

    public String getValue() { return value; }
}
