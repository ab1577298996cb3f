// Stand-in for the License Service binding: marker of the binding version a client speaks.
package com.vmware.vim.binding.cis.license.version;

public final class version1 {
    private version1() {
    }
}
