/*
 * One call hands a module's package file, by name and raw bytes, to the server side, which may
 * refuse it with DunesServerException.
 */
package ch.dunes.model.client;

import ch.dunes.util.DunesServerException;

/** The server side that receives a plug-in's server content (its packages) at installation. */
public interface IVSOFactoryClient {
    void importPackage(String moduleName, String fileName, byte[] content) throws DunesServerException;
}
