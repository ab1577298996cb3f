package ch.dunes.model.type;

/** Context of a conversion of SDK objects; handed through the SDK calls unchanged. */
public class ConvertorContext {
}
