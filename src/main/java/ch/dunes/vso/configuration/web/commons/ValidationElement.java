package ch.dunes.vso.configuration.web.commons;

public class ValidationElement {
}
