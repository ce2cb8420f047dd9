/*
 * Supplies the Archive Agent's log message texts as a Java resource bundle keyed by message ID.
 * Each public string constant equals its own name and serves as a lookup key. getContents hands
 * the shared CONTENTS table of key and text pairs to ListResourceBundle, which builds its lookup
 * from it. Callers pass a constant to ResourceBundle methods such as getString, then fill the
 * numbered placeholders in the returned text with their own values. Every text begins with its own
 * ID, so a logged line shows which message it is.
 */
package com.ibm.tivoli.archiveagent.resource;

import java.util.ListResourceBundle;

/**
 * Container for the Log messages for the Archive Agent. 
 *
 * Messages for this interface are in the range 0001D to 0032E.
 * The next message should be CYNAA0033. 
 * Characters D, I, W, and E that follow the four digit message number are 
 * message types as follows: D is debug, I is informational, W is warning, and
 * E is error.
 */
 
public class LogMessages extends ListResourceBundle
{
  /**
   * Legal notice held only as a constant; it is not one of the bundle's keys, and nothing in this
   * class reads it.
   */
  public static final String COPYRIGHT =
  "Licensed Materials - Property of Examplesoft (5724-L62). " + //$NON-NLS-1$
  "(C) Copyright Examplesoft Inc. (2005). All Rights Reserved. " + //$NON-NLS-1$
  "US Government Users Restricted Rights - Use, duplication, " + //$NON-NLS-1$
  "or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc."; //$NON-NLS-1$

  /**
   * Fully qualified name of this class, the form ResourceBundle.getBundle expects as a base name
   * when loading the bundle.
   */
  public static final String CLASS_NAME = 
    "com.ibm.tivoli.archiveagent.resource.LogMessages"; 

  /**
   * Each key's value equals its name, so a call site that passes the constant gets a compile error
   * on a typo rather than a MissingResourceException at run time. The final letter is the message
   * type described in the class comment; here D marks a debug message.
   */
  public static final String CYNAA0001D = "CYNAA0001D"; //$NON-NLS-1$
  /**
   * W marks a warning. Each constant must stay paired with an entry in CONTENTS, because getString
   * throws MissingResourceException for a key that the table does not hold.
   */
  public static final String CYNAA0002W = "CYNAA0002W"; //$NON-NLS-1$)
  public static final String CYNAA0003I = "CYNAA0003I"; //$NON-NLS-1$)
  public static final String CYNAA0004I = "CYNAA0004I"; //$NON-NLS-1$)
  public static final String CYNAA0005D = "CYNAA0005D"; //$NON-NLS-1$)
  /**
   * Its text takes three placeholders in order: queue, queue type and component ID. Formatted with
   * java.text.MessageFormat and the arguments "Q1", "FIFO" and "7", it reads "CYNAA0006D The
   * Archive Agent is initializing queue Q1. The queue type is FIFO. The component ID is 7."
   */
  public static final String CYNAA0006D = "CYNAA0006D"; //$NON-NLS-1$)
  public static final String CYNAA0007I = "CYNAA0007I"; //$NON-NLS-1$)
  public static final String CYNAA0008I = "CYNAA0008I"; //$NON-NLS-1$)
  public static final String CYNAA0009I = "CYNAA0009I"; //$NON-NLS-1$)
  public static final String CYNAA0010I = "CYNAA0010I"; //$NON-NLS-1$)
  public static final String CYNAA0011I = "CYNAA0011I"; //$NON-NLS-1$)
  public static final String CYNAA0012I = "CYNAA0012I"; //$NON-NLS-1$)
  public static final String CYNAA0013I = "CYNAA0013I"; //$NON-NLS-1$)
  public static final String CYNAA0014I = "CYNAA0014I"; //$NON-NLS-1$)
  public static final String CYNAA0015I = "CYNAA0015I"; //$NON-NLS-1$)
  /**
   * From here on E marks an error. The four digits do not group messages by type, since I, E and W
   * codes are interleaved through the sequence.
   */
  public static final String CYNAA0016E = "CYNAA0016E"; //$NON-NLS-1$)
  public static final String CYNAA0017E = "CYNAA0017E"; //$NON-NLS-1$)
  public static final String CYNAA0018E = "CYNAA0018E"; //$NON-NLS-1$)
  public static final String CYNAA0019E = "CYNAA0019E"; //$NON-NLS-1$)
  public static final String CYNAA0020I = "CYNAA0020I"; //$NON-NLS-1$)
  public static final String CYNAA0021I = "CYNAA0021I"; //$NON-NLS-1$)
  public static final String CYNAA0022E = "CYNAA0022E"; //$NON-NLS-1$)
  public static final String CYNAA0023I = "CYNAA0023I"; //$NON-NLS-1$)
  public static final String CYNAA0024I = "CYNAA0024I"; //$NON-NLS-1$)
  public static final String CYNAA0026E = "CYNAA0026E"; //$NON-NLS-1$)
  public static final String CYNAA0027E = "CYNAA0027E"; //$NON-NLS-1$)
  public static final String CYNAA0028E = "CYNAA0028E"; //$NON-NLS-1$)
  public static final String CYNAA0029E = "CYNAA0029E"; //$NON-NLS-1$)
  public static final String CYNAA0030W = "CYNAA0030W"; //$NON-NLS-1$)
  public static final String CYNAA0031E = "CYNAA0031E"; //$NON-NLS-1$)
  /**
   * Highest number in use, matching the range given in the class comment, so the next new message
   * takes number 0033.
   */
  public static final String CYNAA0032E = "CYNAA0032E"; //$NON-NLS-1$)

  /**
   *  Overridden methods 
   */
  public Object [][] getContents() 
  {
    // Returns the static table itself rather than a copy, so every instance of the bundle shares
    // one array. ListResourceBundle turns these pairs into its lookup map, and lookups go through
    // that map rather than back to the array. A null key or a null text in the table makes that
    // step throw NullPointerException.
    return CONTENTS;
  }

  /**
   *  Private data 
   */
  private static final Object [][] CONTENTS =
  {
     {CYNAA0001D, 
      "CYNAA0001D Queue {0} in the Archive Agent has wrapped. " + 
      "The queue size is {1}. The total enqueued is {2}. The total dequeued is {3}."},
     {CYNAA0002W, 
      "CYNAA0002W Queue {0} in the Archive Agent is full. " + 
      "All entries have been discarded. The queue size is {1}. The total enqueued is {2}. " +
      "The total dequeued is {3}."},
     {CYNAA0003I, 
      "CYNAA0003I An unexpected worker type was created in the Archive Agent."},
     {CYNAA0004I, 
      "CYNAA0004I An unexpected data message type was created in the Archive Agent."},
     {CYNAA0005D, 
      "CYNAA0005D The client disconnected from the Archive Agent server. " + 
      "Worker thread {0} is terminating. The component ID is {1} ."},
     {CYNAA0006D, 
      "CYNAA0006D The Archive Agent is initializing queue {0}. The queue type is {1}. " + 
      "The component ID is {2}."},
     {CYNAA0007I, 
      "CYNAA0007I There is an unknown queue type in the Archive Agent for queue {0}."},
     {CYNAA0008I, 
      "CYNAA0008I There is an unspecified priority for queue type {0}. " + 
      "The Archive Agent is continuing with default priority {1}."},
     {CYNAA0009I, 
      "CYNAA0009I There is an unspecified size for queue {0}. The Archive Agent is continuing " + 
      "with default size {1}."},
     {CYNAA0010I, 
      "CYNAA0010I The Producer Connection {0}" + 
      "to the Archive Agent server was established. The component ID is {1}."},
     {CYNAA0011I, 
      "CYNAA0011I The Consumer Connection {0} to the Archive Agent server was established. " + 
      "The component ID is {1}."},        
     {CYNAA0012I, 
      "CYNAA0012I The Servicer Connection {0} to the Archive Agent server was established. " + 
      "The component ID is {1}."},
     {CYNAA0013I, 
      "CYNAA0013I The Archive Agent server is now listening at port {0}."},
     {CYNAA0014I, 
      "CYNAA0014I The Archive Agent server is shutting down."},
     {CYNAA0015I, 
      "CYNAA0015I The Archive Agent server's shutdown is complete."},
     {CYNAA0016E, 
      "CYNAA0016E Error {0} occurred while starting up database agents."},
     {CYNAA0017E, 
      "CYNAA0017E The Archive Agent was unable to join the Kernel."},
     {CYNAA0018E, 
      "CYNAA0018E An exception occurred while creating Archive Agent server socket {0}. " + 
      "The Archive Agent is terminating."},
     {CYNAA0019E, 
      "CYNAA0019E An exception occurred while accepting Archive Agent server socket connection {0}. " + 
      "The Archive Agent is ignoring the exception."},
     {CYNAA0020I,
      "CYNAA0020I The Archive Agent is discarding a request record with mismatched records."},
     {CYNAA0021I, 
      "CYNAA0021I A request record in the Archive Agent has corrupted (mismatched) methods."},
     {CYNAA0022E, 
      "CYNAA0022E Archive Agent {0} encountered error {1} while starting."},
     {CYNAA0023I, 
      "CYNAA0023I Archive Agent {0}is starting."},
     {CYNAA0024I, 
      "CYNAA0024I Archive Agent {0}is shutting down."},
     {CYNAA0026E, 
      "CYNAA0026E There was a socket error while creating worker thread {0}."},
     {CYNAA0027E, 
      "CYNAA0027E The Archive Agent with component ID {0} is not registered with the Kernel."},
     {CYNAA0028E, 
      "CYNAA0028E The Archive Agent's properties file was not found."}, 
     {CYNAA0029E, 
      "CYNAA0029E Database exception {0} occurred when inserting or updating data from " +
      "table {1}."},
     {CYNAA0030W, 
      "CYNAA0030W Database exception {0} occurred while deleting data from table {1}."},
     {CYNAA0031E, 
      "CYNAA0031E Database exception {0} occurred while updating or deleting data from " + 
      "the table in the Archive Agent."},
     {CYNAA0032E, 
      "CYNAA0032E The thread ID is null. The IMS record was discarded."},
  };
}
