// Stand-in for org.mariotaku.okfaye (the OkFaye client, served by no registry): only what the
// app's WebSocketClient and FayeExtension use. Written from those callers and the Bayeux protocol.
package org.mariotaku.okfaye;

/**
 * Base of the "ext" object sent with every Bayeux message. Subclasses add the fields; a LoganSquare
 * mapper named after the subclass writes them.
 */
public class Extension {
}
