// Stand-in for the management bean interface of the outside data-collector toolkit.
package com.ibm.tivoli.itcam.toolkit.ai.management;

public interface IManagementBean
{
}
