package com.welnomex.publish;

import java.net.Socket;

/**
 * Subclass of StandardDataSource that adds nothing; its constructor passes the record and socket
 * up.
 */
public class StandardDataSourceV1 extends StandardDataSource
{
	public StandardDataSourceV1(ProtocolInitRecord record, Socket socket)
	{
		super(record, socket);
	}
}
