package ch.dunes.vso.sdk.mbean;

/** Management view of the scripting SDK (its name is the SDK's log category). */
public interface ScriptingSDK {
}
