package com.vmware.o11n.security.services;

/** Single sign-on at run time; optional for the SDK. */
public interface ISsoRuntimeService {
}
