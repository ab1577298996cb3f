// Stand-in for the vSphere binding library: a named property with a typed value.
package com.vmware.vim.binding.vmodl;

public class KeyAnyValue {
    private final String key;
    private final Object value;

    public KeyAnyValue(String key, Object value) { this.key = key; this.value = value; }

    public String getKey() { return key; }

    public Object getValue() { return value; }
}
