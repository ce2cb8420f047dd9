// Stand-in for the request mapper interface of the outside data-collector toolkit.
package com.ibm.tivoli.itcam.toolkit.ai.requestmapper.config;

public interface IRequestMapperContextEngine
{
}
