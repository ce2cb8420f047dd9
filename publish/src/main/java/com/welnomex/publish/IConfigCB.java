/*
 * Callback given a changed configuration key and value; IPmi registers one with Configurator.
 */
package com.welnomex.publish;

public interface IConfigCB
{
	void updateProperty(String key, String value);
}
