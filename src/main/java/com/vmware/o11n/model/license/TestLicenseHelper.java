/*
 * Declares an empty class with no fields or methods.
 */
package com.vmware.o11n.model.license;

public class TestLicenseHelper{
}
