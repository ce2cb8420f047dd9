package com.welnomex.publish;

import java.net.Socket;

public class StandardDataSource_1 extends StandardDataSource
{
	public StandardDataSource_1(ProtocolInitRecord record, Socket socket)
	{
		super(record, socket);
	}
}
