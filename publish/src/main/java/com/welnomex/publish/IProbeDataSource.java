/*
 * Source that processes probe data from an input stream and exposes its server name, socket and
 * visitor.
 */
package com.welnomex.publish;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public interface IProbeDataSource
{
	void processData(InputStream in) throws IOException;
	void stopDataSource();
	WasName getWasName();
	Socket getSocket();
	IPsVisitor getPsVisitor();
}
